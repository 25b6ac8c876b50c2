package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that closes the dialog and then saves the collage.
 */
class SaveDialogListener implements View.OnClickListener {
	private final Dialog dialog;
	final GridEditActivity owner;
	
	SaveDialogListener(GridEditActivity owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
    	dialog.cancel();
    	// Runs after cancel(), so the save starts once the dialog is closed.
    	owner.prepare();
	}
}
