/*
 * Feeds the text dialog's font grid from its fonts list, showing one preview image per cell. Cells
 * are reused through an ImageViewPair holder kept in the view's tag.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FontAdapter extends BaseAdapter{
	final TextDialog dialog;
	
	public FontAdapter(TextDialog dialog){
		super();
		this.dialog = dialog;
	}
	
	@Override
	public final int getCount() {
		return dialog.fonts.size();
	}

	@Override
	public final Object getItem(int position) {
		return dialog.fonts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view= v;
		ImageViewPair holder;
		
		if(view == null){
			holder = new ImageViewPair();
			// dialog.inflater is set only by TextDialog.setCallback, so that call must come first.
			view = dialog.inflater.inflate(R.layout.item_no_text, null);
			holder.firstImage = (ImageView)view.findViewById(R.id.image);
			
			view.setTag(holder);
		} else{
			holder = (ImageViewPair)view.getTag();
		}
		
		FontItem font = (FontItem)dialog.fonts.get(position);
		if(font != null){
			// Previews load from assets through the dialog's loader and options, which
			// setImageLoader and setDisplayOptions supply. A null entry leaves whatever image a
			// reused cell held.
			dialog.imageLoader.displayImage("assets://"+font.previewPath, holder.firstImage, dialog.displayOptions, new FontImageLoadListener(this, holder));
		}

		return view;
	}
}
