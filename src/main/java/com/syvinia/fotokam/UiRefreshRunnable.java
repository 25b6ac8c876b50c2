package com.syvinia.fotokam;

/**
 * Refreshes the editor UI after a sticker update: text first, then shape, then the edit buttons.
 */
class UiRefreshRunnable implements Runnable {
	final PhotoViewsUpdateTask task;
	
	UiRefreshRunnable(PhotoViewsUpdateTask task){
		this.task = task;
	}
    @Override
    public void run(){
    	task.owner.onPrepareText();
    	task.owner.onPrepareShape();
    	task.owner.updateEditButtons();
    }
}
