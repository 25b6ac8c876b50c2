/*
 * A font tap previews that font in its default color, then records its position for apply and
 * later color changes.
 */
package com.syvinia.fotokam;

import android.view.View;
import android.widget.AdapterView;

class TextItemClickListener implements AdapterView.OnItemClickListener{
	final TextDialog dialog;
	TextItemClickListener(TextDialog dialog){
		this.dialog = dialog;
	}
	
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		dialog.applyFontAt(position, false);
		dialog.selectedIndex = position;
	}
}
