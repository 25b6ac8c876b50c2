package com.syvinia.graphics;

import android.graphics.Bitmap;

/** Placement of a picture on a canvas: position, rotation, scale and mirroring, each under one name. */
public class DragHandle {
	public Bitmap bitmap;
	public float posX, posY;
	public float rotation, rotatePivotX, rotatePivotY;
	public float scale = 1, scalePivotX, scalePivotY;
	public boolean flipped;
	public float flipScaleX = 1, flipScaleY = 1;
	public boolean enabled;
	public int mode;
	public int width, height;
	/** Picture-in-picture hole: 0 circle (centre, radius), 1 rectangle (rect edges), 2 polygon (pathData). */
	public int shapeType, centerX, centerY, radius;
	public int rectLeft, rectTop, rectRight, rectBottom;
	public String pathData;
}
