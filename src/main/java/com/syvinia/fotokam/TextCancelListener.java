/*
 * Closes the text dialog without saving anything and empties its font list, just as apply does.
 */
package com.syvinia.fotokam;

import android.view.View;

class TextCancelListener implements View.OnClickListener{
	final TextDialog dialog;
	TextCancelListener(TextDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();		
		if(dialog.fonts != null){
    		dialog.fonts.clear();
    	}
	}
}
