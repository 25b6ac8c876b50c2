/*
 * Enforces the picker's selection limit each time a checkbox toggles. The result goes into the
 * adapter's checkedStates, keyed by the position stored in the checkbox tag.
 */
package com.syvinia.fotokam;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.TextView;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
	final PhotoAdapter adapter;
	CheckChangeListener(PhotoAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		// The count is read before this toggle is stored. With maxCount 5 and extraSlots 0, a
		// check is refused once 5 are selected; with extraSlots 2, once 3 are selected. Unchecking
		// always passes.
		if(adapter.dialog.adapter != null && adapter.dialog.adapter.getSelectedPaths().size() > adapter.dialog.maxCount - 1 - AppState.extraSlots && checked){
			FontToast dlg = new FontToast(adapter.dialog.context);
			dlg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
			dlg.showText(adapter.dialog.context.getString(R.string.the_max_limit)+ " "+adapter.dialog.maxCount);
			TextView tv = (TextView)dlg.getView().findViewById(R.id.text);
			tv.setTextSize(18);
			dlg.show();
			
			// This fires the listener again with checked false, which takes the else branch.
			view.setChecked(false);
			adapter.checkedStates.put((Integer)view.getTag(), false);
		}else{
			adapter.checkedStates.put((Integer)view.getTag(), checked);
		}
	}
}
