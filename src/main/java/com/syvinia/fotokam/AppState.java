/*
 * Holds app-wide settings and selection state as static fields that the picker, text dialog and
 * editor all read and write. It also offers helpers to recycle a bitmap, read the screen size
 * class and set fonts on a layout's children. Static values last for the whole process, so each
 * dialog sees whatever the previous screen left there.
 */
package com.syvinia.fotokam;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AppState {
	public static int barHeight = 82;
	public static float scaleRatio = 0.5f;
	/**
	 * Unlike the others this is an instance field; 0.02 * 1000.0 truncates to 20.
	 */
	public final int defaultSize = (int)(0.02 * 1000.0);
	
	public static int groupItemWidth = 0;
	public static int filterItemWidth = 0;
	public static int textColor = 0xffffffff;
	public static String textValue = "";
	public static int collageSize = 0;
	public static int fontIndex = 0;

	/**
	 * Null until the first apply; ApplyClickListener replaces it and cancel empties it.
	 */
	public static ArrayList selectedPaths;
	public static int extraSlots = 0;
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	public static int maxPhotos = 5;
	public static int topStickerOrder = 0;
	public static int densityDpi = 160;
	/**
	 * Starts at -1 until ApplyClickListener sets it to 0, 1 or 4.
	 */
	public static int sourceMode = -1;
	public static int collageMode = 1;
	public static int stickerIndex = -1;
	public static boolean isPreviewMode = false;
	public static int selectedIndex = -1;
	
	public static EditMode2 editMode = EditMode2.EDIT;

	/**
	 * Skips null and already-recycled bitmaps, so repeated calls do nothing.
	 */
	public void recycleBitmap(Bitmap bm){
		if(bm != null && !bm.isRecycled()){
			bm.recycle();
		}
	}
	
	public static int getScreenLayoutSize(Context context){
		// Masking keeps only the size bits, yielding one of the SCREENLAYOUT_SIZE_* constants.
		return context.getResources().getConfiguration().screenLayout 
    			& Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	
	public static void applyFonts(Context context, RelativeLayout rlParent){
		Typeface tfButton = Typeface.createFromAsset(context.getAssets(), 
                "fonts/foxholeregular.otf");
		Typeface tfText = Typeface.createFromAsset(context.getAssets(), 
                "fonts/Vnwhimsy.ttf");
		
		if(rlParent ==null || tfButton == null || tfText == null)return;
		int count = rlParent.getChildCount();
		if(count == 0)return;
		
		// Only direct children are styled; Button is tested first because Button extends TextView.
		for(int ii=0; ii < count; ii++){
			View child = rlParent.getChildAt(ii);
			if(child instanceof Button){
				((Button)child).setTypeface(tfButton);
			}else if(child instanceof TextView){
				((TextView)child).setTypeface(tfText);
			}
		}
	}
}
