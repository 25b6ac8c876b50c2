package com.syvinia.lib.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Two-finger turns: the sign of the delta and when the previous angle moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
public class RotateGestureDetectorTest {
	private final ArrayList<Float> deltas = new ArrayList<Float>();
	private boolean accept;
	private final RotateGestureDetector detector = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
			new SimpleOnRotateGestureListener() {
				@Override
				public boolean onRotate(RotateGestureDetector d) {
					deltas.add(d.getRotationDegreesDelta());
					return accept;
				}
			});

	/** Feeds an event with the given pointers, as x, y pairs. */
	private void feed(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		detector.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void clockwiseTurnGivesNegativeDelta() {
		accept = true;
		feed(MotionEvent.ACTION_DOWN, 100, 100);
		feed(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// The second finger goes down on the right of the first: clockwise on a y-down screen.
		feed(MotionEvent.ACTION_MOVE, 100, 100, 200, 200);
		assertEquals(-45, deltas.get(0), 0.01);
		// Callers do rotation -= delta, so the picture turns clockwise with the fingers.
		feed(MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
		assertEquals(-45, deltas.get(1), 0.01);
		// Across the left-hand side (atan2's +-180 seam) a small counter-clockwise turn stays small.
		feed(MotionEvent.ACTION_MOVE, 100, 100, 0, 99);
		feed(MotionEvent.ACTION_MOVE, 100, 100, 0, 101);
		assertTrue(deltas.get(3) > 0 && deltas.get(3) < 2);
		// Lifting all fingers ends the gesture: a lone finger moving reports nothing.
		feed(MotionEvent.ACTION_UP, 100, 100);
		feed(MotionEvent.ACTION_MOVE, 120, 100);
		assertEquals(4, deltas.size());
	}

	@Test
	public void refusedDeltaKeepsThePreviousAngle() {
		accept = false;
		feed(MotionEvent.ACTION_DOWN, 100, 100);
		feed(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		feed(MotionEvent.ACTION_MOVE, 100, 100, 200, 200);
		feed(MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
		// Not consumed, so the second delta is still measured from the start.
		assertEquals(-90, deltas.get(1), 0.01);
	}
}
