/*
 * Handles the picker's apply button. The adapter's selection replaces AppState.selectedPaths and a
 * toast reports its size. A non-empty selection is then handed to whichever screen opened the
 * picker, and the picker closes; an empty one only shows the toast and leaves the dialog open.
 */
package com.syvinia.fotokam;

import android.view.View;

class ApplyClickListener implements View.OnClickListener{
	final PhotoPickerDialog dialog;
	ApplyClickListener(PhotoPickerDialog dlg){
		this.dialog = dlg;
	}

	@Override
	public void onClick(View view) {
		if(AppState.selectedPaths != null)
			AppState.selectedPaths.clear();
		
		// getSelectedPaths builds a fresh list, so the previous list is emptied above and then
		// replaced.
		AppState.selectedPaths = dialog.adapter.getSelectedPaths();
		FontToast dlg = new FontToast(dialog.context);
		dlg.showText(AppState.selectedPaths.size()+" "+dialog.context.getString(R.string.total_selected_photos));
		dlg.show();
		
		// modes: 0 main, 1 welcome, 4 welcome nice frame, 2 grid, 3 frame
		if(AppState.selectedPaths.size() > 0){
			if(dialog.mode == 0){
				if(dialog.main != null){
					AppState.sourceMode = 0;
					dialog.main.prepare();
					}
			}else if(dialog.mode == 1){
				if(dialog.welcome != null){
					AppState.sourceMode = 1;
					dialog.welcome.prepare();
				}
			}else if(dialog.mode == 4){
				if(dialog.welcome != null){
					AppState.sourceMode = 4;
					dialog.welcome.prepare();
				}
			}else if(dialog.mode == 2){
				if(dialog.grid != null){
					// Grid and frame receive ADD_MORE and leave AppState.sourceMode unchanged.
					dialog.grid.onEditEvent(PhotoAction.ADD_MORE);
				}
			}else if(dialog.mode == 3){
				if(dialog.frame != null)
					dialog.frame.onEditEvent(PhotoAction.ADD_MORE);
			}
			
			// This cleanup runs only after a non-empty apply.
			dialog.imageLoader.clearMemoryCache();
			if(dialog.adView != null)dialog.adView.destroy();
			dialog.dismiss();
			System.gc();
		}
	}
}
