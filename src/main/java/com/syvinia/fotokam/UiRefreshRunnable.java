package com.syvinia.fotokam;

/**
 * Refreshes the editor UI after a sticker update: frame first, then photos, then the edit buttons.
 */
class UiRefreshRunnable implements Runnable {
	final PhotoViewsUpdateTask task;
	
	UiRefreshRunnable(PhotoViewsUpdateTask task){
		this.task = task;
	}
    @Override
    public void run(){
    	task.owner.onPrepareFrame();
    	task.owner.onPreparePhotos();
    	task.owner.updateEditButtons();
    }
}
