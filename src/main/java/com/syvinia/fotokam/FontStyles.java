/*
 * Builds the list of text styles: each FontItem pairs either a font file under the assets "fonts/"
 * folder or one of Android's built-in Typeface families with a text color and the path of a
 * preview image. buildFontStyles fills twenty-one FontItem objects in local variables, then
 * appends them in a fixed order unrelated to their variable numbers and returns a raw ArrayList.
 * The hasTypeface flag tells the reader of an item which of its two font fields is set. Every call
 * creates fresh items, so a caller can change the items it gets without affecting later lists.
 */
package com.syvinia.fotokam;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;

public class FontStyles {

	/**
	 * Paths are relative to the assets folder and are copied into items by buildFontStyles; each
	 * of these fields is used by exactly one item.
	 */
	private final String arlrdbdFontPath = "fonts/ARLRDBD.TTF";
	private final String monbaitiFontPath = "fonts/monbaiti.ttf";
	private final String titleFontPath = "fonts/title.ttf";
	private final String harngtonFontPath = "fonts/HARNGTON.TTF";
	private final String timesFontPath = "fonts/times.ttf";
	private final String jokermanFontPath = "fonts/JOKERMAN.TTF";
	private final String uvnLydoFontPath = "fonts/UVNLYDO.TTF";
	private final String porkysFontPath = "fonts/PORKY'S.TTF";
	private final String showgFontPath = "fonts/SHOWG.TTF";
	private final String uvnBayBuomFontPath = "fonts/UVNBayBuom_N.TTF";
	private final String itcKristFontPath = "fonts/ITCKRIST.TTF";
	private final String uvnBuiDoiFontPath = "fonts/UVNBuiDoi.TTF";
	private final String arialFontPath = "fonts/arial.ttf";
	private final String vniTruckFontPath = "fonts/VNITruck.ttf";
	private final String vniYhFontPath = "fonts/VNIYH.ttf";
	private final String vnWhimsyFontPath = "fonts/Vnwhimsy.ttf";
	private final String tahomaFontPath = "fonts/tahoma.ttf";

	/**
	 * Public, static and not final, so it can be reassigned from outside; buildFontStyles reads it
	 * at call time for the item at list index 2, so a change takes effect on the next call.
	 */
	public static String defaultFontPath = "fonts/BERNHC.TTF";
	
	/**
	 * The three items that use a built-in Typeface (list indices 0, 11 and 13) never assign
	 * assetPath, and the other eighteen never assign typeface.
	 */
	public ArrayList buildFontStyles() {
		// The initial capacity matches the 21 items added below, so the list does not grow while
		// it is filled.
		ArrayList styles = new ArrayList(21);
		FontItem s6 = null, s7 = null, s1 = null, s2 = null, s3 = null, s4 = null, s5 = null, s8 = null,
				s9 = null, s10 = null, s11 = null, s12 = null, s13 = null, s14 = null, s15 = null, s16 = null,
				s17 = null, s18 = null, s19 = null, s20 = null, s21 = null;
				
		s6 = new FontItem();
		s6.assetPath = monbaitiFontPath;
		s6.hasTypeface = false;
		s6.color = Color.RED; // FFFF0000
		s6.previewPath = "font_styles/img_text_05.png";

		s7 = new FontItem();
		s7.assetPath = titleFontPath;
		s7.hasTypeface = false;
		s7.color = Color.BLUE; // FF0000FF
		s7.previewPath = "font_styles/img_text_06.png";

		s1 = new FontItem();
		s1.assetPath = timesFontPath;
		s1.hasTypeface = false;
		s1.color = Color.GREEN; // FF00FF00
		s1.previewPath = "font_styles/img_text_01.png";

		s2 = new FontItem();
		s2.assetPath = uvnLydoFontPath;
		s2.hasTypeface = false;
		s2.color = Color.parseColor("#ff1493");// PINK
		s2.previewPath = "font_styles/img_text_07.png";

		s3 = new FontItem();
		s3.assetPath = porkysFontPath;
		s3.hasTypeface = false;
		s3.color = Color.parseColor("#8b4513");// BROWN
		s3.previewPath = "font_styles/img_text_08.png";

		s4 = new FontItem();
		s4.assetPath = showgFontPath;
		s4.hasTypeface = false;
		s4.color = Color.YELLOW;
		s4.previewPath = "font_styles/img_text_09.png";

		s5 = new FontItem();
		s5.assetPath = arlrdbdFontPath;
		s5.hasTypeface = false;
		s5.color = Color.parseColor("#708090");// GRAY
		s5.previewPath = "font_styles/img_text_10.png";

		// From here through s10 the item uses a platform Typeface constant instead of an asset
		// file, marked by hasTypeface = true.
		s8 = new FontItem();
		s8.hasTypeface = true;
		s8.typeface = Typeface.SANS_SERIF;
		s8.color = Color.parseColor("#f5deb3");// WHEAT
		s8.previewPath = "font_styles/img_text_11.png";

		s9 = new FontItem();
		s9.hasTypeface = true;
		s9.typeface = Typeface.SERIF;
		s9.color = Color.parseColor("#ff8c00");// orange
		s9.previewPath = "font_styles/img_text_00.png";

		s10 = new FontItem();
		s10.hasTypeface = true;
		s10.typeface = Typeface.MONOSPACE;
		s10.color = Color.parseColor("#4b0082");// Indigo
		s10.previewPath = "font_styles/img_text_13.png";

		s11 = new FontItem();
		s11.assetPath = harngtonFontPath;
		s11.hasTypeface = false;
		s11.color = Color.parseColor("#800000"); // MAROON
		s11.previewPath = "font_styles/img_text_14.png";

		s12 = new FontItem();
		s12.assetPath = jokermanFontPath;
		s12.hasTypeface = false;
		s12.color = Color.parseColor("#ff6347"); // TOMATO
		s12.previewPath = "font_styles/img_text_15.png";

		s13 = new FontItem();
		s13.assetPath = defaultFontPath;
		s13.hasTypeface = false;
		s13.color = Color.parseColor("#bd672d");
		s13.previewPath = "font_styles/img_text_02.png";

		s14 = new FontItem();
		s14.assetPath = uvnBayBuomFontPath;
		s14.hasTypeface = false;
		s14.color = Color.parseColor("#9240cc");
		s14.previewPath = "font_styles/img_text_03.png";

		s15 = new FontItem();
		s15.assetPath = itcKristFontPath;
		s15.hasTypeface = false;
		s15.color = Color.parseColor("#259fd2");
		s15.previewPath = "font_styles/img_text_04.png";

		s16 = new FontItem();
		s16.assetPath = uvnBuiDoiFontPath;
		s16.hasTypeface = false;
		s16.color = Color.parseColor("#6aea9a");
		s16.previewPath = "font_styles/img_text_16.png";

		s17 = new FontItem();
		s17.assetPath = arialFontPath;
		s17.hasTypeface = false;
		s17.color = Color.parseColor("#8d908e");
		s17.previewPath = "font_styles/img_text_20.png";

		s18 = new FontItem();
		s18.assetPath = vniTruckFontPath;
		s18.hasTypeface = false;
		s18.color = Color.parseColor("#7354c1");
		s18.previewPath = "font_styles/img_text_12.png";

		s19 = new FontItem();
		s19.assetPath = vniYhFontPath;
		s19.hasTypeface = false;
		s19.color = Color.parseColor("#472c4f");
		s19.previewPath = "font_styles/img_text_17.png";

		s20 = new FontItem();
		s20.assetPath = vnWhimsyFontPath;
		s20.hasTypeface = false;
		s20.color = Color.parseColor("#7bbf38");
		s20.previewPath = "font_styles/img_text_18.png";

		s21 = new FontItem();
		s21.assetPath = tahomaFontPath;
		s21.hasTypeface = false;
		s21.color = Color.parseColor("#064c1d");
		s21.previewPath = "font_styles/img_text_19.png";

		// Insertion order puts each item at the list index equal to its preview number: index 0
		// holds img_text_00, index 1 img_text_01, and so on up to index 20 with img_text_20. Keep
		// the two in step when adding or moving a style.
		styles.add(s9);
		styles.add(s1);
		styles.add(s13);
		styles.add(s14);
		styles.add(s15);
		styles.add(s6);
		styles.add(s7);
		styles.add(s2);
		styles.add(s3);
		styles.add(s4);
		styles.add(s5);
		styles.add(s8);
		styles.add(s18);
		styles.add(s10);
		styles.add(s11);
		styles.add(s12);
		styles.add(s16);
		styles.add(s19);
		styles.add(s20);
		styles.add(s21);
		styles.add(s17);
		return styles;
	}
}
