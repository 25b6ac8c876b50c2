/*
 * ProgressDialog that applies a given typeface to the platform message TextView. The view is
 * looked up after super.onCreate has built the dialog content, and the font is skipped if the view
 * is missing.
 */
package com.syvinia.fotokam;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class FontProgressDialog extends ProgressDialog{

    private Typeface font;

    public FontProgressDialog(Context context, Typeface font) {
        super(context);
        this.font = font;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	TextView message = (TextView)findViewById(android.R.id.message);
    	if (message != null)
    	message.setTypeface(font);
    }
}
