/*
 * Commits the text dialog: stores the text and font index in AppState, has the editor render the
 * sticker, then closes the dialog and empties the font list.
 */
package com.syvinia.fotokam;

import android.view.View;

class TextApplyListener implements View.OnClickListener{
	final TextDialog dialog;
	TextApplyListener(TextDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		String value = dialog.editText.getText().toString();
		// split drops trailing empty strings, so input of only spaces, such as three spaces,
		// yields zero parts and is rejected.
		if(value.equals("") || value.split(" ").length == 0){ // no text
			FontToast dlg = new FontToast(dialog.context);
			dlg.showText(dialog.context.getString(R.string.please_enter_text));
			dlg.show();
			return;
		}	

		AppState.textValue = value;
		AppState.fontIndex = dialog.selectedIndex;
		dialog.callback.renderTextToSticker(false);
		dialog.dismiss();
		
    	if(dialog.fonts != null){
    		dialog.fonts.clear();
    	}
	}
}
