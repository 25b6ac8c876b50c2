/*
 * Freehand drawing layer, built from touch events. In normal mode a drag becomes one smoothed
 * Path, committed with a copy of the current paint. In clamp mode it becomes a series of small
 * dots whose shaders alternate between the fill and clamp bitmaps; they collect in the pending
 * lists and are committed as one grouped entry. paths and paints are parallel lists, and each
 * index holds either a Path with its Paint or an ArrayList of each. setParams, setmPaint, setHost
 * and setFillBitmap must be called before the view draws or is touched, because those objects are
 * dereferenced without checks.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;

import java.util.ArrayList;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class DrawingView extends View implements View.OnTouchListener {

	// 1x1 bitmap created by setParams. It is drawn first, and normal strokes are also drawn into
	// it through mCanvas.
	private Bitmap mBitmap;
	private Bitmap mFillBitmap;
	private Bitmap mClampBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	private float mX;
	private float mY;
	private Path mPath;
	private DragHandle params;
	private boolean isClampMode = false;
	private boolean useFillBitmap = true;
	private Main host;
	private AppState state;
	
    // Receives the entries that undo removes from paths and paints, kept in the same parallel
    // order.
    public ArrayList undonePaths = new ArrayList(1);
	public ArrayList paths = new ArrayList(1);
    public ArrayList undonePaints = new ArrayList(1);
    public ArrayList paints = new ArrayList(1);
	// Non-null only while a clamp stroke is in progress, from startStroke until endStroke or a
	// multi-touch cancel.
	public ArrayList pendingPaths = null;
    public ArrayList pendingPaints = null;

	public DrawingView(Context context) {

		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);

		mPath = new Path();
		state = new AppState();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	// In clamp mode this opens a new pending group and places the first dot at the touch point.
	// mPath is reset in both modes.
	private void startStroke(float x, float y) {

		if (isClampMode) {
			this.pendingPaints = new ArrayList(1); 
			this.pendingPaths = new ArrayList(1);
			addClampStroke(
					x, y);
		}
		mPath.reset();
		mPath.moveTo(x, y);

		mX = x;
		mY = y;
	}

	// An entry whose class is not Path is treated as an ArrayList group and drawn element by
	// element. Null paths or paints are skipped. Pending dots and the live mPath are drawn last,
	// so they appear on top.
	private void drawAll(Canvas c) {
		
		c.drawColor(Color.TRANSPARENT);
		// Callers apply the inverse scale about the same centre when scale is not 1, so the two
		// cancel and strokes are drawn in touch coordinates.
		c.scale(this.params.scale, this.params.scale, this.params.width / 2, this.params.height / 2);
		c.drawBitmap(mBitmap, 0, 0, mPaint);

		for (int i = 0; i < paths.size(); i++) {
			Object pointerPath = paths.get(i);
			Object pointerPaint = paints.get(i);
			if (pointerPath.getClass() != Path.class) {
				for (int j = 0; j < ((ArrayList) pointerPath).size(); j++){
					Path path = (Path) ((ArrayList) pointerPath).get(j);
					Paint useThisPaint = (Paint) ((ArrayList) pointerPaint).get(j);
					if (path == null || useThisPaint == null)
						continue;
					c.drawPath(path, useThisPaint);
				}
			}
			else {
				Path path = (Path) paths.get(i);
				Paint useThisPaint = (Paint) paints.get(i);
				if (path == null || useThisPaint == null)
					continue;
				c.drawPath(path, useThisPaint);
			}
		}
		if (pendingPaths != null)
			for (int i = 0; i < pendingPaths.size(); i++){
				Path path = (Path) pendingPaths.get(i);
				Paint useThisPaint = (Paint) pendingPaints.get(i);
				if (path == null || useThisPaint == null)
					continue;
				c.drawPath(path, useThisPaint);
		}
		c.drawPath(mPath, mPaint);
	}
    
    // Moves the newest entry, a single stroke or a whole clamp group, onto the undone lists. It
    // does nothing when paths is empty.
    private void undo(){
    	if (paths.size() > 0){
		    	undonePaths.add(this.paths.remove(this.paths.size()-1));
		    	undonePaints.add(this.paints.remove(this.paints.size()-1));
    	}
    }
    
	// touch_move
	private void continueStroke(float x, float y) {

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		
		if (isClampMode) {
			// A new dot is added only after a move of 1.5 stroke widths on either axis. For
			// example, with width 20 the finger must travel 30 px, and mX/mY only advance when a
			// dot is placed.
			if (dx >= mPaint.getStrokeWidth() * 1.5f || dy >= mPaint.getStrokeWidth() * 1.5f) {
				mX = x;
				mY = y;
				addClampStroke(
						(mX),
						(mY));
			}
		}
		else{
			if (dx >= 4.0f || dy >= 4.0f) {
				// The previous point is the control point and the midpoint is the end. With mX=0,
				// x=10 the segment ends at 5, which smooths the line.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}
	}

    private void endStroke(){
    	// The pending group becomes one undo entry. useFillBitmap is reset so the next stroke
    	// starts from the fill bitmap.
    	if (isClampMode){
    		paints.add(pendingPaints);
    		paths.add(pendingPaths);
    		pendingPaints = null;
    		pendingPaths = null;
    		useFillBitmap = true;
    	}
    	else{
    		mPath.lineTo(mX, mY);
    		// This stroke is rasterised into the 1x1 mBitmap through mCanvas. The stroke shown on
    		// screen comes from the paths list.
    		mCanvas.drawPath(mPath, mPaint);

    		// The settings are copied into a new paint, so later changes to mPaint do not alter
    		// strokes that are already committed.
    		BitmapPaint pathPaint = new BitmapPaint();
    		pathPaint.setColor(host.paintColor);
    		pathPaint.setStyle(Paint.Style.STROKE);
    		pathPaint.setStrokeJoin(Paint.Join.ROUND);
    		pathPaint.setStrokeCap(Paint.Cap.ROUND);
    		pathPaint.setStrokeWidth(mPaint.getStrokeWidth());
    		pathPaint.setMaskFilter(mPaint.getMaskFilter());
    		pathPaint.setXfermode(mPaint.getXfermode());
    		pathPaint.setAlpha(mPaint.getAlpha());
    		pathPaint.setShader(mPaint.getShader());
    		// In collage mode 2 the stroke is white with a coloured glow. For width 10 the shadow
    		// radius is 10/2 + 5 = 10, offset by 1,1.
    		if (AppState.collageMode == 2) {
    				pathPaint.setShadowLayer(mPaint.getStrokeWidth() / 2f
    						+ 5.0f, 1.0f, 1.0f, this.host.paintColor);
                    pathPaint.setColor(Color.WHITE);
    		}
    		// Enable the undo button as needed
    		if (this.paints.size() == 0 && this.paths.size() == 0)
    			this.host.enableUndoButton();
    		this.paints.add(pathPaint);
    		this.paths.add(mPath);
    		// A fresh Path is needed because the committed one is kept in paths, and startStroke
    		// would otherwise reset it.
    		mPath = new Path();
    	}
    	
    }
    
	// Adds a single-point stroke filled from the alternating clamp bitmaps
	private void addClampStroke(float x, float y) {
		// A one-pixel diagonal segment, which the round cap renders as a dot with the stroke's
		// width.
		Path path = new Path();
		path.moveTo(x, y);
		path.lineTo(x + 1, y + 1);

		BitmapPaint pathPaint = new BitmapPaint();
		pathPaint.setColor(host.paintColor);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeWidth(mPaint.getStrokeWidth());
		pathPaint.setMaskFilter(mPaint.getMaskFilter());
		pathPaint.setXfermode(mPaint.getXfermode());
		pathPaint.setAlpha(mPaint.getAlpha());
		BitmapShader fillBMP;
		
		if (useFillBitmap) {
			fillBMP = new BitmapShader(mFillBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
		} else {
			// When no clamp bitmap is set, the fill bitmap is used for every dot.
			if (mClampBitmap != null)
				fillBMP = new BitmapShader(mClampBitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
			else
				fillBMP = new BitmapShader(mFillBitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
		}
		pathPaint.setShader(fillBMP);
		Matrix matrix = new Matrix();
		// Shifts the shader so the bitmap's top-left sits at the dot's top-left corner. For width
		// 20 at (100,50) the origin is (90,40).
		matrix.setTranslate(x - (mPaint.getStrokeWidth() / 2f),
				y - (mPaint.getStrokeWidth() / 2f));
		fillBMP.setLocalMatrix(matrix);
		pathPaint.setShader(fillBMP);
		// paths stays empty throughout the first clamp stroke, so this runs for each of its dots.
		if (this.paints.size() == 0 && this.paths.size() == 0)
			this.host.enableUndoButton();
		
		// Relies on startStroke having created the pending lists for this stroke.
		this.pendingPaints.add(pathPaint);
		this.pendingPaths.add(path);
		if (useFillBitmap)
			useFillBitmap = false;
		else
			useFillBitmap = true;
		invalidate();
	}

	// Only the fill and clamp bitmaps are recycled. mBitmap is left alone.
	public void recycle() {
		state.recycleBitmap(this.mFillBitmap);
		state.recycleBitmap(this.mClampBitmap);
		System.gc();
	}

	// Renders the same layers as onDraw into a new ARGB bitmap the size of the view.
	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888); 
		Canvas c = new Canvas(bitmap);
		if (this.params.scale != 1.0f){
			c.scale(1.0f / this.params.scale, 1.0f / this.params.scale, this.params.width/2, this.params.height/2);
		}
		drawAll(c);
		return bitmap;
	}

	public Paint getmPaint() {
		return mPaint;
	}

	public float getmX() {
		return mX;
	}

	public float getmY() {
		return mY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.params.scale != 1.0f)
			canvas.scale(1.0f / this.params.scale, 1.0f / this.params.scale, this.params.width/2, this.params.height/2);
		drawAll(canvas);
		this.setDrawingCacheEnabled(true);
	}

	private boolean multiTouchFlag = false;
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View arg0, MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		// getAction is compared unmasked, so other actions, such as cancel, lead only to the
		// redraw below.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startStroke(x, y);
			multiTouchFlag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() == 1) {
				this.continueStroke(x, y);
				multiTouchFlag = false;
			} else {
					multiTouchFlag = true;
			}
			break;
		case MotionEvent.ACTION_UP:
				// The flag is cleared on every DOWN and on every single-pointer MOVE, so only a
				// multi-pointer move just before UP drops the stroke.
				if (!multiTouchFlag)
					endStroke();
				else {
					// Drop the current stroke after a multi-touch gesture; committed strokes stay
					mPath.reset();
					// In clamp mode this discards the uncommitted dots. In both modes mPath is
					// cleared.
					pendingPaths = null;
					pendingPaints = null;
				}
				multiTouchFlag = false;
			break;
		}
		invalidate();
		// Returning true consumes the DOWN, so the later MOVE and UP events keep arriving here.
		return true;
	}

	// Besides storing the handle, this creates the 1x1 mBitmap and its canvas, which drawAll and
	// endStroke need.
	public void setParams(DragHandle params) {
		this.params = params;
		mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}

	public void setisClampMode(boolean isClampMode) {
		this.isClampMode = isClampMode;
	}

	public void setFillBitmap(Bitmap fillBitmap) {
		this.mFillBitmap = fillBitmap;
	}

	public void setClampBitmap(Bitmap clampBitmap) {
		this.mClampBitmap = clampBitmap;
	}

	public void setmPaint(Paint mPaint) {
		this.mPaint = mPaint;
	}

	public void setHost(Main host) {
		this.host = host;
	}
}
