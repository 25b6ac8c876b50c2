/*
 * Long-duration Toast whose view is inflated from custom_toast with the text in a font loaded from
 * assets. showText only builds and sets the view, so the caller still has to call show().
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class FontToast extends Toast{
	
	private Context context;
	
	public FontToast(Context context) {
		super(context);
		this.context = context;
		setDuration(Toast.LENGTH_LONG);
	}

	@SuppressLint("InflateParams")
	public void showText(String text) {
	LayoutInflater inflater = LayoutInflater.from(context);
	View view = inflater.inflate(R.layout.custom_toast, null);
	TextView msg = (TextView) view.findViewById(R.id.text);
	msg.setText(text);
	// The font is reloaded from assets on every showText call.
	Typeface customFont = Typeface.createFromAsset(context.getAssets(),"fonts/noteworthylight.ttf");
	if (customFont != null)
		msg.setTypeface(customFont);
	setView(view);   
	}
}
