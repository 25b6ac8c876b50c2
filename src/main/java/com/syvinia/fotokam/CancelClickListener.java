/*
 * Wires the picker's cancel button to releaseAndDismiss, dropping the current selection.
 */
package com.syvinia.fotokam;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
	final PhotoPickerDialog dialog;
	CancelClickListener(PhotoPickerDialog dlg){
		this.dialog = dlg;
	}
	
	@Override
	public void onClick(View view) {
		dialog.releaseAndDismiss();
	}
}
