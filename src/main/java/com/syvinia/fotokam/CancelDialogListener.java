/*
 * Click handler whose only action is to cancel the dialog it was given; it also holds a Welcome
 * reference.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {	
	private final Dialog dialog;
	final Welcome welcome;
	
	CancelDialogListener(Welcome welcome, Dialog dialog){
		this.welcome = welcome;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
    	dialog.cancel();
	}
}
