package com.syvinia.fotokam;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the text dialog's preview with the typed text in the selected font, keeping the colour.
 */
class PreviewTextWatcher implements TextWatcher {
	final TextDialog dialog;

	PreviewTextWatcher(TextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		dialog.applyFontAt(dialog.selectedIndex, true);
	}
}
