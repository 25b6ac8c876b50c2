/*
 * Caches a ShapeAdapter row's label and thumbnail; a null label marks an image-only row, which the
 * adapter tests when reusing rows.
 */
package com.syvinia.shapewonder;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	public TextView label;
	public ImageView thumbnail;
}
