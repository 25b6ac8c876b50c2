/*
 * Base activity for editing a photo grid: it keeps one TransformableImageView per cell in
 * photoViews, keyed by cell index, and routes rotate, flip, filter, delete and highlight edits
 * through applyAction on the view at selectedIndex. The bottom tool buttons toggle a second-level
 * panel, and most panels share stickerItems, stickerPager and currentMode, where each mode number
 * doubles as the id of its horizontal list. Swapping two cells is a two-step flow: the swap button
 * arms swapMode, then two highlightItem calls pick the cells. initEditor has to run before the
 * other methods because it creates the helpers, swapPoint and photoPositions they use. onDestroy
 * tears down views, stickers and shared AppState.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvinia.graphics.collage.TileRect;
import com.syvinia.graphics.DragHandle;
import com.syvinia.lib.graphics.RectArray;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.PhotoManager;
import com.syvinia.common.widget.LayoutHelper;
import com.syvinia.shapewonder.ShaderView;
import com.sileria.android.view.HorzListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Common base class for grid-style photo editing Activities
 */
public class GridEditActivity extends EditorActivity {
	/**
	 * Overlay drawn over the selected cell; moveHighlight sizes it to that cell's rect and raises
	 * it above the photos.
	 */
	protected CropOverlayView highlightView = null;
	protected DragHandle pendingPhoto = null;
	protected FrameView collageFrame;
	protected Button editButton;
	protected Button filtersButton;
	protected Button borderButton;
	protected Button layoutButton;
	protected Button textButton;
	protected Button stickerButton;
	/**
	 * Cell index to photo view; the index is what selectedIndex, swapPoint and applyItemParams
	 * refer to.
	 */
	protected Hashtable<Integer, TransformableImageView> photoViews;
	protected Hashtable<Integer, String> photoPositions;
	protected RectArray tileLayout;
	protected Object lock;
	/**
	 * Border width in collage units; applyItemParams scales it by the on-screen zoom and adds it
	 * on every side of a cell.
	 */
	protected int padding = 0;
	/**
	 * x holds the first picked cell and y the second while swapping, and 0 in either means not yet
	 * picked.
	 */
	protected Point swapPoint;
	protected int selectedIndex = 0;
	protected int pendingIndex = 0;
	protected boolean swapMode = false;
	private final String filterFolder = "grid_filters";
	/**
	 * Passed to computeFit when the saved collage is fitted to the screen.
	 */
	protected boolean isBordered = false;
	public ShaderView shapeView;

	/**
	 * Returns the image decoded at a power-of-two reduction and turned upright by its EXIF
	 * rotation, or null when the file cannot be decoded. The limit comes from maxDecodeSize, so
	 * maxSize as passed in may be replaced.
	 */
	protected Bitmap decodeSampled(int maxSize, String fileName) {
		// Limit the decode size
		maxSize = maxDecodeSize(maxSize);
	    // First decode with inJustDecodeBounds=true to check dimensions
	    BitmapFactory.Options bounds = new BitmapFactory.Options();
	    bounds.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, only outWidth and outHeight are filled in, so the size is
	    // known before any pixel memory is allocated.
	    BitmapFactory.decodeFile(fileName, bounds);
	    
	    // Calculate inSampleSize
	    int inSampleSize = 1;
	    // Doubles the sample size while half the sampled width or height still reaches maxSize.
	    // For example, with 4000x3000 and a limit of 300: 1 gives 2000, 2 gives 1000, 4 gives 500,
	    // and at 8 both halves, 250 and 187, fall below 300. The decode is then about 500x375.
	    while ((bounds.outWidth / inSampleSize) / 2 >= maxSize || (bounds.outHeight / inSampleSize)/2 >= maxSize) {
			inSampleSize *= 2;
		}
	    // Decode bitmap with inSampleSize set
	    bounds.inSampleSize = inSampleSize;
	    bounds.inJustDecodeBounds = false;
	    // inScaled off keeps the result at the sampled size, with no extra density scaling.
	    bounds.inScaled = false;
	    Bitmap calculatedBitmap = BitmapFactory.decodeFile(fileName, bounds);
	    if (calculatedBitmap == null) {
	    	return null;
	    }
	    Matrix matrix = new Matrix();
	    matrix.postRotate(assetLoader.getExifRotation(fileName));
	    // Applies the rotation into a new bitmap with filtering; a rotation of 0 still yields the
	    // rotated-by-matrix copy call.
	    return Bitmap.createBitmap(calculatedBitmap, 0, 0, calculatedBitmap.getWidth(), calculatedBitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Returns null here; this class never reads it.
	 */
	protected  Bitmap getBaseBitmap() {
		return null;
	}
	
	/**
	 * Sets up screen metrics, the layout holders, helpers, shared state, the icons and the control
	 * buttons. The screen height is kept in screenHeight and later used to fit the saved photo.
	 */
	protected void initEditor() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		secondLevelLayout = (RelativeLayout) findViewById(R.id.grid_ll_second_level);
		canvasLayout = (RelativeLayout) findViewById(R.id.collage_view_holder);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		assetLoader = new PhotoManager(this);
		overlayView = new LayoutHelper();
		layoutCalculator = new GeometryUtils();
		lock = new Object();
		isBusy = false;
		bitmapRecycler = new AppState();
		// swapPoint and photoPositions must exist before the swap and delete paths run, since
		// processForSwapButton writes swapPoint without a null check.
		swapPoint = new Point();
		photoPositions = new Hashtable<>(1);
		flipIconNormal = BitmapFactory.decodeResource(getResources(), R.drawable.flip_icon);
		flipIconAlt = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon);
		createControlButtons();
        loadFonts();
	}
	
	/**
	 * Acts only when a view is stored at selectedIndex; otherwise every action is a no-op. factor
	 * is the rotation for ROTATE and the filter number, cast to int, for APPLY_FILTER, and the
	 * other actions ignore it.
	 */
	protected void applyAction(float factor, EditAction action) {
		if (photoViews != null && photoViews.size() > 0 && photoViews.containsKey(selectedIndex)){
			TransformableImageView imgView = (TransformableImageView)photoViews.get(selectedIndex);
			if (imgView != null) {
				if (action == EditAction.ROTATE) {
					imgView.setRotateDegree(factor);
				} else if (action == EditAction.FLIP) {
					imgView.flipHorizontal();
				} else if (action == EditAction.APPLY_FILTER) {
					imgView.setColorFilter((int)factor);
				} else if (action == EditAction.DELETE) {
					// The last remaining photo is never deleted; updateEditButtons disables the
					// delete button in the same case.
					if (photoViews.size() > 1) {
						photoViews.remove(selectedIndex);
						photoPositions.remove(selectedIndex);
						// After a delete, selection falls back to index 0, and the slot count in
						// AppState drops by one so it matches the views left.
						selectedIndex = 0;
						pendingIndex = 0;
						onEditEvent(PhotoAction.DELETE);
						AppState.extraSlots--;
					}
				} else if (action == EditAction.HIGHTLIGHT) {
					// Highlighting also feeds swapSelect, so in swap mode each tapped cell becomes
					// a swap pick.
					moveHighlight(imgView);
					swapSelect(selectedIndex);
				}
			}
		}
	}
	

	/**
	 * Selecting a cell and highlighting it happen together, so selectedIndex is set before
	 * applyAction reads it.
	 */
	public void highlightItem(int itemIndex) {
		selectedIndex = itemIndex;
		applyAction(0, EditAction.HIGHTLIGHT);
	}

	protected void moveHighlight(TransformableImageView imgView) {
		if (highlightView != null && imgView != null) {
			TileRect imgRect = imgView.getRect();
			if (imgRect != null){
				highlightView.setMyRect(imgRect);
				highlightView.invalidate();
				highlightView.bringToFront();
			}
		}
	}

	/**
	 * Derived classes react to photo edit events
	 */
	public void onEditEvent(PhotoAction action) {}

	/**
	 * Redraws the photo, the shape view and the stickers; null views are skipped.
	 */
	protected void refreshViews() {
		if (photoView != null) {
			photoView.invalidate();
		}
		if (shapeView != null) {
			shapeView.invalidate();
		}
		invalidateStickers();
	}

	@Override
	protected void onPrepare() {
		startSaveTask();
	}

	private void startSaveTask() {
		// The save runs in CollageSaveTask off this activity, and showProgressDialog,
		// hideProgressDialog and showCollageBitmap are the hooks it can call back.
		new CollageSaveTask(this).execute(new Void[0]);
	}

	protected void showProgressDialog() {
		// The dialog is built once and then reused on later saves; it cannot be cancelled, so the
		// user waits for the save.
		if (progressDialog == null) {
			progressDialog = new FontProgressDialog(this, noteworthyFont);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.please_wait));
		}
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showCollageBitmap(Bitmap bitmap) {
		// The top bar is swapped first so that the back key sees the home bar and finishes instead
		// of asking to save again.
		setupTopBar();
		showSavedPhoto(bitmap);
	}

	/**
	 * Replaces everything in the canvas holder with one view of the saved bitmap, fitted to the
	 * screen, and reports the save path, or that the photo could not be written. Does nothing if
	 * the holder or bitmap is null.
	 */
	private void showSavedPhoto(Bitmap bitmap) {
		RelativeLayout canvasHolder = (RelativeLayout)findViewById(R.id.collage_view_holder);
		if (canvasHolder != null && bitmap != null) {
			canvasHolder.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			DragHandle fit = computeFit(bitmap, screenWidth, screenHeight, isBordered);
			TransformableImageView imgView = new TransformableImageView(this, 1142015);
			imgView.setStyle(this);
			imgView.setImageBitmap(bitmap);
			imgView.setmPosX(fit.posX);
			imgView.setmPosY(fit.posY);
			imgView.setScale(fit.scale);
			imgView.setLayoutParams(params);
			canvasHolder.addView(imgView);
			FontToast toast = new FontToast(this);
			toast.showText(photoPath == null ? getString(R.string.could_not_save)
					: getString(R.string.photo_saved) + " " + photoPath);
			toast.show();
		}
	}

	/**
	 * Returns the file names under an asset folder in asset order, an empty list for an empty
	 * folder, and null when listing throws.
	 */
	public static ArrayList listAssets(Context context, String path) {
		AssetManager assets = context.getAssets();
		ArrayList list = null;
		String[] names;
		try {
			names = assets.list(path);
		} catch (IOException e) {
			return list;
		}
		list = new ArrayList<>(1);
		for (String name : names) {
			list.add(name);
		}
		return list;
	}
	
	protected void onPrepareFrame() {}

	protected void onPreparePhotos() {}

	/**
	 * Derived classes should provide proper implementation of this method
	 */
	protected void onPrepareBorder(){}

	protected void onPrepareAdd(){}

	@Override
	public void onClick(View v) {
		int msgId = v.getId();
		switch (msgId) {
			// Each tool except edit first cancels any pending swap, so leaving the edit tools
			// drops a half-made swap pick.
			case R.id.grid_btn_edit:
				setToolActive(editButton, R.drawable.edit_button_normal, R.drawable.edit_button_active);
				showEditTools();
				break;
			case R.id.grid_btn_filters:
				resetSwap();
				setToolActive(filtersButton, R.drawable.filters_button_normal, R.drawable.filters_button_active);
				showFilterList();
				break;
			case R.id.grid_btn_background:
				resetSwap();
				setToolActive(borderButton, R.drawable.border_button_normal, R.drawable.border_button_active);
				showBorderList();
				break;
			case R.id.grid_btn_layout:
				resetSwap();
				setToolActive(layoutButton, R.drawable.layout_button_normal, R.drawable.layout_button_active);
				showLayoutList();
				break;
			case R.id.grid_btn_sticker:
				resetSwap();
				setToolActive(stickerButton, R.drawable.decorate_button_normal, R.drawable.decorate_button_active);
				showCurrentList(false);
				break;
			case R.id.grid_btn_text:
				resetSwap();
				setToolActive(textButton, R.drawable.text_button_normal, R.drawable.text_button_active);
				showTextList();
				break;
			// The art-frame layout button shares borderButton and opens the same border list.
			case R.id.artframe_btn_layout:
				resetSwap();
				setToolActive(borderButton, R.drawable.layout_button_normal, R.drawable.layout_button_active);
				showBorderList();
				break;
		}
	}

	/**
	 * Toggles a tool by the tag on its button. A NORMAL button becomes ACTIVE, shows the second
	 * level and resets every other registered button to its normal icon, color and tag. Any other
	 * tag sets it back to NORMAL and hides the second level, so tapping the active tool twice
	 * closes its panel.
	 */
	private void setToolActive(Button lastActive, int resource, int altResource) {
		// Update button state for active/normal
		if (lastActive != null) {
			if (lastActive.getTag() == ButtonState.NORMAL) {
				lastActive.setCompoundDrawablesWithIntrinsicBounds(0, altResource, 0, 0);
				lastActive.setTextColor(getResources().getColor(R.color.main_tools_text_color_active));
				lastActive.setTag(ButtonState.ACTIVE);
				// Make second level visible
				setSecondLevelVisible(true);
				// Walks every registered tool button; only ids listed in the switch get their
				// normal icon back, but all others get the normal color and tag.
				for (View btn : (ArrayList<View>) toolButtons) {
					if (btn.getId() != lastActive.getId()) {
						if (btn instanceof Button) {
							switch(btn.getId()) {
								case R.id.grid_btn_edit:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_button_normal, 0, 0);
									break;
								case R.id.grid_btn_filters:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filters_button_normal, 0, 0);
									break;
								case R.id.grid_btn_background:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.border_button_normal, 0, 0);
									break;
								case R.id.grid_btn_layout:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.layout_button_normal, 0, 0);
									break;
								case R.id.grid_btn_sticker:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.decorate_button_normal, 0, 0);
									break;
								case R.id.grid_btn_text:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text_button_normal, 0, 0);
									break;
								case R.id.artframe_btn_layout:
									((Button)btn).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.layout_button_normal, 0, 0);
									break;
							}
						}
						((Button)btn).setTextColor(getResources().getColor(R.color.main_tools_text_color_normal));
						((Button)btn).setTag(ButtonState.NORMAL);
					}
				}
			} else {
				lastActive.setTag(ButtonState.NORMAL);
				setToolButtonIcon(lastActive, resource);
				setSecondLevelVisible(false);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAll();
	}
	

	/**
	 * Resets the shared AppState slot count and selected paths as well as this activity's views,
	 * so the next editor starts empty.
	 */
	private void clearAll() {
		AppState.extraSlots = 0;
		clearStickers();
		// Views are removed from their holders before photoViews is cleared below, because
		// clearPhotoViews finds them through that map.
		clearPhotoViews();
		clearCollage();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		if (AppState.selectedPaths != null) {
			AppState.selectedPaths.clear();
		}
		// Photo views
		if (photoViews != null) {
			photoViews.clear();
		}
		// Sticker items
		if (stickers != null) {
			stickers.clear();
		}
		if (photoPositions != null) {
			photoPositions.clear();
		}
		// Swap point
		resetSwap();
	}
	

	/**
	 * Removes each stored photo view from the photos holder and recycles its border, then asks the
	 * asset loader to run a GC.
	 */
	private void clearPhotoViews() {
		if (photoViews != null && photoViews.size() > 0) {
			RelativeLayout photoHolder = (RelativeLayout)findViewById(R.id.photos_holder);
			if (photoHolder != null) {
				TransformableImageView photoView;
				// The keys are copied to an array first, so the loop does not walk the live key
				// set.
				Integer[] indices = (Integer[]) photoViews.keySet().toArray(new Integer[0]);
				for (int idx : indices) {
					photoView = (TransformableImageView)photoViews.get(idx);
					if (photoView != null) {
						photoHolder.removeView(photoView);
						photoView.recycleBorder();
					}
				}
			}
		}
		if (assetLoader != null) {
			assetLoader.forceGc();
		}
		
	}

	/**
	 * Detaches the frame view from its container and then calls updateFrame on it.
	 */
	private void clearCollage() {
		if (collageFrame != null) {
			RelativeLayout collageContainer = (RelativeLayout)findViewById(R.id.frame_collage);
			if (collageContainer != null) {
				collageContainer.removeView(collageFrame);
				collageFrame.updateFrame();
			}
		}
		if (assetLoader != null) {
			assetLoader.forceGc();
		}
	}

	/**
	 * Resets the text sticker to the default preview text, color and first font before rendering,
	 * so a new text never reuses the last one's settings.
	 */
	protected void addTextSticker() {
		stickerItems.clear();
		loadTextItems();
		AppState.textValue = getString(R.string.preview_text);
		AppState.textColor = getResources().getColor(R.color.bg_color);
		AppState.fontIndex = 0;
		renderTextToSticker(true);
		// Mode 229 is the same mode showTextList uses, so the text panel treats this sticker as
		// its current list.
		currentMode = 229;
	}
	
	
//////////////////// **************************** \\\\\\\\\\\\\\\\\\\\\\\
//////////////////// Tool Buttons-Specific routines \\\\\\\\\\\\\\\\\\\\\\\
//////////////////// **************************** \\\\\\\\\\\\\\\\\\\\\\\

	// Inflates a panel into the second level; true when it was newly inflated
	private boolean ensureSecondLevel(int layoutId, int viewId) {
		RelativeLayout secondLevel = (RelativeLayout)findViewById(R.id.grid_ll_second_level);
		// A missing second-level holder also returns false, which callers treat the same as an
		// already-present panel.
		return secondLevel != null ? overlayView.inflateIfMissing(this, layoutId, secondLevel, viewId) : false;
	}

	private void showEditTools() {
		// The buttons are styled and the mode set only when the panel is newly inflated; an
		// already-present panel is left as it is.
		if (ensureSecondLevel(R.layout.sub_grid_hsv_tools, R.id.grid_hs_second_level)) {
			LinearLayout buttonsLayout = (LinearLayout)findViewById(R.id.edit_tools_ll_buttons);
			applyFontToLayout(buttonsLayout);
			if (overlayView != null) {
				overlayView.arrangeButtonRow(buttonsLayout);
			}
			updateEditButtons();
			currentMode = 2911;
		}
	}
	
	/**
	 * Each list panel follows one pattern. If the panel already exists, it refreshes the shared
	 * adapter and records the mode. If it is newly inflated, it sets up a thumbnail processor
	 * sized for the screen density, loads items only when stickerItems is empty, and binds the
	 * list whose view id equals the mode.
	 */
	protected void showTextureList() {
		if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 2608)) {
			if (stickerPager != null) {
				stickerPager.notifyDataSetChanged();
			}
			currentMode = 2608;
		} else {
			int[] scaleSz = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			changeMode(2608, makeThumbProcessor(scaleSz[0], scaleSz[1]));
			if (stickerItems.size() == 0) {
				loadStickerItems();
			}
			setupHorzList(2608, stickerPager);
			HorzListView listView = (HorzListView)findViewById(2608);
			if (listView != null) {
				listView.setSpacing(5);
			}
		}
	}

	/**
	 * Items for the category are loaded only when stickerItems holds nothing, so existing items
	 * are kept as they are.
	 */
	public void showStickerCategory(int category) {
		if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 2111)) {
			if (currentMode != 2111) {
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				currentMode = 2111;
			}
		} else {
			int[] scaleSz = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			changeMode(2111, makeThumbProcessor(scaleSz[0], scaleSz[1]));
			if (stickerItems.size() == 0) {
				loadStickerCategoryItems(category);
			}
			setupHorzList(2111, stickerPager);
			HorzListView listView = (HorzListView)findViewById(2111);
			if (listView != null) {
				listView.setSpacing(5);
			}
		}
	}

	/**
	 * Builds one item per thumbnail file: the thumb path is under sticker_thumbs and the label
	 * under stickers, each in the category folder and with the same file name. kind is the file's
	 * position and also its map key, so a reload overwrites entries with the same positions. A
	 * folder that cannot be listed loads nothing.
	 */
	protected void loadStickerCategoryItems(int category) {
		String categoryName = getCategoryName(category);
		String stickerFolder = "stickers/" + categoryName;
		String thumbFolder = "sticker_thumbs" + "/" + categoryName;
		ArrayList arr = listAssets(this, thumbFolder);
		if (arr == null) {
			return;
		}
		EffectParams item;
		for (int idx = 0; idx < arr.size(); idx++) {
		    item = new EffectParams();
		    item.kind = idx;
		    item.assetPath = thumbFolder + "/" + (String)arr.get(idx);
		    item.label = stickerFolder + "/" + (String)arr.get(idx);
		    stickerItems.put(item.kind, item);
		}
	}
	
	/**
	 * Swap and delete need at least two photos, so both are disabled at one or none;
	 * secondLevelLayout must already be set by initEditor.
	 */
	protected void updateEditButtons() {
		if (photoViews != null) {
			Button swapButton = (Button)secondLevelLayout.findViewById(R.id.edit_tools_btn_swap);
			Button deleteButton = (Button)secondLevelLayout.findViewById(R.id.edit_tools_btn_delete);
			if (swapButton != null && deleteButton != null) {
				if (photoViews.size() <= 1) {
					disableButton(swapButton, R.drawable.swap_disabled);
					disableButton(deleteButton, R.drawable.delete_disabled);
				} else {
					enableButton(swapButton, R.drawable.swap);
					enableButton(deleteButton, R.drawable.delete);
				}
			}
			
		}
	}

	/**
	 * Leaves swap mode and clears both picks to 0, the not-picked value used by swapSelect.
	 */
	private void resetSwap() {
		swapMode = false;
		if (swapPoint != null) {
			swapPoint.x = 0;
			swapPoint.y = 0;
		}
	}

	private void showBorderList() {
		if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 2711)) {
			if (currentMode != 2711) {
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				currentMode = 2711;
			}
		} else {
			int[] scaleSz = layoutCalculator.adjustForZone(50, 50, displayMetrics.densityDpi);
			changeMode(2711, makeThumbProcessor(scaleSz[0], scaleSz[1]));
			if (stickerItems.size() == 0) {
				onPrepareBorder();
			}
			setupHorzList(2711, stickerPager);
			HorzListView listView = (HorzListView)findViewById(2711);
			if (listView != null) {
				listView.setSpacing(5);
			}
		}
	}

	// Show list-variant of available cell layouts
	private void showLayoutList() {
		// Show second-level panel
		if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 2811)) {
			if (currentMode != 2811) {
				// Update second level mode
				currentMode = 2811;
			}
			
		} else if(currentMode != 2811){
			// Without photo views there is nothing to lay out, and the mode is left unchanged.
			if (photoViews == null) {
				return;
			}
			int[] scaleSz = layoutCalculator.adjustForZone(50, 50, displayMetrics.densityDpi);
			// Reset loader
			imageLoader.clearMemoryCache();
			// Clear items
			stickerItems.clear();
			selectedItemIndex = 0;
			currentMode = 2811;
			int count = photoViews.size();
			setupHorzList(2811, new GridAdapter(this, count, scaleSz[0]));
			HorzListView listView = (HorzListView)findViewById(2811);
			if (listView != null) {
				listView.setSpacing(5);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showExitDialog() {
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.alertdialog, null, false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(popupView);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));			
		((TextView)alertDialog.findViewById(R.id.txtView)).setTypeface(noteworthyFont);
		((TextView)alertDialog.findViewById(R.id.txt_dialog_title)).setTypeface(whimsyFont);
		Button btnYes = (Button)alertDialog.findViewById(R.id.btnYes);
		btnYes.setTypeface(noteworthyFont);
		btnYes.setOnClickListener(new SaveDialogListener(this, alertDialog));
		Button btnNo = (Button)alertDialog.findViewById(R.id.btnNo);
		btnNo.setTypeface(noteworthyFont);
		btnNo.setOnClickListener(new CancelFinishListener(this, alertDialog));
    	alertDialog.show();
	}

	
	/**
	 * Puts the home bar into the top bar and the public tools into the tools holder, and the
	 * back-home layout it inflates is what onKeyDown checks.
	 */
	private void setupTopBar() {
		inflateLayoutInto(R.layout.sub_main_rl_home, R.id.grid_ll_nav_bar_top, R.id.grid_rl_back_save, R.id.main_rl_back_home, 0);
		applyFontsToChildren((RelativeLayout)findViewById(R.id.main_rl_back_home));
		inflateLayoutInto(R.layout.sub_main_ll_public_tools, R.id.grid_tools_holder, R.id.grid_ll_main_tools, R.id.main_ll_public_tools, 0);
		LinearLayout buttonsHolder = (LinearLayout)findViewById(R.id.main_ll_buttons);
		LinearLayout wrapper = (LinearLayout)findViewById(R.id.main_ll_public_tools);
		Button backBtn = (Button)findViewById(R.id.main_btn_return);
		if (buttonsHolder != null && wrapper != null && backBtn != null) {
			
			if (this.overlayView != null) {
				overlayView.arrangeButtonRow(buttonsHolder);
			}
			// Remove background
			wrapper.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			// Apply fonts
			applyFontToLayout(buttonsHolder);
			// Set correct visibility for button
			backBtn.setVisibility(View.INVISIBLE);
		}
		// On Honeycomb and later, the rate button gets the more-button text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Button btnRate = (Button)findViewById(R.id.finish_btn_rate);
			if (btnRate != null) {
				btnRate.setText(getString(R.string.finish_more_button_text));
			}
		}
	}

	/**
	 * Filter titles and filter thumbnails are paired by position, so nothing is loaded when the
	 * asset folder cannot be listed or the two counts differ.
	 */
	private void loadFilterItems() {
		FilterFactory factory = new FilterFactory();
		String[] titleArr = factory.getShortFilterNames(this);
		ArrayList arr = assetLoader.listAssets(this, filterFolder);
		
		// Check for consistency
		if (arr == null || titleArr.length != arr.size()) {
			return;
		}
		EffectParams item;
		for (int idx = 0; idx < arr.size(); idx++) {
		    item = new EffectParams();
		    item.kind = idx;
		    item.title = titleArr[idx];
		    item.assetPath = filterFolder + "/" + (String)arr.get(idx);
		    stickerItems.put(item.kind, item);
		}
	}
	
	/**
	 * The zoom of the collage on screen, 0 while it is not shown. NiceFrame's frame is its own view.
	 */
	protected float collageZoom() {
		return collageFrame != null ? collageFrame.getScaleFactor() : 0;
	}

	/**
	 * Gives cell idx the params, then places the image so that it covers the cell's on-screen
	 * area, including the scaled border on both sides. The larger of the width and height ratios
	 * is used. For a 200x100 area and a 100x100 image, the ratios are 2 and 1, so the scale is 2,
	 * posX is 50 and posY is 0. A scale of 1 or less is not applied. Nothing is placed while the
	 * zoom is 0.
	 */
	private void applyItemParams(EffectParams itemParams, int idx) {
		if (photoViews != null && photoViews.size() > 0 && photoViews.containsKey(idx)){
			TransformableImageView imgView = (TransformableImageView)photoViews.get(idx);
			if (imgView != null && itemParams != null) {
				imgView.setParams(itemParams);
				TileRect imgRect = imgView.getRect();
				float realZoom = collageZoom();
				if (imgRect != null && realZoom > 0) {
					int borderStroke = (int)(padding * realZoom);
					int areaW = (int)(imgRect.width() * realZoom + borderStroke * 2);
					int areaH = (int)(imgRect.height() * realZoom + borderStroke * 2);
					float imgW = itemParams.bitmap.getWidth();
					float imgH = itemParams.bitmap.getHeight();
					float scaleFactor = 1;
					// Taking the larger ratio makes the image fill both dimensions, with the
					// overflow cropped, rather than fit inside them.
					if (areaW / imgW > areaH / imgH) {
						scaleFactor = areaW / imgW;
					} else {
						scaleFactor = areaH / imgH;
					}
					imgView.setmPosX((areaW - imgW) / 2);
					imgView.setmPosY((areaH - imgH) / 2);
					if (scaleFactor > 1) {
						imgView.setScale(scaleFactor);
					}
				}
			}
		}

	}

	private void showFilterList() {
		// Filters list
		if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 404)) {
			if (currentMode != 404) {
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				currentMode = 404;
			}
		} else {
			int[] scaleSz = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			changeMode(404, makeThumbProcessor(scaleSz[0], scaleSz[1]));
			// First check for existing items
			if (stickerItems.size() == 0) {
				loadFilterItems();
			}
			setupHorzList(404, stickerPager);
		}
		
	}

	/**
	 * Does nothing unless swap mode is on. The first pick fills x and the second fills y; once
	 * both are set, the two cells exchange params and both picks go back to 0 for the next pair.
	 */
	private void swapSelect(int idx) {
		if (swapMode) {
			if (swapPoint.x == 0) {
				swapPoint.x = idx;
			} else {
				if (swapPoint.y == 0) {
					swapPoint.y = idx;
				}
				if (swapPoint.x != 0 && swapPoint.y != 0) {
					// The first cell's params are read before that cell is overwritten; otherwise
					// both cells would end up with the second cell's params.
					EffectParams itemParams = getItemParams(swapPoint.x);
					applyItemParams(getItemParams(swapPoint.y), swapPoint.x);
					applyItemParams(itemParams, swapPoint.y);
					// Show visual change as well
					if (photoViews != null && photoViews.size() > 0) {

						if (photoViews.containsKey(swapPoint.x)) {
							TransformableImageView imgView = (TransformableImageView)photoViews.get(swapPoint.x);
							imgView.invalidate();
						}

						if (photoViews.containsKey(swapPoint.y)) {
							TransformableImageView imgView = (TransformableImageView)photoViews.get(swapPoint.y);
							imgView.invalidate();
						}
					}
					
					swapPoint.x = 0;
					swapPoint.y = 0;
				}
			}
		}
	}

	/**
	 * Returns null when no view is stored at idx, and applyItemParams then skips that side.
	 */
	private EffectParams getItemParams(int idx) {
		if (photoViews != null && photoViews.size() > 0 && photoViews.containsKey(idx)){
			TransformableImageView imgView = (TransformableImageView)photoViews.get(idx);
			if (imgView != null) {
				return imgView.getParams();
			}
		}
		return null;
	}

	/**
	 * The slot count is reset to the number of photos on screen before it is compared with the
	 * maximum, and onPrepareAdd runs only below that limit.
	 */
	public void processForAddButton(View v) {
		resetSwap();
		if (photoViews == null) {
			return;
		}
		AppState.extraSlots = photoViews.size();
		pendingIndex = 0;
		if (AppState.extraSlots >= AppState.maxPhotos) {
			FontToast toast = new FontToast(this);
			toast.showText(getString(R.string.the_max_limit) + " " +AppState.maxPhotos);
			toast.show();
		} else {
			onPrepareAdd();
		}
	}

	public void processForBackButton(View v) {
		showExitDialog();
	}

	public void processForDeleteButton(View v) {
		resetSwap();
		applyAction(0, EditAction.DELETE);
	}

	/**
	 * The left and right rotate buttons pass -3 and 3 as the factor for ROTATE, and flip ignores
	 * it.
	 */
	public void processForRotateTotalButton(View v) {
		resetSwap();
		int msgId = v.getId();
		switch(msgId) {
			case R.id.edit_tools_btn_l_rotate:
				applyAction(-3, EditAction.ROTATE);
				break;
			case R.id.edit_tools_btn_h_flip:
				applyAction(0, EditAction.FLIP);
				break;
			case R.id.edit_tools_btn_r_rotate:
				applyAction(3, EditAction.ROTATE);
				break;
		}
	}

	public void processForSaveButton(View v) {
		prepare();
	}

	/**
	 * Pressing swap again while armed cancels the swap; otherwise it asks the user to pick an
	 * image and starts with both picks cleared.
	 */
	public void processForSwapButton(View v) {
		if (swapMode) {
			resetSwap();
		} else {
			FontToast toast = new FontToast(this);
			toast.showText(getString(R.string.grid_tools_choose_image_to_swap));
			toast.show();
			swapMode = true;
			swapPoint.x = 0;
			swapPoint.y = 0;
		}
	}

	/**
	 * Uses mode 229, the same mode that addTextSticker sets, and its items come from
	 * loadTextItems2.
	 */
	private void showTextList() {
		if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 229)) {
			if (currentMode != 229) {
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				currentMode = 229;
			}
		} else {
			int[] scaleSz = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			changeMode(229, makeThumbProcessor(scaleSz[0], scaleSz[1]));
			if (stickerItems.size() == 0) {
				loadTextItems2();
			}
			setupHorzList(229, stickerPager);
			HorzListView listView = (HorzListView)findViewById(229);
			if (listView != null) {
				listView.setSpacing(5);
			}
		}
		
	}
	
	@Override
	public void onItemClick (AdapterView<?> parent, View childView, int position, long nSubPosition) {
	}

	/**
	 * Back finishes directly when the home bar is inflated in the top bar and asks for
	 * confirmation otherwise. A key that opens the confirmation is consumed, so super does not
	 * finish the screen behind it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Only the back key is handled; when the top bar itself is missing, the key goes straight
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LinearLayout topBar = (LinearLayout)findViewById(R.id.grid_ll_nav_bar_top);
			if (topBar != null) {
				RelativeLayout backLayout = (RelativeLayout)topBar.findViewById(R.id.main_rl_back_home);
				if (backLayout != null) {
					finish();
				} else {
					showExitDialog();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Ignores initSize here and always returns 300, and decodeSampled applies this cap before
	 * sampling.
	 */
	protected int maxDecodeSize(int initSize) {
		return 300;
	}

	/**
	 * Disabled buttons show the disabled icon and color and stop taking clicks; enableButton
	 * reverses all three.
	 */
	private void disableButton(Button button, int iconRes) {
		button.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		button.setTextColor(getResources().getColor(R.color.main_tools_text_color_disabled));
		button.setClickable(false);
	}
	
	private void enableButton(Button button, int iconRes) {
		button.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		button.setTextColor(getResources().getColor(R.color.main_tools_text_color_normal));
		button.setClickable(true);
	}
	
	/**
	 * Reopens the sticker list in category mode 2111 when that is current, and in 2608 otherwise.
	 * An already-present panel only gets its adapter refreshed, and in both modes new items come
	 * from loadStickerItems.
	 */
	protected void showCurrentList(boolean supportAnimation) {
		if (currentMode != 2111) {
			if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 2608)) {
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				currentMode = 2608;
				return;
			}
		} else {
			if (!ensureSecondLevel(R.layout.sub_main_lv_listview, 2111)) {
				if (stickerPager != null) {
					stickerPager.notifyDataSetChanged();
				}
				currentMode = 2111;
				return;
			}
		}
		int[] scaleSz = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
		int listId = currentMode == 2111 ? 2111 : 2608;
		changeMode(listId, makeThumbProcessor(scaleSz[0], scaleSz[1]));
		// First check for existing items
		if (stickerItems.size() == 0) {
			loadStickerItems();
		}
		setupHorzList(listId, stickerPager);
		HorzListView listView = (HorzListView)findViewById(listId);
		if (listView != null) {
			listView.setSpacing(5);
		}
	}
	
	/**
	 * Thumbnails come from text_thumbs and labels point to the same file names under texts, keyed
	 * by position.
	 */
	protected void loadTextItems2() {
		ArrayList arr = listAssets(this, "text_thumbs");
		if (arr == null) {
			return;
		}
		EffectParams item;
		for (int idx = 0; idx < arr.size(); idx++) {
		    item = new EffectParams();
		    item.kind = idx;
		    item.assetPath = "text_thumbs/" + (String)arr.get(idx);
		    item.label = "texts/" + (String)arr.get(idx);
		    stickerItems.put(item.kind, item); 
		}
	}

	/**
	 * Caches and registers the tool buttons only when the main tools row is present. The art-frame
	 * variant takes its border button from the art-frame layout id and has no layout button.
	 */
	protected void setupToolbar(boolean isARtFrame) {
		applyFontsToChildren((RelativeLayout)findViewById(R.id.grid_rl_back_save));
		RelativeLayout toolsContainer = (RelativeLayout)findViewById(R.id.grid_ll_parent);
		if (toolsContainer.findViewById(R.id.grid_ll_main_tools) != null) {
			// Cache buttons
			editButton = (Button)findViewById(R.id.grid_btn_edit);
			registerToolButton(editButton);
			filtersButton = (Button)findViewById(R.id.grid_btn_filters);
			registerToolButton(filtersButton);
			
			// Layout button - use different ids for artframe
			if (!isARtFrame) {
				borderButton = (Button)findViewById(R.id.grid_btn_background);
				registerToolButton(borderButton);
				layoutButton = (Button)findViewById(R.id.grid_btn_layout);
				registerToolButton(layoutButton);
			} else {
				borderButton = (Button)findViewById(R.id.artframe_btn_layout);
				registerToolButton(borderButton);
			}
			textButton = (Button)findViewById(R.id.grid_btn_text);
			registerToolButton(textButton);
			stickerButton = (Button)findViewById(R.id.grid_btn_sticker);
			registerToolButton(stickerButton);
			
			LinearLayout toolsLayout = (LinearLayout)findViewById(R.id.grid_ll_main_tools);
			if (toolsLayout != null) {
				// Measures with unspecified specs so the row has measured sizes before
				// arrangeToolButtons runs.
				toolsLayout.measure(0, 0);
			}
			
			overlayView.arrangeToolButtons(toolButtons);
		}
	}

}
