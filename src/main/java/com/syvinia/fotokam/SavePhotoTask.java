/*
 * Saves the photo view's bitmap under a timestamped name. onPreExecute switches the navigation bar
 * and tool rows to other inflated layouts, and the background step writes the image and stores the
 * returned path. onPostExecute reports success or failure in a toast.
 */
package com.syvinia.fotokam;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SavePhotoTask extends AsyncTask<Void, Void, Void> {
	final Main activity;

	SavePhotoTask(Main activity) {
		this.activity = activity;
	}

	protected Void savePhoto(Void... params) {
		// Names take the form IMG_ followed by the local time as yyyyMMdd_HHmmss in the default
		// locale, so two saves within the same second produce the same name.
		final String prefix = "IMG_", timeStamp = prefix	+ new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date()).toString();

		// photoPath becomes null when saveBitmap returns null, and the toast tests exactly that to
		// pick the failure message.
		activity.photoPath =  activity.assetLoader.saveBitmap( activity.photoView.getBitmap(),timeStamp, activity.getContentResolver(), activity.getString(R.string.app_name));
		return null;
	}

	protected void showSavedDialog(Void result) {
		super.onPostExecute(result);
		FontToast toast = new FontToast(activity);
		toast.showText(activity.photoPath == null ? activity.getString(R.string.could_not_save)
				: activity.getString(R.string.photo_saved) + " " +  activity.photoPath);
		toast.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return savePhoto(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showSavedDialog(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.inflateLayoutInto(
				R.layout.sub_main_rl_home,
				R.id.main_ll_nav_bar_top,
				R.id.main_rl_back_save,
				R.id.main_rl_back_home,0);

		RelativeLayout back_home = (RelativeLayout) activity
				.findViewById(R.id.main_rl_back_home);
		activity.showView(back_home);
		
		activity.inflateLayoutInto(
				R.layout.sub_main_ll_public_tools,
				R.id.main_ll_parent,
				R.id.main_ll_main_tools,
				R.id.main_ll_public_tools, 2);
		
		LinearLayout main_ll_public_tools = (LinearLayout) activity.findViewById(R.id.main_ll_buttons);
		activity.showView( main_ll_public_tools);
		
		activity.applyFontToLayout( main_ll_public_tools);
		
		// The rate button may be absent from the inflated layout, hence the null check; its label
		// is only changed on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Button finish_btn_rate = (Button)  activity.findViewById(R.id.finish_btn_rate);
			if(finish_btn_rate!=null){
				finish_btn_rate.setText( activity.getString(R.string.finish_more_button_text));
			}
		}	
	}
}
