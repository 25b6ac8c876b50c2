/*
 * Supplies the rows of a list of effects from a table keyed by row position, each value an
 * EffectParams giving a thumbnail asset and a title. The draw mode is compared with filterMode and
 * groupMode, set through setFilterAndGroupModes, to choose a labelled row or an image-only row and
 * its normal background. The row at the activity's selected index gets the reselected background.
 * Thumbnails load from assets through the supplied ImageLoader, which must be set before the first
 * getView, and fade in through FadeInListener.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Hashtable;

public class FilterAdapter extends BaseAdapter {
	/**
	 * Package-visible so FadeInListener can load its animation from this activity.
	 */
	EditorActivity activity;
	private Hashtable items;
	private LayoutInflater inflater;
	private int mode = -1;
	/**
	 * filterMode and groupMode both start at 0, so before setFilterAndGroupModes is called a draw
	 * mode of 0 matches filterMode and builds labelled rows.
	 */
	private int filterMode;
	private int groupMode;
	private Typeface typeface;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	public FilterAdapter(EditorActivity activity, Hashtable items, int drawMode) {
		this.activity = activity;
		this.items = items;
		mode = drawMode;
		inflater = LayoutInflater.from(activity);
	}

	public int getSelectedIndex() {
		return activity.getSelectedIndexForMode();
	}

	public void setMode(int drawMode) {
		mode = drawMode;
	}

	public void setFilterAndGroupModes(int filter, int group) {
		filterMode = filter;
		groupMode = group;
	}

	public void setTypeface(Typeface tface) {
		typeface = tface;
	}

	public void setDisplayOptions(DisplayImageOptions options) {
		displayOptions = options;
	}

	public void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public int getCount() {
		// Rows are numbered 0 to size-1 and each looks up its item by that number, so a table
		// whose keys are not exactly those numbers leaves some rows without an item.
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int index, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is given; the layout, labelled or
		// image-only, is chosen by the mode at that moment and stays with the view when it is
		// reused.
		if (view == null) {
			viewHolder = new ViewHolder();
			// Filter mode is tested first, so if filterMode and groupMode hold the same value the
			// filter background is used.
			if (mode == filterMode) {
				view = inflater.inflate(R.layout.item, null);
				viewHolder.label = (TextView) view.findViewById(R.id.text);
				if (typeface != null) {
					viewHolder.label.setTypeface(typeface);
				}

				viewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);

				// The selected index is read from the activity on each call, so the highlight only
				// moves when the list redraws its rows.
				view.setBackgroundResource(index == getSelectedIndex() ? R.drawable.item_reselected : R.drawable.filter_item_normal);
			} else if (mode == groupMode) {
				view = inflater.inflate(R.layout.item, null);
				viewHolder.label = (TextView) view.findViewById(R.id.text);
				if (typeface != null) {
					viewHolder.label.setTypeface(typeface);
				}

				viewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);
				view.setBackgroundResource(index == getSelectedIndex() ? R.drawable.item_reselected : R.drawable.group_item_normal);
			} else {
				view = inflater.inflate(R.layout.item_no_text, null);
				viewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);
				view.setBackgroundResource(index == getSelectedIndex() ? R.drawable.item_reselected : R.drawable.item_no_text_normal);
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			// A recycled row takes the background of its new position.
			view.setBackgroundResource(index == getSelectedIndex() ? R.drawable.item_reselected : mode == filterMode ? R.drawable.filter_item_normal
					: mode == groupMode ? R.drawable.group_item_normal : R.drawable.item_no_text_normal);
		}
		// A position with no entry gets no thumbnail request or label, so a recycled row keeps
		// what it showed before.
		EffectParams effectParams = (EffectParams) items.get(index);
		if (effectParams != null) {
			imageLoader.displayImage("assets://" + effectParams.assetPath, viewHolder.thumbnail, displayOptions, new FadeInListener(this, viewHolder));
			if (mode == filterMode || mode == groupMode) {
				viewHolder.label.setText(effectParams.title);
				com.sileria.android.view.HorzListView.LayoutParams p = new com.sileria.android.view.HorzListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (p != null) {
					// This branch already requires filter or group mode, so the width is always
					// AppState.filterItemWidth.
					p.width = mode == filterMode || mode == groupMode ? AppState.filterItemWidth : AppState.groupItemWidth;
					view.setLayoutParams(p);
				}
			}
		}
		return view;
	}
}
