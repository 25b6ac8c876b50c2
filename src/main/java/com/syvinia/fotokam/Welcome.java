/*
 * Start screen that computes shared layout values into AppState and routes each button to a flow.
 * The gallery, shape and beauty buttons open the image picker with their own request codes, and
 * the camera button captures into a new external file. onActivityResult stores the resulting Uri
 * in the application object before starting Main, Shape or BeautyActivity. The grid and frame
 * buttons set photo limits in AppState and open the photo picker, and onPrepare starts Grid or
 * NiceFrame according to AppState.sourceMode. cameraUri survives recreation through saved state,
 * and the back key asks for confirmation unless the user chose to skip it.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvinia.beauty.BeautyActivity;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.PhotoManager;
import com.syvinia.shapewonder.Shape;

public class Welcome extends EditorActivity {
	private PhotoManager photoManager;
	/**
	 * For the camera flow this is set before the capture starts, because the result for that
	 * request is read from this field rather than from the returned Intent.
	 */
	private Uri cameraUri;
	private FotoKam fotoKamApp;
    /**
     * The same value starts the capture and selects its case in onActivityResult.
     */
    private final int cameraRequestCode = 1002;
 
    /**
     * Returns -1 when density is exactly 1, so the caller keeps the existing barHeight. At
     * density 2, 54dp gives 108px.
     */
    private float dpToPixels(int dipValue) {
    	final float scale = getResources().getDisplayMetrics().density;
    	return scale == 1 ? -1 : (float) (dipValue * scale);
    }
    
    private void initialize() {
    	// The cast requires the application class to be FotoKam.
    	fotoKamApp = (FotoKam)getApplication();
    	displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutCalculator = new GeometryUtils();
        photoManager = new PhotoManager();
        loadFonts();
    }
    
    final void shareApp() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the link string with this app's package name appended.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_fb_link) + this.getPackageName());
		startActivity(intent);
	}
    
    private void pickImage(int requestCode) {
        try {
        	photoManager.pickImage(this, R.string.file_chooser, requestCode);
        }	
        catch(ActivityNotFoundException e)	{
        	FontToast dialog = new FontToast(this);
        	dialog.showText(getString(R.string.not_found_gallery_app) + "");
        	dialog.show();
        }
    }
    
    public void openGrid() {
    	startActivity(new Intent(this, Grid.class));
    }
    
    public void openNiceFrame() {
    	startActivity(new Intent(this, NiceFrame.class));
    }
    
    @Override
    protected void onPrepare() {
    	// Only source modes 1 and 4 start another screen; any other value does nothing.
    	if(AppState.sourceMode == 1) {
    		openGrid();
    	}
    	else if(AppState.sourceMode == 4) {
    		openNiceFrame();
    	}
    } 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == RESULT_OK) {
        	try {
        		Intent intent = new Intent(this, Main.class);
        		switch (requestCode) {
        		//take photo from gallery
        		case 1001:
        			// Picker results carry the Uri in the returned Intent, and the photo is marked
        			// unsaved.
        			cameraUri = data.getData();
        			fotoKamApp.setPhotoUri(cameraUri);
        			fotoKamApp.setPhotoSaved(false);
        			startActivity(intent);
        			break;
        		case cameraRequestCode:	//taken from camera and saved
        			// The camera wrote to the file named in EXTRA_OUTPUT, so the stored Uri is
        			// reused and the photo is marked saved.
        			fotoKamApp.setPhotoUri(cameraUri);
        			fotoKamApp.setPhotoSaved(true);
        			startActivity(intent);
        			break;
        		case 3007:
        			cameraUri = data.getData();
        			fotoKamApp.setPhotoUri(cameraUri);
        			fotoKamApp.setPhotoSaved(false);
        			startActivity(new Intent(this, Shape.class));
        			break;
        		case 6789://beauty activity
        			cameraUri = data.getData();
        			fotoKamApp.setPhotoUri(cameraUri);
        			fotoKamApp.setPhotoSaved(false);
        			startActivity(new Intent(this, BeautyActivity.class));
        			break;
        		}
	        }	catch (Exception e) {
	            // The Image could not be loaded
	    		FontToast dialog = new FontToast(this);
	        	dialog.showText(getString(R.string.could_not_load) + "");
	        	dialog.show();
	        }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        onSetup();
        int px = (int)dpToPixels(54);
        if(px != -1) {
        	AppState.barHeight = px;
        }
        // Each width takes the larger of its dip-based and pixel-based dimension resources.
        AppState.groupItemWidth = Math.max(getResources().getDimensionPixelSize(R.dimen.group_item_width_in_dip), getResources().getDimensionPixelSize(R.dimen.group_item_width_in_pixel));
        AppState.filterItemWidth = Math.max(getResources().getDimensionPixelSize(R.dimen.filter_item_width_in_dip), getResources().getDimensionPixelSize(R.dimen.filter_item_width_in_pixel));                 
        
        initialize();
      		
		initImageLoaders();
		// These flags are reset every time this screen is created.
		AppState.extraSlots = 0;
		AppState.isPreviewMode = false;
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    AppState.densityDpi = metrics.densityDpi;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent) {
    	// The confirmation is skipped once "skipMessage" is stored as the string "true". While it
    	// is shown the key is consumed, so the default back handling does not finish the screen.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		final Dialog dialog = new Dialog(this);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    View body = inflater.inflate(R.layout.dialog_confirmation, null, false);
    	    dialog.setCanceledOnTouchOutside(false);
    	    dialog.setContentView(body);
    	    Window window = dialog.getWindow();
    	    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	    final CheckBox check = (CheckBox)dialog.findViewById(R.id.skip);
    	    check.setTypeface(noteworthyFont);
    	    TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
    	    txtTitle.setTypeface(whimsyFont);
    	    TextView txtMesssage = (TextView)dialog.findViewById(R.id.txtView);
    	    txtMesssage.setTypeface(noteworthyFont);
    	    //set onclick listener here
    	    Button yes = (Button)dialog.findViewById(R.id.btnSure);
    	    yes.setTypeface(noteworthyFont);
    	    yes.setOnClickListener(new RateAppListener(this, check, dialog));
    	    Button no = (Button)dialog.findViewById(R.id.btnExit);
    	    no.setTypeface(noteworthyFont);
    	    no.setOnClickListener(new SkipAndFinishListener(this, check, dialog));
    	    SharedPreferences app_preferences = getSharedPreferences("lighttouchfotokam",MODE_PRIVATE);
    	    //if user pick dont show again,we keep it;
    	    String skip = app_preferences.getString("skipMessage", "false");
    	    if(!skip.equals("true"))	{
    	    	dialog.show();
    	    	return true;
    	    }	else {
    	    	// After finish the call still falls through to the default handling below.
    	    	finish();
    	    }
    	}
    	return super.onKeyDown(keyCode, keyEvent);
    }
    

    @Override
    protected void onRestoreInstanceState(Bundle state) {
            super.onRestoreInstanceState(state);
            // Restored only when it was saved, so a capture result that arrives after recreation
            // still finds its file Uri.
            if (state.containsKey("cameraUri")) {
            	cameraUri = Uri.parse(state.getString("cameraUri"));
            }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (cameraUri != null) {
                    outState.putString("cameraUri", cameraUri.toString());
            }
    }    
    
	@Override
	protected void onStart() {
		super.onStart();
		// Extra-large screens are locked to landscape on every start.
		if(AppState.getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
    
    public void processForBeautyButton(View v) {
    	pickImage(6789);
    }
    
    public void processForCameraButton(View v) {
    	// The current time in the name gives each capture a new file; EXTRA_OUTPUT tells the
    	// camera to write the image there.
    	cameraUri = Uri.fromFile(photoManager.createExternalFile("IMG_" + System.currentTimeMillis() + ".jpg"));
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
    	startActivityForResult(intent, cameraRequestCode);
    }
    
    public void processForFirstPub(View v) {
    	try {
    		// The market scheme opens the store's publisher search; the catch handles devices with
    		// no app for it.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.first_pub_name))));	
    	}
    	catch(ActivityNotFoundException e) {
        	FontToast dialog = new FontToast(this);
        	dialog.showText(getString(R.string.not_found_google_play) + "");
        	dialog.show();
    	}
    }
  
    public void processForGalleryButton(View v) {
        pickImage(1001);
    }
    
    public void processForGridButton(View v) {
    	// The grid allows up to five photos, while the frame flow below allows three.
    	AppState.maxPhotos = 5;
    	AppState.extraSlots = 0;
    	PhotoPickerDialog dialog = new PhotoPickerDialog(this);
		dialog.setWelcome(this);
		dialog.show();
    }

    public void processForNiceFrameButton(View v) {
    	AppState.maxPhotos = 3;
    	AppState.extraSlots = 0;
    	PhotoPickerDialog dialog = new PhotoPickerDialog(this);
		dialog.setWelcomeNiceFrame(this);
		dialog.show();
    }
    
    public void processForSecond(View v) {
    	try {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.second_pub_name))));
    	}
    	catch(ActivityNotFoundException e) {
        	FontToast dialog = new FontToast(this);
        	dialog.showText(getString(R.string.not_found_google_play) + "");
        	dialog.show();
    	}
    }
    
    public void processForShapeButton(View v) {
        pickImage(3007);
    }
    
    @SuppressLint("InflateParams")
	public void processForSharing(View v) {
    	// The yes and no buttons each receive this dialog so their listeners can act on it.
    	final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View accessLayout = inflater.inflate(R.layout.alertdialog, null, false);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setContentView(accessLayout);
	    Window window = dialog.getWindow();
	    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView textView = (TextView) dialog.findViewById(R.id.txtView);
        textView.setText(getString(R.string.share_this_app));
        textView.setTypeface(noteworthyFont);
	    TextView txtMessage = (TextView)dialog.findViewById(R.id.txt_dialog_title);
	    txtMessage.setTypeface(whimsyFont);
	    Button yes = (Button)dialog.findViewById(R.id.btnYes);
	    yes.setTypeface(noteworthyFont);
	    yes.setOnClickListener(new CancelAndContinueListener(this, dialog));
	    Button no = (Button)dialog.findViewById(R.id.btnNo);
	    no.setTypeface(noteworthyFont);
	    no.setOnClickListener(new CancelDialogListener(this, dialog));
	    dialog.show();
    }
}
