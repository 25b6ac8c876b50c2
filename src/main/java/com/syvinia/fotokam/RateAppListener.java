/*
 * Saves the checkbox state as "true" or "false" under skipMessage, then opens the app's store page
 * via a market link. If no activity handles that link, a toast says so instead. The dialog is
 * dismissed either way.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

class RateAppListener implements View.OnClickListener{
	private final CheckBox checkBox;
	private final Dialog dialog;
	final Welcome welcome;
	
	RateAppListener(Welcome welcome, CheckBox checkBox, Dialog dialog){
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
		// commit writes synchronously, so the choice is stored before the launch is tried, even if
		// it then fails.
		editor.commit();
		
		try{
			Intent launchMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + welcome.getPackageName()));			
			welcome.startActivity(launchMarket);
			dialog.dismiss();
		}
		catch (ActivityNotFoundException anfe) {
			FontToast toast = new FontToast(welcome);
			toast.showText(welcome.getString(R.string.not_found_google_play));
			toast.show();
		}
		dialog.dismiss();
	}
}
