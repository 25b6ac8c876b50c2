/*
 * Loads a photo, shows it as a stack of top, middle and bottom slices, and lets the user choose
 * the middle band with two handle views and set its ratio with a seek bar before saving. Control
 * runs from onCreate through loadImage to LoadBitmapTask, whose result calls setupTallerMode to
 * build the composite view, the handles and the first slicing. Seek bar changes reach the
 * composite through ProgressRunnable and RatioRunnable, while refreshLayout re-slices from the
 * handle positions. Saving goes through saveEdited and SaveBitmapTask. photoBitmap, compositeView
 * and scaleFactor are shared across these steps.
 */
package com.syvinia.beauty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.PhotoManager;
import com.syvinia.common.widget.LayoutHelper;
import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EditMode2;
import com.syvinia.fotokam.EditorActivity;
import com.syvinia.fotokam.FontProgressDialog;
import com.syvinia.fotokam.FotoKam;
import com.syvinia.fotokam.R;
import com.syvinia.fotokam.TransformableImageView;

public class BeautyActivity extends EditorActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
	FotoKam application;
	Uri requestedPhotoUri;
	String savedPhotoPath;
	/**
	 * Set only when the screen layout is extra large and landscape is forced; computeOffsets then
	 * swaps the stored width and height.
	 */
	private boolean isLandscape = false;
	private MovableImageView mvImageView;
	private RelativeLayout rlframeLayout;
	TripleBitmapView compositeView;
	/**
	 * Blocks a second save while one is running; SaveBitmapTask clears it in onPostExecute.
	 */
	boolean isSaving = false;
	/**
	 * The loaded photo, set by LoadBitmapTask. After a save with a ratio other than 1, it is
	 * replaced by the composite's final bitmap.
	 */
	Bitmap photoBitmap = null;
	/**
	 * Screen pixels per photo pixel. addModeView sets it, and computeRange uses it to turn handle
	 * distances back into photo rows.
	 */
	private float scaleFactor = 1;
	PhotoManager photoMaster;
	private FontProgressDialog progressDialog;
	/**
	 * Only ever set to true, so the handle limits in updateEditHandles come from its first run
	 * with both handles present.
	 */
	private boolean edgesComputed = false;
	private LayoutHelper layoutHelper = null;


	/** Shows the exit dialog. */
	@SuppressLint("InflateParams")
	final void showExitDialog() {
		// The dialog cannot be dismissed by touching outside it. "No" closes the activity without
		// saving through ConfirmExitListener, and "Yes" saves through ConfirmSaveListener.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE );
		View layout = inflater.inflate(R.layout.alertdialog, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		// A transparent window background means only the inflated layout is drawn, without the
		// default dialog window background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView title = (TextView) dialog.findViewById(R.id.txt_dialog_title);
		title.setTypeface(whimsyFont);
		TextView dialog_text = (TextView) dialog.findViewById(R.id.txtView);
		dialog_text.setTypeface(noteworthyFont);
		Button yes = (Button) dialog.findViewById(R.id.btnYes);
		yes.setTypeface(noteworthyFont);
		Button no = (Button) dialog.findViewById(R.id.btnNo);
		no.setTypeface(noteworthyFont);
		no.setOnClickListener(new ConfirmExitListener(this, dialog));
		yes.setOnClickListener(new ConfirmSaveListener(this, dialog));
		dialog.show();
	}


	// Save the edited photo to the device's gallery
	final void saveEdited() {
		// Does nothing while a save is running or before setupTallerMode has created the composite
		// view. A ratio of 1 (seek bar at 0) saves the loaded photo unchanged. Otherwise the
		// composite renders the final bitmap, which replaces photoBitmap and is saved.
		if(!isSaving && compositeView != null){
			isSaving = true;
			if (compositeView.getRatio()==1){
				saveBitmap(photoBitmap);
			} else {
				AppState appState = new AppState();
				// The loaded photo's memory is released and a collection is forced before the
				// composite builds the final bitmap.
				appState.recycleBitmap(photoBitmap);
				photoMaster.forceGc();
				photoBitmap = compositeView.getFinalBitmap();
				// Emptying the frame takes the composite and handles off screen; showBitmap later
				// fills it with the saved image.
				rlframeLayout.removeAllViews();
				saveBitmap(photoBitmap);
			}
		}
	}


	/** Shows the layout displayed once the photo has been saved. */
	final void showFinishLayout(){
		// Called from SaveBitmapTask.onPreExecute. It replaces the second-level tools with the
		// shared tools bar and the back-home bar, and onKeyDown checks for that bar to finish
		// without the exit dialog.
		secondLevelLayout.removeAllViews();
		addLayout(R.layout.sub_main_ll_public_tools, R.id.main_ll_public_tools);
		inflateLayoutInto(R.layout.sub_main_rl_home,
				R.id.shape_ll_nav_bar_top, R.id.shape_rl_back_save, R.id.main_rl_back_home, 0);
		applyFontsToChildren((RelativeLayout)findViewById(R.id.main_rl_back_home));
		LinearLayout mainBottomBar = (LinearLayout)findViewById(R.id.main_ll_buttons);
		LinearLayout mainMiddleBar = (LinearLayout)findViewById(R.id.main_ll_public_tools);
		Button main_btn_return = (Button) findViewById(R.id.main_btn_return);
		// Row arrangement, fonts and hiding the return button apply only when all three views were
		// found.
		if((mainBottomBar != null) && (mainMiddleBar != null) && (main_btn_return != null)){
			if(layoutHelper != null) {
				layoutHelper.arrangeButtonRow(mainBottomBar);
			}
			mainMiddleBar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			applyFontToLayout(mainBottomBar);
			main_btn_return.setVisibility(View.INVISIBLE);
		}	
		// From Honeycomb on, the rate button shows finish_more_button_text instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Button rateButton = (Button) findViewById(R.id.finish_btn_rate);
			if(rateButton != null) {
				rateButton.setText(getString(R.string.finish_more_button_text));
			}
		}
	}


	// Method used to save the edited bitmap.
	private void saveBitmap(Bitmap bitmap) {
		// The write runs off the UI thread. SaveBitmapTask shows progress, saves, then displays
		// the bitmap.
		SaveBitmapTask saveTask = new SaveBitmapTask(this, bitmap);
		saveTask.execute();
	}


	void showBitmap(Bitmap bitmap) {
		// Replaces the frame's content with a centred view of the bitmap, positioned and scaled by
		// computeFit for the screen size and orientation. A missing frame or a null bitmap leaves
		// the screen as it was.
		RelativeLayout frame = 
			(RelativeLayout)findViewById(R.id.frame_layout);
		if((frame != null) && (bitmap != null)) {
			frame.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			DragHandle p = 
					computeFit(bitmap, screenWidth, screenHeight, isLandscape);
			TransformableImageView trImageView = new TransformableImageView(
					this, 1142015);
			trImageView.setStyle(this);
			trImageView.setImageBitmap(bitmap);
			trImageView.setmPosX(p.posX);
			trImageView.setmPosY(p.posY);
			trImageView.setScale(p.scale);
			trImageView.setLayoutParams(params);
			frame.addView(trImageView);
		}
	}

	/**
	 * Returns false without inflating when secondLevelLayout is missing; otherwise returns what
	 * layoutHelper.inflateIfMissing reports.
	 */
	private boolean addLayout(int subLayoutId, int layout_id) {
		if(secondLevelLayout != null) {
			return layoutHelper.inflateIfMissing(this, subLayoutId, secondLevelLayout, layout_id);
		} else {
			return false;
		}
	}

	/**
	 * Clicks are handled by the listener objects set in onCreate and showExitDialog.
	 */
	@Override
	public void onClick(View v) {
	}


	/**
	 * The new thread only posts a BitmapSliceRunnable to the UI thread through ScaleRunnable, so
	 * the cropping itself runs on the UI thread. top and middle are photo rows.
	 */
	private void updateInBackground(int top, int middle) {
		Thread scaleThread = new Thread(new ScaleRunnable(this, top, middle));
		scaleThread.start();
	}


	/**
	 * Runs once the photo has loaded. Fonts are applied on every call. The views are built only
	 * when the static AppState.editMode is not already TALLER, and onDestroy resets it to NONE so
	 * a new activity builds them again.
	 */
	final void setupTallerMode() {
		addLayout(R.layout.sub_beauty_taller, R.id.ll_taller_ratio);
		TextView seek_start = (TextView)findViewById(R.id.seek_start);
		TextView seek_end = (TextView)findViewById(R.id.seek_end);
		if((seek_start != null) && (seek_end != null)) {
			if(noteworthyFont != null) {
				seek_start.setTypeface(noteworthyFont);
				seek_end.setTypeface(noteworthyFont);
			}
		}
		setSecondLevelVisible(true);
		if (AppState.editMode!= EditMode2.TALLER){
			rlframeLayout.removeAllViews();
			SeekBar compactSeekBar = (SeekBar) findViewById(R.id.ratio);
			if(compactSeekBar != null) {
				compactSeekBar.setOnSeekBarChangeListener(this);
			}
			// compositeView must exist before addModeView and addHandles, which both read it.
			compositeView = new TripleBitmapView(this);
			addModeView(EditMode2.TALLER);
			addHandles();
			// addModeView has just set topHeight and middleHeight, so the first slicing uses
			// thirds of the photo.
			updateInBackground(compositeView.topHeight, compositeView.middleHeight);
			compositeView.invalidate();
			AppState.editMode = EditMode2.TALLER;
		}
	}


	/**
	 * Puts both handles at the right edge (screenWidth minus the handle width). Vertically,
	 * referenceYOffset is the centring offset plus the scaled top slice height plus the
	 * composite's y position, minus half the handle height, which lands on the top–middle
	 * boundary.
	 */
	private void updateEditHandles() {
		ScrollableBitmapView bitmapViewCompactTop = 
				(ScrollableBitmapView)findViewById(compositeView.compactTopBitmapsID);
		ScrollableBitmapView bitmapViewCompactBottom = 
				(ScrollableBitmapView)findViewById(compositeView.compactBottomBitmapsID);
		if((bitmapViewCompactTop != null) &&
				(bitmapViewCompactBottom != null) &&
				(compositeView != null) &&
				(compositeView.getTopBitmap() != null)){
			float referenceXOffset = screenWidth - bitmapViewCompactTop.getBitmapWidth();
			float referenceYOffset = ((photoBitmap.getHeight() * (1f-scaleFactor) / 2) 
					+ (compositeView.getTopBitmap().getHeight() * scaleFactor)) 
					- (bitmapViewCompactTop.getBitmapHeight() / 2f) + compositeView.getmPosY();
			// This is half the extra screen height the ratio adds to the middle, taken from the
			// top handle and added to the bottom one. A 400-row middle at scale 0.5 and ratio 1.2
			// gives 400*0.5*0.2/2 = 20.
			float mediumHeightDelta = compositeView.getMiddleBitmap().getHeight()*compositeView.getmScaleFactor()*(compositeView.getRatio()-1)/2;
			bitmapViewCompactTop.setmPosX(referenceXOffset);
			bitmapViewCompactTop.setmPosY(referenceYOffset - mediumHeightDelta - 2f);
			bitmapViewCompactBottom.setmPosX(referenceXOffset);
			// The bottom handle also sits one scaled middle height lower, so it marks the bottom
			// of the middle slice.
			bitmapViewCompactBottom.setmPosY(referenceYOffset  + mediumHeightDelta - 2f + compositeView.middleHeight*compositeView.getmScaleFactor());
			// Both handles share one range. It runs from the top handle minus the scaled top slice
			// to the bottom handle plus the scaled bottom slice, which is the drawn height of the
			// photo that computeRange works within.
			if(!edgesComputed) {
				float bitmapViewCompactTopminPosY = bitmapViewCompactTop.getmPosY() - compositeView.getTopBitmap().getHeight()*compositeView.getmScaleFactor();
				float bitmapViewCompactBottomMaxPosY = bitmapViewCompactBottom.getmPosY() + compositeView.getBottomBitmap().getHeight()*compositeView.getmScaleFactor();
				bitmapViewCompactTop.setmMinPosY(bitmapViewCompactTopminPosY);
				bitmapViewCompactTop.setmMaxPosY(bitmapViewCompactBottomMaxPosY);
				bitmapViewCompactBottom.setmMinPosY(bitmapViewCompactTopminPosY);
				bitmapViewCompactBottom.setmMaxPosY(bitmapViewCompactBottomMaxPosY);
				edgesComputed = true;
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews already starts the photo load. The cancel button then opens the exit dialog
		// and the ok button saves.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_main);
		initViews();
		Button btnExit = (Button) findViewById(R.id.cancel_Button);
		Button btnSave = (Button) findViewById(R.id.ok_Button);
		btnExit.setOnClickListener(new ExitClickListener(this));
		btnSave.setOnClickListener(new SaveClickListener(this));
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
		// editMode is static and shared, so resetting it lets the next setupTallerMode build its
		// views. The photo and slice bitmaps are released and the helpers dropped.
		AppState.editMode = EditMode2.NONE;
		AppState appState = new AppState();
		appState.recycleBitmap(photoBitmap);
		if(compositeView != null) {
			compositeView.recycleBitmaps();
		}
		compositeView = null;
		displayMetrics = null;
		layoutCalculator = null;
		photoMaster=null;
		layoutHelper = null;
	}
	
	
	/**
	 * Nothing is set up when getApplication returns null. loadFonts runs before initProgress,
	 * which passes noteworthyFont to the dialog, and loadImage comes last, once the screen size
	 * and orientation are known.
	 */
	private void initViews(){
		application = (FotoKam)getApplication();
		if(application != null) {
			requestedPhotoUri = application.getPhotoUri();
			rlframeLayout = (RelativeLayout)findViewById(R.id.frame_layout);
			secondLevelLayout = (RelativeLayout)findViewById(R.id.ll_lisview);
			displayMetrics = new DisplayMetrics();
			layoutCalculator = new GeometryUtils();
			photoMaster = new PhotoManager(this);
			layoutHelper = new LayoutHelper();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// screenHeight holds the screen height and screenWidth the width, as read before any
			// forced orientation.
			screenHeight = displayMetrics.heightPixels;
			screenWidth = displayMetrics.widthPixels;
			loadFonts();
			initProgress();
			RelativeLayout shape_rl_back_save = (RelativeLayout)findViewById(R.id.shape_rl_back_save);
			applyFontsToChildren(shape_rl_back_save);
			// Extra-large screens are forced to landscape. screenWidth and screenHeight are not
			// read again, so isLandscape tells computeOffsets to swap them.
			if(AppState.getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isLandscape = true;
			}
			loadImage();
		}
	}


	private void initProgress() {
		// The dialog is created only once. It is indeterminate and not cancelable, so it closes
		// through dismissProgress.
		if(progressDialog == null) {
			progressDialog = new FontProgressDialog(this, noteworthyFont);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
	}
	

	private void loadImage() {
		try {
			PhotoManager photoMaster = new PhotoManager(this);
			// Before KitKat the path comes from getUriPath. From KitKat on, getMediaPath is tried
			// first and getUriPath is used when it returns null or empty. On any exception
			// photoPath is set empty, and the load still runs with the URI.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				photoPath = photoMaster.getUriPath(requestedPhotoUri);
			} else {
				photoPath = photoMaster.getMediaPath(requestedPhotoUri);
				if ((photoPath == null) || photoPath.equals("")) {
					photoPath = photoMaster.getUriPath(requestedPhotoUri);
				}
			}
		} catch (Exception e1) {
			photoPath = "";
		}
		LoadBitmapTask loadEditPhoto = new LoadBitmapTask(this);
		loadEditPhoto.execute();
	}


	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back is always consumed. If the back-home layout is present, which happens after a save,
		// the activity finishes directly; otherwise the exit dialog asks first. Without the top
		// nav bar nothing happens.
		if(keycode == KeyEvent.KEYCODE_BACK) {
			LinearLayout mainLayout = (LinearLayout)findViewById(R.id.shape_ll_nav_bar_top);
			if(mainLayout != null) {
				RelativeLayout mainButtons = 
						(RelativeLayout)mainLayout.findViewById(R.id.main_rl_back_home);
				if(mainButtons != null) { // back home layout shown
					finish();
				} else {
					showExitDialog();
				}
			}
			return true;
		}
		return super.onKeyDown(keycode, event);
	}


	/**
	 * Finishes the activity and requests a collection. Used by the exit dialog and by a failed
	 * load.
	 */
	final void closeActivity(){
		finish();
		System.gc();
	}
	
	
	/**
	 * top must be between 1 and the bitmap height, or Bitmap.createBitmap throws
	 * IllegalArgumentException.
	 */
	public Bitmap cropTop(Bitmap bitmap, int top) {
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), top);
	}


	/**
	 * Takes rows top to top+middle-1. middle must be at least 1, and top+middle must not exceed the height.
	 */
	public Bitmap cropMiddle(Bitmap bitmap, int top, int middle) {
		return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), middle);
	}


	/**
	 * Takes the rows left after top and middle: height 1200, top 400 and middle 400 give rows 800 to
	 * 1199. top+middle must be below the height.
	 */
	public Bitmap cropBottom(Bitmap bitmap, int top, int middle) {
		return Bitmap.createBitmap(bitmap, 0, top + middle, bitmap.getWidth(), bitmap.getHeight() - (top + middle));
	}


	/**
	 * Creates the handles only when neither exists, both with the resize icon and the composite's
	 * ids so later lookups by id find them. They start invisible, and their start positions of 0
	 * and 100 are overwritten by updateEditHandles when setHandlesVisible(true) shows them.
	 */
	public void addHandles(){
		ScrollableBitmapView mvCompactTopBitmaps = 
				(ScrollableBitmapView) findViewById(compositeView.compactTopBitmapsID);
		ScrollableBitmapView mvCompactBottomBitmaps = 
				(ScrollableBitmapView) findViewById(compositeView.compactBottomBitmapsID);
		if((mvCompactTopBitmaps == null) && (mvCompactBottomBitmaps == null)){
			Bitmap resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.resize);
			ScrollableBitmapView topHandle = new ScrollableBitmapView(this);
			topHandle.setId(compositeView.compactTopBitmapsID);
			topHandle.setActivity(this);
			topHandle.setBitmap(resizeIcon);
			topHandle.setmPosX(0);
			topHandle.setmPosY(0);
			topHandle.setVisibility(View.INVISIBLE);
			rlframeLayout.addView(topHandle);
			ScrollableBitmapView bottomHandle = new ScrollableBitmapView(this);
			bottomHandle.setId(compositeView.compactBottomBitmapsID);
			bottomHandle.setActivity(this);
			bottomHandle.setBitmap(resizeIcon);
			bottomHandle.setmPosX(0);
			bottomHandle.setmPosY(100);
			bottomHandle.setVisibility(View.INVISIBLE);
			rlframeLayout.addView(bottomHandle);
		}

	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each change hands its ratio to the UI thread in order, so the last one is the bar's.
		new ProgressRunnable(this, progress).run();
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The handles are hidden while the seek bar is dragged, since the ratio moves the slice
		// boundaries.
		setHandlesVisible(false);
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release, setHandlesVisible repositions the handles for the new ratio before showing
		// them.
		setHandlesVisible(true);
	}


	/**
	 * Both modes take the smaller of the width fit and the height fit, so the whole photo shows. A
	 * photo 2160 px wide on a 1080 px screen gives 0.5 unless the height fit is smaller. The
	 * height fit first subtracts twice AppState.barHeight from the screen height.
	 */
	public void addModeView(EditMode2 editMode){
		// The offsets are computed for the photo's unscaled size.
		float[] result = computeOffsets(photoBitmap.getWidth(), photoBitmap.getHeight());
		float widthScale = (float)screenWidth / photoBitmap.getWidth();
		float heightScale = (float)(screenHeight - (AppState.barHeight * 2)) / photoBitmap.getHeight();
		if (editMode==EditMode2.TALLER)
		{
			if (compositeView!=null){
				compositeView.setmPosX(result[0]);
				compositeView.setmPosY(result[1]);
				compositeView.setStyle(this);
				scaleFactor = widthScale>heightScale?heightScale:widthScale;
				compositeView.setmScaleFactor(scaleFactor);
				// The first split is in thirds: 1200 rows give top 400 and middle 400, and the
				// bottom keeps the rest. With 1000 rows it is 333, 333 and 334, so integer
				// division leaves any remainder to the bottom.
				compositeView.topHeight = photoBitmap.getHeight()/3;
				compositeView.middleHeight = compositeView.topHeight;
				// Index 0 puts the view beneath anything already in the frame.
				rlframeLayout.addView(compositeView, 0);
				rlframeLayout.invalidate();
			}
		} else if (editMode==EditMode2.EDIT) {
			if(mvImageView != null){
				mvImageView.setmPosX(result[0]);
				mvImageView.setmPosY(result[1]);
				mvImageView.setStyle(this);
				scaleFactor = widthScale>heightScale?heightScale:widthScale;
				mvImageView.setmScaleFactor(scaleFactor);
				rlframeLayout.addView(mvImageView, 0);
				rlframeLayout.invalidate();
			}
		}
	}


	/**
	 * Does nothing until both handles exist. Showing them recomputes their positions first, so
	 * they match the current slices and ratio.
	 */
	public void setHandlesVisible(boolean visible){
		ScrollableBitmapView mvCompactTopBitmaps = 
				(ScrollableBitmapView)findViewById(compositeView.compactTopBitmapsID);
		ScrollableBitmapView mvCompactBottomBitmaps = 
				(ScrollableBitmapView)findViewById(compositeView.compactBottomBitmapsID);
		if((mvCompactTopBitmaps != null) && (mvCompactBottomBitmaps != null)) {
			if (visible) {
				updateEditHandles();
				mvCompactTopBitmaps.setVisibility(View.VISIBLE);
				mvCompactBottomBitmaps.setVisibility(View.VISIBLE);
			} else {
				mvCompactTopBitmaps.setVisibility(View.INVISIBLE);
				mvCompactBottomBitmaps.setVisibility(View.INVISIBLE);
			}
		}
	}


	/**
	 * Returns x and y offsets that centre a bitmap in the screen area left after two bars. In
	 * portrait, a 1080x1920 screen with a 100-pixel bar and a 2160x1200 bitmap gives x =
	 * (1080-2160)/2 = -540 and y = (1920-200-1200)/2 = 260. In landscape, screenHeight serves as
	 * the width and screenWidth as the height, because both were read before landscape was forced.
	 */
	public float[] computeOffsets(int bitmapWidth, int bitmapHeight) {
		float[] result = new float[2];
		if (!isLandscape) {
			result[0] = ((float)screenWidth - (float)bitmapWidth) / 2;
			result[1] = ((float)(screenHeight - (AppState.barHeight * 2)) 
					- (float)bitmapHeight) / 2;					
		} else {
			result[0] = ((float)screenHeight - (float)bitmapWidth) / 2;
			result[1] = ((float)(screenWidth - (AppState.barHeight * 2)) 
					- (float)bitmapHeight) / 2;						
		}
		return result;
	}


	/**
	 * Turns handle positions into slice sizes in photo pixels. With an edge of 2 screen pixels, or
	 * one photo row when a row is shown larger, the origin is clamped to [edge, total-2*edge] and
	 * the height to [2*edge, total-origin-edge], so each slice keeps at least one row. At scale
	 * 0.5, an origin of 100 and a height of 200 give top 200 and middle 400. Returns {0, 0} when
	 * the handles are missing.
	 */
	public int[] computeRange(float scaleFactor) {
		int[] result = new int[2];
		ScrollableBitmapView bitmapViewCompactTop = 
				(ScrollableBitmapView)findViewById(compositeView.compactTopBitmapsID);
		ScrollableBitmapView bitmapViewCompactBottom = 
				(ScrollableBitmapView)findViewById(compositeView.compactBottomBitmapsID);
		if((bitmapViewCompactTop != null) && (bitmapViewCompactBottom != null)) {
			// The top handle's limits, set once in updateEditHandles, span the drawn photo.
			float totalHeight = bitmapViewCompactTop.maxPosY - bitmapViewCompactTop.minPosY;
			float edge = Math.max(2, scaleFactor);
			// The origin is measured from the higher of the two handles and the height is their
			// distance apart, so handles that have crossed still give a valid band.
			float originFornow = Math.min(bitmapViewCompactTop.getmPosY(), 
					bitmapViewCompactBottom.getmPosY()) - bitmapViewCompactTop.minPosY;
			if(originFornow < edge) {
				originFornow = edge;
			}
			if(originFornow > (totalHeight - (2 * edge))) {
				originFornow = totalHeight - (2 * edge);
			}
			float heightFornow = Math.abs(bitmapViewCompactTop.getmPosY() 
					- bitmapViewCompactBottom.getmPosY());
			if(heightFornow < (2 * edge)) {
				heightFornow = 2 * edge;
			}
			if (heightFornow > (totalHeight - originFornow - edge)){
				heightFornow = totalHeight - originFornow - edge;
			}
			// Dividing by the scale turns screen pixels into photo rows, and the cast truncates.
			result[0] = (int)(originFornow / scaleFactor);
			result[1] = (int)(heightFornow / scaleFactor);
		}
		return result;
	}


	public void dismissProgress() {
		// Only a showing dialog is dismissed, so repeated calls do nothing.
		if((progressDialog != null) && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}


	/**
	 * Reads new slice sizes from the handles, sets the ratio back to 1, then re-slices the photo
	 * and redraws.
	 */
	public void refreshLayout(){
		recalcRatio();
		updateInBackground(compositeView.topHeight, compositeView.middleHeight);
		compositeView.invalidate();
	}


	public void recalcRatio() {
		int[] result = computeRange(scaleFactor);
		compositeView.topHeight = result[0];
		compositeView.middleHeight = result[1];	
		resetRatio();
	}


	public void resetRatio(){
		// Setting the bar to 0 fires onProgressChanged only when its value changes. setRatio(1) is
		// therefore also called directly, for a bar already at 0 or a missing bar.
		SeekBar sb = (SeekBar) findViewById(R.id.ratio);
		if(sb != null) {
			sb.setProgress(0);
		}
		if(compositeView != null) {
			compositeView.setRatio(1);
		}
	}
	
	
	public void showProgress(int progressMessage) {
		// A dialog that is already showing keeps its current message.
		if((progressDialog != null) && !progressDialog.isShowing()) {
			progressDialog.setMessage(getString(progressMessage));
			progressDialog.show();
		}
	}

}
