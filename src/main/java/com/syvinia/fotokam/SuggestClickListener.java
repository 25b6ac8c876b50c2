/*
 * Handles a pick from the suggestion list by copying that entry of the same suggest_text array
 * into the text field, then closes the list.
 */
package com.syvinia.fotokam;

import android.content.DialogInterface;

class SuggestClickListener implements DialogInterface.OnClickListener{
	final FontSizeClickListener parent;
	SuggestClickListener(FontSizeClickListener parent){
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dlg, int index) {
		
		parent.dialog.editText.setText(parent.dialog.context.getResources().getStringArray(R.array.suggest_text)[index]);
	
		dlg.cancel();			
	}

}
