/*
 * Stores whether the checkbox is ticked under skipMessage, the same preference file and key
 * RateAppListener writes, then cancels the dialog and finishes the Welcome screen.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class SkipAndFinishListener implements View.OnClickListener{
	private final CheckBox checkBox;
	private final Dialog dialog;
	final Welcome welcome;
	
	SkipAndFinishListener(Welcome welcome, CheckBox checkBox, Dialog dialog){
		this.welcome = welcome;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}
    @Override
	public void onClick(View v) {
    	String checkedValue = (checkBox.isChecked() ? "true" : "false");
		SharedPreferences preferences = welcome.getSharedPreferences("lighttouchfotokam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("skipMessage", checkedValue);
		// commit is synchronous, so the value is saved before the screen closes.
		editor.commit();
		dialog.cancel();
    	welcome.finish();
	}
}
