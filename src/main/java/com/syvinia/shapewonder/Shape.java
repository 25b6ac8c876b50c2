/*
 * Runs the shape-editing screen: the user's photo sits in a view inside canvasLayout, a shape
 * overlay is added above it, and a row of tab buttons opens horizontal lists of shapes,
 * backgrounds, filters, sticker groups, stickers and text items. onCreate lays out the screen and
 * wires the buttons, and onStart, once per instance, loads the shape items and starts
 * LoadImageTask on the resolved photo path. Each show*List method either toggles the list strip
 * when its tab is already current, or clears stickerItems, builds a fresh ShapeAdapter, fills the
 * map from an asset folder and attaches the adapter. onItemClick then dispatches on the tapped
 * list's id to change the overlay, background, filter or stickers, with shapeIndex,
 * backgroundIndex, effectIndex, lastSelectedId and currentTab carrying the selection between
 * calls. Saving goes through requestSave into SaveImageTask, and renderComposite draws the photo,
 * the shaped overlay and the stickers into one bitmap.
 */
package com.syvinia.shapewonder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvinia.common.widget.LayoutHelper;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.PhotoManager;
import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EditorActivity;
import com.syvinia.fotokam.EffectParams;
import com.syvinia.fotokam.FilterFactory;
import com.syvinia.fotokam.FontProgressDialog;
import com.syvinia.fotokam.FotoKam;
import com.syvinia.fotokam.ItemType;
import com.syvinia.fotokam.R;
import com.syvinia.fotokam.TouchImageView;
import com.syvinia.fotokam.TransformableImageView;
import com.sileria.android.view.HorzListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Also acts as the item-click listener for every horizontal list, because setupHorzList registers
 * this activity on each list it sets up.
 */
public class Shape extends EditorActivity implements AdapterView.OnItemClickListener {
	/**
	 * Used to look up whether the overlay view has already been added to canvasLayout.
	 */
	private final int overlayId = 1234;
	final int photoViewId = 10215;
	private InterstitialAd interstitialAd = null;
	/**
	 * Holds the full-size shape bitmap that selectShapeItem last loaded and handed to
	 * showShapeBitmap.
	 */
	private Bitmap currentBitmap = null;
	StickerView userPhotoView;
	ShaderView shapeView;
	int screenHeight;
	FotoKam app;
	Uri imageUri;
	private FontProgressDialog progressDialog;
	/**
	 * Replaced on every showItemList call; setupHorzList and updateItemListVisibility both attach
	 * whatever adapter this field holds at that moment.
	 */
	private ShapeAdapter adapter;
	private LayoutHelper viewStyler;
	/**
	 * Id of the list last built by showItemList, or -1 before any. Tapping the tab of this list
	 * again toggles the strip instead of rebuilding it.
	 */
	private int currentTab = -1;
	boolean landscape = false;
	/**
	 * Per-list selections, reported by getSelectedIndex and compared in onItemClick so a tap on
	 * the already chosen item does nothing. backgroundIndex starts at -1, so any background can be
	 * the first pick, while position 0 counts as already chosen for effects and shapes.
	 */
	private int effectIndex = 0;
	private int backgroundIndex = -1;
	private int shapeIndex = 0;
	String imagePath;

	private final String backgrounds_folder = "shape_backgrounds";
	private final String filters_folder = "grid_filters";
	private final String shape_thumbs_folder = "shape_thumbs";
	private final String shapes_folder = "shapes";
	/**
	 * The centre point is 80 * 6 = 480, half the 960-pixel side of the bitmap built in
	 * renderComposite. showShapeBitmap multiplies it by the overlay's scale factor to place the
	 * photo view.
	 */
	private int center_x = 80 * 6;
	private int center_y = 80 * 6;
	/**
	 * Keeps the one-time setup in onStart from running again each time the activity returns to the
	 * foreground.
	 */
	private boolean is_initialized = false;

	/**
	 * Each file in shape_thumbs becomes one item keyed by its list position. assetPath points at
	 * the thumbnail, and label points at the file of the same name under shapes, which
	 * selectShapeItem loads at full size. A null listing leaves the map as it is.
	 */
	private void loadShapeItems() {
		ArrayList<String> photos = assetLoader.listAssets(this, shape_thumbs_folder);
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				EffectParams item = new EffectParams();
				item.kind = i;
				item.assetPath = shape_thumbs_folder + "/" + photos.get(i);
				item.label = shapes_folder + "/" + photos.get(i);			
				stickerItems.put(item.kind, item);
			}
		}
	}

	/**
	 * Backgrounds use one file for the thumbnail and the full image, so label equals assetPath.
	 * The label is what onItemClick loads and keeps in backgroundPath.
	 */
	private void loadBackgroundItems() {
		ArrayList<String> backgrounds = assetLoader.listAssets(this, backgrounds_folder);
		if (backgrounds != null) {
			for (int i = 0; i < backgrounds.size(); i++) {
				EffectParams item = new EffectParams();
				item.kind = i;
				item.assetPath = backgrounds_folder + "/" + backgrounds.get(i);
				item.label = backgrounds_folder + "/" + backgrounds.get(i);
				stickerItems.put(item.kind, item);
			}
		}
	}

	/**
	 * Fills items only when the number of filter names equals the number of thumbnails, so
	 * names[i] always pairs with the i-th thumbnail. On a mismatch the list stays empty. The item
	 * position is later passed to applyColorFilter as the filter number.
	 */
	private void loadFilterItems() {
		String[] names = new FilterFactory().getShortFilterNames(this);

        PhotoManager photoManager=new PhotoManager(this);
		ArrayList<String> filters = photoManager.listAssets(this, filters_folder);
		if (filters != null && names.length == filters.size()) {
			for (int i = 0; i < filters.size(); i++) {
				EffectParams item = new EffectParams();
				item.kind = i;
				item.title = names[i];
				item.assetPath = filters_folder + "/" + filters.get(i);
				stickerItems.put(item.kind, item);
			}
		}
	}

	/**
	 * Like the other show*List methods: a tap on the current tab only toggles the strip. Otherwise
	 * the button is highlighted, the target list is made the only visible one, the adapter is
	 * rebuilt, items are loaded, and the list is set up.
	 */
	final void showFilterList() {
		AppState.selectedIndex = R.id.effect_items;
		if (currentTab == R.id.effect_items) {
			setListVisibility(false);
		} else {
			updateTabButtons(R.id.filter_Button);
			updateItemListVisibility(R.id.effect_items);
			// Passes 45 by 45 and the screen density to adjustForZone; its two results become the
			// width and height given to the thumbnail processor. displayMetrics must already be
			// filled by initScreen.
			int[] thumbDims = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			showItemList(R.id.effect_items,
					makeThumbProcessor(thumbDims[0], thumbDims[1]),
					ItemType.FILTER_TYPE);
			// Must come after showItemList, which clears stickerItems; loading first would leave
			// the list empty.
			loadFilterItems();
			setupHorzList(R.id.effect_items, adapter);
		}
	}

	/**
	 * Same toggle-or-rebuild flow as showFilterList, here for shape thumbnails and highlighting
	 * the frame button.
	 */
	final void showShapeList() {
		AppState.selectedIndex = R.id.shape_items;
		if (currentTab == R.id.shape_items) {
			setListVisibility(false);
		} else {
			updateItemListVisibility(R.id.shape_items);
			updateTabButtons(R.id.frame_Button);
			
			int[] thumbDims = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			showItemList(R.id.shape_items,
					makeThumbProcessor(thumbDims[0], thumbDims[1]),
					ItemType.SHAPE_TYPE);
			loadShapeItems();
			setupHorzList(R.id.shape_items, adapter);
		}
	}

	final void showTextList() {
		AppState.selectedIndex = R.id.text_items;
		if (currentTab == R.id.text_items) {
			setListVisibility(false);
		} else {
			updateItemListVisibility(R.id.text_items);
			updateTabButtons(R.id.text_Button);
			int[] thumbDims = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			showItemList(R.id.text_items,
					makeThumbProcessor(thumbDims[0], thumbDims[1]),
					ItemType.TEXT_TYPE);
			loadTextItems();
			setupHorzList(R.id.text_items, adapter);
		}
	}

	/**
	 * Draws stickers onto the composite canvas, stacked by their order value. For each value from
	 * sortedStickerOrders it scans every sticker and draws those whose order matches, so a sticker
	 * with a lower position in that list is painted underneath.
	 */
	private void drawOverlays(Canvas canvas) {
		BitmapPaint pt = new BitmapPaint();
		float sFactor = shapeView.getmScaleFactor();
		float width = shapeView.getmWidth();
		float height = shapeView.getmHeight();

		List<Integer> stickerLayer = sortedStickerOrders(stickers);
		for (Integer k : stickerLayer) {
			for (Integer id : (java.util.Set<Integer>) stickers.keySet()) {

				// entries under keys 1, 2 and 3 are skipped
				if (id != 1
						&& id != 3
						&& id != 2) {
					TouchImageView sticker = (TouchImageView) stickers.get(id);
					if (sticker != null) {
						if (k == sticker.order) {
							DragHandle params = sticker.getAllParams();
							if (params != null) {
								// save and restore keep each sticker's translate, rotate and scale
								// from carrying over to the next sticker.
								canvas.save();

								// The sticker's screen position is taken relative to the point
								// rotatePoint returns for the overlay's centre, posX + width / 2
								// and posY + height / 2, with angle 0 and the overlay's scale
								// factor.
								float[] centerPt = layoutCalculator.rotatePoint(
										0.0f,
										sFactor,
										shapeView.getmPosX(),
										shapeView.getmPosY(),
										shapeView.getmPosX() + width / 2,
										shapeView.getmPosY() + height / 2);
								float dx = (params.posX - centerPt[0]);
								float dy = (params.posY - centerPt[1]);

								// Converts the screen offset into unscaled canvas units, and the
								// second term moves the bitmap to make up for its size change
								// under scaling. For example, with sFactor 0.5, a width of 100 and
								// dx 50: 50 / 0.5 - (100 - 200) / 2 = 100 + 50 = 150.
								float tX = dx / sFactor
										- (params.bitmap.getWidth() - params.bitmap.getWidth()
												/ sFactor) / 2;
								float tY = dy / sFactor
										- (params.bitmap.getHeight() - params.bitmap.getHeight()
												/ sFactor) / 2;

								// Canvas transforms act on the drawn bitmap in reverse order of
								// these calls: the flip about the bitmap centre applies first,
								// then the scale, then the rotation about its pivot, and the
								// translation last.
								canvas.translate(tX, tY);
								Rect rect = new Rect(0, 0, params.bitmap.getWidth(),
										params.bitmap.getHeight());
								canvas.rotate(params.rotation, params.rotatePivotX, params.rotatePivotY);
								canvas.scale(params.scale / sFactor, params.scale
										/ sFactor, params.scalePivotX, params.scalePivotY);
								if (params.flipped) {
									canvas.scale(params.flipScaleX, params.flipScaleY,
											params.bitmap.getWidth() / 2.0f, params.bitmap.getHeight()
													/ 2.0f);
								}
								// A null source rectangle draws the whole bitmap into a rectangle
								// of its own size, so all sizing comes from the transforms above.
								canvas.drawBitmap(params.bitmap, null, rect, pt);
								canvas.restore();
							}

						}
					}
				}
			}
		}

	}

	final void showBackgroundList() {
		AppState.selectedIndex = R.id.background_items;
		if (currentTab == R.id.background_items) {
			setListVisibility(false);
		} else {
			updateTabButtons(R.id.bg_Button);
			updateItemListVisibility(R.id.background_items);
			int[] thumbDims = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			showItemList(R.id.background_items,
					makeThumbProcessor(thumbDims[0], thumbDims[1]),
					ItemType.BACKGROUND_TYPE);
			loadBackgroundItems();
			setupHorzList(R.id.background_items, adapter);
		}
	}

	private Hashtable<String, Bitmap> cached = new Hashtable<String, Bitmap>(1);

	private void clearCached() {
		if (cached != null) {
			cached.clear();
		}
	}

	/**
	 * Builds the helpers the rest of the activity relies on (assetLoader, layoutCalculator,
	 * viewStyler) and finds canvasLayout, so it must run after setContentView. Nothing is set up
	 * if getApplication returns null.
	 */
	private void initScreen() {
		app = (FotoKam) getApplication();
		if (app != null) {
			imageUri = app.getPhotoUri();
			canvasLayout = (RelativeLayout) findViewById(R.id.frame_layout);
			displayMetrics = new DisplayMetrics();
			viewStyler = new LayoutHelper();
			assetLoader = new PhotoManager(this);
			layoutCalculator = new GeometryUtils();
			bitmapRecycler = new AppState();

			createControlButtons();

			flipIconNormal = BitmapFactory.decodeResource(getResources(),
					R.drawable.flip_icon);
			flipIconAlt = BitmapFactory.decodeResource(getResources(),
					R.drawable.edit_icon);
            
			// Fills displayMetrics in place; the screen size is used when fitting the overlay and
			// offsetting the photo in renderComposite, and densityDpi is used to size thumbnails.
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			screenHeight = displayMetrics.heightPixels;
			screenWidth = displayMetrics.widthPixels;

			// Fonts load before the progress dialog is built, because initProgressDialog passes
			// noteworthyFont into it.
			loadFonts();
			initProgressDialog();
			initImageLoaders();
			applyFontsToChildren((RelativeLayout)findViewById(R.id.shape_rl_back_save));
		}
	}

	private void arrangeActionButtons() {
		LayoutHelper styler = new LayoutHelper();
		LinearLayout ll = (LinearLayout) findViewById(R.id.action_Layout);
		if (ll != null) {
			applyFontToLayout(ll);
			styler.arrangeButtonRow(ll);
		}
	}

	private void hideItemList() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_lisview);
		if (ll != null) {
			if (ll.getVisibility() == View.VISIBLE) {
				ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Below KitKat the path comes from getUriPath. On KitKat and later getMediaPath is tried
	 * first, and getUriPath is used when it gives null or an empty string. The load task starts
	 * even when path lookup fails.
	 */
	private void startLoadTask() {
		try {
			PhotoManager p=new PhotoManager(this);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				imagePath = p.getUriPath(imageUri);

			} else {
				String realPath = p.getMediaPath(imageUri);
				if (realPath == null || realPath.isEmpty()) {
					realPath = p.getUriPath(imageUri);
				}
				imagePath = realPath;

			}
		} catch (Exception ex) {
			// Any exception from the path lookup leaves imagePath empty rather than stopping the
			// load task from starting.
			imagePath = "";

		}
		LoadImageTask task = new LoadImageTask(this);
		task.execute();
	}

	/**
	 * Once the view is removed from canvasLayout, the next showShapeBitmap no longer finds
	 * overlayId there and runs its first-add layout steps again. Nulling the field also makes
	 * showExitDialog exit without asking.
	 */
	private void removeOverlayView() {
		if (shapeView != null) {
			canvasLayout.removeView(shapeView);
			// Frees the overlay's bitmap; after this the removed view must not be drawn again.
			shapeView.recycleBitmap();
			shapeView = null;
		}
	}

	/**
	 * Built once. Because it is indeterminate and not cancelable, the user cannot dismiss it while
	 * a task runs; showProgress and dismissProgress check isShowing so repeated calls do nothing.
	 */
	private void initProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new FontProgressDialog(this, noteworthyFont);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
	}

	private void removePhotoView() {
		if (canvasLayout != null) {
			if (userPhotoView != null) {
				canvasLayout.removeView(userPhotoView);
				userPhotoView.recycleImage();
			}
		}
	}

	/**
	 * With no overlay there is nothing to lose, so the screen closes at once. Otherwise a custom
	 * two-button dialog is shown, with the yes button handled by CancelDialogAndSaveListener and
	 * the no button by CancelDialogListener.
	 */
	@SuppressLint("InflateParams")
	final void showExitDialog() {
		if (shapeView == null) {
			exitApp();
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root is what the InflateParams lint check flags, hence the
			// annotation on the method.
			View v = inflater.inflate(R.layout.alertdialog, null, false);

			dialog.setCanceledOnTouchOutside(false);

			dialog.setContentView(v);

			// A transparent window background leaves only the inflated layout visible, without the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView text = (TextView) dialog.findViewById(R.id.txtView);
			text.setTypeface(noteworthyFont);

			TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
			txtDialogTitle.setTypeface(whimsyFont);

			Button dialogButtonYes = (Button) dialog.findViewById(R.id.btnYes);

			dialogButtonYes.setTypeface(noteworthyFont);

			dialogButtonYes.setOnClickListener(new CancelDialogAndSaveListener(this, dialog));
			Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);

			dialogButtonNo.setTypeface(noteworthyFont);

			dialogButtonNo.setOnClickListener(new CancelDialogListener(this, dialog));
			dialog.show();
		}

	}

	/**
	 * requestingSave stops a second save from starting. A save needs both the overlay and the photo
	 * view to exist.
	 */
	final void requestSave() {
		if (!requestingSave) {
			if (shapeView != null && userPhotoView != null) {
				requestingSave = true;
				runSaveTask();
			}
		}
	}

	private void runSaveTask() {
		SaveImageTask task = new SaveImageTask(this);		
		task.execute();
	}

	/**
	 * Hides the item strip and swaps the home layouts into the top bar and tool holder. Once
	 * main_rl_back_home is present, onKeyDown closes the screen on back instead of asking.
	 */
	final void showHomeLayout() {
        hideItemList();
		inflateLayoutInto(R.layout.sub_main_rl_home, R.id.shape_ll_nav_bar_top,
				R.id.shape_rl_back_save, R.id.main_rl_back_home, 0);
		applyFontsToChildren((RelativeLayout) findViewById(R.id.main_rl_back_home));
		
		inflateLayoutInto(R.layout.sub_main_ll_public_tools,R.id.shape_ll_tools_holder, R.id.shape_ll_main_tools, R.id.main_ll_public_tools, 0);
		
		LinearLayout ll_publictools = (LinearLayout) findViewById(R.id.main_ll_buttons);
		LinearLayout main_ll_buttons = (LinearLayout) findViewById(R.id.main_ll_public_tools);
		Button main_btn_return = (Button) findViewById(R.id.main_btn_return);
		
		if (ll_publictools != null && main_ll_buttons != null
				&& main_btn_return != null) {
			if (viewStyler != null) {
				viewStyler.arrangeButtonRow(ll_publictools);
			}
			main_ll_buttons.setBackgroundColor(Color.TRANSPARENT);
			applyFontToLayout(ll_publictools);
			// The return button is hidden but keeps its space, because INVISIBLE still takes part
			// in layout.
			main_btn_return.setVisibility(View.INVISIBLE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Button btn_rate = (Button) findViewById(R.id.finish_btn_rate);
			if (btn_rate != null) {
				btn_rate.setText(getString(R.string.finish_more_button_text));
			}

		}
	}

	/**
	 * System.gc only requests a collection; finish still ends the activity either way.
	 */
	final void exitApp() {

		finish();
		System.gc();

		
	}

	/**
	 * Shared reset before a list is filled. It shows the strip, drops the image loader's memory
	 * cache and all items, clears the text selection, and makes a new adapter with display options
	 * built from the given processor. Finally it records the list as currentTab.
	 */
	private void showItemList(int id, BitmapProcessor processor,
			ItemType itemType) {
		setListVisibility(true);

		imageLoader.clearMemoryCache();
		stickerItems.clear();
		selectedItemIndex = -1;

		// lastSelectedId keeps the chosen sticker group while moving between the group and sticker
		// lists, so getSelectedIndex can still report it; every other list clears it.
		if (id != R.id.group_items && id != R.id.sticker_items) {
			lastSelectedId = -1;
		}

		adapter = new ShapeAdapter(this, stickerItems, id);
		adapter.setSelectedMode(id, itemType);
		adapter.setImageLoader(imageLoader);
		adapter.setDisplayOptions(buildImageOptions(processor));
		adapter.setTypeface(noteworthyFont);

		this.currentTab = id;

	}

	/**
	 * Puts a shape bitmap into the overlay, creating the view if needed. When the view is not yet
	 * in canvasLayout, it is added and sized, and the photo view is resized to match. The photo is
	 * then centred and any chosen background is applied again.
	 */
	private void showShapeBitmap(Bitmap bitmap) {

		if (shapeView == null) {
			shapeView = new ShaderView(this);
			shapeView.setId(overlayId);
		}

		shapeView.setmBitmap(bitmap);

		// Layout params, fitToSize and photo-view sizing run only when the overlay is first added.
		// Later shape changes reuse the existing layout.
		if (canvasLayout.findViewById(overlayId) == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (params != null) {
				
				shapeView.setLayoutParams(params);
				// Inserting right after the photo view keeps the overlay drawn above it. If the
				// photo view is not a child, indexOfChild gives -1 and the overlay goes in at
				// index 0.
				canvasLayout.addView(shapeView, canvasLayout.indexOfChild(userPhotoView) + 1);

			}
			// fitToSize runs before the photo view is sized, because the scale factor and size
			// read below come from it.
			shapeView.fitToSize(screenWidth, screenHeight, landscape);

			if (userPhotoView != null) {
				float sF = shapeView.getmScaleFactor();
				int width = shapeView.getmWidth();
				int height = shapeView.getmHeight();

				// The photo view matches the overlay's displayed size minus 6 pixels. For example,
				// a 960-pixel-wide shape at scale 0.5 gives (int) 480 - 6 = 474.
				RelativeLayout.LayoutParams photoViewParams = new RelativeLayout.LayoutParams(
						(int) (width * sF) - 6, (int) (height * sF) - 6);
				photoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				userPhotoView.setLayoutParams(photoViewParams);
			}
		}

		if (userPhotoView != null) {
			float sF = shapeView.getmScaleFactor();
			int posX = center_x;
			int posY = center_y;
			// Centres the photo view on (center_x, center_y) in displayed pixels. For example, 480
			// * 0.75 - 300 / 2 = 210.
			float left = posX * sF - userPhotoView.getmWidth() / 2.0f;
			float top = posY * sF - userPhotoView.getmHeight() / 2.0f;
			userPhotoView.setmPosX(left);
			userPhotoView.setmPosY(top);
			userPhotoView.invalidate();
		}

		// A newly created overlay has no background tile, so in preview mode the last chosen
		// background is loaded again from backgroundPath.
		if (AppState.isPreviewMode && this.backgroundPath != null) {
			Bitmap layoutBitmap = assetLoader.loadAssetBitmap(this.backgroundPath);
			if (layoutBitmap != null) {
				shapeView.setBackgroundTile(layoutBitmap);
			}
		}

		shapeView.invalidate();


	}

	/**
	 * For a non-empty path with at least one underscore, the centre is set to 480, 480; other
	 * paths leave center_x and center_y as they were. For example, a label such as
	 * "shapes/heart_1.png" splits into two parts, while "shapes/heart.png" gives one.
	 */
	private void resetCenter(String filePath) {

		if (!filePath.equals("")) {
			String[] spl_txt = filePath.split("_");
			if (spl_txt.length >= 2) {
				center_x = 80 * 6;
				center_y = 80 * 6;
			}

		}

	}

	/**
	 * Replaces everything in frame_layout with one centred image view. The photo and overlay views
	 * are removed from the layout, but userPhotoView and shapeView still refer to them.
	 */
	void addPreviewLayer(Bitmap bitmap) {
		RelativeLayout rl_preview = (RelativeLayout) findViewById(R.id.frame_layout);
		if (rl_preview != null) {
			if (bitmap != null) {
				rl_preview.removeAllViews();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				// computeFit supplies the position and scale that the new view starts with, for
				// this screen size and orientation.
				DragHandle fit = computeFit(bitmap, screenWidth, screenHeight,
						landscape);

				TransformableImageView imageView = new TransformableImageView(
						this, 1142015);
				imageView.setStyle(this);
				imageView.setImageBitmap(bitmap);
				imageView.setmPosX(fit.posX);
				imageView.setmPosY(fit.posY);
				imageView.setScale(fit.scale);
				imageView.setLayoutParams(params);

				rl_preview.addView(imageView);
			}
		}
	}

	/**
	 * With force false it toggles like the other tabs, and being on the sticker list counts as
	 * being on this tab. Passing true always rebuilds the group list, which is how position 0 of
	 * the sticker list returns to the groups.
	 */
	void showGroupItems(boolean force) {
		AppState.selectedIndex = R.id.group_items;
		if (!force
				&& (currentTab == R.id.group_items || currentTab == R.id.sticker_items)) {
			setListVisibility(false);
		} else {
			updateItemListVisibility(R.id.group_items);
			updateTabButtons(R.id.sticker_Button);
			int[] thumbDims = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			showItemList(R.id.group_items,
					makeThumbProcessor(thumbDims[0], thumbDims[1]),
					ItemType.GROUP_TYPE);
			loadStickerItems();
			setupHorzList(R.id.group_items, adapter);
		}

	}

	/**
	 * true always shows the strip; false flips it between shown and hidden, which is what makes a
	 * second tap on the same tab close the list.
	 */
	private void setListVisibility(boolean show) {
		LinearLayout displayLayout = (LinearLayout) findViewById(R.id.ll_lisview);
		if (displayLayout != null) {
			if (show) {
				displayLayout.setVisibility(View.VISIBLE);
			} else {
				if (displayLayout.getVisibility() == View.GONE) {
					displayLayout.setVisibility(View.VISIBLE);
				} else {
					displayLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * index is the group position from the group list, passed on to loadStickers to pick the
	 * category folder.
	 */
	private void showStickerItems(int index) {
		AppState.selectedIndex = R.id.sticker_items;
		if (currentTab == R.id.sticker_items) {
			setListVisibility(false);
		} else {
			updateItemListVisibility(R.id.sticker_items);
			updateTabButtons(R.id.sticker_Button);
			int[] thumbDims = layoutCalculator.adjustForZone(45, 45, displayMetrics.densityDpi);
			showItemList(R.id.sticker_items,
					makeThumbProcessor(thumbDims[0], thumbDims[1]),
					ItemType.STICKER_TYPE);
			loadStickers(index);
			setupHorzList(R.id.sticker_items, adapter);
		}
	}

	/**
	 * Thumbnails come from thumbsFolder/category, and each item's label points at the same file
	 * name under stickers/category. That label is what onItemClick loads at full size when a
	 * sticker is tapped.
	 */
	private void loadStickers(int index) {
		String categoryName = getCategoryName(index);
		String thumbFolder = thumbsFolder + "/" + categoryName;
		ArrayList<String> thumbs = assetLoader.listAssets(this, thumbFolder);
		if (thumbs != null) {
			for (int i = 0; i < thumbs.size(); i++) {
				EffectParams item = new EffectParams();
				item.kind = i;
				item.assetPath = thumbFolder + "/" + thumbs.get(i);
				item.label = "stickers/" + categoryName + "/" + thumbs.get(i);
				stickerItems.put(item.kind, item);
			}
		}
	}

	protected void refreshViews() {
		if (shapeView != null) {
			shapeView.invalidate();
		}
		invalidateStickers();
	}

	/**
	 * Gives the button whose id matches the active icon and text colour, and every other known
	 * button its normal icon and colour. Every child of action_Layout is cast to Button, so that
	 * layout must hold only Buttons.
	 */
	private void updateTabButtons(int id) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.action_Layout);
		if (ll != null) {
			int count = ll.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View v = ll.getChildAt(i);
					if (v != null) {
						if (v.getId() != id) {
							switch (v.getId()) {
								case R.id.frame_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.frames_button_normal,0, 0
									);
									break;
								case R.id.bg_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.background_button_normal,0, 0
									);
									break;
								case R.id.filter_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.filters_button_normal,0, 0
									);
									break;
								case R.id.sticker_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.decorate_button_normal,0, 0
									);
									break;
								case R.id.text_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.text_button_normal,0, 0
									);
									break;
								default:
									break;
							}
							((Button) v).setTextColor(this.getResources()
								.getColor(R.color.main_tools_text_color_normal));
						} else {
							switch (v.getId()) {
								case R.id.frame_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.frames_button_active,0, 0
									);
									break;
								case R.id.bg_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.background_button_active,0, 0
									);
									break;
								case R.id.filter_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.filters_button_active,0, 0
									);
									break;
								case R.id.sticker_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.decorate_button_active,0, 0
									);
									break;
								case R.id.text_Button:
									((Button) v).setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.text_button_active,0, 0
									);
									break;	
								default:
									break;
							}
							((Button) v).setTextColor(this.getResources()
								.getColor(R.color.main_tools_text_color_active));
						}
					}
				}
			}
		}
	}

	/**
	 * shapeIndex is set before the bitmap loads, so a shape whose bitmap fails to load is still
	 * treated as chosen and further taps on it are ignored.
	 */
	final void selectShapeItem(int itemId) {
		if (stickerItems != null) {
			EffectParams item = (EffectParams) stickerItems.get(itemId);
			if (item != null) {
				shapeIndex = itemId;
				// Removing the old overlay first recycles its bitmap and forces showShapeBitmap to
				// add and lay out a fresh view.
				removeOverlayView();
				// Clears the asset loader's cache before the new full-size shape is loaded.
				assetLoader.clearCache();
				currentBitmap = assetLoader.loadAssetBitmap(item.label);
				if (currentBitmap != null) {
					resetCenter(item.label);
					showShapeBitmap(currentBitmap);
				}
			}
		}
	}

	/**
	 * Every child of ll_lisview is cast to HorzListView. Only the list with the given id stays
	 * visible, and it receives the current adapter only when the tab is changing.
	 */
	private void updateItemListVisibility(int id) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_lisview);
		if (ll != null) {
			int count = ll.getChildCount();
			for (int i = 0; i < count; i++) {
				HorzListView list = (HorzListView) ll.getChildAt(i);
				if (list.getId() != id) {
					list.setVisibility(View.GONE);
				} else {
					// Runs before showItemList in the show*List methods, so this attaches the
					// adapter of the previous list; setupHorzList attaches the new one afterwards.
					if (this.currentTab != id && adapter != null) {
						adapter.notifyDataSetChanged();
						list.setAdapter(adapter);
					}
					list.setVisibility(View.VISIBLE);

				}
			}
		}
		System.gc();
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	private String backgroundPath = null;

	boolean requestingSave = false;

	/**
	 * Clears the static preview flag so a later instance starts without a background preview, then
	 * empties the caches and removes both views, recycling their bitmaps.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppState.isPreviewMode = false;

		if (imageLoader != null)
			imageLoader.clearMemoryCache();
		clearCached();

		removeOverlayView();
		removePhotoView();
	
	}

	/**
	 * setContentView must come before initScreen and the button lookups, which all use
	 * findViewById. Each tab button gets its own listener class holding this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shape_main);
		initScreen();

		Button frames_Button = (Button) findViewById(R.id.frame_Button);
		frames_Button.setOnClickListener(new ShapeListClickListener(this));

		Button cancel_Button = (Button) findViewById(R.id.cancel_Button);
		cancel_Button.setOnClickListener(new ExitDialogClickListener(this));

		Button done_Button = (Button) findViewById(R.id.ok_Button);
		done_Button.setOnClickListener(new PrepareClickListener(this));

		Button filters_Button = (Button) findViewById(R.id.filter_Button);
		filters_Button.setOnClickListener(new FilterListClickListener(this));

		Button stickers_Button = (Button) findViewById(R.id.sticker_Button);
		// The sticker tab uses ToggleListener rather than a show*List listener like the other
		// tabs.
		stickers_Button.setOnClickListener(new ToggleListener(this));

		Button text_Button = (Button) findViewById(R.id.text_Button);
		text_Button.setOnClickListener(new TextListClickListener(this));

		Button bg_Button = (Button) findViewById(R.id.bg_Button);
		bg_Button.setOnClickListener(new BackgroundListClickListener(this));

		arrangeActionButtons();

	}

	@Override
	protected void prepare() {
		onPrepare();
	}

	public void showProgress(int id) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(getString(id));
			progressDialog.show();
		}
	}

	@Override
	protected void onPrepare() {
		requestSave();
	}

	/**
	 * Maps a list id to that list's current selection: the group list reports lastSelectedId, and
	 * lists without an entry here, such as stickers and text, get -1.
	 */
	public int getSelectedIndex(int id) {
		int selectedIndex = -1;
		if (id == R.id.shape_items) {
			selectedIndex = this.shapeIndex;
		} else if (id == R.id.background_items) {
			selectedIndex = this.backgroundIndex;
		} else if (id == R.id.effect_items) {
			selectedIndex = this.effectIndex;
		} else if (id == R.id.group_items) {
			selectedIndex = this.lastSelectedId;
		}
		return selectedIndex;
	}

	/**
	 * Builds the saved image. The canvas is first mapped from screen space into the overlay's
	 * unscaled space to draw the photo with its own transforms. It is then mapped back so the
	 * overlay bitmap lands at its natural size, and finally the stickers are drawn. The landscape
	 * parameter hides the field of the same name.
	 */
	public Bitmap renderComposite(ShaderView fView, boolean landscape) {

		// 80 * 6 * 2 gives a 960 by 960 ARGB bitmap, twice the centre point used for the photo.
		Bitmap result = Bitmap.createBitmap(80 * 6*2, 80 * 6*2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// White fills any part of the output that the photo and overlay leave uncovered.
		canvas.drawColor(Color.WHITE);
		float sFactor = fView.getmScaleFactor();
		float width = fView.getmWidth();
		float height = fView.getmHeight();
		// Undoes the overlay's display scale about its centre, so one screen pixel becomes 1 /
		// sFactor output pixels; at sFactor 0.5 a 100-pixel screen distance becomes 200.
		canvas.scale(1.0f / sFactor, 1.0f / sFactor, width / 2, height / 2);
		canvas.translate(-fView.getmPosX(), -fView.getmPosY());
		canvas.save();

		// The photo's matrix repeats its on-screen transform: scale about its centre, rotate about
		// its centre, then move to its position plus the overlay's offset within the screen.
		Matrix mat = new Matrix();
		mat.postScale(userPhotoView.getmScaleFactor(), userPhotoView.getmScaleFactor(),
				userPhotoView.getmWidth()/2.0f, userPhotoView.getmHeight()/2.0f);
		mat.postRotate(userPhotoView.getmRotateDegree(), userPhotoView.getmWidth()/2.0f,
				userPhotoView.getmHeight()/2.0f);

		// In landscape the long side is treated as the width and the short side as the height,
		// whichever way the metrics report them. The vertical offset subtracts barHeight in
		// both branches: in full here, and as twice the amount inside the halving below.
		if (!landscape) {
			mat.postTranslate(
					userPhotoView.getmPosX() + (screenWidth - width * sFactor) / 2,
					userPhotoView.getmPosY() + (screenHeight - height * sFactor)
							/ 2 - AppState.barHeight);
		} else {
			mat.postTranslate(
					userPhotoView.getmPosX()
							+ (Math.max(screenWidth, screenHeight) - width
									* sFactor) / 2,
					userPhotoView.getmPosY()
							+ (Math.min(screenWidth, screenHeight) - height
									* sFactor - AppState.barHeight * 2.0f)
							/ 2);
		}

		// The photo view's image is painted first, so the background bitmap and the overlays drawn
		// afterwards sit on top of it.
		canvas.drawBitmap(userPhotoView.getmImage(), mat, userPhotoView.getPaint());
		// Returns to the state saved just after the scale and translate above, since the matrix
		// draw did not change the canvas itself.
		canvas.restore();

		Matrix matrix = new Matrix();
		BitmapPaint paint = new BitmapPaint();
		// These two calls reverse the earlier scale and translate, so together they leave the
		// canvas untransformed and the overlay bitmap is drawn at its own pixel size from the
		// origin.
		canvas.translate(fView.getmPosX(), fView.getmPosY());
		canvas.scale(sFactor, sFactor, width / 2, height / 2);
		canvas.drawBitmap(fView.getBackgroundShaderedBitmap(), matrix, paint);

		// drawOverlays applies its own screen-to-canvas conversion for each sticker, relying on
		// the canvas being untransformed at this point.
		drawOverlays(canvas);
		return result;
	}

	/**
	 * Thumbnails show placeholders while loading and for empty URIs, and are cached in memory and
	 * on disk. The processor runs on each decoded bitmap before it is cached in memory.
	 */
	@Override
	protected DisplayImageOptions buildImageOptions(BitmapProcessor processor) {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.empty)
				.cacheInMemory(true).cacheOnDisk(true).preProcessor(processor).build();
	}

	@Override
	protected void initImageLoaders() {
		// Three loader threads and a memory cache of 2,500,000 bytes. Only one size per image is
		// kept in memory, and disk cache files are named by MD5 of the image URI.
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.threadPriority(3)
				.memoryCacheSize(2500 * 1000).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).build();
		// ImageLoader is a process-wide singleton, so this configuration is shared with any other
		// screen that uses it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(imageLoaderConfiguration);

	}

	/**
	 * Attaches the adapter and click listener only while the list is still empty; a list that
	 * already has children keeps what it has and gets its adapter through
	 * updateItemListVisibility.
	 */
	@Override
	protected void setupHorzList(int id, BaseAdapter adapter) {
		HorzListView listview = (HorzListView) findViewById(id);
		if (listview != null) {
			if (listview.getChildCount() == 0) {
				listview.setAdapter(adapter);

				listview.setOnItemClickListener(this);
				listview.setSpacing(7);
			}
		}

	}

	@Override
	protected BitmapProcessor makeThumbProcessor(int width, int height) {
		return new ScaleBitmapProcessor(this, width, height);
	}

	/**
	 * interstitialAd must already exist, so this only works after onSetup has created it.
	 */
	@Override
	protected void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Creates the interstitial, sets its unit id and starts loading before attaching
	 * AdClosedListener.
	 */
	@Override
	protected void onSetup() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AppState.adUnitId);
		loadAd();
		interstitialAd.setAdListener(new AdClosedListener(this));

	}

	/**
	 * On the first start only, extra-large screens are locked to landscape and the landscape flag
	 * is set for fitToSize and renderComposite, then shape items load and the photo load task
	 * starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!is_initialized) {
			int type = AppState.getScreenLayoutSize(this);
			if (type == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscape = true;
			}
			loadShapeItems();
			startLoadTask();

			is_initialized = true;
		}

	}

	/**
	 * The back key is always consumed. It finishes the activity when the home layout is shown,
	 * opens the exit dialog otherwise, and does nothing if the top bar is missing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.shape_ll_nav_bar_top);
			if (linearLayout != null) {
				RelativeLayout rl = (RelativeLayout) linearLayout.findViewById(R.id.main_rl_back_home);
				if (rl != null) {
					finish();
				}else{
					this.showExitDialog();
				}
				
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches on the id of the list that was tapped. Each branch resets the item backgrounds
	 * before marking the tapped view, so only one item in a list looks selected.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		switch (parent.getId()) {
			case R.id.shape_items:
				// Tapping the current shape does nothing, which avoids reloading the same bitmap.
				if (shapeIndex != position) {
					viewStyler.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					selectShapeItem(position);
				}
				break;
			case R.id.background_items:
				if (backgroundIndex != position) {
					viewStyler.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					// A background can only be applied once an overlay exists; before that the tap
					// only changes the highlight.
					if (shapeView != null && stickerItems != null) {
						EffectParams item = (EffectParams) stickerItems.get(position);
						if (item != null) {					
							Bitmap bitmap = assetLoader.loadAssetBitmap(item.label);
							if (bitmap != null) {
								backgroundPath = item.label;
								// backgroundIndex is updated only after the bitmap loads, so tapping
								// an item that failed to load retries it.
								backgroundIndex = position;
								AppState.isPreviewMode = true;
								shapeView.setBackgroundTile(bitmap);
								shapeView.invalidate();
							}
						}
					}
				}
				break;
			case R.id.effect_items:
				if (effectIndex != position) {
					viewStyler.resetItemBackgrounds(parent, R.drawable.group_item_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					effectIndex = position;
					// The position doubles as the filter number, which matches because
					// loadFilterItems keys items by the same order as the filter names.
					userPhotoView.applyColorFilter(position);
				}
				break;
			case R.id.sticker_items:
				// Position 0 of the sticker list leads back to the groups. It forces a rebuild,
				// because a plain call would see the sticker tab as current and only toggle the
				// strip.
				if (position == 0) {
					showGroupItems(true);
				} else {
					viewStyler.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
					view.setBackgroundResource(R.drawable.item_selected);
					if (stickerItems != null) {
						EffectParams item = (EffectParams) stickerItems.get(position);
						if (item != null) {
							Bitmap bitmap = assetLoader.loadAssetBitmap(item.label);
							if (bitmap != null) {
								addStickerFromBitmap(bitmap, 1,
										false, null);
								refreshViews();
							}
						}
					}
				}
				break;
			case R.id.group_items:
				viewStyler.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
				view.setBackgroundResource(R.drawable.item_selected);
				// Set before showStickerItems, which leaves lastSelectedId alone for the sticker
				// list, so the chosen group survives the rebuild.
				lastSelectedId = position;
				showStickerItems(position);
				break;
			case R.id.text_items:

				viewStyler.resetItemBackgrounds(parent, R.drawable.item_no_text_normal);
				view.setBackgroundResource(R.drawable.item_selected);
				this.selectedItemIndex = position;
				
				// Every text tap starts from the default preview text, colour and first font
				// before the text is rendered into a sticker.
				AppState.textValue=getString(R.string.preview_text);
				AppState.textColor=getResources().getColor(R.color.bg_color);
				AppState.fontIndex=0;
				
				renderTextToSticker(true);
				refreshViews();

				break;	
			default:
				break;
		}
	}

}
