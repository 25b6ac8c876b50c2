/*
 * Adapter over a list of asset file names under baseDir. Each row loads its thumbnail through the
 * image loader and shows its icon only when the row's position equals AppState.collageMode.
 * setImageLoader must be called before the first getView. Image options may stay null.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PaintAdapter extends BaseAdapter {
	
	private LayoutInflater inf;
	private List items;
	private ImageLoader imageLoader;
	Activity activity;
	private String baseDir;
    private DisplayImageOptions imageOptions;

	public PaintAdapter(Activity activity, float densityDpi, List mainPaints, String baseDir) {
		this.activity = activity;
		this.items = mainPaints;
		this.inf = LayoutInflater.from(activity);
		this.baseDir = baseDir;
	}

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }
    
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
	
	public int getCount() {
		return items.size();
	}

	/**
	 * Items and ids carry no data here, so callers must work from the position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 1;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewPair holder;
		// A new row is inflated only when none is offered for reuse. Its two ImageViews are kept
		// in the tag so that recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ImageViewPair();
			convertView = inf.inflate(R.layout.item_paint, null);
			holder.firstImage = (ImageView) convertView.findViewById(R.id.image);
			holder.secondImage = (ImageView) convertView.findViewById(R.id.iconView);
			convertView.setTag(holder);
		}else{
			holder = (ImageViewPair) convertView.getTag();
		}
		// Visibility is set on every call, so a recycled row shows the state of its new position.
		if (activity != null)
			holder.secondImage.setVisibility(position==AppState.collageMode?View.VISIBLE:View.INVISIBLE);
		String uri = baseDir + "/" +(String) items.get(position);
		final String assetUri = "assets://" + uri;
		// A new listener is created per call and bound to this row's holder, so the fade applies
		// to the row being shown.
		imageLoader.displayImage(assetUri, holder.firstImage, imageOptions, new ImageLoadListener(this, holder));
		return convertView;
	}
}
