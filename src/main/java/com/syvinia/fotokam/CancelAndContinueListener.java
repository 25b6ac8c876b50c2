/*
 * Click handler that cancels the dialog it was given and then asks the Welcome screen to run
 * shareApp.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class CancelAndContinueListener implements View.OnClickListener {
	private final Dialog dialog;
	final Welcome welcome;
	
	CancelAndContinueListener (Welcome welcome, Dialog dialog){
		this.welcome = welcome;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
    	dialog.cancel();
    	welcome.shareApp();
	}
}
