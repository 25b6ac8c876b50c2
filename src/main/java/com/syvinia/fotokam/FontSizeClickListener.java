/*
 * Shows a list dialog of the suggest_text entries; SuggestClickListener copies the one picked into
 * the text field.
 */
package com.syvinia.fotokam;

import android.app.AlertDialog;
import android.view.View;

class FontSizeClickListener implements View.OnClickListener{
	final TextDialog dialog;
	FontSizeClickListener(TextDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(dialog.context)
		.setItems(R.array.suggest_text, new SuggestClickListener(this)).create().show();			

	}
}
