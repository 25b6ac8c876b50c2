package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that sets the editor's photo as the wallpaper and then closes the dialog.
 */
class OwnerActionDialogListener implements View.OnClickListener {
	private final Dialog dialog;
	final EditorActivity owner;
	
	OwnerActionDialogListener(EditorActivity owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
		// The wallpaper is set while the dialog is still up. Closing the dialog does not undo
		// it.
		owner.setAsWallpaper();
    	dialog.cancel();
	}
}
