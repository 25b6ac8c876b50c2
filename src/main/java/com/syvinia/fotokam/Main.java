/*
 * Runs the photo editor screen: a row of tool buttons (edit, filters, paint, text, decorate,
 * frames, collage, picture-in-picture), a second-level panel for the active tool, and a top bar
 * that switches between back/save and cancel/apply. A tool button tap first calls leaveTool to
 * undo the previous tool's uncommitted work. It then highlights the button, tags photoView with
 * the new EditMode through updateToolState, and shows the tool's panel. Apply reads that tag back
 * in applyCurrentTool to commit the work, and cancel runs leaveTool. The horizontal item lists
 * share one adapter (stickerPager) and one map (stickerItems), and onItemClick dispatches on the
 * list's view id, which also serves as currentMode. The paint tool adds a DrawingView layer above
 * the photo, with the brush chosen by AppState.collageMode as an index into backgroundNames.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.PhotoManager;
import com.syvinia.common.widget.LayoutHelper;
import com.sileria.android.view.HorzListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Listens to the stroke-width slider and the three tone sliders, and receives picked colors from
 * ColorPickerDialog through onColorSelected.
 */
public class Main extends EditorActivity implements SeekBar.OnSeekBarChangeListener, ColorSelectListener {
	private Button editButton;
	private Button filtersButton;
	private Button paintButton;
	private Button textButton;
	private Button decorateButton;
	private Button framesButton;
	private Button collageButton;
	private Button pipButton;
	private Button cancelButton;
	private Button applyButton;
	
	/**
	 * Set to this in initState.
	 */
	Main mainActivity;
	FotoKam app;
	/**
	 * Created only in addPaintView, so resetPaintSettings, onColorSelected, applyBrushStyle and
	 * refreshBrushBitmaps expect the paint tool to have been opened at least once before they run.
	 */
	private BitmapPaint paint;
	/**
	 * Full-screen overlay that holds funny-frame and picture-in-picture artwork.
	 * showStickerOverlay creates it lazily with id stickerViewId, and removeStickerView detaches
	 * it and drops the reference so the next overlay starts fresh.
	 */
	ImageCanvasView stickerView;
	/**
	 * placePip checks this for null to choose between starting a FrameLoadTask and placing the
	 * shape directly. removePipView detaches it and sets it back to null.
	 */
	ImageCanvasView pipView; 
	/**
	 * File names in the backgrounds asset folder, listed on the first paint tool use.
	 * AppState.collageMode indexes this list to pick the texture for pattern and clamp brushes and
	 * for the pen-choice icon.
	 */
	private ArrayList<String> backgroundNames;
	/**
	 * Listed from the corner thumbnail folder. applyDecoration looks up the line asset in
	 * lineFramesFolder under the same file name, so the two folders must share names in the same
	 * order.
	 */
	private ArrayList<String> frameCornerNames;
	private ArrayList<String> frameLineNames;
	/**
	 * Maps a picture-in-picture file name to its encoded shape string. loadPipInfo fills it from
	 * two string arrays, parsePipInfo reads it, and clearPipInfo empties it when the tool ends.
	 */
	private Hashtable<String, String> pipInfo = new Hashtable<String, String>(1);
	
	/**
	 * Used both as the DrawingView's view id and as the currentMode value while the paint panel is
	 * open.
	 */
	public final int paintViewId = 7891;	
	public final int stickerViewId = 1234;
	/**
	 * Used as the picture-in-picture list's view id, as the currentMode value that
	 * isPipListShowing tests, and as a case label in onItemClick.
	 */
	public final int pipListId = 5678;
	public final int saveRequestCode = 91011;
	/**
	 * Name of the file the crop activity writes to. onActivityResult reloads the photo from it,
	 * and clearTempFiles deletes it from the external storage root.
	 */
	public final String tempPhotoName = "tempphoto.png";
	/**
	 * Base name used when the current photo is saved for cropping. onResume and clearTempFiles
	 * delete it as a .jpg in the folder named after the app.
	 */
	public final String tempCropName = "temp_photo_to_crop";
	private final int maxSeekValue = 15;
	/**
	 * Starting stroke width and slider position for the paint tool; resetPaintSettings restores
	 * both to it.
	 */
	private final int defaultSeekValue = 8;
	/**
	 * applyDecoration tests a frame label for these three suffixes, in this order, to choose
	 * between corner frames, line frames and overlay frames.
	 */
	private final String cornerSuffix = "_corner";
	private final String lineSuffix = "_line";
	private final String funnySuffix = "_funny";
	
	Bitmap currentBitmap = null;
	private Bitmap brushBitmap = null;
	private Bitmap clampBitmap = null;
	private boolean clampMode = false;
	/**
	 * A clamp brush whose asset name contains this also loads a second bitmap with the same name
	 * from backgroundsClampFolder.
	 */
	private final String oddSuffix = "_odd";
	
	public final int firstModeFlag = 2;
	public final int secondModeFlag = 5;
	/**
	 * Brush indices from this value upward paint with a texture, so updatePaintColorPicker
	 * disables and crosses out the color button for them.
	 */
	public final int firstPatternBrush = 5;
	
	public int paintColor = Color.RED; //default value
	/**
	 * Side length in pixels of the generated pen-choice and color-picker button icons.
	 */
	private final int iconSize = 35;
	/**
	 * Tool currently open. leaveTool compares it to the requested tool and does nothing when they
	 * match, so tapping the open tool again keeps its state.
	 */
	private EditMode currentTool = EditMode.NONE;
	
	/**
	 * Width actually applied to the paint. For clamp brushes refreshBrushBitmaps sets it to
	 * baseStrokeWidth * 5 + 15, so a slider value of 8 gives 55.
	 */
	private int strokeWidth = defaultSeekValue; //a custom value from the seek bar
	/**
	 * Raw slider value that every brush width is derived from; never below 2 once the slider has
	 * moved.
	 */
	private int baseStrokeWidth = defaultSeekValue;
	
	//Brightness values
	private final int brightnessMin = 50;
	/**
	 * Brightness stays within 50..150. The default of 100 is skipped, so the starting value and
	 * the reset slider position are both 101.
	 */
	private final int brightnessMax = 150;
	private final int brightnessDefault = 100;
	/**
	 * Offset subtracted from the contrast and saturation slider progress, so a progress of 125
	 * means no change and 200 means +75. resetEditSeekBars also puts both sliders back to it.
	 */
	private final int contrastDefault = 125;
	int brightnessValue = brightnessDefault + 1;
	
	//Contrast and saturation values
	int contrastValue;
	int saturationValue;
	
	/**
	 * Set in onStart for extra-large screens and passed to the overlay fitting and composing calls
	 * so they use the landscape layout.
	 */
	boolean landscapeMode = false;
	
	/**
	 * Asset folder names. Each thumbnail folder is paired with a full-size folder that holds files
	 * of the same names, and the lists store the thumbnail path as assetPath and the full-size
	 * path as label.
	 */
	private final String lineFramesFolder = "frames/lines";
	private final String cornerFramesFolder = "frames/corners";
	private final String cornerFrameThumbsFolder = "frame_thumbs/corners";
	private final String pipsFolder = "pips";
	private final String pipThumbsFolder = "pip_thumbs";
	private final String filtersFolder = "filters";
	private final String backgroundsFolder = "backgrounds";
	private final String backgroundsClampFolder = "backgrounds_clamp";
	
	/**
	 * showSecondLevel returns true only when the list layout was newly inflated. In that case the
	 * adapter mode, thumbnail size and items are set up and the list is bound. Otherwise, if
	 * another list was active, only the adapter is refreshed and currentMode is switched to 404.
	 */
	private void showFilterList() {
		final boolean listFound = showSecondLevel(R.layout.sub_main_lv_listview, 404);
		
		if (listFound) {
			// Thumbnail width and height come back as a two-element array computed from a 45 by 45
			// base and the screen density.
			final int[] gridSizes = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			BitmapProcessor thumbProcessor = makeThumbProcessor(gridSizes[0], gridSizes[1]);
			changeMode(404, thumbProcessor);
			
			// stickerItems is shared by all lists, so the filter entries are added only when the
			// map is empty.
			if (stickerItems.size() == 0) {
				populateFilterItems();
			}
			
			setupItemList(404, stickerPager);
		}
		else if (currentMode != 404) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
			
			currentMode = 404;
		}
	}
	
	/**
	 * Works like showFilterList for the sticker group list (id 2608), and also sets 5 spacing
	 * between items.
	 */
	private void showDecorateList() {
		final boolean listFound = showSecondLevel(R.layout.sub_main_lv_listview, 2608);
		
		if (listFound) {
			final int[] gridSizes = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			BitmapProcessor thumbProcessor = makeThumbProcessor(gridSizes[0], gridSizes[1]);
			changeMode(2608, thumbProcessor);
			
			// Groups are loaded only into an empty map. A group tap later clears the map and fills
			// it with that group's stickers in showStickerGroup.
			if (stickerItems.size() == 0) {
				loadStickerItems();
			}
			
			setupItemList(2608, stickerPager);
			HorzListView itemList = (HorzListView) findViewById(2608);
			
			if (itemList != null) {
				itemList.setSpacing(5);
			}
		}
		else if (currentMode != 2608) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
			
			currentMode = 2608;
		}
	}
	
	/**
	 * Pairs the localized filter names with the filter asset files by position. Item i gets title
	 * filterNames[i], its asset path, and kind i, which is also its map key.
	 */
	private void populateFilterItems() {
		final FilterFactory filterFactory = new FilterFactory();
		final String[] filterNames = filterFactory.getFilterNames(this);
		final ArrayList<String> assetPaths = assetLoader.listAssets(this, filtersFolder);
		
		// If the two lists differ in length, titles and thumbnails cannot be paired by index, so
		// nothing is added. A missing folder is treated the same way.
		if (assetPaths == null || filterNames.length != assetPaths.size()) {
			return;
		}
		
		for (int i = 0; i < assetPaths.size(); i++) {
			EffectParams newParams = new EffectParams();
			newParams.kind = i;
			newParams.title = filterNames[i];
			newParams.assetPath = filtersFolder + "/" + assetPaths.get(i);
			stickerItems.put(newParams.kind, newParams);
		}
	}
	
	/**
	 * Fills the table only while it is empty, so repeated openings of the list do not re-read the
	 * arrays. Pairs keys and values up to the shorter array; with 5 keys and 4 values, only 4
	 * entries are added.
	 */
	private void loadPipInfo() {
		if (pipInfo != null && pipInfo.size() <= 0) {
			final String[] infoKeys = getResources().getStringArray(R.array.pip_info_key);
			final String[] infoValues = getResources().getStringArray(R.array.pip_info_value);
			
			for (int i = 0; i < Math.min(infoKeys.length, infoValues.length); i++) {
				pipInfo.put(infoKeys[i], infoValues[i]);
			}
		}
	}
	
	private void clearPipInfo() {
		if (pipInfo != null) {
			pipInfo.clear();
		}
	}
	
	/**
	 * Detaches the view and calls updateBitmap on it before dropping the reference, so the next
	 * pip selection goes through FrameLoadTask again.
	 */
	private void removePipView() {
		if (pipView != null) {
			canvasLayout.removeView(pipView);
			pipView.updateBitmap();
			pipView = null;
		}
	}
	
	/**
	 * Gives the photo the default corner and repeat frame bitmaps, skipped once a pip view exists.
	 * inScaled false makes BitmapFactory decode at the drawable's pixel size instead of scaling
	 * for screen density.
	 */
	private void loadFrameBitmaps() {
		if (pipView != null) {
			return;
		}
		
		final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inScaled = false;
		final Bitmap cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.corner, bmpOptions);
		final Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.repeat, bmpOptions);
		photoView.setmBitmapFrameBorder(cornerBitmap);
		photoView.setmBitmapFrameLine(lineBitmap);
	}
	
	/**
	 * Puts the photo back to automatic positioning, unrotated and at scale 1, and releases its
	 * extra bitmaps. The frame and pip tools use this to undo what an overlay frame changed.
	 */
	private void resetPhotoState() {
		photoView.autoPositionEnabled = true;
		photoView.rotated = false;
		photoView.releaseBitmaps();
		photoView.setmScaleFactor(1.0f);
		layoutPhotoView();
	}
	
	/**
	 * Replaces any fixed, centered size that showStickerOverlay gave the photo view with full
	 * width and wrapped height, then asks for a new layout pass.
	 */
	private void layoutPhotoView() {
		final RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		photoView.setLayoutParams(photoLayoutParams);
		photoView.requestLayout();
	}
	
	/**
	 * With both overlays present the layout is reset here, and resetPhotoState then resets it once
	 * more along with the photo's flags.
	 */
	private void resetPhotoView() {
		if (stickerView != null && pipView != null) {
			layoutPhotoView();
		}
		
		resetPhotoState();
	}
	
	/**
	 * Adds the drawing layer only once. A second call leaves the existing layer and its
	 * BitmapPaint untouched, so strokes and brush settings survive.
	 */
	private void addPaintView() {		
		if (canvasLayout.findViewById(paintViewId) != null) {
			//it's already inserted into the layout
			return;
		}
		
		DrawingView paintView = new DrawingView(this);
		// The layer gets the photo's paint parameters and, below, the photo's layout params, so it
		// covers the same area as the photo.
		paintView.setParams(photoView.getPaintParams());

		paintView.setId(paintViewId);
		
		RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
		
		if (currentLayoutParams != null) {
			paintView.setLayoutParams(currentLayoutParams);
			// Inserting at child index 1 draws the layer right after the container's first child
			// and beneath any view added later.
			canvasLayout.addView(paintView, 1);
			paint = new BitmapPaint();
			paint.setColor(paintColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(strokeWidth);
			// Both widths start equal here; the slider later changes baseStrokeWidth and the brush
			// style derives strokeWidth from it.
			baseStrokeWidth = strokeWidth;
			paintView.setmPaint(paint);
			paintView.setHost(this);
		}
	}
	
	/**
	 * Recycles the brush bitmaps and the layer's own bitmap before detaching it. Returns the
	 * detached layer, or null when none was present.
	 */
	private DrawingView removePaintView() {
		DrawingView paintLayer =  (DrawingView) canvasLayout.findViewById(paintViewId);
		
		if (paintLayer != null) {
			//Get rid of the unneeded bitmaps
			clearPaintBitmaps(paintLayer);
			canvasLayout.removeView(paintLayer);
		}
		
		return paintLayer;
	}
	
	/**
	 * updateBitmap is called on the overlay before the reference is dropped, and the next overlay
	 * request creates a new view.
	 */
	private void removeStickerView() {
		if (stickerView != null) {
			canvasLayout.removeView(stickerView);
			stickerView.updateBitmap();
			stickerView = null;
		}
	}
	
	/**
	 * Opens the paint panel and drawing layer and sets currentMode to paintViewId. onClick calls
	 * this before it sets currentTool to PAINT, so settings are reset when arriving from another
	 * tool and kept when paint is tapped again.
	 */
	private void showPaintTools() {
		showSecondLevel(R.layout.sub_main_ll_paint, R.id.main_ll_paint_tools);
		addPaintView();
	
		// Must be filled before resetPaintSettings, because updatePenChoiceButton indexes this
		// list with AppState.collageMode.
		if (backgroundNames == null) {
			backgroundNames = assetLoader.listAssets(this, backgroundsFolder);
		}
		
		currentMode = paintViewId;
		
		if (currentTool != EditMode.PAINT) {
			resetPaintSettings();
		}
		
		final SeekBar paintSeekBar = (SeekBar) findViewById(R.id.seekbar_bar);
		paintSeekBar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Restores the default width, red color and brush 1, which applyBrushStyle treats as a plain
	 * color stroke. It also greys out the undo and redo buttons because a fresh layer has no
	 * history.
	 */
	private void resetPaintSettings() {
		strokeWidth = defaultSeekValue;
		baseStrokeWidth = defaultSeekValue;
		clampMode = false;
		AppState.collageMode = 1;
		paintColor = Color.RED; //default value
		paint.setColor(paintColor);
		updatePenChoiceButton();
		
		((SeekBar) (findViewById(R.id.seekbar_bar))).setProgress(defaultSeekValue);
		((Button) (findViewById(R.id.paint_btn_undo))).setBackgroundResource(R.drawable.undo_unactive);
		((Button) (findViewById(R.id.paint_btn_redo))).setBackgroundResource(R.drawable.redo_unactive);
	}
	
	/**
	 * Draws a circle of radius baseStrokeWidth in the paint color on a 35 by 35 icon, centered at
	 * 17,17 by integer division. A width of 8 gives a 16 pixel dot, and widths above 17 spill past
	 * the edges and are clipped.
	 */
	private void updatePaintColorPicker() {
		Bitmap buttonBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas buttonCanvas = new Canvas(buttonBitmap);
		BitmapPaint buttonPaint = new BitmapPaint();
		buttonPaint.setColor(paintColor);
		buttonCanvas.drawCircle(iconSize / 2, iconSize / 2, baseStrokeWidth, buttonPaint);
		final ImageButton colorPickerButton = (ImageButton) findViewById(R.id.paint_btn_color_picker);
		
		//Pattern brushes don't use the color: disable the picker and cross it out
		if (AppState.collageMode >= firstPatternBrush) {
			colorPickerButton.setClickable(false);
			buttonPaint.setStrokeWidth(3);
			buttonPaint.setColor(Color.RED);
			buttonCanvas.drawLine(0, 0, iconSize, iconSize, buttonPaint);
			buttonCanvas.drawLine(iconSize, 0, 0, iconSize, buttonPaint);
		}
		else {
			colorPickerButton.setClickable(true);
		}
		
		// The icon is replaced each time; System.gc only asks the runtime to collect the previous
		// bitmaps.
		colorPickerButton.setPadding(5, 5, 5, 5);
		colorPickerButton.setImageBitmap(buttonBitmap);
		System.gc();
	}
	
	/**
	 * Builds the pen-choice icon from the current brush's background asset on a white square. If
	 * the asset fails to load, neither this button nor the color picker button changes.
	 */
	final void updatePenChoiceButton() {
		Bitmap buttonBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas buttonCanvas = new Canvas(buttonBitmap);
		buttonCanvas.drawColor(Color.WHITE);
		
		//Fill in the rectangle
		Bitmap fileBitmap = assetLoader.loadAssetBitmap(backgroundsFolder + "/" + backgroundNames.get(AppState.collageMode));
		// Only width is tested: a 100 by 100 texture is scaled to 35 by 35, while a 20 by 60 one
		// is drawn unscaled and clipped at the bottom.
		fileBitmap = ((fileBitmap != null && fileBitmap.getWidth() > iconSize) ? Bitmap.createScaledBitmap(fileBitmap, iconSize, iconSize, true) : fileBitmap); 
		
		if (fileBitmap != null) {
			buttonCanvas.drawBitmap(fileBitmap, 0, 0, new BitmapPaint());
			
			ImageButton penChoiceButton = (ImageButton) findViewById(R.id.paint_btn_pen_choice);
			penChoiceButton.setPadding(5, 5, 5, 5);
			penChoiceButton.setImageBitmap(buttonBitmap);

			// The scaled copy has already been drawn into the icon bitmap, so it can be recycled
			// here.
			bitmapRecycler.recycleBitmap(fileBitmap);
			System.gc();
			
			updatePaintColorPicker();
		}
	}
	
	//Configures the paint and the paint layer for the selected brush
	final void applyBrushStyle() {
		// Clamp mode is switched off on the layer first, and only the clamp branch below turns it
		// back on.
		DrawingView paintLayer = (DrawingView) canvasLayout.findViewById(paintViewId);
		
		if (paintLayer != null) {
			paintLayer.setisClampMode(false);
		}
		
		// Brush indices: 0 erase, 1 plain, 2 glow, 3 emboss, 4 blur, 5..15 tiled textures, and any
		// higher index a clamp brush drawn by the layer from a scaled bitmap.
		switch (AppState.collageMode) {
			case 0:
				//Eraser
				clampMode = false;
				
				//Disable shaders
				paint.setShader(null);
				paint.setXfermode(null);
				paint.setAlpha(255);
				
				//Enable eraser
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				strokeWidth = baseStrokeWidth;
				paint.setStrokeWidth(strokeWidth);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				
				break;
			case 1:
				//Plain color
				clampMode = false;
				
				//Disable shaders and xfermode
				paint.setShader(null);
				paint.setXfermode(null);
				paint.setAlpha(255);
				paint.setMaskFilter(null);
				clampMode = false;

				paint.setColor(paintColor);
				strokeWidth = baseStrokeWidth;
				paint.setStrokeWidth(strokeWidth);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				
				break;
			case 2:
				//Glow
				clampMode = false;
				
				//Disable shaders, xfermode and mask filters, if any
				paint.setShader(null);
				paint.setXfermode(null);
				paint.setMaskFilter(null);
				// The glow is a shadow in the chosen color around a white stroke. Its radius is
				// strokeWidth / 2 + 5 with integer division, so width 8 gives 9 and width 7 gives
				// 8. It is computed before strokeWidth is reset from baseStrokeWidth below.
				paint.setShadowLayer(strokeWidth / 2 + 5, 1.0f, 1.0f, paintColor);
				paint.setColor(Color.WHITE);
				clampMode = false;

				strokeWidth = baseStrokeWidth;
				paint.setStrokeWidth(strokeWidth);
				break;
			case 3:
				//Emboss
				clampMode = false;
				
				//Disable shaders
				paint.setShader(null);
				// The arguments are the light direction (1,1,1), ambient light 0.4, specular
				// exponent 6 and blur radius 3.5.
				EmbossMaskFilter mEmboss = new EmbossMaskFilter(new float[] {1,1,1}, 0.4f, 6, 3.5f);
				
				//Disable xfermode
				paint.setXfermode(null);
				paint.setAlpha(255);
				
				//Enable emboss
				paint.setMaskFilter(mEmboss);
				paint.setColor(paintColor);
				strokeWidth = baseStrokeWidth;
				paint.setStrokeWidth(strokeWidth);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				
				break;
			case 4:
				//Blur
				clampMode = false;
				
				//Disable shaders
				paint.setShader(null);
				// A normal blur with radius 8 softens both edges of the stroke regardless of its
				// width.
				BlurMaskFilter mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
				
				//Disable xfermode and enable blur
				paint.setXfermode(null);
				paint.setAlpha(255);
				paint.setMaskFilter(mBlur);
				paint.setColor(paintColor);
				strokeWidth = baseStrokeWidth;
				paint.setStrokeWidth(strokeWidth);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				//Tiled pattern brushes
				clampMode = false;
				
				//Disable xfermode and mask filters, if any
				paint.setXfermode(null);
				paint.setAlpha(255);
				paint.setMaskFilter(null);
				strokeWidth = baseStrokeWidth;
				paint.setStrokeWidth(strokeWidth);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				
				// The texture repeats in both directions, so long strokes reveal a continuous
				// tiled pattern rather than one stretched image.
				brushBitmap = assetLoader.loadAssetBitmap(backgroundsFolder + "/" + backgroundNames.get(AppState.collageMode));
				BitmapShader paintShader = new BitmapShader(brushBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(paintShader);
				
				break;
			// Reached for brush indices above 15. Only the paint width becomes baseStrokeWidth * 5
			// + 15 (55 for a slider value of 8), and the texture is scaled to a square of that
			// size that the layer stamps along the stroke.
			default:
				//Handle the clamp bitmaps
				clampMode = true;
				
				if (paintLayer != null) {
					paintLayer.setisClampMode(true);
				}
				
				//Disable xfermode and mask filters, if any
				paint.setXfermode(null);
				paint.setAlpha(255);
				paint.setMaskFilter(null);
				paint.setStrokeWidth(baseStrokeWidth * 5 + 15);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				
				brushBitmap = assetLoader.loadAssetBitmap(backgroundsFolder + "/" + backgroundNames.get(AppState.collageMode));
				brushBitmap = Bitmap.createScaledBitmap(brushBitmap, baseStrokeWidth * 5 + 15, baseStrokeWidth * 5 + 15, true);
				clampBitmap = null;
				
				//Special case for odd patterns
				if (backgroundNames.get(AppState.collageMode).contains(oddSuffix)) {
					clampBitmap = assetLoader.loadAssetBitmap(backgroundsClampFolder + "/" + backgroundNames.get(AppState.collageMode));
					clampBitmap = Bitmap.createScaledBitmap(clampBitmap, baseStrokeWidth * 5 + 15, baseStrokeWidth * 5 + 15, true);
				}
				
				if (paintLayer != null) {
					paintLayer.setisClampMode(clampMode);
					paintLayer.setFillBitmap(brushBitmap);
					paintLayer.setClampBitmap(clampBitmap);
				}
				
				// The shader is cleared because the layer paints with the fill and clamp bitmaps
				// it was just given.
				paint.setShader(null);
				break;
		}
	}
	
	/**
	 * Text list (id 229) with 60 by 40 thumbnails. Unlike the filter and group lists, its items
	 * are reloaded every time the layout is newly inflated.
	 */
	private void showTextList() {
		final boolean listFound = showSecondLevel(R.layout.sub_main_lv_listview, 229);
		
		if (listFound) {
			final int[] gridSizes = layoutCalculator.adjustForZone(60, 40, displayMetrics.densityDpi);
			BitmapProcessor thumbProcessor = makeThumbProcessor(gridSizes[0], gridSizes[1]);
			changeMode(229, thumbProcessor);
			loadTextItems();
			setupItemList(229, stickerPager);
			HorzListView itemList = (HorzListView) findViewById(229);
			
			if (itemList != null) {
				itemList.setSpacing(5);
			}
		}
		else if (currentMode != 229) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
			
			currentMode = 229;
		}
	}
	
	/**
	 * Fills stickerItems with one entry per corner thumbnail, keyed by position. The label points
	 * to the full-size frame of the same name, which onItemClick loads.
	 */
	private void loadFrameThumbs() {
		final ArrayList<String> assetPaths = assetLoader.listAssets(this, cornerFrameThumbsFolder);
		
		if (assetPaths == null) {
			return;
		}
		
		for (int i = 0; i < assetPaths.size(); i++) {
			EffectParams newParams = new EffectParams();
			newParams.kind = i;
			newParams.assetPath = cornerFrameThumbsFolder + "/" + assetPaths.get(i);
			newParams.label = cornerFramesFolder + "/" + assetPaths.get(i);
			stickerItems.put(newParams.kind, newParams);
		}
	}
	
	/**
	 * Frame list (id 2708). Thumbnails and the corner and line name lists are both loaded before
	 * the list is bound, because applyDecoration indexes frameCornerNames with the tapped
	 * position.
	 */
	private void showFrameList() {
		final boolean listFound = showSecondLevel(R.layout.sub_main_lv_listview, 2708);
		
		if (listFound) {
			final int[] gridSizes = layoutCalculator.adjustForZone(55, 45, displayMetrics.densityDpi);
			BitmapProcessor thumbProcessor = makeThumbProcessor(gridSizes[0], gridSizes[1]);
			changeMode(2708, thumbProcessor);
			loadFrameThumbs();
			loadFrameNames();
			setupItemList(2708, stickerPager);
			HorzListView itemList = (HorzListView) findViewById(2708);
			
			if (itemList != null) {
				itemList.setSpacing(5);
			}
		}
		else if (currentMode != 2708) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
			
			currentMode = 2708;
		}
	}
	
	/**
	 * Counts the stickers already on the photo, skipping the entries keyed by the close, scale and
	 * flip button ids. Three photos plus those controls give 3, which is then compared with
	 * AppState.maxPhotos.
	 */
	private void showCollageDialog() {
		int photoCount = 0;
		
		for (int key : (Set<Integer>) stickers.keySet()) {
			if (key != closeButtonId && key != scaleButtonId && key != flipButtonId) {
				photoCount++;
			}
		}
		
		AppState.extraSlots = photoCount;
		final int maxPhotoCount = AppState.extraSlots;
		
		// At or above the limit a toast shows the limit. Otherwise the photo picker opens with
		// this activity attached so it can add the chosen photos.
		if (maxPhotoCount >= AppState.maxPhotos) {
			FontToast theToast = new FontToast(this);
			theToast.showText(getString(R.string.the_max_limit) + " " + AppState.maxPhotos);
			theToast.show();
		}
		else {			
			PhotoPickerDialog photoPicker = new PhotoPickerDialog(this);
			photoPicker.setMain(this);
			photoPicker.show();
		}
	}
	
	/**
	 * Same pattern as loadFrameThumbs. The label's file name is also the key parsePipInfo looks up
	 * in pipInfo.
	 */
	private void loadPipThumbs() {
		final ArrayList<String> assetPaths = assetLoader.listAssets(this, pipThumbsFolder);
		
		if (assetPaths == null) {
			return;
		}
		
		for (int i = 0; i < assetPaths.size(); i++) {
			EffectParams newParams = new EffectParams();
			newParams.kind = i;
			newParams.assetPath = pipThumbsFolder + "/" + assetPaths.get(i);
			newParams.label = pipsFolder + "/" + assetPaths.get(i);
			stickerItems.put(newParams.kind, newParams);
		}
	}
	
	/**
	 * The shape table is loaded before the list, so a tap always finds it filled.
	 */
	private void showPipList() {
		loadPipInfo();
		final boolean listFound = showSecondLevel(R.layout.sub_main_lv_listview, pipListId);
		
		if (listFound) {
			final int[] gridSizes = layoutCalculator.adjustForZone(55, 55, displayMetrics.densityDpi);
			BitmapProcessor thumbProcessor = makeThumbProcessor(gridSizes[0], gridSizes[1]);
			changeMode(pipListId, thumbProcessor);
			loadPipThumbs();
			setupItemList(pipListId, stickerPager);
			HorzListView itemList = (HorzListView) findViewById(pipListId);
			
			if (itemList != null) {
				itemList.setSpacing(5);
			}
		}
		else if (currentMode != pipListId) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
			
			currentMode = pipListId;
		}
	}
	
	/**
	 * Each name list is read once and kept until clearAllResources empties it.
	 */
	private void loadFrameNames() {
		if (frameCornerNames == null) {
			frameCornerNames = assetLoader.listAssets(this, cornerFrameThumbsFolder);
		}
		
		if (frameLineNames == null) {
			frameLineNames = assetLoader.listAssets(this, lineFramesFolder);
		}
	}
	
	/**
	 * Saving needs both the asset helper and the photo view, and silently does nothing without
	 * them.
	 */
	final void startSaveTask() {
		if (assetLoader == null || photoView == null) {
			return;
		}
		
		SavePhotoTask savePhotoTask = new SavePhotoTask(this);
		savePhotoTask.execute();
	}
	
	/**
	 * Returns a file Uri for a file created by the asset helper under the given name, or null when
	 * the file cannot be created.
	 */
	private Uri getFileUri(String fileName) {
		if (assetLoader.createExternalFile(fileName) != null) {
			Uri photoUri = Uri.fromFile(assetLoader.createExternalFile(fileName));
		
			return photoUri;	
		}
		else {
			return null;
		}
	}
	
	/**
	 * Applies one step of the arrow, rotate or zoom buttons to the active sticker. Nothing happens
	 * when there are no stickers or none is active.
	 */
	private void adjustView(float adjustVal, TransformType action) {
		if (stickers == null) {
			return;
		}
		
		TouchImageView textView = (TouchImageView) stickers.get(activeStickerId);
		
		if (textView != null) {
			if (action == TransformType.ROTATE) {
				textView.setViewRotation(adjustVal);
			}
			else if (action == TransformType.ZOOM) {
				textView.setViewZoom(adjustVal);
			}
			else if (action == TransformType.MOVEX) {
				textView.translateX(adjustVal);
			}
			else if (action == TransformType.MOVEY) {
				textView.translateY(adjustVal);
			}	
		}
	}
	
	/**
	 * Binds the adapter and this activity as click handler only to a list that exists and has no
	 * children yet, so rebinding an already filled list is skipped. The list is sized to the full
	 * screen width.
	 */
	private void setupItemList(int listId, FilterAdapter adapter) {
		final HorzListView itemList = (HorzListView) findViewById(listId);
		
		if (itemList == null || itemList.getChildCount() != 0) {
			return;
		}
		
		final RelativeLayout.LayoutParams photoListParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
		itemList.setLayoutParams(photoListParams);
		itemList.setAdapter(adapter);
		itemList.setOnItemClickListener(this);
	}
	
	/**
	 * Creates the overlay once, gives it the bitmap and fits it to the screen. The overlay's scale
	 * and size are read right after fitting, because the photo view is resized from them.
	 */
	private void showStickerOverlay(Bitmap decorateBmp) {
		if (stickerView == null) {
			stickerView = new ImageCanvasView(this);
			stickerView.setId(stickerViewId);
		}
		
		stickerView.setmBitmap(decorateBmp);
		stickerView.fitToView(displayMetrics.widthPixels, displayMetrics.heightPixels, landscapeMode);
		stickerView.invalidate();
		final float scaleFactor = stickerView.getmScaleFactor();
		final int decoWidth = stickerView.getmWidth();
		final int decoHeight = stickerView.getmHeight();
		
		if (canvasLayout.findViewById(stickerViewId) == null) {
			final RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			if (stickerParams != null) {
				stickerView.setLayoutParams(stickerParams);
				canvasLayout.addView(stickerView);
				//Adjust the size of the main image
				final float widthRatio = (float) decoWidth / (float) photoView.getmWidth();
				final float heightRatio = (float) decoHeight / (float) photoView.getmHeight();
				final float scaleRatio = (heightRatio < widthRatio ? heightRatio : widthRatio);
				photoView.scaleImage(scaleRatio);
			}
		}
		
		if (photoView != null) {
			// The photo view is sized to the scaled overlay less 12 pixels per axis and centered.
			// At scale 1 a 600 by 400 overlay gives a 588 by 388 view.
			RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((int) (scaleFactor * decoWidth - 12.0f), (int) (scaleFactor * decoHeight - 12.0f));
			newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			photoView.setLayoutParams(newParams);
			photoView.setIsProcessed(true);
		}
	}
	
	/**
	 * Marks the photo processed, then picks the frame kind from the label. A label without any of
	 * the three suffixes only sets that flag.
	 */
	private void applyDecoration(Bitmap decorateBmp, String itemLabel) {
		photoView.setIsProcessed(true);
		
		if (itemLabel.contains(cornerSuffix)) {
			//If there is a corner in label, then load the selected border corner
			removeStickerView();
			photoView.setmBitmapFrameBorder(decorateBmp);
			// The line bitmap is found by the tapped position in frameCornerNames, so the list
			// order must match the order of the frame list items.
			Bitmap lineBmp = assetLoader.loadAssetBitmap(lineFramesFolder + "/" + frameCornerNames.get(selectedItemIndex));
			photoView.setmBitmapFrameLine(lineBmp);
			photoView.setFrameMode(0);
		}
		else if (itemLabel.contains(lineSuffix)) {
			//this is a line frame, just draw it as is on top
			removeStickerView();
			photoView.setmBitmapFrameLine(decorateBmp);
			photoView.setFrameMode(1);
		}
		else if (itemLabel.contains(funnySuffix)) {
			// Overlay frames turn off automatic positioning and mark the photo rotated;
			// applyCurrentTool later tests that flag to compose the photo with the overlay.
			photoView.autoPositionEnabled = false;
			photoView.rotated = true;
			photoView.setNotRequiredToLoadFromCache(false);
			//Show the frame as an overlay
			showStickerOverlay(decorateBmp);
			//Move the photo to the position given in the label
			placeSticker(itemLabel);
		}
	}
	
	/**
	 * Cancelling first keeps a running hide animation from overriding the visibility set here.
	 */
	void showView(View animatedView) {
		//Cancel any running animation before showing the view
		if (animatedView.getAnimation() != null) {
			animatedView.getAnimation().cancel();
		}
		
		animatedView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The button's tag acts as a toggle. From NORMAL the button gets its active icon and text
	 * color, and every other registered tool button is reset to its normal icon, color and tag.
	 * From ACTIVE only the tag is set back, and the icon is restored elsewhere by
	 * setToolButtonIcon.
	 */
	private void highlightToolButton(Button currentButton, int normalBackgroundId, int activeBackgroundId) {
		if (currentButton == null) {
			return;
		}
		
		if (currentButton.getTag() == ButtonState.NORMAL) {
			currentButton.setCompoundDrawablesWithIntrinsicBounds(0, activeBackgroundId, 0, 0);
			currentButton.setTextColor(getResources().getColor(R.color.main_tools_text_color_active));
			currentButton.setTag(ButtonState.ACTIVE);
			
			//Reset all the other buttons
			for (View currentView : (ArrayList<View>) toolButtons) {
				if (currentView.getId() != currentButton.getId()) {
					if (currentView instanceof Button) {
						switch (currentView.getId()) {
							case R.id.main_btn_edit:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_button_normal, 0, 0);
								break;
							case R.id.main_btn_filters:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filters_button_normal, 0, 0);
								break;
							case R.id.main_btn_paint:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.paint_button_normal, 0, 0);
								break;
							case R.id.main_btn_text:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text_button_normal, 0, 0);
								break;
							case R.id.main_btn_decorate:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.decorate_button_normal, 0, 0);
								break;
							case R.id.main_btn_frames:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.frames_button_normal, 0, 0);
								break;
							case R.id.main_btn_collage:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collage_button_normal, 0, 0);
								break;
							case R.id.main_btn_pip:
								((Button) currentView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pip_button_normal, 0, 0);
								break;
						}
					}
					
					((Button) currentView).setTextColor(getResources().getColor(R.color.main_tools_text_color_normal));
					((Button) currentView).setTag(ButtonState.NORMAL);
				}
			}
		}
		else {
			currentButton.setTag(ButtonState.NORMAL); 
		}
	}
	
	/**
	 * For an active button, shows or hides the second-level panel and the cancel/apply bar per the
	 * flags. For a normal button, slides the panel out if it is visible. Either way photoView is
	 * tagged with the tool type, which applyCurrentTool reads back.
	 */
	private void updateToolState(Button currentButton, EditMode toolType, boolean hasSecondLevel, boolean hasCancel) {
		if (secondLevelLayout != null) {
			if (currentButton.getTag() == ButtonState.ACTIVE) {
				setSecondLevelVisible(hasSecondLevel);
				setCancelApplyBar(hasCancel);
			}
			else if (currentButton.getTag() == ButtonState.NORMAL) {
				if (secondLevelLayout.getVisibility() == View.VISIBLE) {
					startViewAnimation(this, secondLevelLayout, R.anim.main_second_level_desc_to_down, true);
					secondLevelLayout.setVisibility(View.GONE);
				}
				
				setCancelApplyBar(hasCancel);
			}
		}
		
		if (photoView != null) {
			photoView.setTag(toolType);
		}
	}
	
	/**
	 * Without a pip view, a FrameLoadTask is started with the shape; otherwise the shape is placed
	 * directly. The caller has already set isBusy, and placePipView clears it.
	 */
	private void placePip(DragHandle pipShape) {
		if (pipView == null) {
			FrameLoadTask frameLoader = new FrameLoadTask(this, pipShape);
			frameLoader.execute();
		}
		else {
			placePipView(pipShape);
		}
	}
	
	/**
	 * Undoes the open tool's uncommitted work before another tool opens; the switch chooses the
	 * cleanup by the old tool. currentTool is not changed here, so callers must set it afterwards.
	 */
	private void leaveTool(EditMode newTool) {
		if (newTool != currentTool) {
			// Marked for recentering because each cleanup below may have moved or resized the
			// photo.
			photoView.needsCentering = true;
			
			switch (currentTool) {
				case PAINT:
					updateToolState(paintButton, EditMode.PAINT, false, false);
					setToolButtonIcon(paintButton, R.drawable.paint_button_normal);
					
					removePaintView();
					resetPaintSettings();
					
					break;
				case FILTER:
					// Index 0 is restored here, and the pending filter overlay is hidden.
					selectedItemIndex = 0;
					photoView.applyProcessedEffect();
					photoView.hideOverlay();
					updateToolState(filtersButton, EditMode.FILTER, false, false);
					setToolButtonIcon(filtersButton, R.drawable.filters_button_normal);
					break;
				case EDIT:
					photoView.resetFlags();
					updateToolState(editButton, EditMode.EDIT, false, false);
					setToolButtonIcon(editButton, R.drawable.edit_button_normal);
					break;
				case TEXT:
					selectedItemIndex = -1;
					updateToolState(textButton, EditMode.TEXT, false, false);
					setToolButtonIcon(textButton, R.drawable.text_button_normal);
					setToolsVisible(false);
					clearStickers();
					break;
				case DECORATE:
					lastSelectedId = -1;
					updateToolState(decorateButton, EditMode.DECORATE, false, false);
					inflateLayoutInto(R.layout.sub_main_ll_main_tools, R.id.main_ll_parent, R.id.main_ll_sticker_groups, R.id.main_ll_main_tools, 2);
					setToolButtonIcon(decorateButton, R.drawable.decorate_button_normal);
					setToolsVisible(false);
					clearStickers();
					break;
				case FRAME:
					selectedItemIndex = -1;
					updateToolState(framesButton, EditMode.FRAME, false, false);
					setToolButtonIcon(framesButton, R.drawable.frames_button_normal);
					removeStickerView();
					resetPhotoState();
					photoView.applyProcessedEffect();
					break;
				case TONE:
					// Leaving the tone sliders returns to the edit panel: the edit tools are
					// re-shown, the main tool row comes back, and the color filter and sliders are
					// reset.
					showSecondLevel(R.layout.sub_main_hsv_edit_tools, R.id.main_hs_second_level);
					showView(secondLevelLayout);
					inflateLayoutInto(R.layout.sub_main_ll_main_tools, R.id.main_ll_parent, R.id.main_ll_edit_tools_tone, R.id.main_ll_main_tools, 2);
					photoView.resetColorFilter();
					resetEditSeekBars();
					photoView.setTag(EditMode.EDIT);
					break;
				case COLLAGE:
					setToolButtonIcon(collageButton, R.drawable.collage_button_normal);
					setToolsVisible(false);
					clearStickers();
					break;
				case PIP:
					selectedItemIndex = -1;
					updateToolState(pipButton, EditMode.PIP, false, false);
					setToolButtonIcon(pipButton, R.drawable.pip_button_normal);
					
					clearPipInfo();
					resetPhotoView();
					removeStickerView();
					removePipView();
					photoView.applyProcessedEffect();
					
					break;
			}
			
			// -1 matches no list, so the next show method treats its list as a mode change and
			// refreshes the adapter.
			currentMode = -1;
			bitmapRecycler.recycleBitmap(currentBitmap);
			photoView.resetView();
			assetLoader.forceGc();
		}
	}
	
	/**
	 * Recycles the brush and clamp bitmaps and the layer's own bitmaps; the layer is not detached
	 * here.
	 */
	private void clearPaintBitmaps(DrawingView paintLayer) {
		bitmapRecycler.recycleBitmap(brushBitmap);
		bitmapRecycler.recycleBitmap(clampBitmap);
		
		if (paintLayer != null) {
			paintLayer.recycle();
		}
		
		System.gc();
	}
	
	/**
	 * Lists the thumbnails under thumbPrefix and gives each item the full-size path under
	 * itemLabel with the same file name. Existing map entries with the same index are overwritten.
	 */
	private void setupItemListByName(String itemLabel, String thumbPrefix) {
		final ArrayList<String> assetPaths = assetLoader.listAssets(this, thumbPrefix);
		
		if (assetPaths != null) {
			for (int i = 0; i < assetPaths.size(); i++) {
				EffectParams newParams = new EffectParams();
				newParams.kind = i;
				newParams.assetPath = thumbPrefix + "/" + assetPaths.get(i);
				newParams.label = itemLabel + "/" + assetPaths.get(i);
				stickerItems.put(newParams.kind, newParams);
			}
		}
	}
	
	//Returns true when the layout was newly placed into the second level
	private boolean showSecondLevel(int layoutId, int viewId) {
		RelativeLayout secondLevel = (RelativeLayout) findViewById(R.id.main_ll_second_level);
		// Returns false when the second-level container is missing; callers then only
		// resynchronize currentMode.
		return secondLevel != null ? overlayView.inflateIfMissing(this, layoutId, secondLevel, viewId) : false;
	}
	
	/**
	 * Commits the tool named by photoView's tag. Each case bakes that tool's work into the photo,
	 * then restores the button icon and hides the panel. The tag is set by updateToolState and by
	 * onCreate.
	 */
	private void applyCurrentTool() {
		EditMode tool = (EditMode) photoView.getTag();
		photoView.needsCentering = true;
		
		switch (tool) {
			case PAINT:
				updateToolState(paintButton, EditMode.PAINT, false, false);
				setToolButtonIcon(paintButton, R.drawable.paint_button_normal);
				DrawingView paintLayer = (DrawingView) canvasLayout.findViewById(paintViewId);
				// The strokes are drawn before removePaintView recycles the brush bitmaps they use.
				Bitmap drawingBitmap = paintLayer != null ? paintLayer.getBitmap() : null;
				removePaintView();
				
				if (paintLayer != null) {
					// The drawing bitmap was captured before the layer was removed, and is
					// committed into the photo after the refresh is started.
					photoView.refreshAsync();
					photoView.commitBitmap(drawingBitmap);
				}
				
				resetPaintSettings();
				break;
			case EDIT:
				photoView.commitTransform();
				updateToolState(editButton, EditMode.EDIT, false, false);
				setToolButtonIcon(editButton, R.drawable.edit_button_normal);
				break;
			case FILTER:
				selectedItemIndex = 0;
				
				// Selection goes back to index 0 and the adapter is refreshed so the highlighted
				// item matches before the pending filter is applied.
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				
				photoView.applyPendingOverlay();
				updateToolState(filtersButton, EditMode.FILTER, false, false);
				setToolButtonIcon(filtersButton, R.drawable.filters_button_normal);
				break;
			case TONE:
				// The tone sliders' effect is handled through revertFilter here, and the sliders
				// return to their default positions.
				photoView.revertFilter();
				resetEditSeekBars();
				updateToolState(editButton, EditMode.EDIT, false, false);
				setToolButtonIcon(editButton, R.drawable.edit_button_normal);
				inflateLayoutInto(R.layout.sub_main_ll_main_tools, R.id.main_ll_parent, R.id.main_ll_edit_tools_tone, R.id.main_ll_main_tools, 2);
				break;
			case TEXT:
				photoView.bakeStickers();
				selectedItemIndex = -1;
				
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				
				updateToolState(textButton, EditMode.TEXT, false, false);
				setToolButtonIcon(textButton, R.drawable.text_button_normal);
				setToolsVisible(false);
				clearStickers();
				break;
			case DECORATE:
				photoView.bakeStickers();
				lastSelectedId = -1;
				
				updateToolState(decorateButton, EditMode.DECORATE, false, false);
				inflateLayoutInto(R.layout.sub_main_ll_main_tools, R.id.main_ll_parent, R.id.main_ll_sticker_groups, R.id.main_ll_main_tools, 2);
				setToolButtonIcon(decorateButton, R.drawable.decorate_button_normal);
				setToolsVisible(false);
				clearStickers();
				break;
			case PIP:
				selectedItemIndex = -1;
				
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				
				updateToolState(pipButton, EditMode.PIP, false, false);
				setToolButtonIcon(pipButton, R.drawable.pip_button_normal);
				
				// Composing needs the frame overlay, the pip view and the photo. Without one of
				// them, the overlays are removed without being merged.
				if (stickerView != null && pipView != null && photoView != null) {
					pipView.updateBlurBitmap();
					photoView.composeWithStickers(stickerView, pipView, landscapeMode);
				}
				
				// The photo takes the overlay's position before the overlay is removed.
				syncOverlayPosition();
				clearPipInfo();
				resetPhotoView();
				removeStickerView();
				removePipView();
				break;
			case COLLAGE:
				photoView.bakeStickers();
				setToolButtonIcon(collageButton, R.drawable.collage_button_normal);
				setToolsVisible(false);
				clearStickers();
				break;
			case FRAME:
				selectedItemIndex = -1;
				
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				
				updateToolState(framesButton, EditMode.FRAME, false, false);
				setToolButtonIcon(framesButton, R.drawable.frames_button_normal);
				
				// A frame drawn by the photo view itself is baked into the bitmap. An overlay
				// frame, which applyDecoration marks as rotated, is composed with the overlay.
				if (photoView.getPreDrawFrame()) {
					photoView.bakeFrame();
					photoView.refreshAsync();
				}
				else if (photoView.rotated && stickerView != null) {
					photoView.composeWithSticker(stickerView, landscapeMode);
				}
				
				syncOverlayPosition();
				removeStickerView();
				resetPhotoState();
				break;
		}
		
		// Only EDIT returns to NONE, so a later tap on Edit reaches leaveTool as a different tool.
		// Other tools stay current, and tapping them again skips leaveTool.
		if (currentTool == EditMode.EDIT) {
			currentTool = EditMode.NONE;
		}
		
		photoView.resetView();
		assetLoader.forceGc();
		// Whatever tool was applied, the top bar returns to back/save.
		inflateLayoutInto(R.layout.sub_main_rl_back_save, R.id.main_ll_nav_bar_top, R.id.main_rl_cancel_apply, R.id.main_rl_back_save, 0);
	}
	
	/**
	 * Copies the overlay's position to the photo and clears needsCentering, which applyCurrentTool
	 * had set, so the copied position is kept.
	 */
	private void syncOverlayPosition() {
		if (stickerView != null) {
			photoView.setmPosX(stickerView.getmPosX());
			photoView.setmPosY(stickerView.getmPosY());
			photoView.needsCentering = false;	
		}
	}
	
	/**
	 * leaveTool(NONE) runs the open tool's cleanup. Cancelling the tone sliders goes back to the
	 * edit tool with its cancel bar and title, and any other tool returns to the back/save bar.
	 */
	private void cancelCurrentTool() {
		leaveTool(EditMode.NONE);
		
		if (currentTool == EditMode.TONE) {
			setCancelApplyBar(true);
			setTitleForTool(EditMode.EDIT);
		}
		else {
			inflateLayoutInto(R.layout.sub_main_rl_back_save, R.id.main_ll_nav_bar_top, R.id.main_rl_cancel_apply, R.id.main_rl_back_save, 0);
		}
		
		if (currentTool == EditMode.EDIT) {
			currentTool = EditMode.NONE;
		}
		
		// Checked after the EDIT test, so TONE becomes EDIT without falling on to NONE in the same
		// call.
		if (currentTool == EditMode.TONE) {
			currentTool = EditMode.EDIT;
		}
	}
	
	/**
	 * setProgress also calls onProgressChanged on the registered listener, so the stored
	 * brightness becomes 101 and the contrast and saturation offsets become 0.
	 */
	private void resetEditSeekBars() {
		//Reset brightness, contrast and saturation to the default values
		((SeekBar) findViewById(R.id.seekbar_bar_brightness)).setProgress(brightnessDefault + 1);
		((SeekBar) findViewById(R.id.seekbar_bar_contrast)).setProgress(contrastDefault);
		((SeekBar) findViewById(R.id.seekbar_bar_saturation)).setProgress(contrastDefault);
	}
	
	/**
	 * Built once, indeterminate and not cancelable by back, so only dismissProgressDialog closes
	 * it.
	 */
	private void createProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new FontProgressDialog(this, noteworthyFont);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Called from onDestroy. Every field is null-checked so teardown also works when onCreate
	 * stopped before building the UI.
	 */
	private void clearAllResources() {
		if (canvasLayout != null && photoView != null) {
			canvasLayout.removeView(photoView);
			// The photo view is detached before its bitmap is recycled and its cache entry
			// removed.
			photoView.recycleImage();
			photoView.removeFromCache();
		}
		
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		
		//Release thumbLoader resources
		if (thumbLoader != null) {
			thumbLoader.clearMemoryCache();
		}
		
		if (bitmapRecycler != null) {
			bitmapRecycler.recycleBitmap(currentBitmap);
			bitmapRecycler.recycleBitmap(brushBitmap);
			bitmapRecycler.recycleBitmap(clampBitmap);
		}
		
		if (toolButtons != null) {
			toolButtons.clear();
		}
		
		if (backgroundNames != null) {
			backgroundNames.clear();
		}
		
		if (frameCornerNames != null) {
			frameCornerNames.clear();
		}
		
		if (frameLineNames != null) {
			frameLineNames.clear();
		}
		
		if (stickerItems != null) {
			stickerItems.clear();
		}
		
		if (assetLoader != null) {
			assetLoader.forceGc();
		}
	}
	
	/**
	 * Yes hands the dialog to the save listener and No to the exit listener. Touches outside do
	 * not close it, and the transparent window background lets the layout draw its own shape.
	 */
	@SuppressLint("InflateParams")
	private void showExitDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogLayout = dialogInflater.inflate(R.layout.alertdialog, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogLayout);
		final ColorDrawable dWindow = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(dWindow);
		//Set all the fonts
		final TextView confirmText = (TextView) dialog.findViewById(R.id.txtView);
		confirmText.setTypeface(noteworthyFont);
		final TextView dialogTitleText = (TextView) dialog.findViewById(R.id.txt_dialog_title);
		dialogTitleText.setTypeface(whimsyFont);
		final Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
		yesButton.setTypeface(noteworthyFont);
		yesButton.setOnClickListener(new DialogSaveClickListener(this, dialog));
		final Button noButton = (Button) dialog.findViewById(R.id.btnNo);
		noButton.setTypeface(noteworthyFont);
		noButton.setOnClickListener(new DialogExitClickListener(this, dialog));
		
		dialog.show();
	}
	
	/**
	 * Takes the file name after the last slash as the key. "pips/a.png" becomes "a.png". Returns
	 * null when the table is empty, the key is missing or the shape type is unknown.
	 */
	private DragHandle parsePipInfo(String label) {
		String key = label.substring(label.lastIndexOf("/") + 1, label.length()); //get the file name which is the key in the dictionary
		
		if (pipInfo != null && pipInfo.size() > 0) {
			String value = pipInfo.get(key);
			
			if (value != null) {
				final DragHandle pipShape = new DragHandle();
				//The format of the values depends on the pip type in the first component
				final String[] infoComponents = value.split("_");
				pipShape.shapeType = Integer.parseInt(infoComponents[0]);
				//The position is written as <x>x<y>
				final String[] pos = infoComponents[1].split("x");
				pipShape.centerX = Integer.parseInt(pos[0]);
				pipShape.centerY = Integer.parseInt(pos[1]);
				
				switch (pipShape.shapeType) {
					case 0:
						pipShape.radius = Integer.parseInt(infoComponents[2]);
						break;
					case 1:
						String[] widthHeight = infoComponents[2].split("x");
						pipShape.rectLeft = Integer.parseInt(widthHeight[0]);
						pipShape.rectTop = Integer.parseInt(widthHeight[1]);
						widthHeight = infoComponents[3].split("x");
						pipShape.rectRight = Integer.parseInt(widthHeight[0]);
						pipShape.rectBottom = Integer.parseInt(widthHeight[1]);
						break;
					case 2:
						pipShape.pathData = value;
						break;
					default:
						return null;
				}
				
				return pipShape;
			}
		}
		
		return null;
	}
	
	/**
	 * Moves the photo so its center sits under the shape center scaled by the pip view's scale,
	 * draws the shape, and clears isBusy so the pip list accepts taps again.
	 */
	void placePipView(DragHandle pipShape) {
		float pipScale = pipView.getmScaleFactor();
		
		if (stickerView != null) {
			// The frame artwork is brought in front of the photo and pip views so its border stays
			// on top.
			stickerView.bringToFront();
		}
		
		if (photoView != null) {
			//Center the photo on the pip position
			float photoW = photoView.getBitmap().getWidth();
			float photoH = photoView.getBitmap().getHeight();
			// A center of 200,150 at scale 0.5 gives 100,75. A 300 by 200 photo then gets position
			// -50,-25.
			float pointX = pipShape.centerX * pipScale;
			float pointY = pipShape.centerY * pipScale;
			photoView.setmPosX(pointX - photoW / 2);
			photoView.setmPosY(pointY - photoH / 2);
			photoView.invalidate();
		}
		
		if (pipView != null) {
			pipView.drawShape(pipShape);
			pipView.invalidate();
		}
		
		isBusy = false;
	}
	
	/**
	 * Puts the open tool's name in the cancel/apply bar. Any tool not listed shows the edit title.
	 */
	private void setTitleForTool(EditMode tool) {
		String toolTitle = null;
		
		//Get the title of the tool
		switch (tool) {
			case EDIT:
				toolTitle = getString(R.string.main_tools_edit_button_text);
				break;
			case FILTER:
				toolTitle = getString(R.string.main_tools_filters_button_text);
				break;
			case PAINT:
				toolTitle = getString(R.string.main_tools_paint_button_text);
				break;
			case TEXT:
				toolTitle = getString(R.string.main_tools_text_button_text);
				break;
			case DECORATE:
				toolTitle = getString(R.string.main_tools_decorate_button_text);
				break;
			case FRAME:
				toolTitle = getString(R.string.main_tools_frames_button_text);
				break;
			case TONE:
				toolTitle = getString(R.string.main_edit_tools_btn_tone_text);
				break;
			case COLLAGE:
				toolTitle = getString(R.string.main_tools_collage_button_text);
				break;
			case PIP:
				toolTitle = getString(R.string.main_tools_pip_button_text);
				break;
			default:
				toolTitle = getString(R.string.main_tools_edit_button_text);
				break;
		}
				
		TextView toolText = (TextView) findViewById(R.id.main_tv_title_cancel_apply);
		
		if (toolText != null) {
			toolText.setText(toolTitle);
		}
	}
	
	/**
	 * Places the photo under the point encoded in an overlay frame's label. The label's
	 * second-to-last "_" field is "XxY", and the point is scaled by the overlay's scale.
	 */
	private void placeSticker(String label) {
		//The second to last part of the label holds the position as <x>x<y>
		String[] labelComponents = label.split("_");
		String newStr = labelComponents[labelComponents.length - 2];
		final String[] sliceStr = newStr.split("x");
		
		float newX = 0.0f;
		float newY = 0.0f;
		//Get the current sticker scale
		float stickScale = stickerView.getmScaleFactor();
		//Get the image's width and height values
		final float photoW = photoView.getBitmap().getWidth();
		final float photoH = photoView.getBitmap().getHeight();
		
		if (photoView != null) {
			newX = Integer.parseInt(sliceStr[0]) * stickScale;
			newY = Integer.parseInt(sliceStr[1]) * stickScale;
			photoView.setmPosX(newX - photoW / 2);
			photoView.setmPosY(newY - photoH / 2);
			photoView.invalidate();
		}
	}
	
	/**
	 * Swaps the top bar between cancel/apply and back/save. Fonts are reapplied on every show, and
	 * the cancel and apply buttons are looked up and given this activity as click handler only the
	 * first time.
	 */
	private void setCancelApplyBar(boolean show) {
		if (show) {
			inflateLayoutInto(R.layout.sub_main_rl_cancel_apply, R.id.main_ll_nav_bar_top, R.id.main_rl_back_save, R.id.main_rl_cancel_apply, 0);
			
			//Set the required fonts
			applyFontsToChildren((RelativeLayout) findViewById(R.id.main_rl_cancel_apply));
			
			if (cancelButton == null && applyButton == null) {
				cancelButton = (Button) findViewById(R.id.main_btn_cancel);
				cancelButton.setOnClickListener(this);
				applyButton = (Button) findViewById(R.id.main_btn_apply);
				applyButton.setOnClickListener(this);
			}
		}
		else {
			inflateLayoutInto(R.layout.sub_main_rl_back_save, R.id.main_ll_nav_bar_top, R.id.main_rl_cancel_apply, R.id.main_rl_back_save, 0);
		}
	}
	
	/**
	 * Decodes each selected photo at a reduced size and adds it as a sticker of the given kind.
	 * The target size grows with density: 200 below medium, 250 up to high, 350 up to extra-high,
	 * and 430 from extra-high up.
	 */
	void loadSampledBitmaps(int stickerGroupKind) {
		int desiredSize = 200;
		
		if (DisplayMetrics.DENSITY_MEDIUM <= displayMetrics.densityDpi && displayMetrics.densityDpi < DisplayMetrics.DENSITY_HIGH) {
			desiredSize = 250;
		}
		else if (DisplayMetrics.DENSITY_HIGH <= displayMetrics.densityDpi && displayMetrics.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
			desiredSize = 350;
		}
		else if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			desiredSize = 430;
		}
		
		for (String filePath : (ArrayList<String>) AppState.selectedPaths) {
			BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
			// The first decode reads only the image dimensions, so no pixels are allocated.
			sizeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, sizeOptions);
			// Raw height and width of image
			int inSampleSize = 1;
			
			// The sample factor doubles while half the sampled width or height still reaches the
			// target. A 4000 by 3000 photo with a target of 430 goes 2, 4, 8 and stops at 8,
			// decoding about 500 by 375.
			while (sizeOptions.outWidth / inSampleSize / 2 >= desiredSize || sizeOptions.outHeight / inSampleSize / 2 >= desiredSize) {
				inSampleSize *= 2;
			}
			
			// Decode a bitmap with inSampleSize set
		    sizeOptions.inSampleSize = inSampleSize;
		    sizeOptions.inJustDecodeBounds = false;
		    System.gc();
		    Bitmap sampledBitmap = BitmapFactory.decodeFile(filePath, sizeOptions);
		    // The file path is passed along with the bitmap to createSticker.
		    createSticker(sampledBitmap, stickerGroupKind, true, filePath);
		}
	}
	
	/**
	 * Replaces the shared items with the thumbnails of the tapped group. The selection and the
	 * loader's memory cache are cleared first, and the adapter is invalidated so it does not show
	 * the previous group.
	 */
	private void showStickerGroup(int selectedCategory) {		
		showSecondLevel(R.layout.sub_main_lv_listview, 2111);
		String currentCategory = getCategoryName(selectedCategory);
		final String categoryPrefix = "stickers/" + currentCategory;
		final String thumbPrefix = "sticker_thumbs" + "/" + currentCategory;
		imageLoader.clearMemoryCache();
		stickerItems.clear();
		selectedItemIndex = -1;
		
		if (stickerPager != null) {
			stickerPager.notifyDataSetInvalidated();
		}
		
		setupItemListByName(categoryPrefix, thumbPrefix);
		int gridSize[] = layoutCalculator.adjustForZone(52, 52, displayMetrics.densityDpi);
		final BitmapProcessor thumbProcessor = makeThumbProcessor(gridSize[0], gridSize[1]);
		
		// Already in sticker mode, only a refresh is needed. Otherwise the adapter is created on
		// first use or switched to mode 2111 with new thumbnail options.
		if (currentMode == 2111) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
		}
		else {			
			if (stickerPager == null) {
				stickerPager = new FilterAdapter(this, stickerItems, 2111);
				// The adapter is given the filter list id and the group list id.
				stickerPager.setFilterAndGroupModes(404, 2608);
				stickerPager.setImageLoader(imageLoader);
				stickerPager.setDisplayOptions(buildImageOptions(thumbProcessor));
				stickerPager.setTypeface(noteworthyFont);
			}
			else {
				stickerPager.setMode(2111);
				stickerPager.setDisplayOptions(buildImageOptions(thumbProcessor));
				stickerPager.notifyDataSetChanged();
			}
			
			currentMode = 2111;
		}
		
		// setupItemList binds only an empty list, so a list reused from a previous group just
		// shows the refreshed adapter.
		setupItemList(2111, stickerPager);
		HorzListView itemList = (HorzListView) findViewById(2111);
		
		if (itemList != null) {
			itemList.setSpacing(5);
		}
	}
	
	/**
	 * Creates the helpers that the rest of the activity uses without null checks. The display
	 * metrics are filled here, before any list or sticker sizing reads them.
	 */
	private void initState() {
		mainActivity = this;
		bitmapRecycler = new AppState();
		layoutCalculator = new GeometryUtils();
		app = (FotoKam) getApplication();
		assetLoader = new PhotoManager(this);
		displayMetrics = new DisplayMetrics();
		userData = new Object();
		isBusy = false;
		overlayView = new LayoutHelper();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		flipIconNormal = BitmapFactory.decodeResource(getResources(), R.drawable.flip_icon);
		flipIconAlt = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon);
		loadFonts();
	}
	
	/**
	 * Deletes the two temporary files at the paths built here. onResume builds the same crop path.
	 */
	final void clearTempFiles() {
		//Delete the temporary cropped image and the temporary photo
		//STEP 1: get the path
		String croppedFilePath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" + tempCropName + ".jpg";
		String tempFilePath = Environment.getExternalStorageDirectory().toString() + "/" + tempPhotoName;
		//STEP 2: delete the file
		assetLoader.deleteImage(croppedFilePath);
		assetLoader.deleteImage(tempFilePath);
	}
	
	/**
	 * Adds the back/save bar and the main tool row only when they are missing, so the tool buttons
	 * are found and registered once. Returns the tool row's height from a measure with unspecified
	 * constraints (0 as both specs), or 0 if the row is absent.
	 */
	@SuppressLint("InflateParams")
	private int inflateBottomBars() {
		LinearLayout navBarLayout = (LinearLayout) findViewById(R.id.main_ll_nav_bar_top);
		LayoutInflater navBarInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View navBarChild = navBarInflater.inflate(R.layout.sub_main_rl_back_save, null);
		
		View navBar = navBarLayout.findViewById(R.id.main_rl_back_save);
		
		if (navBar == null) {
			navBarLayout.addView(navBarChild);
			//Set the required fonts
			applyFontsToChildren((RelativeLayout) findViewById(R.id.main_rl_back_save));
		}
		
		LinearLayout toolsParent = (LinearLayout) findViewById(R.id.main_ll_parent);
		View toolsChild = navBarInflater.inflate(R.layout.sub_main_ll_main_tools, null);
		
		View currentTools = toolsParent.findViewById(R.id.main_ll_main_tools);
		
		if (currentTools == null) {
			toolsParent.addView(toolsChild);
			editButton = (Button) findViewById(R.id.main_btn_edit);
			registerToolButton(editButton);
			filtersButton = (Button) findViewById(R.id.main_btn_filters);
			registerToolButton(filtersButton);
			paintButton = (Button) findViewById(R.id.main_btn_paint);
			registerToolButton(paintButton);
			textButton = (Button) findViewById(R.id.main_btn_text);
			registerToolButton(textButton);
			decorateButton = (Button) findViewById(R.id.main_btn_decorate);
			registerToolButton(decorateButton);
			framesButton = (Button) findViewById(R.id.main_btn_frames);
			registerToolButton(framesButton);
			collageButton = (Button) findViewById(R.id.main_btn_collage);
			registerToolButton(collageButton);
			pipButton = (Button) findViewById(R.id.main_btn_pip);
			registerToolButton(pipButton);
		}
		
		LinearLayout currentLayout = (LinearLayout) findViewById(R.id.main_ll_main_tools);
		int toolHeight = 0;
		
		if (currentLayout != null) {
			currentLayout.measure(0, 0);
			toolHeight = currentLayout.getMeasuredHeight();
		}
		
		return toolHeight;
	}
	
	/**
	 * Fonts and button arrangement are applied only when the edit tools are newly inflated.
	 */
	private void showEditTools() {
		final boolean listFound = showSecondLevel(R.layout.sub_main_hsv_edit_tools, R.id.main_hs_second_level);
		
		if (listFound) {
			final LinearLayout buttonList = (LinearLayout) findViewById(R.id.edit_tools_ll_buttons);
			applyFontToLayout(buttonList);
			if (overlayView != null) {
				overlayView.arrangeButtonRow(buttonList);
			}
		}
	}
	
	/**
	 * Rebuilds the clamp brush bitmaps at the size derived from the current slider value, using
	 * the same formula as applyBrushStyle. Unlike applyBrushStyle, this also stores the derived
	 * width in strokeWidth.
	 */
	private void refreshBrushBitmaps() {
		strokeWidth = baseStrokeWidth * 5 + 15;
		paint.setStrokeWidth(strokeWidth);
		DrawingView paintLayer = (DrawingView) canvasLayout.findViewById(paintViewId);
		brushBitmap = assetLoader.loadAssetBitmap(backgroundsFolder + "/" + backgroundNames.get(AppState.collageMode));
		brushBitmap = Bitmap.createScaledBitmap(brushBitmap, baseStrokeWidth * 5 + 15, baseStrokeWidth * 5 + 15, true);
		clampBitmap = null;
		
		if (backgroundNames.get(AppState.collageMode).contains(oddSuffix)) {
			clampBitmap = assetLoader.loadAssetBitmap(backgroundsClampFolder + "/" + backgroundNames.get(AppState.collageMode));
			clampBitmap = Bitmap.createScaledBitmap(clampBitmap, baseStrokeWidth * 5 + 15, baseStrokeWidth * 5 + 15, true);
		}
		
		if (paintLayer != null) {
			paintLayer.setisClampMode(clampMode);
			paintLayer.setFillBitmap(brushBitmap);
			paintLayer.setClampBitmap(clampBitmap);
		}
	}
	
	/**
	 * Stores and applies the picked color and redraws the picker icon.
	 */
	@Override
	public void onColorSelected(int newColor) {
		paintColor = newColor;
		paint.setColor(paintColor);
		updatePaintColorPicker();
		
		// The glow brush keeps a white stroke and moves the new color into its shadow, with the
		// same radius formula as applyBrushStyle.
		if (AppState.collageMode == 2) {
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(strokeWidth / 2 + 5, 1.0f, 1.0f, paintColor);
		}
	}
	
	/**
	 * shows a progress dialog (either downloading or loading files) to the user
	 * 
	 * @param isDownloading - boolean used to determine what message to display to user
	 */
	public void showProgress(boolean isDownloading) {
		// checks the dialog to make sure it isn't already showing
		// also checks the global dialog to make sure it's instantiated
		if (progressDialog != null && !progressDialog.isShowing()) {
			// when we are downloading resources, show one message
			if (isDownloading) {
				// Nothing changes when the dialog is already showing or was never created.
				progressDialog.setMessage(getString(R.string.downloading));
			}
			else {
				// otherwise, we are processing images - show another msg
				progressDialog.setMessage(getString(R.string.please_wait));
			}
			
			progressDialog.show();
		}
	}
	
	/**
	 * checks if the pip list is currently shown to the user or not
	 * 
	 * @return true if it is currently shown, false if it is not
	 */
	public boolean isPipListShowing() {
		return currentMode == pipListId;
	}
	
	/**
	 * @return reference to the displayMetrics object used by this activity
	 */
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}
	
	/**
	 * enables the undo button on the paint tool if it was not enabled.
	 */
	public void enableUndoButton() {
		Button undo = (Button) findViewById(R.id.paint_btn_undo);
		
		if (undo != null) {
			undo.setBackgroundResource(R.drawable.undo_active);
		}
	}
	
	/**
	 * this method dismisses the progress dialog after images have been processed.
	 */
	public void dismissProgressDialog() {
		// if it's showing, we should get rid of it
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Starts processing the selected photos in the background, if there are any.
	 */
	public void startImageProcessing() {
		// Starts background processing only when photos were selected, and does nothing for an
		// empty selection.
		int selectedSize = AppState.selectedPaths.size();
		
		if (selectedSize > 0) {
			RunInBackgroundTask backgroundTask = new RunInBackgroundTask(this);
			backgroundTask.execute();
		}
	}
	
	/**
	 * AppState.sourceMode picks the work: 0 processes selected photos, and 5, which
	 * processForSaveButton sets before calling prepare, saves the edited photo.
	 */
	@Override
	protected void onPrepare() {
		if (AppState.sourceMode == 0) {
			startImageProcessing();
		}
		else if (AppState.sourceMode == 5) {
			startSaveTask();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent saveIntent) {
		// Request code 1 is the crop launched by processForCropButton, whose output was directed
		// to tempPhotoName.
		if (resultCode == RESULT_OK && requestCode == 1) {
			//create temporary file
			File tempFile = assetLoader.createExternalFile(tempPhotoName);
			
			if (tempFile != null) {
				//set the selected URI variable
				app.setPhotoUri(Uri.fromFile(tempFile));
				//Use this saved file
				app.setPhotoSaved(true);
				
				//Add the file to the gallery
				assetLoader.insertIntoGallery(tempFile, tempFile.getName(), getContentResolver(), getString(R.string.app_name));
				
				LoadImageTask imageLoader = new LoadImageTask(this, photoView);
				imageLoader.execute();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each tool button first calls leaveTool for the previous tool, then highlights itself,
		// tags and shows its panel, sets its title and opens its content. Cancel and apply
		// delegate to cancelCurrentTool and applyCurrentTool.
		switch (v.getId()) {
			case R.id.main_btn_edit:
				photoView.setIsRotationOrFlipFeature(true);
				leaveTool(EditMode.EDIT);
				highlightToolButton(editButton, R.drawable.edit_button_normal, R.drawable.edit_button_active);
				updateToolState(editButton, EditMode.EDIT, true, true);
				currentTool = EditMode.EDIT;
				setTitleForTool(EditMode.EDIT);
				showEditTools();
				break;
			case R.id.main_btn_filters:
				leaveTool(EditMode.FILTER);
				highlightToolButton(filtersButton, R.drawable.filters_button_normal, R.drawable.filters_button_active);
				currentTool = EditMode.FILTER;
				updateToolState(filtersButton, EditMode.FILTER, true, true);
				setTitleForTool(EditMode.FILTER);
				showFilterList();
				break;
			case R.id.main_btn_paint:
				leaveTool(EditMode.PAINT);
				highlightToolButton(paintButton, R.drawable.paint_button_normal, R.drawable.paint_button_active);
				updateToolState(paintButton, EditMode.PAINT, true, true);
				setTitleForTool(EditMode.PAINT);
				showPaintTools();
				// Assigned after showPaintTools, which compares the previous tool to decide
				// whether to reset the brush settings.
				currentTool = EditMode.PAINT;
				//We expect no scaling while painting
				photoView.setmScaleFactor(1.0f);
				// With scale reset to 1, the photo position is clamped and the view redrawn before
				// painting starts.
				photoView.clampPosition();
				photoView.invalidate();
				break;
			case R.id.main_btn_decorate:
				leaveTool(EditMode.DECORATE);
				highlightToolButton(decorateButton, R.drawable.decorate_button_normal, R.drawable.decorate_button_active);
				currentTool = EditMode.DECORATE;
				updateToolState(decorateButton, EditMode.DECORATE, true, true);
				setTitleForTool(EditMode.DECORATE);
				
				// While a sticker group is open (mode 2111), the decorate button keeps it instead
				// of returning to the group list.
				if (currentMode != 2111) {
					showDecorateList();
				}
				
				break;
			case R.id.main_btn_text:
				leaveTool(EditMode.TEXT);
				highlightToolButton(textButton, R.drawable.text_button_normal, R.drawable.text_button_active);
				currentTool = EditMode.TEXT;
				updateToolState(textButton, EditMode.TEXT, true, true);
				setTitleForTool(EditMode.TEXT);
				showTextList();
				break;
			case R.id.main_btn_frames:
				leaveTool(EditMode.FRAME);
				highlightToolButton(framesButton, R.drawable.frames_button_normal, R.drawable.frames_button_active);
				currentTool = EditMode.FRAME;
				updateToolState(framesButton, EditMode.FRAME, true, true);
				setTitleForTool(EditMode.FRAME);
				showFrameList();
				
				// A frame already drawn by the photo view is switched back on so it shows while
				// choosing another.
				if (photoView.getPreDrawFrame()) {
					photoView.setIsDrawFrame(true);
				}
				
				break;
			case R.id.main_btn_collage:
				leaveTool(EditMode.COLLAGE);
				highlightToolButton(collageButton, R.drawable.collage_button_normal, R.drawable.collage_button_active);
				// Collage has no second-level panel, only the cancel/apply bar, and opens a dialog
				// instead of a list.
				updateToolState(collageButton, EditMode.COLLAGE, false, true);
				setTitleForTool(EditMode.COLLAGE);
				showCollageDialog();
				currentTool = EditMode.COLLAGE;
				break;
			case R.id.main_btn_pip:
				leaveTool(EditMode.PIP);
				highlightToolButton(pipButton, R.drawable.pip_button_normal, R.drawable.pip_button_active);
				updateToolState(pipButton, EditMode.PIP, true, true);
				setTitleForTool(EditMode.PIP);
				showPipList();
				currentTool = EditMode.PIP;
				break;
			case R.id.main_btn_cancel:
				cancelCurrentTool();
				break;
			case R.id.main_btn_apply:
				applyCurrentTool();
				break;
		}
	}
	
	/**
	 * The container views must be found before initState. The UI is built and the photo load
	 * started only when the application object is available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		onSetup();
		// These three layouts and the photo view are shared by every tool; the photo view starts
		// tagged NONE.
		secondLevelLayout = (RelativeLayout) findViewById(R.id.main_ll_second_level);
		canvasLayout = (RelativeLayout) findViewById(R.id.main_rl_container);
		photoView = (MyImageView) findViewById(R.id.main_imgv_selected_photo);
		photoView.setTag(EditMode.NONE);
		initState();
		
		if (app != null) {
			inflateBottomBars();
			overlayView.arrangeToolButtons(toolButtons);
			createControlButtons();
			initImageLoaders();
			createProgressDialog();
			LoadImageTask imageLoader = new LoadImageTask(this, photoView);
			imageLoader.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown to release bitmaps, caches and name lists.
		clearAllResources();
	}
	
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// Each list uses one number in several places: the view id passed to showSecondLevel,
		// changeMode and setupItemList, the value of currentMode, and the case here. Changing
		// one of them means changing all of them.
		switch (adapterView.getId()) {
			case 404:
				// Taps on the current filter and taps while busy are ignored. isBusy is set before
				// setFilter, so further filter taps wait until it is cleared again.
				if (selectedItemIndex != position && isBusy == false) {
					isBusy = true; //mark busy
					//Change the background of the item
					overlayView.resetItemBackgrounds(adapterView, R.drawable.filter_item_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					selectedItemIndex = position;
					
					photoView.setFilter(position);
					
					System.gc();
				}
				
				break;
			case 2608:
				overlayView.resetItemBackgrounds(adapterView, R.drawable.group_item_normal);
				view.setBackgroundResource(R.drawable.item_selected);
				lastSelectedId = position;
				showStickerGroup(position);
				break;
			case 2111:
				// Position 0 of a sticker group returns to the group list; other positions load
				// the full-size sticker from the item's label.
				if (position == 0) {
					showDecorateList();
				}
				else {
					overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					selectedItemIndex = position;
					
					if (stickerItems != null) {
						EffectParams itemParams = (EffectParams) stickerItems.get(selectedItemIndex);
						
						if (itemParams != null) {
							currentBitmap = assetLoader.loadAssetBitmap(itemParams.label);
							
							if (currentBitmap != null) {
								addStickerFromBitmap(currentBitmap, 1, false, null);
							}	
						}
					}
				}
				
				break;
			case 229:
				overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
				view.setBackgroundResource(R.drawable.item_selected);
				selectedItemIndex = position;
				// A text item starts with the preview string, the background color and the first
				// font before rendering into a sticker.
				AppState.textValue = getString(R.string.preview_text);
				AppState.textColor = getResources().getColor(R.color.bg_color);
				AppState.fontIndex = 0;
				renderTextToSticker(true);
				break;
			case 2708:
				if (selectedItemIndex != position) {
					// The frame swap runs while holding the userData lock.
					synchronized (userData) {
						// The scale is saved before resetPhotoState sets it to 1, and restored for
						// corner and line frames. Overlay frames keep the reset scale because
						// placeSticker positions the photo from it.
						float tempScale = photoView.getmScaleFactor();
						resetPhotoState();
						overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
						view.setBackgroundResource(R.drawable.item_selected);
						selectedItemIndex = position;
						
						if (stickerItems != null) {
							EffectParams itemParams = (EffectParams) stickerItems.get(selectedItemIndex);
							
							if (itemParams != null) {
								currentBitmap = assetLoader.loadAssetBitmap(itemParams.label);
								
								if (currentBitmap != null) {
									// The thumbnail path is checked for the overlay suffix here,
									// while applyDecoration checks the label. Both carry the same
									// file name.
									if (!itemParams.assetPath.contains(funnySuffix)) {
										photoView.setmScaleFactor(tempScale);
									}
									
									applyDecoration(currentBitmap, itemParams.label);
								}
							}
						}
					}
				}
				
				break;
			case pipListId:
				// Taps on the current item and taps while a pip is being placed are ignored.
				if (selectedItemIndex != position && isBusy == false) {
					overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					selectedItemIndex = position;
					
					if (stickerItems != null) {
						EffectParams itemParams = (EffectParams) stickerItems.get(selectedItemIndex);
						
						if (itemParams != null) {
							// Default frame bitmaps are set and any previous overlay is removed
							// before the new artwork loads.
							loadFrameBitmaps();
							removeStickerView();
							assetLoader.forceGc();
							currentBitmap = assetLoader.loadAssetBitmap(itemParams.label);
							
							if (currentBitmap != null) {
								DragHandle pipShape = parsePipInfo(itemParams.label);
								
								// Only artwork with a known shape is shown. isBusy stays true
								// until placePipView finishes, possibly after a FrameLoadTask.
								if (pipShape != null) {
									currentBitmap = photoView.addBorder(currentBitmap);
									showStickerOverlay(currentBitmap);
									isBusy = true;
									placePip(pipShape);
								}
							}	
						}
					}
				}
				
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LinearLayout boxView = (LinearLayout) findViewById(R.id.main_ll_nav_bar_top);
			
			if (boxView != null) {
				final RelativeLayout backSaveLayout = (RelativeLayout) boxView.findViewById(R.id.main_rl_back_save);
				final RelativeLayout cancelApplyLayout = (RelativeLayout) boxView.findViewById(R.id.main_rl_cancel_apply);
				
				// With the back/save bar showing, back opens the exit dialog. With cancel/apply
				// showing, back cancels the current tool. Either way the key is consumed. If there is no
				// cancel/apply layout, back finishes the activity.
				if (cancelApplyLayout != null) {
					if (backSaveLayout.getVisibility() == View.VISIBLE && cancelApplyLayout.getVisibility() == View.GONE) {
						showExitDialog();
						return true;
					}
					else if (backSaveLayout.getVisibility() == View.GONE && cancelApplyLayout.getVisibility() == View.VISIBLE) {
						//Cancel the current tool
						cancelCurrentTool();
						return true;
					}
				}
				else {
					finish(); //close the activity
				}
				
			}
		}
		
		// Other keys, and back presses with both bars in any other visibility state, fall through
		// to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		// The stroke slider stores its width immediately. The tone sliders only store values,
		// which are applied when the slider is released.
		switch (seekBar.getId()) {
			case R.id.seekbar_bar:
				strokeWidth = progressValue;
				
				// Widths below 2 are raised to 2, so progress 0 or 1 paints a 2 pixel stroke. In
				// clamp mode the brush bitmaps are rebuilt at once.
				if (strokeWidth < 2) {
					strokeWidth = 2;
				}
				
				baseStrokeWidth = strokeWidth;
				
				if (clampMode) {
					refreshBrushBitmaps();
				}
				
				break;
			case R.id.seekbar_bar_brightness:
				brightnessValue = progressValue;
				
				// Progress 30 becomes 50, 170 becomes 150, and exactly 100 becomes 101.
				if (brightnessValue < brightnessMin) {
					brightnessValue = brightnessMin;
				}
				
				if (brightnessValue > brightnessMax) {
					brightnessValue = brightnessMax;
				}
				
				//Skip the default value
				if (brightnessValue == brightnessDefault) {
					brightnessValue++;
				}
				
				break;
			case R.id.seekbar_bar_contrast:
				// Progress 125 gives 0 and progress 200 gives +75; saturation below uses the same
				// offset.
				contrastValue = progressValue - contrastDefault;
				break;
			case R.id.seekbar_bar_saturation:
				saturationValue = progressValue - contrastDefault;
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The crop copy is deleted each time the activity resumes, including on return from the
		// crop app.
		String croppedFilePath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" + tempCropName + ".jpg";
		assetLoader.deleteImage(croppedFilePath);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Only extra-large screens are locked to landscape, and landscapeMode records that for
		// overlay fitting.
		if (AppState.getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			//landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			landscapeMode = true;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//not used
	}
	
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the stroke slider applies the width to the paint and resizes the picker dot.
		// Releasing a tone slider starts ColorUpdateRunnable on a new thread.
		if (seekBar.getId() == R.id.seekbar_bar) {
			//Adjust the current paint and update the color picker's button
			paint.setStrokeWidth(strokeWidth);
			updatePaintColorPicker();
		}
		else {
			Thread colorThread = new Thread(new ColorUpdateRunnable(this));
			colorThread.start();
		}
	}
	
	/**
	 * When this method is invoked, the back button is clicked, we should show dialog notifying users if
	 * they really want to go back to homepage.
	 * 
	 * Therefore, user can cancel the dialog if he selected this one accidentally
	 * 
	 * 
	 * @param view the back button
	 */
	public void processForBackButton(View view) {
		//show alert dialog to confirm with user if he really wants to back to homepage
		showExitDialog();
	}
	
	/**
	 * This method is invoked when the crop button is clicked. We launch crop activity
	 * to allow the users to adjust the selected image
	 * 
	 * @param view crop button shown in the UI
	 */
	public void processForCropButton(View view) {
		// Saves the current photo as the crop source; if saving throws, the crop is silently
		// abandoned.
		String croppedFilePath;
		
		try {
			croppedFilePath = assetLoader.saveBitmap(photoView.getBitmap(), tempCropName, getContentResolver(), getString(R.string.app_name));				
		}
		catch (Exception e) {
			return; //can't save the file, so leave
		}
		
		Uri stockUri = Uri.fromFile(new File(croppedFilePath));
		Intent cropPhotoIntent = new Intent("com.android.camera.action.CROP");
		cropPhotoIntent.setType("image/*");
		// Finds installed activities that answer the crop action for images. With none, a toast is
		// shown and no activity starts.
		List<ResolveInfo> listOfCropApps = getPackageManager().queryIntentActivities(cropPhotoIntent, 0);
		
		if (listOfCropApps.size() == 0) {
			FontToast fontToast = new FontToast(this);
			String textShow = getString(R.string.cannot_find_crop) + "";
			fontToast.showText(textShow);
			fontToast.show();
		}
		else {
			cropPhotoIntent.setData(stockUri);
			cropPhotoIntent.putExtra("noFaceDetection", false);
			cropPhotoIntent.putExtra("scale", true);
			cropPhotoIntent.putExtra("return-data", false);
			
			// The crop output is redirected to tempPhotoName. The first matching crop activity is
			// targeted explicitly, and request code 1 lets onActivityResult recognize the result.
			if (getFileUri(tempPhotoName) != null) {
				cropPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(tempPhotoName));
				ResolveInfo cropResolveInfo = listOfCropApps.get(0);
				cropPhotoIntent.setComponent(new ComponentName(cropResolveInfo.activityInfo.packageName, cropResolveInfo.activityInfo.name));
				startActivityForResult(cropPhotoIntent, 1);
			}
			else {
				FontToast fontToast = new FontToast(this);
				String textShow = getString(R.string.check_permission) + "";
				fontToast.showText(textShow);
				fontToast.show();
			}
		}
	}
	
	/**
	 * Opens the color picker for the paint stroke
	 * 
	 * @param view button shown to allow users to change color of stroke
	 */
	public void processForPaintPicker(View view) {
		// The picker opens only after the paint tool has created the paint, and this activity
		// receives the picked color.
		if (paint != null) {
			ColorPickerDialog paintDialog = new ColorPickerDialog(this, this, paintColor);
			paintDialog.show();
		}
	}
	
	public void processForPenChoice(View view) {
		// Opens a full-screen translucent dialog listing every background brush as a grid. Item
		// taps go to DialogItemClickListener, and the ad view, if present, is loaded and handed to
		// the dismiss listener.
		final Dialog penChoiceDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		penChoiceDialog.setContentView(R.layout.dialog_paint);
		RelativeLayout penRL = (RelativeLayout) penChoiceDialog.findViewById(R.id.paint_rl_pen_choice);
		applyFontsToChildren(penRL);
		final AdView dialogAd = (AdView) penChoiceDialog.findViewById(R.id.adView);

		if (dialogAd != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			dialogAd.loadAd(adRequest);
		}
		
		penChoiceDialog.show();
		//bind cancel button with penChoiceDialog
		Button cancelChoice = (Button) penChoiceDialog.findViewById(R.id.paint_btn_pen_choice_cancel);
		
		if (cancelChoice != null) {
			cancelChoice.setOnClickListener(new DialogDismissListener(this, penChoiceDialog));
		}
		
		penChoiceDialog.setOnDismissListener(new AdDismissListener(this, dialogAd));
		//Grid View
		GridView penChoiceList = (GridView) penChoiceDialog.findViewById(R.id.paint_gv_pen_choice_list);
		
		if (penChoiceList != null) {
			int gridSizes[] = layoutCalculator.adjustForZone(80, 79, displayMetrics.densityDpi);
			final BitmapProcessor thumbProcessor = makeThumbProcessor(gridSizes[0], gridSizes[1]);
			final PaintAdapter penAdapter = new PaintAdapter(this, displayMetrics.densityDpi, backgroundNames, backgroundsFolder);
			penAdapter.setImageLoader(imageLoader);
			penAdapter.setImageOptions(buildImageOptions(thumbProcessor));
			// Columns are 5 pixels wider than the thumbnails to leave a gap between them.
			penChoiceList.setColumnWidth(gridSizes[0] + 5);
			penChoiceList.setAdapter(penAdapter);
			penChoiceList.setOnItemClickListener(new DialogItemClickListener(this, penChoiceDialog));
		}
	}
	
	/**
	 * REDO BUTTON CLICK!
	 * 
	 * @param view redo button
	 */
	public void processForRedoButton(View view) {
		// Paths and their paints live in parallel lists, so each redo moves the last entry of both
		// lists back together. Redo is greyed out once no undone path remains, and undo is
		// enabled.
		DrawingView paintLayer = (DrawingView) canvasLayout.findViewById(paintViewId);
		
		if (paintLayer != null && paintLayer.undonePaths.size() > 0) {
			paintLayer.paths.add(paintLayer.undonePaths.remove(paintLayer.undonePaths.size() - 1));
			paintLayer.paints.add(paintLayer.undonePaints.remove(paintLayer.undonePaints.size() - 1));
			paintLayer.invalidate();
			enableUndoButton();
			
			if (paintLayer.undonePaths.size() == 0) {
				view.setBackgroundResource(R.drawable.redo_unactive);
			}
		}
	}
	
	/**
	 * Shows the home navigation bar and the public tools
	 * 
	 * @param view the return button
	 */
	public void processForReturnButton(View view) {
		// Swaps the top bar for the home bar and the main tool row for the public tools row.
		inflateLayoutInto(R.layout.sub_main_rl_home, R.id.main_ll_nav_bar_top, R.id.main_rl_back_home, R.id.main_rl_back_save, 0);
		inflateLayoutInto(R.layout.sub_main_ll_public_tools, R.id.main_ll_parent, R.id.main_ll_public_tools, R.id.main_ll_main_tools, 2);
	}
	
	/**
	 * ROTATE BUTTON CLICK!
	 * 
	 * @param view the rotate or flip button
	 */
	public void processForRotateTotalButton(View view) {
		// Shows cancel/apply first so the flip or quarter-turn can be committed or cancelled. The
		// vertical-flip button passes 0 and the horizontal one 1.
		setCancelApplyBar(true);
		
		switch (view.getId()) {
			case R.id.edit_tools_btn_v_flip:
				photoView.flip(0);
				break;
			case R.id.edit_tools_btn_h_flip:
				photoView.flip(1);
				break;
			case R.id.edit_tools_btn_l_rotate:
				photoView.rotateBy(-90.0f);
				break;
			case R.id.edit_tools_btn_r_rotate:
				photoView.rotateBy(90.0f);
				break;
		}
	}
	
	public void processForSaveButton(View view) {
		// sourceMode 5 makes onPrepare start the save task.
		AppState.sourceMode = 5;
		prepare();
	}
	
	/**
	 * TONE BUTTON CLICK!
	 * 
	 * @param view the tone button
	 */
	public void processForToneButton(View view) {
		// Tagging the tone button ACTIVE makes updateToolState show the cancel bar. currentTool
		// becomes TONE, so cancel and apply return to the edit tools.
		view.setTag(ButtonState.ACTIVE);
		currentTool = EditMode.TONE;
		updateToolState((Button) view, EditMode.TONE, false, true);
		// Replaces the main tool row with the tone sliders; each slider reports to
		// onProgressChanged and onStopTrackingTouch.
		inflateLayoutInto(R.layout.sub_main_ll_edit_tools_tone, R.id.main_ll_parent, R.id.main_ll_main_tools, R.id.main_ll_edit_tools_tone, 2);
		SeekBar brightnessSeek = ((SeekBar) findViewById(R.id.seekbar_bar_brightness));
		brightnessSeek.setOnSeekBarChangeListener(this);
		SeekBar contrastSeek = ((SeekBar) findViewById(R.id.seekbar_bar_contrast));
		contrastSeek.setOnSeekBarChangeListener(this);
		SeekBar saturationSeek = ((SeekBar) findViewById(R.id.seekbar_bar_saturation));
		saturationSeek.setOnSeekBarChangeListener(this);
		final TextView brightnessTitle = ((TextView) findViewById(R.id.edit_tools_tone_brightness_text));
		brightnessTitle.setTypeface(noteworthyFont);
		final TextView contrastTitle = ((TextView) findViewById(R.id.edit_tools_tone_contrast_text));
		contrastTitle.setTypeface(noteworthyFont);
		final TextView saturationTitle = ((TextView) findViewById(R.id.edit_tools_tone_saturation_text));
		saturationTitle.setTypeface(noteworthyFont);
		setTitleForTool(EditMode.TONE);
	}
	
	/**
	 * UNDO BUTTON CLICK!
	 * 
	 * @param view undo button
	 */
	public void processForUndoButton(View view) {
		// Moves the last path and its paint together onto the undo stacks and redraws. Redo is
		// enabled, and undo is greyed out once no path remains.
		DrawingView paintLayer = (DrawingView) canvasLayout.findViewById(paintViewId);
		
		if (paintLayer != null && paintLayer.paths.size() > 0) {
			paintLayer.undonePaths.add(paintLayer.paths.remove(paintLayer.paths.size() - 1));
			paintLayer.undonePaints.add(paintLayer.paints.remove(paintLayer.paints.size() - 1));
			// Redraw the canvas view with the remaining paths
			paintLayer.invalidate();
			Button redoBtn = (Button) findViewById(R.id.paint_btn_redo);
			redoBtn.setBackgroundResource(R.drawable.redo_active);
			
			if (paintLayer.paths.size() == 0) {
				view.setBackgroundResource(R.drawable.undo_unactive);
			}
		}
	}
	
	/**
	 * Responsible for moving user input view in respected directions
	 * 
	 * @param adjustButton is either left right up or down
	 */
	public void processForViewMovingButton(View adjustButton) {
		// Each arrow nudges the active sticker by 2 along one axis; up and left are negative.
		switch (adjustButton.getId()) {
			case R.id.arrow_up_button:
				adjustView(-2.0f, TransformType.MOVEY);
				break;
			case R.id.arrow_right_button:
				adjustView(2.0f, TransformType.MOVEX);
				break;
			case R.id.arrow_down_button:
				adjustView(2.0f, TransformType.MOVEY);
				break;
			case R.id.arrow_left_button:
				adjustView(-2.0f, TransformType.MOVEX);
				break;
		}
	}
	
	/**
	 * Responsible for rotating user view in the left / right direction of the screen
	 * 
	 * @param rotateButton is either rotating the view in clockwise or counter clockwise
	 */
	public void processForViewRotationButton(View rotateButton) {
		// Each tap rotates the active sticker by 1 in either direction.
		switch (rotateButton.getId()) {
			case R.id.l_rotate_view_button:
				adjustView(-1.0f, TransformType.ROTATE);
				break;
			case R.id.r_rotate_view_button:
				adjustView(1.0f, TransformType.ROTATE);
				break;
		}
	}
	
	/**
	 * Responsible for zooming the user input view to the desired size
	 * 
	 * @param zoomButton zoom in or zoom out of the view
	 */
	public void processForViewZoomButton(View zoomButton) {
		// Each tap changes the active sticker's zoom by 0.03.
		switch (zoomButton.getId()) {
			case R.id.zoom_in_button:
				adjustView(0.03f, TransformType.ZOOM);
				break;
			case R.id.zoom_out_button:
				adjustView(-0.03f, TransformType.ZOOM);
				break;
		}
	}
}
