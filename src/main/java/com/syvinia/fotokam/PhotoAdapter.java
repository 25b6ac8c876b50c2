/*
 * Backs the picker's gallery grid. Each cell shows a file thumbnail through the dialog's image
 * loader, plus a checkbox whose state lives in checkedStates keyed by position, so checks survive
 * cell recycling. CheckChangeListener writes that map and getSelectedPaths turns it back into
 * paths.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context context;
	ArrayList paths;
	final PhotoPickerDialog dialog;
	/**
	 * A single listener serves every checkbox; it finds the row from the checkbox tag.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(this);
	
	SparseBooleanArray checkedStates;
	
	public PhotoAdapter(PhotoPickerDialog dialog, Context context, ArrayList paths){
		super();
		this.dialog = dialog;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		checkedStates = new SparseBooleanArray();
		this.paths = new ArrayList();
		this.paths = paths;
	}
	
	/**
	 * Walks positions in order, so paths come back in gallery order, not tick order, and missing
	 * keys read as false. With positions 0 and 3 checked the result is paths 0 then 3.
	 */
	public ArrayList getSelectedPaths(){
		ArrayList selectedPaths = new ArrayList();
		for(int ii=0; ii < paths.size(); ii++){
			if(checkedStates.get(ii)){
				selectedPaths.add((String)paths.get(ii));
			}
		}

		return selectedPaths;
	}
	
	@Override
	public int getCount() {
		// Counts dialog.photoPaths, the same list that setupGrid passes in as paths.
		return dialog.photoPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CheckBox cb = null;
		ImageView ivImage = null;
		
		if(view == null){
			view = inflater.inflate(R.layout.grid_item, null);
			cb= (CheckBox) view.findViewById(R.id.checkBox1);
			ivImage = (ImageView) view.findViewById(R.id.imageView1);
		} else{
			cb = (CheckBox) view.findViewById(R.id.checkBox1);
			ivImage = (ImageView) view.findViewById(R.id.imageView1);
		}
		
		dialog.imageLoader.displayImage("file://" + (String)dialog.photoPaths.get(position), ivImage, dialog.displayOptions, new PhotoImageLoadListener(this, ivImage));

		// The tag is set before setChecked, so any callback setChecked fires records the state
		// under this row's position.
		cb.setTag(position);
		cb.setChecked(checkedStates.get(position));
		cb.setOnCheckedChangeListener(checkListener);		

		return view;
	}
}
