/*
 * Finishes an editor view animation. When it ends the animation is cleared; if recenter is set,
 * the view's top margin becomes 100 while its other margins are kept. After that the photo view
 * may redraw its frame.
 */
package com.syvinia.fotokam;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class MarginAnimationListener implements Animation.AnimationListener{
	private final View view;
	private final boolean recenter;
	final EditorActivity owner;
	MarginAnimationListener(EditorActivity owner, View view, boolean recenter){
		this.owner = owner;
		this.view = view;
		this.recenter = recenter;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		// Detaches the finished animation so the layout params set below determine where the view
		// sits.
		view.clearAnimation();
		if(recenter){
			// The cast requires the view's parent to be a RelativeLayout; other parents' params
			// would throw ClassCastException.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
			lp.setMargins(lp.leftMargin, 100, lp.rightMargin,
					lp.bottomMargin);
			
			view.setLayoutParams(lp);
			// The frame redraw happens only in mode 2708 and only when getPreDrawFrame is true.
			if(owner.currentMode == 2708 
				&& owner.photoView.getPreDrawFrame()){
				owner.photoView.setIsDrawFrame(true);
				owner.photoView.invalidate();
			
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
		
	}

	@Override
	public void onAnimationStart(Animation anim) {	
	}

}
