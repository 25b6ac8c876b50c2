/*
 * Caches a FilterAdapter row's label and thumbnail; label is null in image-only rows.
 */
package com.syvinia.fotokam;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public TextView label;
	public ImageView thumbnail;
}
