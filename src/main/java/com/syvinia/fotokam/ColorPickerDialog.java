/*
 * Dialog that shows a ColorWheelView starting at the given color. The wheel reports its final pick
 * to a ColorPickerBridge, which passes it to the caller's listener and then closes this dialog.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {
    private int color;
	ColorSelectListener listener;
	
	public ColorPickerDialog(Context context, ColorSelectListener listener, int defaultColor) {
        super(context);
        this.listener = listener;
        this.color = defaultColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ColorPickerBridge bridge = new ColorPickerBridge(this);		
		setContentView(new ColorWheelView(getContext(), bridge, color));			
		setTitle(R.string.pick_color);

		// The title font is loaded from the app assets, and the typeface is applied only when
		// createFromAsset returns non-null.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/noteworthylight.ttf");
		if (font != null) {
			TextView textTitle = (TextView) findViewById(android.R.id.title);
			textTitle.setTypeface(font);
		}
	}
}
