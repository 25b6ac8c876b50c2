/*
 * Click handler that dismisses its dialog only while that dialog is still showing, so a repeated
 * click does nothing; the Main reference is only stored.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	
	final Main mainActivity;
	
	private final Dialog dialog;
	
	DialogDismissListener(Main mainActivity, Dialog dialog) {
		this.mainActivity = mainActivity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
