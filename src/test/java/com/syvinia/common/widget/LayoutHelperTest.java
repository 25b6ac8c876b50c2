/*
 * Exercises LayoutHelper on a plain Activity. In the panel test, inflateIfMissing returns true and
 * leaves one child with the requested id when it inflates. It returns false and leaves that child
 * alone when the id is already there, and a different id replaces the child. In the row test,
 * arrangeButtonRow stretches three narrow buttons to equal thirds of the display width.
 */
package com.syvinia.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The second-level bar's panel and the button rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
public class LayoutHelperTest {
	/**
	 * JUnit makes a new test instance per method, so each test gets its own activity and helper.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final LayoutHelper helper = new LayoutHelper();

	@Test
	public void panelIsInflatedOnceUnderTheGivenId() {
		RelativeLayout bar = new RelativeLayout(activity);
		bar.addView(new View(activity));
		// The bar already has one unrelated child; after the inflate it holds one child, so the
		// old child was removed.
		assertTrue(helper.inflateIfMissing(activity, android.R.layout.simple_list_item_1, bar, 404));
		assertEquals(1, bar.getChildCount());
		View panel = bar.findViewById(404);
		assertSame(bar.getChildAt(0), panel);
		// The same panel again: nothing changes, and the caller only refreshes it.
		assertFalse(helper.inflateIfMissing(activity, android.R.layout.simple_list_item_1, bar, 404));
		assertSame(panel, bar.getChildAt(0));
		// Another panel replaces it.
		assertTrue(helper.inflateIfMissing(activity, android.R.layout.simple_list_item_1, bar, 2608));
		assertEquals(1, bar.getChildCount());
		// The replacing panel carries the new id.
		assertEquals(2608, bar.getChildAt(0).getId());
	}

	@Test
	public void narrowRowIsSpreadAcrossTheScreen() {
		LinearLayout row = new LinearLayout(activity);
		for (int i = 0; i < 3; i++) {
			Button button = new Button(activity);
			button.setText("B");
			// Three 20 px buttons make a 60 px row, far narrower than the display.
			row.addView(button, new LinearLayout.LayoutParams(20, 20));
		}
		helper.arrangeButtonRow(row);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < 3; i++) {
			// This is integer division of the display width, so a 1080 px screen gives 360 per
			// button.
			assertEquals(width / 3, row.getChildAt(i).getLayoutParams().width);
		}
	}
}
