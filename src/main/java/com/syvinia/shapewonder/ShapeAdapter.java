/*
 * Fills a list of shape-screen items from a table keyed by row position, each value an
 * EffectParams with a thumbnail asset and a title. setSelectedMode records a list id as either the
 * group or the filter mode and clears the other; when the adapter's own list id matches one of
 * them, rows get a label, otherwise an image-only layout. The highlighted row is the one
 * Shape.getSelectedIndex returns for AppState.selectedIndex. The image loader and display options
 * must be set before rows are bound, since getView uses them directly.
 */
package com.syvinia.shapewonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sileria.android.view.HorzListView;
import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EffectParams;
import com.syvinia.fotokam.ItemType;
import com.syvinia.fotokam.R;

import java.util.Hashtable;

public class ShapeAdapter extends BaseAdapter {
	private DisplayImageOptions displayOptions;
	Activity activity;
	private Hashtable items;
	private LayoutInflater inflater;
	/**
	 * The list id this adapter was built for; only the constructor assigns it, and getView
	 * compares it with the two modes.
	 */
	private int mode = -1;
	/**
	 * Both start at 0, so an adapter built with list id 0 shows labelled rows until
	 * setSelectedMode gives another id.
	 */
	private int groupMode, filterMode;
	private Typeface typeface;
	private ImageLoader imageLoader;

	public ShapeAdapter(Activity screen, Hashtable itemTable, int listId) {
		activity = screen;
		items = itemTable;
		mode = listId;
		inflater = LayoutInflater.from(activity);
	}

	private void clearModes() {
		groupMode = 0;
		filterMode = 0;
	}

	public int getSelectedPosition(int listId) {
		// The activity must be a Shape, or this cast throws. Row positions are compared after
		// getSelectedIndex maps the list id.
		return ((Shape)activity).getSelectedIndex(listId);
	}

	public void setSelectedMode(int listId, ItemType itemType) {
		// Clearing first means at most one of the two modes holds the list id; any other item type
		// leaves both at 0.
		clearModes();
		if (itemType == ItemType.GROUP_TYPE) {
			groupMode = listId;
		} else if (itemType == ItemType.FILTER_TYPE) {
			filterMode = listId;
		}
	}

	public void setTypeface(Typeface typeface1) {
		typeface = typeface1;
	}

	public void setDisplayOptions(DisplayImageOptions options) {
		displayOptions = options;
	}

	public void setImageLoader(ImageLoader imageloader) {
		imageLoader = imageloader;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup viewgroup) {
		ItemViewHolder itemViewHolder;
		// A recycled row built without a label is built again once the rows show labels.
		if (view == null || (mode == filterMode || mode == groupMode) && ((ItemViewHolder) view.getTag()).label == null) {
			itemViewHolder = new ItemViewHolder();
			// The filter and group branches build identical rows with the same backgrounds; filter
			// is tested first.
			if (mode == filterMode) {
				view = inflater.inflate(R.layout.item, null);
				itemViewHolder.label = (TextView) view.findViewById(R.id.text);
				if (typeface != null) {
					itemViewHolder.label.setTypeface(typeface);
				}

				itemViewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);
				// The highlight compares the row position with the mapped AppState.selectedIndex.
				view.setBackgroundResource(position == getSelectedPosition(AppState.selectedIndex) ? R.drawable.item_reselected : R.drawable.group_item_normal);
			} else if (mode == groupMode) {
				view = inflater.inflate(R.layout.item, null);
				itemViewHolder.label = (TextView) view.findViewById(R.id.text);
				if (typeface != null) {
					itemViewHolder.label.setTypeface(typeface);
				}

				itemViewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);
				view.setBackgroundResource(position == getSelectedPosition(AppState.selectedIndex) ? R.drawable.item_reselected : R.drawable.group_item_normal);
			} else {
				// The image-only layout has no text view, so label stays null, and the reuse test
				// above relies on that to tell the two kinds of row apart.
				view = inflater.inflate(R.layout.item_no_text, null);
				itemViewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);
				view.setBackgroundResource(position == getSelectedPosition(AppState.selectedIndex) ? R.drawable.item_reselected : R.drawable.item_no_text_normal);
			}
			view.setTag(itemViewHolder);
		} else {
			// A reused row keeps its layout, and its normal background follows from whether it has
			// a label, so a labelled row reused while the adapter is in image-only mode keeps the
			// label layout and the group background.
			itemViewHolder = (ItemViewHolder) view.getTag();
			view.setBackgroundResource(position == getSelectedPosition(AppState.selectedIndex) ? R.drawable.item_reselected
					: itemViewHolder.label != null ? R.drawable.group_item_normal : R.drawable.item_no_text_normal);
		}

		// A position with no entry gets no thumbnail request or label, so a recycled row keeps
		// what it showed before.
		EffectParams item = (EffectParams) items.get(position);
		if (item != null) {
			// A new ItemFadeListener is made on each bind and tied to this row's holder.
			imageLoader.displayImage("assets://" + item.assetPath, itemViewHolder.thumbnail, displayOptions, new ItemFadeListener(this, itemViewHolder));
			if (mode == filterMode || mode == groupMode) {
				itemViewHolder.label.setText(item.title);
				HorzListView.LayoutParams p = new HorzListView.LayoutParams(HorzListView.LayoutParams.WRAP_CONTENT, HorzListView.LayoutParams.WRAP_CONTENT);
				if (p != null) {
					// Inside this branch the condition always holds, so the width is always
					// AppState.filterItemWidth.
					p.width = mode == filterMode || mode == groupMode ? AppState.filterItemWidth : AppState.groupItemWidth;
					view.setLayoutParams(p);
				}
			}
		}
		return view;
	}
}
