/*
 * Shows the layout variants of one grid type as square preview thumbnails. The constructor fixes
 * how many variants the type offers; getView asks TileLayout for the variant at that position,
 * draws it on a white bitmap of the given size and shows it, highlighting the row the Grid
 * activity reports as selected. The context must be the Grid activity, because getSelectedIndex
 * casts it.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvinia.graphics.TileLayout;
import com.syvinia.lib.graphics.RectArray;

public class GridAdapter extends BaseAdapter {
	/**
	 * Holds only the bitmap drawn last; each getView replaces it with a new one.
	 */
	private Bitmap bitmap;
	private Context context;
	private int count = 0, gridType = 0;
	private int size;
	/**
	 * Fixed at 2 and passed to TileLayout with every position.
	 */
	private int spanCount = 2;

	public GridAdapter(Context context, int grid, int width) {
		this.context = context;
		gridType = grid;
		size = width;
		// number of layout variants offered for each grid type
		switch (gridType) {
			case 1:
				count = 1;
				break;
			case 2:
				count = 4;
				break;
			case 3:
				count = 6;
				break;
			case 4:
				count = 22;
				break;
			case 5:
				count = 35;
				break;
			default:
				// Unknown grid types act like type 1 and offer a single variant, matching the
				// default branch in getView.
				count = 1;
				break;
		}
	}

	public int getSelectedIndex() {
		return ((Grid)context).getSelectedIndexForMode();
	}

	@Override
	public int getCount() {
		return count;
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
		ImageViewPair viewHolder;
		if (view == null) {
			viewHolder = new ImageViewPair();
			view = LayoutInflater.from(context).inflate(R.layout.item_no_text, null);

			viewHolder.firstImage = (ImageView) view.findViewById(R.id.image);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewPair) view.getTag();
		}
		// The highlight is chosen for each row shown, so a recycled row drops the background of
		// the position it showed before.
		view.setBackgroundResource(index == getSelectedIndex() ? R.drawable.item_reselected : R.drawable.item_no_text_normal);

		RectArray layout = null;
		switch (gridType) {
			case 1:
				// The row position goes to TileLayout as its first argument, with the span count
				// and thumbnail size.
				layout = new TileLayout(index, spanCount, size).layoutSingle();
				break;
			case 2:
				layout = new TileLayout(index, spanCount, size).layoutHalves();
				break;
			case 3:
				layout = new TileLayout(index, spanCount, size).layoutThirds();
				break;
			case 4:
				layout = new TileLayout(index, spanCount, size).layoutFours();
				break;
			case 5:
				layout = new TileLayout(index, spanCount, size).layoutFives();
				break;
			default:
				layout = new TileLayout(index, spanCount, size).layoutSingle();
				break;
		}
		// render the layout preview into a square thumbnail
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The preview is drawn again on every bind, even for a recycled row, and each costs a size
		// by size ARGB_8888 bitmap of 4*size*size bytes; a size of 200 gives 160,000 bytes.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		layout.draw(canvas, true);
		viewHolder.firstImage.setImageBitmap(bitmap);
		return view;
	}
}
