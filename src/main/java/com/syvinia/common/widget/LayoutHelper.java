package com.syvinia.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/** Fills the second-level bar with a panel, spreads button rows across the screen and resets list item backgrounds. */
public class LayoutHelper {

	/**
	 * Inflates layoutId into parent (replacing what it held) with its root's id set to viewId, and returns true;
	 * returns false, changing nothing, when parent already holds a view with that id.
	 */
	public boolean inflateIfMissing(Activity activity, int layoutId, RelativeLayout parent, int viewId) {
		if (parent.findViewById(viewId) != null) {
			return false;
		}
		parent.removeAllViews();
		View panel = activity.getLayoutInflater().inflate(layoutId, parent, false);
		panel.setId(viewId);
		parent.addView(panel);
		return true;
	}

	/** Gives the row's children equal shares of the screen width when together they are narrower than it. */
	public void arrangeButtonRow(LinearLayout row) {
		row.measure(0, 0);
		ArrayList<View> children = new ArrayList<View>();
		for (int i = 0; i < row.getChildCount(); i++) {
			children.add(row.getChildAt(i));
		}
		spread(children);
	}

	/** The same for the tool buttons, by their measured widths. */
	public void arrangeToolButtons(ArrayList<Button> buttons) {
		spread(buttons);
	}

	private void spread(List<? extends View> views) {
		if (views.isEmpty()) {
			return;
		}
		int screenWidth = views.get(0).getResources().getDisplayMetrics().widthPixels;
		int total = 0;
		for (View view : views) {
			total += view.getMeasuredWidth();
		}
		if (total >= screenWidth) {
			return;
		}
		for (View view : views) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = screenWidth / views.size();
			view.setLayoutParams(params);
		}
	}

	/** Sets every item of the list back to the normal background; the caller then marks the tapped one. */
	public void resetItemBackgrounds(AdapterView<?> list, int drawableRes) {
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).setBackgroundResource(drawableRes);
		}
	}
}
