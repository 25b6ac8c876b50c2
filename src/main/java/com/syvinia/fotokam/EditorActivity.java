/*
 * Base activity for a photo sticker editor. It keeps every sticker and the three control buttons
 * in one Hashtable, `stickers`, keyed by int id, and sets the sticker list shown in a horizontal
 * strip. createControlButtons must run before positionControls, because positionControls reads
 * each button's Point tag to place the close, scale and flip icons around a newly added sticker.
 * changeMode rebuilds the FilterAdapter over a cleared `stickerItems`, which loadStickerItems or
 * loadTextItems then fill. renderTextToSticker draws wrapped text inside a frame chosen from
 * `stickerItems`, then either replaces the active sticker's image or adds a new sticker. The
 * remaining methods set fonts and image loaders, load ads, and handle the home, rate, share and
 * wallpaper buttons.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.PhotoManager;
import com.syvinia.common.widget.LayoutHelper;
import com.syvinia.common.widget.StickerButton;
import com.sileria.android.view.HorzListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EditorActivity extends Activity 
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Keys returned by getCategoryName for indexes 0 to 12, in declaration order.
	 */
	private final String kBeardsKey = "beards";
    private final String kLipsKey = "lips";
    private final String kEyesKey = "eyes";
    private final String kSpecKey = "glasses";
    private final String kHatsKey = "hats";
    private final String kTiesKey = "ties";
    private final String kHeartsKey = "hearts";
    private final String kGiftsKey = "gifts";
    private final String kAnimalsKey = "animals";
    private final String kCakesKey = "cakes";
    private final String kHolidaysKey = "holidays";
    private final String kTravelsKey = "travels";
    private final String kFacesKey = "faces";
    
    /**
     * These stay null until loadFonts runs, and registerToolButton and applyFontToLayout skip the
     * font when noteworthyFont is null.
     */
    protected Typeface foxholeFont = null;
    protected Typeface whimsyFont = null;
    protected Typeface noteworthyFont = null;

    /**
     * Asset folder that loadStickerItems lists; each file becomes one group entry.
     */
    protected final String groupsFolder = "sticker_groups";
	protected final String thumbsFolder = "sticker_thumbs";
	
    // Geometry helper for placing stickers and sizing thumbnails
    protected GeometryUtils layoutCalculator;
    protected DisplayMetrics displayMetrics;
    
    /** Loads asset bitmaps, lists asset folders and captures views as bitmaps.
     */
    public PhotoManager assetLoader;
    public int screenHeight;
    
    protected RelativeLayout secondLevelLayout;
    /**
     * Parent of the control buttons and of every placed sticker, so it must be set before
     * createControlButtons or positionControls run.
     */
    public RelativeLayout canvasLayout;
    protected FontProgressDialog progressDialog;
    /**
     * Gives recycleBitmap for freeing rendered bitmaps and defaultSize, the gap between a
     * sticker's corner and its control icons.
     */
    protected AppState bitmapRecycler;
    
    protected final int initialSize = 5;
    
    /**
     * Replaced with a new adapter each time changeMode switches to a different mode.
     */
    protected FilterAdapter stickerPager;
    protected final int defaultMode = 0;
    protected final int modeFlag = 2;

    /**
     * Keys 1, 2 and 3 hold the StickerButton controls, and every other key holds a TouchImageView,
     * so loops cast only the non-control entries.
     */
    public Hashtable stickers = new Hashtable(1);
    /**
     * Keyed by EffectParams.kind, which the loaders set to the list position; changeMode clears
     * it.
     */
    protected Hashtable stickerItems = new Hashtable(1);
    
    protected ImageLoader imageLoader = null;
    protected ImageLoader thumbLoader = null;
    /**
     * A value of -1 means nothing is selected; getSelectedIndexForMode decides which of these four
     * indexes applies to the current mode.
     */
    public int selectedItemIndex = -1;
    public int lastSelectedId = -1;
    public int sectionOneIndex = 0;
    public int sectionTwoIndex = 0;
    
    public String photoPath;
    
    /**
     * When set, setAsWallpaper takes its bitmap and positionControls asks it to redraw the
     * stickers.
     */
    protected MyImageView photoView;
    protected LayoutHelper overlayView = null;
    protected Object userData;
    
    /**
     * Starts at -1 so the first changeMode call always builds an adapter.
     */
    protected int currentMode = -1;
    protected boolean isBusy = false;
    
    public int screenWidth;
    // sticker controls properties
    public final int closeButtonId = 1;
    public final int flipButtonId = 2;
    public final int scaleButtonId = 3; 
    protected int activeStickerId = 4;
    
    public StickerButton closeButton = null;
    public StickerButton scaleButton = null;
    public StickerButton flipButton = null;
    
    /**
     * Set by wrapText as a side effect; renderTextToSticker reads it right after wrapping to
     * choose the text size.
     */
    private int textLineCount = 1;
    
    private InterstitialAd mInterstitialAd = null;
    
    //Flip images
    public Bitmap flipIconNormal = null;
    /**
     * positionControls shows flipIconNormal when the sticker's mode is 1 and flipIconAlt
     * otherwise.
     */
    public Bitmap flipIconAlt =null;
    // Store all tool buttons' references:
 	protected ArrayList toolButtons = new ArrayList(1);
	
	// Wraps the text into lines shorter than 15 characters and counts the lines
	private String wrapText(String text) {
     	// Whitespace runs collapse to one space before the split, so words is never empty; input
     	// with no words yields "" and a count of 1.
     	String temp = text.trim().replaceAll("\\s+", " ");
     	String[] words = temp.split(" ");
     	String result = words[0];
     	String wrapped = "";
     	textLineCount = 1;
     	for (int i = 1; i < words.length; i++) {
     		// The test leaves out the joining space, so a line can reach 15 characters. For "good
     		// morning sunshine", 4+7=11 joins "good morning", then 12+8=20 breaks, which gives
     		// "good morning\nsunshine" and textLineCount 2.
     		if ((result.length() + words[i].length()) < 15)
     			result += (" " + words[i]);
     		else {
     			wrapped += (result + "\n");
     			result = words[i];
     			textLineCount++;
     		}
     		// The last line is appended here on the final pass, so with two or more words
     		// `wrapped` ends holding the whole text.
     		if (i == (words.length - 1))
 				wrapped += result;
     	}
     	// With a single word the loop never runs, `wrapped` is still the initial empty literal and
     	// the word itself is returned.
     	if (wrapped != "") {
     		result = wrapped;
     	}
		return result;
     }
	 
	private void clearSelection()
     {
     	// Deselect every sticker except the control buttons
     	Set<Integer> keys = stickers.keySet();
         for (Integer key: keys) {
         	// The control buttons are StickerButtons, not TouchImageViews, so their keys are
         	// skipped before the cast.
         	if (key != closeButtonId && key != scaleButtonId && key != flipButtonId) {
              	TouchImageView aSticker = (TouchImageView)stickers.get(key);
              	aSticker.setmSelected(false);
         	}
         }
     }
     
     // Shows or hides the view with a slide animation
 	private void animateVisibility(Context context, View view, boolean show) {
         if (show) { // Make visible
             // It animates only when visibility actually changes, so repeated calls with the same
             // flag do nothing; the hide animation's listener gets exit=true.
             if (view.getVisibility() == View.GONE) {
                 startViewAnimation(context, view, R.anim.main_second_level_desc_to_up, false);
                 view.setVisibility(View.VISIBLE);
             }
         }
         else { // Hide
             if (view.getVisibility() == View.VISIBLE) {
                 startViewAnimation(context, view, R.anim.main_second_level_desc_to_down, true);
                 view.setVisibility(View.GONE);
             }
         }
     }
 	
	// Parses the insets encoded in a name like "prefix_left_top_right_bottom"
	private Bounds parseRect(String encoded) {
         // Token 0 is the prefix and tokens 1 to 4 must parse as integers: "frame_10_20_30_40"
         // gives left 10, top 20, right 30, bottom 40. Fewer parts or a non-numeric part throws.
         String[] token = encoded.split("_");
         Bounds bounds = new Bounds();
         bounds.left = Integer.parseInt(token[1]);
         bounds.top = Integer.parseInt(token[2]);
         bounds.right = Integer.parseInt(token[3]);
         bounds.bottom = Integer.parseInt(token[4]);
         return bounds;
     }
     
     void setAsWallpaper() {
     	try {
             WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
             // It prefers the bitmap already shown in photoView and decodes photoPath only when
             // photoView is null. If neither gives a bitmap, the wallpaper is left unchanged, and
             // an IOException is only printed.
             Bitmap bitmap = null;
             if (photoView != null){
             	bitmap = photoView.getBitmap();
             } else if (photoPath != null && !photoPath.equals("")){
             	bitmap = BitmapFactory.decodeFile(photoPath);
             }
             if (bitmap != null){
             	myWallpaperManager.setBitmap(bitmap);
             } 
         } catch (IOException e) {
             e.printStackTrace();
         }
     }

	protected DisplayImageOptions buildImageOptions(
			BitmapProcessor processor) {
		// The processor runs as Universal Image Loader's preProcessor, so thumbnails are resized
		// before they enter the memory and disk caches.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.preProcessor(processor)
				.build();		
	}
	
	
	/**
	 * When mainMenu is false, the image fits inside width by (height - 2 * barHeight), using
	 * the smaller of the two scales. Offsets centre the unscaled image. With width 720, height
	 * 1000, a 360x480 image and 2 * barHeight taken as 100: scale = min(2, 900/480) = 1.875,
	 * posX = 180, posY = 210. When mainMenu is true, the shorter side is scaled against the
	 * image height and centred on the longer side.
	 */
	public DragHandle computeFit(Bitmap image, int width, int height, boolean mainMenu) {
        DragHandle result = new DragHandle();
        int mImageWidth = image.getWidth();
		int mImageHeight = image.getHeight();
		if (mainMenu == false) {
			result.posX = (width - mImageWidth) / 2.0f;
			result.posY = (height - AppState.barHeight * 2 - mImageHeight) / 2.0f;
			result.scale = (float) width / mImageWidth;
			float h = (float) (height - AppState.barHeight * 2) / mImageHeight;
			// On a tie the height-based scale is kept, which gives the same value.
			if (!(result.scale < h))
				result.scale = h;
		} else {
			// min and max of width and height make the result the same whichever way the screen
			// dimensions are passed.
			result.scale = (Math.min(width, height) - AppState.barHeight * 2.0f) / mImageHeight;
			result.posX = (Math.max(width, height) - mImageWidth) / 2.0f; 
			result.posY = (Math.min(width, height) - AppState.barHeight * 2.0f - mImageHeight) / 2.0f;
		}
		return result;
	}
     
	/**
	 * Returns the `order` values of all non-control stickers, skipping null entries and keeping
	 * duplicates, sorted ascending.
	 */
	protected List sortedStickerOrders(Hashtable sortedStickers)
	{
		List stickerOrderList = new ArrayList(1);
		Set<Integer> keys = sortedStickers.keySet();
        for (Integer key: keys) {
        	if (key != closeButtonId && key != scaleButtonId && key != flipButtonId) {
         		TouchImageView aSticker = (TouchImageView)sortedStickers.get(key);
         		if (aSticker != null) {
         			//Put all the orders of stickers to the list
         			stickerOrderList.add(aSticker.order);
         		}
        	}
        }
        //Sort again the list
        Collections.sort(stickerOrderList);
		return stickerOrderList;
	}
	
    /**
     * waitFor must exist or nothing happens, and target must be a LinearLayout. The layout is
     * inflated on every call, but it is inserted at child position separatorIndex only when target
     * has no view with ownerIndex; otherwise the existing owner view is made visible again.
     */
    protected void inflateLayoutInto(int xmlIndex, int target, int waitFor,
    		final int ownerIndex, final int separatorIndex) 
    {
        // nothing to do unless the placeholder view exists
    	View check = findViewById(waitFor);
    	if (check == null) return;

    	LayoutInflater inflater = (LayoutInflater) 
		getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		
		View newView = inflater.inflate(xmlIndex, null);
		
		// if visible, the placeholder view is hidden
    	if (check.getVisibility() == View.VISIBLE)
    		check.setVisibility(View.GONE);
    	
    	LinearLayout layout = (LinearLayout)findViewById(target);
        
    	if (layout.findViewById(ownerIndex) == null) 
    		layout.addView(newView, separatorIndex);
    	else 
    	{
    		check = findViewById(ownerIndex);
    		if (check.getVisibility() == View.GONE)
    			check.setVisibility(View.VISIBLE);
    	}
    }
    
    // Attaches the adapter to the horizontal list if the list is still empty
    
    protected void setupHorzList(int targetId, BaseAdapter contentAdapter) {
    	// The adapter is attached only while the list has no children, so once rows exist a later
    	// call leaves the old adapter. The width comes from screenWidth, which must already be
    	// set, and clicks go to this activity's onItemClick.
    	HorzListView hList = null;
    	if ((hList = (HorzListView)findViewById(targetId)) != null)
    		if (hList.getChildCount() == 0) {
    			hList.setLayoutParams(new RelativeLayout.LayoutParams(
    					this.screenWidth, 
    					RelativeLayout.LayoutParams.WRAP_CONTENT));
    			hList.setAdapter(contentAdapter);
    			hList.setOnItemClickListener(this);
    		}
    }
	
	protected void changeMode(int selectMode, BitmapProcessor thumbProcessor) {
		// Only a real mode change rebuilds state, and currentMode is set last, so calling again
		// with the same mode keeps the adapter and items.
		if (currentMode != selectMode) {
            imageLoader.clearMemoryCache();
            stickerItems.clear();
            selectedItemIndex = -1;
            // Mode 404 preselects the first item; modes 2608 and 2111 keep lastSelectedId across
            // the switch.
            if (selectMode==404) {
            	selectedItemIndex = 0;
            }
            if (selectMode!=2608 && selectMode!=2111)
            	lastSelectedId = -1;
            // The adapter receives the just-cleared stickerItems, with 404 and 2608 passed as its
            // filter and group modes.
            stickerPager = new FilterAdapter(this, stickerItems, selectMode);
            stickerPager.setFilterAndGroupModes(404, 2608);
            stickerPager.setImageLoader(imageLoader);
            stickerPager.setDisplayOptions(buildImageOptions(thumbProcessor));
            stickerPager.setTypeface(noteworthyFont);
            //Reset mode:
            currentMode = selectMode;
       }
	}
	
    //////////////////////////////////////////////
    //Set animation view
    //////////////////////////////////////////////
    protected void startViewAnimation(Context context, View view, int anim, boolean exit) 
    {
    	// The exit flag goes to MarginAnimationListener, which runs the animation callbacks for
    	// this view.
    	MarginAnimationListener listener = new MarginAnimationListener(this, view, exit);
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    	
    }
    
    public void addStickerFromBitmap(Bitmap mSticker, int mode, boolean showBorder, String realPath) {
		// createSticker only stores the sticker in the map; positionControls then adds it to
		// canvasLayout, places the controls and selects it.
		createSticker(mSticker, mode, showBorder, realPath);
		positionControls();
	}
	
	protected void registerToolButton(Button button)
     {
     	if (noteworthyFont != null)
     		button.setTypeface(noteworthyFont); 
     	button.setOnClickListener(this);
     	// Each tool button starts tagged NORMAL and shares this activity's onClick.
     	button.setTag(ButtonState.NORMAL);
     	toolButtons.add(button);
     }
     
     protected void setToolButtonIcon(Button button, int srcId)
     {
     	button.setCompoundDrawablesWithIntrinsicBounds(0, srcId, 0, 0);
     	button.setTextColor(getResources().getColor(R.color.main_tools_text_color_normal));
     	button.setTag(ButtonState.NORMAL);
     }
    
    protected void applyFontToLayout(LinearLayout layout)
    {
    	// Only direct children are touched, and every non-null child is cast to Button, so any
    	// other child type throws a ClassCastException.
    	if (noteworthyFont == null || layout == null)
    		return;

    	int childCount = layout.getChildCount();
    	if (childCount <= 0)
    		return;
    	
    	for (int index = 0; index < childCount; index++) 
    	{
    		View obj = layout.getChildAt(index);
    		if (obj != null)
    			((Button)obj).setTypeface(noteworthyFont); 
    	}
    }
    
    protected void applyFontsToChildren(RelativeLayout inRelative) 
	 {
     	// Only direct children get fonts; nested layouts are not searched.
     	if (inRelative == null)
     		return;
     	
     	int childCount = inRelative.getChildCount();
     	if (childCount == 0)
     		return;
     	
     	for (int index = 0; index < childCount; index++) {
     		View obj = inRelative.getChildAt(index);
     		// Button extends TextView, so it has to be tested first to get foxholeFont.
     		if (obj instanceof Button)
     			((Button)obj).setTypeface(foxholeFont); 	
     		else if (obj instanceof TextView)
     			((TextView)obj).setTypeface(whimsyFont);
     	}
	 }

    protected BitmapProcessor makeThumbProcessor(int widthIn, int heightIn) {
		return new ScaleProcessor(this, widthIn, heightIn);
	}
    
    public void setActiveStickerId(int id){
    	activeStickerId = id;
    }
   
	protected void createSticker(Bitmap mSticker, int mode, boolean showBorder, String realPath){
		// The id is the time of day as HHmmssSSS: 13:05:09.123 gives 130509123, which fits in an
		// int, and later stickers in the day sort after earlier ones.
		float[] point = layoutCalculator.createRandomPoint(100f, 150f);
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS", Locale.US);
		String currentDateandTime = sdf.format(new Date());
		int stickerId = Integer.parseInt(currentDateandTime);
		TouchImageView sticker = new TouchImageView(this, mSticker, stickerId, 1.0f);
		sticker.mode = mode;
		sticker.showBorder = showBorder;
		sticker.setRealPath(realPath);
		// Current and previous positions both start at the same point, and the text is copied from
		// the global AppState.textValue.
		sticker.setText(AppState.textValue);
		sticker.setmPosX(point[0]);
		sticker.setmPosY(point[1]);
		sticker.setmPrePosX(point[0]);
		sticker.setmPrePosY(point[1]);
		sticker.setClickable(true);
     	
		stickers.put(stickerId, sticker);
	}
	
	protected void setToolsVisible(boolean status)
     {   
     	LinearLayout Lvp = (LinearLayout)findViewById(R.id.view_tools);
     	if (Lvp != null)
     	{
     		if (status)
     		{
     			// The tools bar is brought to the front only when it goes from GONE to VISIBLE.
     			if (Lvp.getVisibility() == View.GONE) 	
     			{
     				Lvp.setVisibility(View.VISIBLE);
     				Lvp.bringToFront();
     			}
     		}
     		else 
     		{
     			if (Lvp.getVisibility() == View.VISIBLE) 
     				Lvp.setVisibility(View.GONE);
     		}	
     	}
     }
	
	 public void showTextDialog(int index) {
		 // AppState.fontIndex chosen here is the font renderTextToSticker uses. The dialog size is
		 // the density-adjusted width of a 72x43 zone plus 5.
		 AppState.fontIndex = index;
		 int[] zone = layoutCalculator.adjustForZone(72, 43, displayMetrics.densityDpi);
		 int mSize = zone[0] + 5;
		 BitmapProcessor thumbProcessor = makeThumbProcessor(zone[0], zone[1]);
		 TextDialog dialog = new TextDialog(this, mSize);
		 dialog.setCallback(this);
		 dialog.setImageLoader(imageLoader);
		 dialog.setDisplayOptions(buildImageOptions(thumbProcessor));
		 dialog.show();
	}
	 
    protected void setSecondLevelVisible(boolean status) 
    {
        animateVisibility(this, secondLevelLayout, status);
    }
    
    protected String getCategoryName(int index) {
		String name = "";
		// Any index outside 0 to 12 returns the empty string.
		switch (index) {
		case 0:
			name = kBeardsKey;
			break;
		case 1:
			name = kLipsKey;
			break;
		case 2:
			name = kEyesKey;
			break;
		case 3:
			name = kSpecKey;
			break;
		case 4:
			name = kHatsKey;
			break;
		case 5:
			name = kTiesKey;
			break;
		case 6:
			name = kHeartsKey;
			break;
		case 7:
			name = kGiftsKey;
			break;
		case 8:
			name = kAnimalsKey;
			break;
		case 9:
			name = kCakesKey;
			break;
		case 10:
			name = kHolidaysKey;
			break;
		case 11:
			name = kTravelsKey;
			break;
		case 12:
			name = kFacesKey;
			break;
		}
		return name;
	}
    
    public void renderTextToSticker(boolean mode) {
		System.gc();
		FontStyles fontStyles = new FontStyles();
		ArrayList fonts = fontStyles.buildFontStyles();
		// AppState.fontIndex must index into the list built by FontStyles, otherwise get throws.
		FontItem font = (FontItem)fonts.get(AppState.fontIndex);
		TextView tView = new TextView(this);
		tView.setText(wrapText(AppState.textValue));
		// One line uses size 34, two or three lines use 23, and more use 20.
		if (textLineCount <= 1)
			tView.setTextSize(34);
		else if (textLineCount <= 3)
			tView.setTextSize(23);	
		else
			tView.setTextSize(20);	
		tView.setSingleLine(false);
		tView.setTextColor(AppState.textColor);
		tView.setBackgroundColor(Color.TRANSPARENT);
		tView.setGravity(Gravity.CENTER_HORIZONTAL);
		Typeface typeface; 
		if (font.hasTypeface)
			typeface = font.typeface;
		else
			typeface = Typeface.createFromAsset(getAssets(), font.assetPath);
		tView.setTypeface(typeface, Typeface.NORMAL);
		fonts.clear();
		System.gc();
		tView.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED lets the TextView take its natural size, and the layout call
		// gives it those bounds so captureView has something to draw.
		tView.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
		tView.layout(0, 0, tView.getMeasuredWidth(), tView.getMeasuredHeight());
		tView.buildDrawingCache(false);
		Bitmap bitmap =  assetLoader.captureView(tView);
		tView.setDrawingCacheEnabled(false);
		if (this.stickerItems!=null){
			// The frame comes from the item at selectedItemIndex; with no item there, for example
			// at -1, nothing is rendered and the stickers are left unchanged.
			EffectParams effect = (EffectParams)this.stickerItems.get(selectedItemIndex);
			if (effect != null) {
				// The label names both the frame asset and its insets, so every text frame file
				// name must carry the four numbers parseRect expects.
				Bounds rect = parseRect(effect.label);
				Bitmap frame = assetLoader.loadAssetBitmap(effect.label);
				if (frame != null) {
					int mWidth = frame.getWidth();
					int mHeight = frame.getHeight();

					Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					int boundWidth = mWidth - rect.left - rect.right;
					int boundHeight = mHeight - rect.top - rect.bottom;
					float mScaledX = (float) boundWidth / (float) bitmap.getWidth();
					float mScaledY = (float) boundHeight / (float) bitmap.getHeight();
					// The text fits inside the frame minus its insets. A 300x200 frame with insets
					// 20,10,20,30 leaves 260x160, and 520x80 text gives min(0.5, 2) = 0.5.
					float mScale = Math.min(mScaledX, mScaledY);
					
					// item 0 draws the text without a frame
					if (selectedItemIndex != 0){
						canvas.drawBitmap(frame, new Matrix(), new BitmapPaint());		
					}else {
						canvas.drawColor(Color.TRANSPARENT);
					}
					canvas.save();
					canvas.scale(mScale, mScale, boundWidth / 2, boundHeight / 2);
					// Offsets are in unscaled units around the scale pivot. In the example, x =
					// (260-520)/2 + 20*2 = -90, which maps to 130 + 0.5*(-90-130) = 20, the left
					// inset. y = 10*2 + 40 = 60 maps to 70, so the 40-pixel-high text is centred
					// in the inset area.
					float newX = (boundWidth - bitmap.getWidth()) / 2 + rect.left * (1 / mScale);
					float newY = (boundHeight - bitmap.getHeight()) / 2;
					canvas.drawBitmap(bitmap, newX, rect.top * (1 / mScale) + newY, new BitmapPaint());
					canvas.scale(1 / mScale, 1 / mScale, boundWidth / 2, boundHeight / 2);
					canvas.restore();
					// Both source bitmaps are handed back once they are drawn into result; only
					// result is used afterwards.
					bitmapRecycler.recycleBitmap(bitmap);
					bitmapRecycler.recycleBitmap(frame);
					// With mode false the active sticker's image, text and font index are replaced
					// in place; otherwise a new sticker is added in mode 2 with no border and no
					// path.
					if (mode == false) {
						View tosticker = (View)stickers.get(this.activeStickerId);
						if (tosticker != null) {
							((TouchImageView)tosticker).setmImage(result);
							((TouchImageView)tosticker).setText(AppState.textValue);
							((TouchImageView)tosticker).setTextStyleIndex(AppState.fontIndex);
						}
					} else {
						this.addStickerFromBitmap(result, 2, false, null);
					}
					System.gc();
				}
			}
		}
	}
    
    /**
     * mInterstitialAd starts as null and is made on the first call.
     */
    protected void loadAd() {
    	// The ad object is made once, and every call sends a new request to it.
    	if (mInterstitialAd == null) {
    		mInterstitialAd = new InterstitialAd(this);
    		mInterstitialAd.setAdUnitId(AppState.adUnitId);
    	}
		// Build the ad request.
    	AdRequest adRequest = new AdRequest.Builder().build();

	    // Start loading the interstitial.
    	mInterstitialAd.loadAd(adRequest);
	}
    
	/**
	 * Empty hooks; prepare() calls onPrepare, so an override takes effect there.
	 */
	protected void onSetup(){
	}
	
	protected void onPrepare(){
	}
	
	protected void prepare(){
		onPrepare();
	}
	
	public int getActiveStickerId(){
		return activeStickerId;
	}
	
	public void bringActiveStickerToFront(){
   		// The tools bar is shown even when no sticker has the active id.
   		View curSticker = (View)stickers.get(activeStickerId);
   		if (curSticker != null) {
   			curSticker.bringToFront();
   		}
   		setToolsVisible(true);
   	}
   
   public void loadStickerItems() {
   	FilterFactory filterFactory = new FilterFactory();
   	String[] groupNames = filterFactory.getStickerGroupNames(this);
   	ArrayList files = assetLoader.listAssets(this, groupsFolder);
       // Entries are made only when the asset count equals the number of group names; names and
       // files pair by position, so both must be in the same order.
       if ((files != null) && (groupNames.length == files.size())) {
       	
           for (int index = 0; index < files.size(); index++) {
           	EffectParams effect = new EffectParams();
           	effect.kind = index;
           	effect.title = groupNames[index];
           	effect.assetPath = groupsFolder + "/" + (String)files.get(index);
               stickerItems.put(effect.kind, effect);
           }
       } 
   }
   
   /**
    * setupHorzList registers this as the click listener, but this body does nothing with the
    * click.
    */
   @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
   
   public int getSelectedIndexForMode() {
		int selectedIndex = -1;
		// Modes 2711 and 2811 use their section indexes, 2608 uses lastSelectedId, 229 and 2111
		// have no selection, and every other mode uses selectedItemIndex.
		if (currentMode == 2711) {
			selectedIndex = sectionOneIndex;
		} else if (currentMode == 2811) {
			selectedIndex = sectionTwoIndex;
		} else if (currentMode == 2608) {
			selectedIndex = lastSelectedId;
		} else if (currentMode == 229 || currentMode == 2111) {
			selectedIndex = -1;
		} else {
			selectedIndex = selectedItemIndex;
		}
		return selectedIndex;
	}
   
   protected void loadFonts() {
		foxholeFont = Typeface.createFromAsset(getAssets(),  "fonts/foxholeregular.otf");
        noteworthyFont = Typeface.createFromAsset(getAssets(),  "fonts/noteworthylight.ttf");
        
        whimsyFont = Typeface.createFromAsset(getAssets(),
        		"fonts/Vnwhimsy.ttf");
	}
	
	protected void initImageLoaders() {
        // The memory cache is 2,500,000 bytes; the same value 3 sets both the thread pool size and
        // the thread priority.
        final int kMaxLoadCount = 2500000;
        final int kThreadPoolSize = 3;
        
        ImageLoader imageLoader = null;
        
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
    	.threadPoolSize(kThreadPoolSize)
    	.threadPriority(kThreadPoolSize)
        .memoryCacheSize(kMaxLoadCount)
        .denyCacheImageMultipleSizesInMemory()
    	.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
    	.build();
		
		//Initializing ImageLoader 
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		this.imageLoader = imageLoader;
		
		//Initializing ThumbLoader 
		ImageLoader thumbLoader = ImageLoader.getInstance();
		thumbLoader.init(config);
		this.thumbLoader = thumbLoader;
	}
	
	/**
	 * Tool buttons registered through registerToolButton send their clicks here, and this body
	 * does nothing with them.
	 */
	@Override
	public void onClick(View arg0) {

	}

	protected void createControlButtons() 
    {
    	// create remove button
    	Bitmap close = BitmapFactory.decodeResource(getResources(), R.drawable.close);
    	
    	// Each control is stored under its reserved key, tagged with its icon size as a Point for
    	// positionControls, and added to canvasLayout hidden at 0,0.
    	StickerButton remove = new StickerButton(this, close);
    	remove.setmPosX(0);
    	remove.setmPosY(0);
    	remove.setClickable(true);
    	remove.setVisibility(View.INVISIBLE);
    	this.closeButton = remove;
    	closeButton.setTag(new Point(close.getWidth(), close.getHeight()));
    	stickers.put(closeButtonId, remove);
    	
    	canvasLayout.addView(closeButton);
    	
    	// create corner button
    	Bitmap scale = BitmapFactory.decodeResource(this.getResources(), R.drawable.scale);
    	
    	StickerButton corner = new StickerButton(this, scale);
    	corner.setmPosX(0);
    	corner.setmPosY(0);
    	corner.setClickable(true);
    	corner.setVisibility(View.INVISIBLE);
    	this.scaleButton = corner;
    	scaleButton.setTag(new Point(scale.getWidth(), scale.getHeight()));
    	stickers.put(scaleButtonId, corner);
    	
    	canvasLayout.addView(scaleButton);
    	
    	// create flip button
    	Bitmap flipIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flip_icon);
    	
    	StickerButton flip = new StickerButton(this, flipIcon);
    	flip.setmPosX(0);
    	flip.setmPosY(0);
    	flip.setClickable(true);
    	flip.setVisibility(View.INVISIBLE);
    	this.flipButton = flip;
    	flipButton.setTag(new Point(flipIcon.getWidth(), flipIcon.getHeight()));
    	stickers.put(flipButtonId, flip);
    	canvasLayout.addView(flipButton);
    }
	
	public void processForHomeButton(View view) {
		finish();
	}
	
	public void processForRateButton(View view) {
		try {
			// On Honeycomb and later a fixed store listing opens; older versions open this
			// package's listing and show a thank-you toast.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.syvinia.funnycamerav2")));
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + this.getPackageName())));
				FontToast comingSoon = new FontToast(this);
				comingSoon.showText(""
						+ getString(R.string.thank_5_star));
				comingSoon.show();
			}
		} catch (ActivityNotFoundException anfe) {
			FontToast comingSoon = new FontToast(this);
			comingSoon.showText(""
					+ getString(R.string.not_found_google_play));
			comingSoon.show();
		}
	}
	
	public void processForShareButton(View view) {
		try {
			// Nothing happens when no photo path is set; any exception while building or starting
			// the share shows a failure toast.
			if (photoPath != null && !photoPath.equals("")) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href='market://details?id=com.syvinia.fotokam'>" +   getString(R.string.app_name) + "</a>"));
				startActivity(shareIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FontToast toast = new FontToast(this);
			toast.showText(getString(R.string.share_failed));
			toast.show();
		}
	}
	
	@SuppressLint("InflateParams")
	public void processForWallpaperButton(View view) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imageLayout = inflater.inflate(R.layout.alertdialog, null, false);
		// The dialog can be closed only through its buttons: Yes goes to
		// OwnerActionDialogListener, No to DismissDialogListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(imageLayout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView title = (TextView)dialog.findViewById(R.id.txt_dialog_title);
		title.setText(getString(R.string.set_picture_as));
		title.setTypeface(whimsyFont);
		
		TextView content = (TextView) dialog.findViewById(R.id.txtView);
		content.setText(getString(R.string.my_wallpaper));
		content.setTypeface(noteworthyFont);
		
		Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);
		yesBtn.setTypeface(noteworthyFont);
		yesBtn.setOnClickListener(new OwnerActionDialogListener(this, dialog));
		
		Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
		noBtn.setTypeface(noteworthyFont);
		noBtn.setOnClickListener(new DismissDialogListener(this, dialog));
		dialog.show();
	}
	
	protected void loadTextItems() 
    {
    	//Initilize effects & folderPath parameters
    	ArrayList files = assetLoader.listAssets(this, "text_thumbs");
    	if (files != null) {
	    	for (int index = 0; index < files.size(); index++) {
	    		EffectParams effect = new EffectParams();
	    		effect.kind = index;
	    		
	    		// The thumbnail and the full frame share one file name in two folders;
	    		// renderTextToSticker parses the insets from the label path.
	    		effect.assetPath = "text_thumbs" + "/" + (String)files.get(index);
	    		effect.label = "texts" + "/" + (String)files.get(index);
				
				this.stickerItems.put(effect.kind, effect);
	    	}
    	} 
    }
	
	protected void positionControls() 
    {
    	List stickerOrderList = new ArrayList(1);
    	// Keys sorted ascending put older stickers first, since ids grow with the time of day; the
    	// control keys 1 to 3 sort before them and are skipped.
    	Set<Integer> keys = stickers.keySet();
        for (Integer key: keys) {
        	stickerOrderList.add(key);
        }
        Collections.sort(stickerOrderList);
        TouchImageView sticker = null;
        for (int listIndex = 0; listIndex < stickerOrderList.size(); listIndex++) {
			int key = (Integer)stickerOrderList.get(listIndex);
        	 if (key != closeButtonId && key != scaleButtonId && key != flipButtonId) {
        		sticker = (TouchImageView)stickers.get(key);
          		// locked marks a sticker already added to canvasLayout, so each sticker is added
          		// and gets control positions only once.
          		if (sticker != null && (!(sticker.locked))) {
 					// Add layer if is not added
                      canvasLayout.addView(sticker);
                      sticker.locked = true;
                      float posX = sticker.getmPosX();
                      float posY = sticker.getmPosY();
                      int stickerWidth = sticker.getmImageWidth();
                      int stickerHeight = sticker.getmImageHeight();
                      
                      /// close button x, y
                      Point positionClose = (Point)this.closeButton.getTag();
                      // Each control is centred on a corner of the sticker, pushed out by
                      // defaultSize. Half the icon size, kept in the button's Point
                      // tag, is subtracted. createControlButtons must have run first, or getTag()
                      // returns no Point. Close sits top-left, scale bottom-right and flip
                      // top-right.
                      float positionCloseWidth = (posX - bitmapRecycler.defaultSize - positionClose.x / 2);
                      float positionCloseHeight = (posY - bitmapRecycler.defaultSize - positionClose.y / 2);
                      this.closeButton.setmPosX(positionCloseWidth);
                      this.closeButton.setmPosY(positionCloseHeight);
                      
                      ///scale button x, y
                      Point positionScale = (Point)this.scaleButton.getTag();
                      // With defaultSize 10, a sticker at 100,50 sized 200x100 and 40x40 icons,
                      // close goes to 70,20, scale to 290,140 and flip to 290,20.
                      float positionScaleWidth = (bitmapRecycler.defaultSize + posX + stickerWidth - positionScale.x / 2);
                      float positionScaleHeight = (bitmapRecycler.defaultSize + posY + stickerHeight - positionScale.y / 2);
                      this.scaleButton.setmPosX(positionScaleWidth);
                      this.scaleButton.setmPosY(positionScaleHeight);
                      
                      ///flip button x, y
                      Point positionFlip = (Point)this.flipButton.getTag();
                      float positionFlipWidth = (bitmapRecycler.defaultSize + posX + stickerWidth - positionFlip.x / 2);
                      float positionFlipHeight = (posY - bitmapRecycler.defaultSize - positionFlip.y / 2);
                      this.flipButton.setmPosX(positionFlipWidth);
                      this.flipButton.setmPosY(positionFlipHeight);
                      
                      if (sticker.mode != 1)
  					{
  						this.flipButton.setBitmap(this.flipIconAlt);
  					}
  					else
  					{
  						this.flipButton.setBitmap(this.flipIconNormal);
  					}
                  }
				
		        	// AppState.topStickerOrder is a shared z-order counter. A sticker without an order
		        	// takes the next value.
		        	if (sticker.order == 0) {
		        		AppState.topStickerOrder ++;
		        		sticker.order = AppState.topStickerOrder;
		        	}
                }
        }
        // After the loop, sticker is the last non-control entry in key order, whether or not it
        // was locked; it becomes the selected one.
        this.clearSelection();
        if (sticker != null) {
 			sticker.setmSelected(true);
 			// bring sticker to front
            sticker.bringToFront();
            // update zOrder
            if (sticker.order < AppState.topStickerOrder){
            	AppState.topStickerOrder++;
            	sticker.order = AppState.topStickerOrder;
            }
             
            // add button to this one
 			this.closeButton.setVisibility(View.VISIBLE);
 			this.closeButton.bringToFront();
 			this.scaleButton.setVisibility(View.VISIBLE);
 			this.scaleButton.bringToFront();
 			this.flipButton.setVisibility(View.VISIBLE);
 			this.flipButton.bringToFront();
         }
		// The controls are brought to the front after the sticker so they stay drawn above it.
		if (photoView != null)
			photoView.invalidateStickers();
    }
    
    public void invalidateStickers()
    {
    	// The three control buttons are redrawn as well as the stickers.
    	Set<Integer> keys = stickers.keySet();
        for (Integer key: keys) {
        	View sticker = (View)stickers.get(key);
        	sticker.invalidate();
        }
    }
    
    protected void clearStickers() 
    {
    	// Keys are gathered first and removed after the loop, because removing during iteration of
    	// the Hashtable key set would throw. Slots not filled, one for each control key, stay 0.
    	int[] removeKeys = new int[stickers.size()];
    	int stickerIndex = 0;
    	TouchImageView sticker= null;
        Set<Integer> keys = stickers.keySet();
        	
        for (Integer key: keys) {
        	if (key != closeButtonId && key != scaleButtonId && key != flipButtonId) {
         		sticker = (TouchImageView)stickers.get(key);
         		if (sticker != null) {
 					// hide border
         			sticker.hideControls();
         			// Remove out of the workspace if is removed
         			canvasLayout.removeView(sticker);
         			//Clear image
         			sticker.refreshImage();
 				}
         		removeKeys[stickerIndex] = key;
             	stickerIndex++;
        	}
        }    
       
        // The three control buttons stay in the map and on canvasLayout.
        for (int removeKey : removeKeys) {
			Integer key = removeKey;
			stickers.remove(key);
		}
        activeStickerId = 4;
        System.gc();
    }
    
}
