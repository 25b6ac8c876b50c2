/*
 * Click handler that only cancels its dialog; it also keeps the EditorActivity it was given.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	private final Dialog dialog;
	final EditorActivity owner;
	
	DismissDialogListener(EditorActivity owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
    	dialog.cancel();
	}
}
