/*
 * Places the chosen photos into the cells of a decorative frame image and exports the composed
 * picture. onCreate ends with onEditEvent, which files each selected path in photoPositions under
 * a fresh integer key. onPrepareBorder then picks the frame folder from the photo count and loads
 * the frame at pendingIndex, the cell rectangles are parsed for that frame's name, and
 * PhotoViewsUpdateTask runs. onPrepareFrame shows the frame in collageView and onPreparePhotos
 * lays each photo view over its cell with the same screen scale and centering. getBaseBitmap
 * redraws photos, frame and stickers at the frame's own pixel size and saves the result.
 */
package com.syvinia.fotokam;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.collage.TileRect;
import com.syvinia.graphics.TileLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class NiceFrame extends GridEditActivity {
	
	private String framesDirPath;
	private String thumbsDirPath;
	
	/**
	 * The loaded frame image; its size sets the output bitmap size and the decode limit. It stays
	 * null until onPrepareBorder finds at least one thumb.
	 */
	private Bitmap sourceBitmap = null;
	
	private final String framesFolder = "nice_frames";
	private final String frameThumbsFolder = "nice_frame_thumbs";
	
	//frame folder names by number of photos
	private final String oneLabel = "one";
	private final String twoLabel = "two";
	private final String threeLabel = "three";
	
	/**
	 * File names listed from the thumbs folder; the same name is looked up in the frames folder,
	 * and list position is the index used by pendingIndex.
	 */
	private ArrayList thumbNames = null;
	
	/**
	 * Name of the loaded frame file, passed to TileLayout to obtain the cell rectangles.
	 */
	private String currentFrameName;
	
	/**
	 * Created lazily by onPrepareFrame; collageZoom reports 0 until then.
	 */
	private ImageCanvasView collageView = null;
	
	public NiceFrame() {
		
	}
	
	@Override
	public void onEditEvent(PhotoAction action) {
		assetLoader.forceGc();
		if(photoPositions == null || AppState.selectedPaths == null) return;
		//queue every selected photo under a time based key
		int itemsAdded = 1;
		Random randomGenerator = new Random();
		for(String imagePath : (ArrayList<String>) AppState.selectedPaths)	{
			// Keys are the time of day plus a random 0 to 999 plus itemsAdded. At 14:03:05.123
			// with a random 500, the first photo gets 140305123 + 501 = 140305624. Even the
			// largest time value, 235959999, plus these terms stays well within int range.
			int identifier = Integer.parseInt(new SimpleDateFormat("HHmmssSSS", Locale.US).format(new Date())) + (randomGenerator.nextInt(1000) + itemsAdded);
			// An id already taken, in this batch or an earlier one, moves on to a free one.
			while(photoPositions.containsKey(identifier)) identifier++;
			photoPositions.put(identifier,imagePath);
			itemsAdded++;
		}
		// The map is empty here only when selectedPaths was empty too; then nothing is cleared or
		// reloaded.
		if(photoPositions.size() == 0) return;
		// Clearing keeps the next edit event from queuing the same paths again.
		AppState.selectedPaths.clear();
		// Must run before the TileLayout line, since it sets currentFrameName, which that line
		// reads.
		onPrepareBorder();
		tileLayout = new TileLayout(currentFrameName, 0).parseSpec();
		new PhotoViewsUpdateTask(this).execute(action);
	}
	
	@Override
	protected int maxDecodeSize(int maxSize) {
		// The requested maxSize is ignored. A 1200px-wide frame gives 800; before any frame is
		// loaded the limit is 300.
		return sourceBitmap == null ? 300 : (int)(sourceBitmap.getWidth()/1.5f);
	}

	@Override
	protected float collageZoom() {
		return collageView != null ? collageView.getmScaleFactor() : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_nice_frame);
		onSetup();
		initEditor();
		setupToolbar(true);
		initImageLoaders();
		// On extra-large screens the activity is locked to landscape and isBordered is set, which
		// makes getBaseBitmap use the landscape placement formula.
		if(AppState.getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isBordered = true;
		}
		onEditEvent(PhotoAction.FIRST_ADD);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Every branch except 2111 and 2711 runs under lock.
		switch (parent.getId()) {
		case 404:	//filters list
			synchronized (lock) {
				overlayView.resetItemBackgrounds(parent, R.drawable.filter_item_normal);
				v.setBackgroundResource(R.drawable.item_selected);
				selectedItemIndex = position;
				applyAction(position, EditAction.APPLY_FILTER);
				System.gc();
			}
			break;
		case 229:
			synchronized (lock) {
				overlayView.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
				v.setBackgroundResource(R.drawable.item_selected);
				selectedItemIndex = position;
				addTextSticker();
				System.gc();
			}
			break;
		case 2608:
			synchronized (lock) {
				overlayView.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
				v.setBackgroundResource(R.drawable.item_selected);
				lastSelectedId = position;
				showStickerCategory(lastSelectedId);
				System.gc();
			}
			
			break;
		case 2111:
			// Position 0 opens the texture list instead of adding a sticker; other positions load
			// the asset named by the item's label.
			if(position == 0) {
				showTextureList();
			}
			else {
				overlayView.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
				v.setBackgroundResource(R.drawable.item_selected);
				//read the item's bitmap from assets and add it as sticker
				if(stickerItems != null) {
					EffectParams selectedItem = (EffectParams) stickerItems.get(position);
					if(selectedItem != null) {
						Bitmap sticker = assetLoader.loadAssetBitmap(selectedItem.label);
						if(sticker != null) {
							addStickerFromBitmap(sticker, 1, false, null);
							hideProgressDialog();
						}
					}
				}
			}
			break;
		case 2711:
			// Tapping the frame already shown, or tapping while a load is running, is ignored.
			// pendingIndex is what onPrepareBorder reads to pick the frame to load.
			if(!isBusy && sectionOneIndex != position) {
				isBusy = true;
				overlayView.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
				v.setBackgroundResource(R.drawable.item_selected);
				sectionOneIndex = position;
				pendingIndex = position;
				onEditEvent(PhotoAction.CHANGE_FRAME);
				System.gc();
			}
			break;
		}
	}
	
	@Override
	protected void onPrepareFrame() {
		
		// The views are built only on the first call; later calls just swap in the current frame
		// bitmap and refit.
		if(collageView == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			collageView = new ImageCanvasView(this);
			collageView.setLayoutParams(params);
			highlightView = new CropOverlayView(this);
			highlightView.setLayoutParams(params);		
			RelativeLayout frame_holder = (RelativeLayout)findViewById(R.id.frame_collage);
			if(frame_holder != null) {
				//remove all view first
				frame_holder.removeAllViews();
				frame_holder.addView(collageView);
			}
		}
		collageView.setmBitmap(sourceBitmap);	
		// The same landscape flag and the collage zoom go to the highlight view, so its bounds
		// match how the frame was fitted.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			collageView.fitToView(displayMetrics.widthPixels, displayMetrics.heightPixels, true);
			highlightView.fitToBounds(displayMetrics.widthPixels,displayMetrics.heightPixels,sourceBitmap.getWidth(),sourceBitmap.getHeight(), 0, true, collageView.getmScaleFactor());
		}
		else {
			collageView.fitToView(displayMetrics.widthPixels, displayMetrics.heightPixels, false);
			highlightView.fitToBounds(displayMetrics.widthPixels,displayMetrics.heightPixels,sourceBitmap.getWidth(),sourceBitmap.getHeight(), 0, false, collageView.getmScaleFactor());
		}
		RelativeLayout highlightLayout = (RelativeLayout)findViewById(R.id.selected_holder);
		if(highlightLayout != null) {
			highlightLayout.removeAllViews();
			highlightLayout.addView(highlightView);
		}
		
		collageView.invalidate();
	}

	@Override
	protected void onPreparePhotos() {
		if(photoViews == null) return;
		RelativeLayout holder = (RelativeLayout)findViewById(R.id.photos_holder);
		holder.removeAllViews();
		// collageView and sourceBitmap are used without checks, so onPrepareFrame must already
		// have run.
		float scale = collageView.getmScaleFactor();
		float w = sourceBitmap.getWidth();
		float h = sourceBitmap.getHeight();
		int i = 0;
		// i indexes tileLayout.rects in key-set order and only advances after a photo is placed,
		// so a skipped entry leaves its cell for the next photo view.
		for(Integer zOrder : (Set<Integer>) photoViews.keySet())	{
			TransformableImageView photoView = (TransformableImageView) photoViews.get(zOrder);
			TileRect tile = (TileRect) tileLayout.rects.get(i);
			if(tile == null || photoView == null) continue;	//no need to process further
			photoView.setMyRect(tile);
			// selectedIndex 0 means nothing is selected yet, so the first placed view becomes the
			// selection.
			if(selectedIndex == 0)  {
				selectedIndex = photoView.getViewId();
			}
			if(i==0) this.moveHighlight(photoView);
			int x, y, vw, vh;
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Cell position on screen is the scaled cell offset plus the margin that centers
				// the scaled frame. For example, a 1080px width, a 900px frame and scale 1 give a
				// 90px margin. 2*barHeight (54dp each, set in Welcome) is taken off the
				// height before centering.
				x = (int)((tile.left) * scale + (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) - w * scale) / 2);
				y = (int)((tile.top) * scale + (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - 2*AppState.barHeight - h * scale) / 2);
			}
			else {
				// Portrait uses the raw width and height where landscape uses the larger and
				// smaller screen sides.
				x = (int)((tile.left) * scale + (displayMetrics.widthPixels - w * scale) / 2);
				y = (int)((tile.top) * scale + (displayMetrics.heightPixels - 2*AppState.barHeight - h * scale) / 2);
			}
			vw = (int)(tile.width() * scale);
			vh = (int)(tile.height() * scale);
			//fill the cell and center the photo inside it
			float photoWidth = photoView.getmBitmapWidth();
			float photoHeight = photoView.getmBitmapHeight();
			float scaleFactor;
			float cropWidth = vw / photoWidth;
			float cropHeight = vh / photoHeight;
			// The larger ratio is chosen so the photo covers the whole cell. For example, a
			// 300x200 cell and a 600x200 photo give 0.5 and 1.0; 1.0 is kept and the width
			// overflows.
			if(cropWidth > cropHeight) {
				scaleFactor = cropWidth;
			}
			else {
				scaleFactor = cropHeight;
			}
			// These offsets centre the unscaled photo; for a 300px cell and a 600px photo, offsetX
			// is -150.
			float offsetX = (vw - photoWidth)/2.0f;
			float offsetY = (vh - photoHeight)/2.0f;
			photoView.setmPosX(offsetX);
			photoView.setmPosY(offsetY);
			// Only enlargement is applied, so a photo already bigger than its cell keeps its own
			// scale.
			if(scaleFactor > 1) {
				photoView.setScale(scaleFactor);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vw, vh);
			params.leftMargin = x;
			params.topMargin = y;
			photoView.setLayoutParams(params);
			holder.addView(photoView);
			i++;
		}
	}

	/*
	 * picks the frame folder by the number of photos, lists its thumbs
	 * and loads the frame at pendingIndex
	 */
	@Override
	protected void onPrepareBorder() {
		// Any count other than two or three, including zero, falls back to the one-photo folder.
		String frameType = oneLabel;
		switch (photoPositions.size()) {
		case 1:
			frameType = oneLabel;
			break;
		case 2:
			frameType = twoLabel;
			break;
		case 3:
			frameType = threeLabel;
			break;
		}
		
        framesDirPath = framesFolder + "/" + frameType;
        thumbsDirPath = frameThumbsFolder + "/" + frameType;
        thumbNames = assetLoader.listAssets(this, thumbsDirPath);
        
        if(thumbNames != null && thumbNames.size() > 0) {
        	// stickerItems is refilled with one entry per thumb, keyed by its list position;
        	// assetPath points at the thumb and label at the full frame of the same file name.
        	stickerItems.clear();
        	for(int i = 0; i < thumbNames.size(); i++) {
        		EffectParams item = new EffectParams();
        		item.kind = i;
        		item.assetPath = thumbsDirPath + "/" + thumbNames.get(i);
        		item.label = framesDirPath + "/" + thumbNames.get(i);
        		stickerItems.put(item.kind, item);
        	}
       		// The frame bitmap and its name come from the same pendingIndex; if no thumbs are
       		// listed, both keep their previous values.
       		sourceBitmap = assetLoader.loadAssetBitmap(framesDirPath + "/" + thumbNames.get(pendingIndex));
        	currentFrameName = (String) thumbNames.get(pendingIndex);
        }     
	}
	@Override
	protected void onPrepareAdd() {
		PhotoPickerDialog dialog = new PhotoPickerDialog(this);
		dialog.setFrame(this);
		dialog.show();
	}

	@Override
	protected Bitmap getBaseBitmap() {
		// Returns null when any of these is missing; sourceBitmap is not checked here.
		if(photoViews == null || stickers == null || tileLayout == null || collageView == null || assetLoader == null) return null;
		
		BitmapPaint paint = new BitmapPaint();
		float scale = collageView.getmScaleFactor();
		float offsetX = collageView.getmPosX();
		float offsetY = collageView.getmPosY();
	
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		// The output has the frame's own pixel size on a white background.
		Bitmap outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		// Scales by the inverse of the view's zoom about the bitmap centre and shifts by its
		// position, so the screen-space offsets below are converted into the frame's own pixel
		// space.
		canvas.scale(1/scale, 1/scale,w/2.0f,h/2.0f);
		canvas.translate(-offsetX, -offsetY);
		//first draw photos inside
		for(Integer zOrder : (Set<Integer>) photoViews.keySet())	{
			TransformableImageView photoView = (TransformableImageView) photoViews.get(zOrder);
			if(photoView != null)	{
				TileRect rect = photoView.getRect();
				if(rect != null) {
					Bitmap b = photoView.renderBitmap(scale,padding);
					canvas.save();
					// Same placement as onPreparePhotos, plus padding on the y offset.
					if(isBordered) {
						canvas.translate(rect.left * scale + (Math.max(screenWidth, screenHeight) - w * scale) / 2, rect.top * scale + (Math.min(screenWidth, screenHeight) - 2*AppState.barHeight - h * scale + padding) / 2);
					}
					else {
						canvas.translate(rect.left * scale + (screenWidth - w * scale) / 2, rect.top * scale + (screenHeight - 2*AppState.barHeight - h * scale + padding) / 2);
					}
					canvas.drawBitmap(b,0,0,paint);	
					canvas.restore();
				}
			}
		}
		// Restoring drops that transform, so the frame is drawn over the photos at its own size
		// from the origin.
		canvas.restore();
		//then draw the frame
		Bitmap b = collageView.getmBitmap();
		canvas.drawBitmap(b, 0, 0, paint);
		
		//then draw stickers
		canvas.scale(1/scale, 1/scale,w/2.0f,h/2.0f);
		canvas.translate(-offsetX, -offsetY);
		for(Integer zOrder : (Set<Integer>) stickers.keySet())	{
			// The close, scale and flip control buttons share this map and are skipped, so only
			// sticker content is exported.
			if(zOrder == closeButtonId || zOrder == scaleButtonId || zOrder == flipButtonId) continue;
			TouchImageView view = (TouchImageView) stickers.get(zOrder);
			if(view != null) {
				//draw bitmap
				DragHandle params = view.getAllParams();
				if(params != null) {
					// The destination equals the sticker bitmap's size; all resizing comes from
					// the canvas scale.
					Rect dst = new Rect(0,0, params.bitmap.getWidth(), params.bitmap.getHeight());
					canvas.save();
					canvas.translate(params.posX, params.posY);
					canvas.rotate(params.rotation, params.rotatePivotX, params.rotatePivotY);
					canvas.scale(params.scale, params.scale,  params.scalePivotX,  params.scalePivotY);
					// A sticker mirrored on screen is mirrored about its centre here too.
					if(params.flipped) {
						canvas.scale(params.flipScaleX, params.flipScaleY, params.bitmap.getWidth()/2.0f, params.bitmap.getHeight()/2.0f);
					}
					canvas.drawBitmap(params.bitmap, null, dst, paint);
					canvas.restore();
				}
			}
		}		
		//recycle the frame bitmap
		b.recycle();
		assetLoader.forceGc();
		final String timeStamp =
		          new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// The name is IMG_ followed by the local date and time to the second.
		final String tmpFileName =  "IMG" + "_"+ timeStamp.toString();		
		// photoPath is set as a side effect. The same bitmap is also returned.
		photoPath = assetLoader.saveBitmap(outputBitmap, tmpFileName, getContentResolver(), getString(R.string.app_name));
		return outputBitmap;
	}
}
