/*
 * Click handler that cancels its dialog and then finishes the GridEditActivity that owns it,
 * closing that screen.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class CancelFinishListener implements View.OnClickListener {
	private final Dialog dialog;
	final GridEditActivity owner;
	
	CancelFinishListener(GridEditActivity owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
    	dialog.cancel();
    	owner.finish();
	}
}
