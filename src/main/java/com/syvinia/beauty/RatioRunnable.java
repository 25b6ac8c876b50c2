/*
 * Turns seek bar progress into the composite's ratio: 1 plus a hundredth per step, clamped to
 * 1–1.25. For example, 10 gives 1.1 and 30 gives 1.25.
 */
package com.syvinia.beauty;

class RatioRunnable implements Runnable {

	final ProgressRunnable parent;
	private final int progress;

	RatioRunnable(ProgressRunnable parent, int progress) {
		this.parent = parent;
		this.progress = progress;
	}

	@Override
	public void run() {
		float r = 1+(progress*0.01f);
		r = r<1?1:r;
		r = r>1.25f?1.25f:r;
		parent.activity.compositeView.setRatio(r);
	}
}
