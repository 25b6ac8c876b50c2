/*
 * Relays a color picked on the wheel to the dialog's own listener first, then dismisses that
 * dialog.
 */
package com.syvinia.fotokam;

class ColorPickerBridge implements ColorSelectListener{
	final ColorPickerDialog dialog;
	ColorPickerBridge(ColorPickerDialog dialog){
		this.dialog = dialog;
	}
    @Override
    public void onColorSelected(int color) {
    	dialog.listener.onColorSelected(color);
    	dialog.dismiss();
    }
}
