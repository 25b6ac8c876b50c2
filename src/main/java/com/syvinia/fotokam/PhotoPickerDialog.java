/*
 * Shows a full-screen, non-cancelable grid of device photos, newest first from MediaStore, with an
 * ad banner and cancel and apply buttons. The constructor reads the photo list, configures the
 * shared image loader and binds the adapter. The caller then uses one setter to record which
 * screen opened the dialog, setting mode for ApplyClickListener's dispatch. Apply hands the
 * selection to that screen, while cancel goes through releaseAndDismiss.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class PhotoPickerDialog extends Dialog {
	private final int mainSource = 0;
	private final int welcomeSource = 1;
	private final int gridSource = 2;
	private final int frameSource = 3;
	private final int welcomeNiceFrameSource = 4;
	Context context;
	AdView adView;
	ImageLoader imageLoader;
	ArrayList photoPaths;
	DisplayImageOptions displayOptions;
	PhotoAdapter adapter;
	Main main = null;
	Welcome welcome = null;
	Grid grid = null;
	NiceFrame frame = null;
	int mode;
	/**
	 * A copy of AppState.maxPhotos taken at construction; only setMain refreshes it.
	 */
	int maxCount = AppState.maxPhotos; 
	
	public PhotoPickerDialog(Context context){
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		setContentView(R.layout.collage_gridview);
		AppState.applyFonts(context, (RelativeLayout)findViewById(R.id.collage_rl_title));
		setCancelable(false);
		// Must be assigned before setupGrid, which uses it for the content resolver and the loader
		// configuration.
		this.context = context;
		setupGrid();	
		adView = (AdView) findViewById(R.id.adView);
		if(adView != null){
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}
	
	private void setupGrid(){
		initImageLoader();

		// Sorting by datetaken DESC lists the newest photos first.
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
		Cursor cs = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null,null,"datetaken DESC");
		
		photoPaths = new ArrayList();
		// Each row's DATA column, a file path, is added in cursor order, so an empty cursor gives
		// an empty grid.
		for(int ii=0; ii < cs.getCount(); ii++){
			cs.moveToPosition(ii);
			
			int column_index = cs.getColumnIndex(MediaStore.Images.Media.DATA);
			photoPaths.add(cs.getString(column_index));
		}
		cs.close();

		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.empty)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();

		// The adapter and this dialog share the photoPaths list.
		adapter = new PhotoAdapter(this, context, photoPaths);
		GridView gv = (GridView)findViewById(R.id.gridview);
		gv.setAdapter(adapter);
		Button btnCancel = (Button)findViewById(R.id.collage_btn_cancel);
		btnCancel.setOnClickListener(new CancelClickListener(this));

		Button btnApply = (Button)findViewById(R.id.collage_btn_apply);
		btnApply.setOnClickListener(new ApplyClickListener(this));
	}
	
	private void initImageLoader(){
		// 3 * 512 * 1024 = 1,572,864 bytes, a 1.5 MB memory cache.
		int memoryCacheSize = 3 * 512 * 1024;
		com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(3).threadPriority(3)
		.memoryCacheSize(memoryCacheSize)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
		.build();

		// ImageLoader.getInstance returns a process-wide singleton, so other screens using it
		// share this loader and its caches.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * The ad is destroyed and the dialog dismissed only while it is showing. The memory cache and
	 * the shared selection list are cleared in every case.
	 */
	final void releaseAndDismiss(){
		if(isShowing()){
			if(adView != null)adView.destroy();
			this.dismiss();			
		}
		imageLoader.clearMemoryCache();
		if(AppState.selectedPaths != null){
			AppState.selectedPaths.clear();
		}
		System.gc();
	}
	
	
	/**
	 * Each setter records the opener and its mode; whichever setter runs last decides where apply
	 * goes.
	 */
	public void setGrid(Grid grid){
		this.grid = grid;
		mode = gridSource;
	}
	
	public void setMain(Main main){
		this.main = main;
		mode = mainSource;
		// Only the main screen resets the limit to the current AppState.maxPhotos.
		maxCount = AppState.maxPhotos;
	}

	public void setFrame(NiceFrame frame){
		this.frame = frame;
		mode = frameSource;
	}
	
	public void setWelcome(Welcome welcome){
		this.welcome = welcome;
		mode = welcomeSource;
	}
	
	/**
	 * Shares the welcome field with setWelcome; only mode tells the two apart, and on apply it
	 * selects sourceMode 4.
	 */
	public void setWelcomeNiceFrame(Welcome welcome){
		this.welcome = welcome;
		mode = welcomeNiceFrameSource;
	}
}
