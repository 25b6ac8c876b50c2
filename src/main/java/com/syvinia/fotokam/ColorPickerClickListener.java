/*
 * Opens a ColorPickerDialog seeded with the current text color, passing the text dialog as the
 * listener that receives the choice.
 */
package com.syvinia.fotokam;

import android.view.View;

class ColorPickerClickListener implements android.view.View.OnClickListener{
	final TextDialog dialog;
	ColorPickerClickListener(TextDialog dialog){
		this.dialog = dialog;
	}
	
	
	@Override
	public void onClick(View v) {
		new ColorPickerDialog(dialog.context, dialog, AppState.textColor).show();
	}
}
