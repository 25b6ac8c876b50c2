/*
 * Draws a hue ring around a filled center circle and picks a color by touch. A touch on the ring
 * maps its angle through colorAt to a color, which is shown in the center. A press that starts in
 * the center and is released inside it reports that color to the listener. Ring and center sizes
 * are static, so each new instance resets them for every view.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View {	
	/**
	 * Pixel sizes shared by all instances; the constructor overwrites them by density, and below
	 * 160 dpi the last set values stay.
	 */
	private static int wheelRadius = 100;
	private static int wheelHalfHeight = 100;
	private static int centerRadius = 32;

	private boolean touchedInCenter;
	private boolean centerPressed;
	private ColorSelectListener listener;
	private final int[] colors;
	private Paint ringPaint;
	private Paint centerPaint;

	ColorWheelView(Context context, ColorSelectListener listener, int keepColor) {
		super(context);				
		// Example: a 480 dpi device takes the last branch, so the view is 400×400 and the ring
		// stroke and center radius are 64.
		if (160 <= AppState.densityDpi && AppState.densityDpi < 240) {
			wheelRadius = 100;
			wheelHalfHeight = 100;
			centerRadius = 32;
		} else if (240 <= AppState.densityDpi && AppState.densityDpi < 320) {
			wheelRadius = 150;
			wheelHalfHeight = 150;
			centerRadius = 48;
		} else if (AppState.densityDpi >= 320) {
			wheelRadius = 200;
			wheelHalfHeight = 200;
			centerRadius = 64;
		}
		
		this.listener = listener;
		// Eight stops spaced evenly, as SweepGradient does with null positions, so colorAt returns
		// the color drawn under the finger.
		this.colors = new int[] {
				0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
	                0xFFFFFF00, 0xFFFF0000, 0xFFFFFFFF
		};		
		SweepGradient colorWheel = new SweepGradient(0f, 0f, colors, null);		
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(colorWheel);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(centerRadius);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(keepColor);
		centerPaint.setStrokeWidth(5);
	}
	
	/**
	 * Linear blend of one 0–255 channel; e.g. 0 toward 255 at unit 0.5 gives round(127.5) = 128.
	 */
	private int interpolate(int incolor, int outcolor, float unit) {
        return incolor + Math.round(unit * (outcolor - incolor));
    }
	
	/**
	 * Clamps unit to the first or last stop, otherwise blends the two neighbouring stops per
	 * channel. Example with 8 stops: unit 0.5 gives 3.5, so index 3 and fraction 0.5, halfway
	 * between stops 3 and 4.
	 */
	private int colorAt(int[] mColors, float unit) {
        if (unit <= 0) {
            return mColors[0];
        }
        if (unit >= 1) {
            return mColors[mColors.length - 1];
        }

        float color = unit * (mColors.length - 1);
        int index = (int) color;
        color -= index;

        int nowColor = mColors[index];
        int nextColor = mColors[index + 1];

        int answerA = interpolate(Color.alpha(nowColor), Color.alpha(nextColor), color);
        int answerR = interpolate(Color.red(nowColor), Color.red(nextColor), color);
        int answerG = interpolate(Color.green(nowColor), Color.green(nextColor), color);
        int answerB = interpolate(Color.blue(nowColor), Color.blue(nextColor), color);

        return Color.argb(answerA, answerR, answerG, answerB);
    }
				
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {	
		// The stroke is centered on the oval, so taking half the stroke off the radius keeps the
		// ring's outer edge at wheelRadius, inside the view.
		float r = wheelRadius - ringPaint.getStrokeWidth() * 0.5f;
		canvas.translate(wheelRadius, wheelRadius);
		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
		canvas.drawCircle(0, 0, centerRadius, centerPaint);

		// While a press that began in the center is held, an outline is drawn around it, opaque if
		// the finger is inside and half transparent if it has left.
		if (touchedInCenter) {
	        int color = centerPaint.getColor();
	        centerPaint.setStyle(Paint.Style.STROKE);

	        if (centerPressed) {
	            centerPaint.setAlpha(0xFF);
	        } else {
	            centerPaint.setAlpha(0x80);
	        }
	        canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);

	        centerPaint.setStyle(Paint.Style.FILL);
	        centerPaint.setColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasuceSpec) {
		setMeasuredDimension(wheelRadius * 2, wheelHalfHeight * 2);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		float dx = event.getX() - wheelRadius;
		float dy = event.getY() - wheelHalfHeight;

		double centre = Math.sqrt((dx * dx) + (dy * dy));
		boolean intheCenter = (centre <= centerRadius);

	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            touchedInCenter = intheCenter;
	            if (intheCenter) {
	                centerPressed = true;
	                invalidate();
	                break;
	            }
	            // a touch on the ring falls through and picks the color at once
	            
	        case MotionEvent.ACTION_MOVE:
	            if (touchedInCenter) {
	                if (centerPressed != intheCenter) {
	                    centerPressed = intheCenter;
	                    invalidate();
	                }
	            } else {
	                // atan2 gives −π..π, so dividing by 2π and adding 1 to negatives yields a
	                // fraction of a turn; a touch straight below the center gives π/2, so 0.25.
	                float angle = (float) Math.atan2(dy, dx) / 6.283185f;
	                if (angle < 0) {
	                    angle = angle + 1;
	                }
	                int color = colorAt(colors, angle);	              
	                centerPaint.setColor(color);
	                invalidate();
	                break;
	            }
	            break;
	            
	        case MotionEvent.ACTION_UP:
	            if (touchedInCenter) {
	                if (intheCenter) {
	                	// A color is reported only when the press both began and ended inside the
	                	// center circle.
	                	listener.onColorSelected(centerPaint.getColor());
	                }
	                touchedInCenter = false;
	                invalidate();
	            }
	            break;
	    }
		return true;
	}
}
