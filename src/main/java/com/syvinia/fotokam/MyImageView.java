/*
 * Shows one editable photo bitmap in an Android view, lets touch gestures pan, zoom and rotate it,
 * and writes edits back into that bitmap. Position, scale, rotation and flip factors are kept as
 * fields, and onDraw applies them in the order translate, rotate, scale, flip before drawing the
 * bitmap, an optional frame and an optional overlay. Sticker views held in the host's map are
 * moved and rescaled along with the image; the close, scale and flip button ids are skipped. Edits
 * start background tasks or redraw into a new bitmap that replaceBitmap installs, and most of them
 * then start a CacheImageTask. setHost must run before initialize, and initialize must run before
 * the first draw or touch.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.imaging.graphics.ColorPresets;
import com.syvinia.graphics.DiskCache;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.GlowRegion;
import com.syvinia.graphics.ShapeFactory;

import java.util.List;
import java.util.Set;

@SuppressLint({"ViewConstructor", "ClickableViewAccessibility"})
public class MyImageView extends ImageView {
	// Appli
	Main host;
	// Outils
	private GestureDetector gestureDetector;
	// The three detectors are created in initialize, and onTouchEvent hands every event to all of
	// them before its own handling.
	private RotateGestureDetector rotateDetector;
	private ScaleGestureDetector scaleDetector;
	// Geometry helper used for the touch hit test, sticker repositioning when zooming, sticker
	// baking and edge clamping; created in initialize.
	private GeometryUtils transformHelper;
	// Receives bitmaps that are no longer shown through recycleBitmap: the source in
	// replaceBitmap, the composited top layer, the frame bitmaps and the picture given to
	// addBorder.
	AppState bitmapRecycler;
	// Degrees. rotateBy keeps it strictly between -270 and 270, and onDraw applies it only while
	// rotated is true.
	float rotation = 0f;
	// Id of the pointer whose movement pans the image; replaced when that pointer lifts while
	// another is still down.
	private int activePointerId = MotionEvent.INVALID_POINTER_ID; // pointeur actif
	// resource
	String cacheKey = ""; // key in diskCache: the package name
	// Colour that fills the view while mask is set; initialize replaces it with the bg_color
	// resource.
	private int backgroundColor = Color.WHITE;
	// Dimension
	private int viewWidth = 0, viewHeight = 0; // taille de la vue
	// These mirror the current bitmap's size and are reset by refreshImageSize; addBorder
	// overrides them for the duration of a frame draw and then restores them.
	int imageWidth, imageHeight; // taille de l'image
	// preScale holds the scale before the latest zoom step, so incrementScale can resize stickers
	// by the ratio scaleFactor / preScale.
	private float scaleFactor = 1.f, preScale = 1f; // facteur d'echelle
	// Last pointer coordinates; each ACTION_MOVE pans by the difference from these and then
	// overwrites them.
	private float touchX, touchY; // dernier point touche
	// prePosX/prePosY hold the position at the last committed point; moveStickersWithImage
	// compares them with posX/posY to find how far the image moved.
	public float prePosX, prePosY, posX = 0, posY = 0; // position
	// Frame
	private Matrix borderMatrix = null, lineMatrix = null;
	// Supplied through the setters; drawFrameMode, tileHorizontal and tileVertical read their
	// sizes, so they must be set before a frame is drawn or baked.
	private Bitmap frameBorderBitmap, frameLineBitmap;
	private BitmapPaint borderPaint, linePaint;
	// Paint used for every draw of the image, carrying its colour filter; refreshImageSize
	// replaces it with a new paint, which drops that filter.
	BitmapPaint bitmapPaint;
	// Drawn over the full image rectangle in onDraw while hasOverlay is true; hideOverlay clears
	// both.
	BitmapPaint overlayPaint = null;
	private BitmapShader borderShader, lineShader;
	// Destination rectangle equal to the bitmap bounds, so the image is drawn 1:1 before the
	// canvas transforms apply.
	private Rect imageRect;
	// Image source
	Bitmap image;
	// Cadre
	private boolean drawFrame = false, processed = false,
			preDrawFrame = false, mask = false,
			loadFromCacheNotRequired = true;
	// -1 draws no frame, 0 draws tiled border edges with corner pieces, 1 draws four straight
	// lines; any other value draws nothing.
	private int frameMode = -1;
	// Rotation et retournement
	boolean rotationOrFlipFeature = false;
	// onDraw applies the flip scales only while this is true.
	private boolean flipped = false;
	// Each factor is 1 or -1. The first pair mirrors the image's own X axis and the second pair
	// its Y axis; the other member of each pair is held at 1 by flip.
	private float firstFlipX = 1f, firstFlipY = 1f, secondFlipX = 1f,
			secondFlipY = 1f;
	// auto - positionnement
	public boolean autoPositionEnabled = true, rotated = false,
			needsCentering = true;
	DiskCache diskCache;
	// Set by showOverlay and cleared by hideOverlay; together with overlayPaint it decides whether
	// onDraw paints the overlay and whether applyPendingOverlay runs the overlay task.
	private boolean hasOverlay = false;

	// Both constructors only pass through to ImageView; nothing works until setHost and initialize
	// have run.
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyImageView(Context context) {
		super(context);
	}
	// Reinitialiser le paint de l'image
	final void resetFilterPaint() {
		// A fresh paint carries no colour filter, so this drops whatever filter was shown and
		// hides the host's progress indicator.
		bitmapPaint = new BitmapPaint();
		if (host != null)
			host.showProgress(false);
	}
	// Appliquer le drag du a un zoom
	void incrementScale(float scale, boolean absolute) {
		// Snapshot the old scale before changing it; the sticker loop below needs both values.
		// With absolute true the new value is taken as given, otherwise it is multiplied onto the
		// current scale.
		preScale = getmScaleFactor();
		if (absolute) {
			setmScaleFactor(scale);
		} else {
			setmScaleFactor(getmScaleFactor() * scale);
		}
		// The lower bound is AppState.scaleRatio, raised to 1 in rotation/flip mode; the upper
		// bound is 2.5. Example: a relative step of 2 from 1.5 gives 3, clamped to 2.5; an
		// absolute 0.5 in rotation mode becomes 1.
		float minScale = AppState.scaleRatio;
		if (rotationOrFlipFeature)
			minScale = 1f; // dezoom restreint a la taille ecran
		// restreindre le facteur d'echelle
		setmScaleFactor(Math.max(minScale,
				Math.min(getmScaleFactor(), 2.5f)));
		// Example: old scale 1, new scale 1.5 gives scaleDelta 0.5.
		float scaleDelta = getmScaleFactor() - getmPreScaled();
		// The control buttons in stickers are never moved with the image; only the other
		// entries follow it.
		for (int i : (Set<Integer>) host.stickers.keySet()) {
			if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
				TouchImageView img = (TouchImageView) host.stickers.get(i);
				img.savedScale = img.scaleFactor;
				// Sticker scale follows the image by the same ratio: saved 2, old image scale 1,
				// new 1.5 gives 2 * 1.5 / 1 = 3.
				img.scaleFactor = (img.savedScale * getmScaleFactor())
						/ getmPreScaled();
				// Appliquer le scale du a l'objet par rapport a l'image
				float objectCenterX = img.getmPosX()
						+ img.getmImageWidth() / 2, objectCenterY = img
						.getmPosY() + img.getmImageHeight() / 2;
				// Both points come from the sticker centre with the image centre as pivot, one
				// with the factor (1 + scaleDelta) / oldScale and one with 1 / oldScale; their
				// difference is the shift added to the sticker centre so the sticker keeps its
				// place on the zoomed image.
				float[] nPoint = transformHelper.rotatePoint(0, (1f + scaleDelta)
						/ getmPreScaled(), objectCenterX, objectCenterY,
						getmPosX() + getBitmap().getWidth() / 2,
						getmPosY() + getBitmap().getHeight() / 2);
				float[] oPoint = transformHelper.rotatePoint(0, 1f
						/ getmPreScaled(), objectCenterX, objectCenterY,
						getmPosX() + getBitmap().getWidth() / 2,
						getmPosY() + getBitmap().getHeight() / 2);
				// Convert the shifted centre back to a top-left position by subtracting half the
				// sticker size.
				img.posX = objectCenterX - img.getmImageWidth() / 2
						+ (nPoint[0] - oPoint[0]);
				img.posY = objectCenterY - img.getmImageHeight() / 2
						+ (nPoint[1] - oPoint[1]);
				// enregistrer
				img.prePosX = img.posX;
				img.prePosY = img.posY;
				img.savedScale = img.scaleFactor;
			}
		}
		// Clamp the zoomed image to the view and carry the stickers by whatever shift that causes.
		moveStickersWithImage();
	}
	// Dessiner le cadre et les bords de l'image
	private void drawFrameMode(Canvas mCanvas) {
		// Paints and matrices are rebuilt on every frame draw, so shader matrices start from
		// identity and preRotate calls do not pile up between draws.
		initPaints();
		if (frameMode == 0) {
			drawBorderFrame(mCanvas);
		} else if (frameMode == 1) {
			drawGridLines(mCanvas);
		}
	}
	// Alignement horizontale
	private void tileHorizontal(Canvas mCanvas, float startX, float startY,
			boolean inverse) {
		// The line bitmap is laid along the edge: each tile advances by its width, and the band is
		// as tall as the bitmap.
		final float width = frameLineBitmap.getWidth();
		final float height = frameLineBitmap.getHeight();
		float strokeWidth = width > height ? height : width;
		linePaint.setStrokeWidth(strokeWidth);
		lineShader = new BitmapShader(frameLineBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// The run stops one corner width short of the end, measured from 768 while the host
		// reports its pip list showing and from the bitmap width otherwise, so the corner piece
		// drawn afterwards covers the end.
		float finalX = host.isPipListShowing() ? 768
				- frameBorderBitmap.getWidth() : image.getWidth()
				- frameBorderBitmap.getWidth();
		while (startX < finalX) {
			lineMatrix.setTranslate(startX, startY);
			// The bottom edge passes inverse true and gets each tile turned 180 degrees about its
			// centre.
			if (inverse) {
				lineMatrix.preRotate(180, width / 2, height / 2);
			}
			lineShader.setLocalMatrix(lineMatrix);
			linePaint.setShader(lineShader);
			float endX = startX + width;
			// The last tile is cut to finalX + 12. Example: finalX 500, startX 480, width 40 gives
			// endX 520, which becomes 512.
			if (endX > finalX) {
				endX = finalX + 12;
			}
			mCanvas.drawRect(startX, startY, endX, startY + height, linePaint);

			startX += width;
		}
	}
	// Appliquer un filtre matriciel (asynch)
	private void applyMatrixAsync(final float[] filter, final float div,
			final int bias) {
		// Hands the kernel, divisor and bias to a background task; setFilter passes a different
		// triple for each kernel effect.
		new ConvolutionFilterTask(this, filter, div, bias).execute();
	}
	// Ecrire les nouveaux pixels de l'image a partir d un nouveau tableau et annuler le loader
	void updateFromPixels(int[] pixels) {
		// Rebuilds the image as RGB_565 at the current imageWidth x imageHeight, so pixels must
		// hold at least that many entries, read row by row with a stride of imageWidth.
		image = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.RGB_565);
		image.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		invalidate();
		if (host != null)
			host.dismissProgressDialog();
	}
	// Appliquer les zones (asynch)
	private void applyPatchesAsync(final GlowRegion[] regions, final int mode) {
		new PixelFilterTask(this, mode, regions).execute();
	}
	// Centrer le paint au sommet gauche
	private void setCornerShaderUnrotated(float startX, float startY) {
		// The shader's local matrix puts the bitmap's origin at the corner slot, so the drawRect
		// that follows shows the corner bitmap exactly there.
		borderShader = new BitmapShader(frameBorderBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		borderMatrix.setTranslate(startX, startY);
		borderShader.setLocalMatrix(borderMatrix);
		borderPaint.setShader(borderShader);
	}
	// Creation du cadre
	private void drawBorderFrame(Canvas mCanvas) {
		// top
		tileHorizontal(mCanvas, frameBorderBitmap.getWidth(), 0, false);
		// bottom
		tileHorizontal(mCanvas, frameBorderBitmap.getWidth(),
				imageHeight - frameLineBitmap.getHeight(), true);
		// left
		tileVertical(mCanvas, 0, frameBorderBitmap.getHeight(), true);
		// right
		tileVertical(mCanvas, imageWidth - frameLineBitmap.getHeight(),
				frameBorderBitmap.getHeight(), false);
		// TL
		setCornerShaderUnrotated(0, 0);
		// Edges are drawn first, each starting one corner size in from the image edge, and the
		// four corners afterwards so they sit over the ends of the edge runs; each corner uses its
		// own rotation (0, 90, 180, 270 degrees) of the same corner bitmap.
		mCanvas.drawRect(0, 0, frameBorderBitmap.getWidth(),
				frameBorderBitmap.getHeight(), borderPaint);
		// TR
		setCornerShaderRotated90(imageWidth - frameBorderBitmap.getWidth(), 0);
		mCanvas.drawRect(imageWidth - frameBorderBitmap.getWidth(), 0,
				imageWidth, frameBorderBitmap.getHeight(), borderPaint);
		// BR
		setCornerShaderRotated180(imageWidth - frameBorderBitmap.getWidth(),
				imageHeight - frameBorderBitmap.getHeight());
		mCanvas.drawRect(imageWidth - frameBorderBitmap.getWidth(), imageHeight
				- frameBorderBitmap.getHeight(), imageWidth, imageHeight,
				borderPaint);
		// BL
		setCornerShaderRotated270(0, imageHeight - frameBorderBitmap.getHeight());
		mCanvas.drawRect(0, imageHeight - frameBorderBitmap.getHeight(),
				frameBorderBitmap.getWidth(), imageHeight, borderPaint);
	}
	// Alignement des lignes verticales
	private void tileVertical(Canvas mCanvas, float startX, float startY,
			boolean inverse) {
		// Same tiling as tileHorizontal, but each line tile is turned by 90 degrees so it runs
		// down the side; tiles advance by the bitmap width along Y and the column is as wide as
		// the bitmap height.
		final float width = frameLineBitmap.getWidth();
		final float height = frameLineBitmap.getHeight();
		float strokeWidth = width > height ? height : width;
		linePaint.setStrokeWidth(strokeWidth);
		lineShader = new BitmapShader(frameLineBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		float finalY = host.isPipListShowing() ? 768
				- frameBorderBitmap.getHeight() : image.getHeight()
				- frameBorderBitmap.getHeight();
		while (startY < finalY) {
			// Turning a w x h tile about its centre moves its bounding box by (w - h) / 2, so that
			// amount is taken off X and added to Y. Example: w 40, h 10 gives 15, and the turned
			// tile covers x startX..startX+10, y startY..startY+40.
			lineMatrix.setTranslate(startX - (width - height) / 2, startY
					+ (width - height) / 2);
			if (inverse) {
				// The left edge passes inverse true and turns by -90 degrees, the right edge by
				// +90.
				lineMatrix.preRotate(-90, width / 2, height / 2);
			} else {
				lineMatrix.preRotate(90, width / 2, height / 2);
			}
			lineShader.setLocalMatrix(lineMatrix);
			linePaint.setShader(lineShader);
			// The last tile is cut the same way as in tileHorizontal: anything running past finalY
			// ends at finalY + 12.
			float endY = startY + width;
			if (endY > finalY) {
				endY = finalY + 12;
			}
			mCanvas.drawRect(startX, startY, startX + height, endY, linePaint);
			startY += width;
		}
	}
	// Like setCornerShaderUnrotated, with the corner bitmap turned 90 degrees about its own
	// centre; the 180 and 270 variants below differ only in the angle.
	private void setCornerShaderRotated90(float startX, float startY) {
		borderShader = new BitmapShader(frameBorderBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		borderMatrix.setTranslate(startX, startY);
		borderMatrix.preRotate(90, frameBorderBitmap.getWidth() / 2f,
				frameBorderBitmap.getHeight() / 2f);
		borderShader.setLocalMatrix(borderMatrix);
		borderPaint.setShader(borderShader);
	}
	// Appliquer les alterations (asynch)
	private void applyEffectAsync(final int style) {
		new ProcessBitmapTask(this, style).execute();
	}
	// Creer les lignes du cadre
	private void drawGridLines(Canvas mCanvas) {
		// A REPEAT shader lets one line bitmap cover a line of any length. The top and bottom
		// lines sit half a line height inside the image and run half a line width past the right
		// edge.
		setLineShaderRepeat();
		mCanvas.drawLine(0, frameLineBitmap.getHeight() / 2f, imageWidth
				+ frameLineBitmap.getWidth() / 2f, frameLineBitmap.getHeight()
				/ 2f, borderPaint);
		mCanvas.drawLine(0, imageHeight - frameLineBitmap.getHeight() / 2f,
				imageWidth + frameLineBitmap.getWidth() / 2f, imageHeight
						- frameLineBitmap.getHeight() / 2f, borderPaint);
		// The vertical lines reuse the same shader turned 90 degrees, sit half a line width inside
		// the left and right edges, and span only between the two horizontal lines.
		setLineShaderRotated();
		mCanvas.drawLine(frameLineBitmap.getWidth() / 2f,
				frameLineBitmap.getHeight(), frameLineBitmap.getWidth() / 2f,
				imageHeight - frameLineBitmap.getHeight(), borderPaint);
		mCanvas.drawLine(imageWidth - frameLineBitmap.getWidth() / 2f,
				frameLineBitmap.getHeight(), imageWidth
						- frameLineBitmap.getWidth() / 2f, imageHeight
						- frameLineBitmap.getHeight(), borderPaint);
	}
	private void setCornerShaderRotated180(float startX, float startY) {
		borderShader = new BitmapShader(frameBorderBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		borderMatrix.setTranslate(startX, startY);
		borderMatrix.preRotate(180, frameBorderBitmap.getWidth() / 2f,
				frameBorderBitmap.getHeight() / 2f);
		borderShader.setLocalMatrix(borderMatrix);
		borderPaint.setShader(borderShader);
	}
	// Appliquer les alterations sur les pixels actuels (asynch)
	private void applyPixelAsync(final int style) {
		new PhotoProcessTask(this, style).execute();
	}
	// Bakes stickers into a canvas laid over the image at 1:1 by undoing the view scale and
	// position for each sticker.
	private void drawStickers(Canvas c) {
		DragHandle param;
		BitmapPaint mPaint = new BitmapPaint();
		// Requests an absolute scale of 1 (still subject to the clamp in incrementScale), which
		// rescales and moves the stickers by the same ratio before their positions are read.
		incrementScale(1f, true);
		// Stickers are drawn grouped by order value, in the sequence sortedStickerOrders returns;
		// control buttons, null entries and stickers whose getAllParams is null are skipped.
		for (int layer : (List<Integer>) host.sortedStickerOrders(host.stickers)) {
			for (int i : (Set<Integer>) host.stickers.keySet()) {
				if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
					TouchImageView img = (TouchImageView) host.stickers.get(i);
					if (img != null && layer == img.order
							&& (param = img.getAllParams()) != null) {
						c.save();

						// Recalculer la position relative a l'image
						float[] points = transformHelper.rotatePoint(0,
								getmScaleFactor(), getmPosX(), getmPosY(),
								getmPosX() + imageWidth / 2, getmPosY()
										+ imageHeight / 2);
						// The extra term removes half the size difference between the bitmap and
						// the bitmap divided by the scale. Example: scale 2 and width 100 give
						// (100 - 50) / 2 = 25.
						c.translate((param.posX - points[0])
								/ getmScaleFactor()
								- (param.bitmap.getWidth() - param.bitmap.getWidth()
										/ getmScaleFactor()) / 2, (param.posY - points[1])
								/ getmScaleFactor()
								- (param.bitmap.getHeight() - param.bitmap.getHeight()
										/ getmScaleFactor()) / 2);
						Rect mRect = new Rect(0, 0, param.bitmap.getWidth(),
								param.bitmap.getHeight());
						// Rotation and scale use the pivots stored in the sticker's params, and
						// the sticker scale is divided by the image scale; a flip is applied last,
						// about the bitmap centre.
						c.rotate(param.rotation, param.rotatePivotX,
								param.rotatePivotY);

						// Scale
						c.scale(param.scale / getmScaleFactor(), param.scale
								/ getmScaleFactor(), param.scalePivotX,
								param.scalePivotY);
						if (param.flipped) {
							c.scale(param.flipScaleX, param.flipScaleY,
									param.bitmap.getWidth() / 2f,
									param.bitmap.getHeight() / 2f);
						}
						c.drawBitmap(param.bitmap, null, mRect, mPaint);
						// The outline is a 5px white rounded stroke around the sticker's own
						// rectangle, so it follows the sticker's rotation and scale.
						if (img.showBorder) {
							mPaint.setStyle(Paint.Style.STROKE);
							mPaint.setStrokeJoin(Paint.Join.ROUND);
							mPaint.setStrokeCap(Paint.Cap.ROUND);
							mPaint.setColor(Color.WHITE);
							mPaint.setStrokeWidth(5.0f);
							c.drawRect(mRect, mPaint);
						}
						// Restoring here makes each sticker start from the untransformed canvas.
						c.restore();
					}
				}
			}
		}
	}
	private void setCornerShaderRotated270(float startX, float startY) {
		borderShader = new BitmapShader(frameBorderBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		borderMatrix.setTranslate(startX, startY);
		borderMatrix.preRotate(270, frameBorderBitmap.getWidth() / 2f,
				frameBorderBitmap.getHeight() / 2f);
		borderShader.setLocalMatrix(borderMatrix);
		borderPaint.setShader(borderShader);
	}
	// Appliquer les couleurs (asynch)
	private void applyColorAsync(final int mode) {
		new EffectTask(this, mode).execute();
	}
	// Initialiser les params de l'image a partir d une nouvelle
	private void refreshImageSize() {
		// The order matters: the new size must be stored before clampPosition and centerImage read
		// it. A null image leaves everything unchanged.
		if (image != null) {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			clampPosition();
			centerImage();
			imageRect = new Rect(0, 0, imageWidth, imageHeight);
			// A new paint also discards any colour filter, so callers that need a filter must set
			// it after this.
			bitmapPaint = new BitmapPaint();
		}
	}
	// Preparer les paints du cadre
	private void initPaints() {
		// Each call makes new paints and identity matrices; only frameMode 0 and 1 get a stroke
		// width.
		borderPaint = new BitmapPaint();
		borderMatrix = new Matrix();
		borderPaint.setStyle(Paint.Style.FILL);
		linePaint = new BitmapPaint();
		lineMatrix = new Matrix();
		linePaint.setStyle(Paint.Style.FILL);
		if (frameMode == 0) {
			borderPaint.setStrokeWidth(frameBorderBitmap.getHeight());
		} else if (frameMode == 1) {
			borderPaint.setStrokeWidth(frameLineBitmap.getHeight());
			linePaint.setStrokeWidth(frameLineBitmap.getHeight());
		}
	}
	// The horizontal lines of mode 1 use this REPEAT shader with the line bitmap's height as
	// stroke.
	private void setLineShaderRepeat() {
		borderPaint.setStrokeWidth(frameLineBitmap.getHeight());
		borderShader = new BitmapShader(frameLineBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		borderPaint.setShader(borderShader);
	}
	private void setLineShaderRotated() {
		borderPaint.setStrokeWidth(frameLineBitmap.getHeight());
		// preRotate adds onto borderMatrix, which is relied on to be the identity just built by
		// initPaints; the turned shader then serves the vertical lines.
		borderMatrix.preRotate(90, frameLineBitmap.getWidth() / 2,
				frameLineBitmap.getHeight() / 2);
		borderShader.setLocalMatrix(borderMatrix);
		borderPaint.setShader(borderShader);
	}
	// Afficher le message d erreur en cas de problemes
	final void showLoadError() {
		// Without a host the error is not shown.
		if (host != null) {
			FontToast mToast = new FontToast(host);
			mToast.showText(host.getString(R.string.could_not_load));
			mToast.show();
		}
	}
	// Reinitialiser la rotation et les retournements
	private void resetTransform() {
		// Restores the rotation to 0 and all four flip factors to 1, and clears the rotated and
		// flipped flags so onDraw skips those transforms.
		rotation = 0f;
		firstFlipX = 1f;
		firstFlipY = 1f;
		secondFlipX = 1f;
		secondFlipY = 1f;
		rotated = false;
		flipped = false;
	}
	// Afficher l'overlay
	final void showOverlay() {
		// refreshImageSize replaces bitmapPaint, so any colour filter on it is dropped; clearing
		// mask makes onDraw paint the image and overlay again.
		hasOverlay = true;
		refreshImageSize();
		mask = false;
		invalidate();
	}
	public Bitmap createCroppedBitmap(float width, float height) {
		// Centre crop: the smaller of the two size ratios is chosen so the scaled bitmap covers
		// the target in both directions. Example: image 1000x500, target 200x200 gives ratios 2.5
		// and 5, so 2.5; scaled 400x200, cropped from x 100, y 0.
		float ratio = imageHeight / height < imageWidth / width ? imageHeight /height
				: imageWidth / width;
		Bitmap scaledBmp = Bitmap.createScaledBitmap(image, (int) (imageWidth / ratio),
				(int) (imageHeight / ratio), false);
		Bitmap bitmap = Bitmap
				.createBitmap(scaledBmp,
						(scaledBmp.getWidth() - (int) width) / 2,
						(scaledBmp.getHeight() - (int) height) / 2,
						(int) width, (int) height);
		System.gc();
		return bitmap;
	}
	// Restaurer la vue
	public void resetView() {
		// centerImage only moves the image while needsCentering is still true, which this method
		// does not set.
		resetRotation();
		setmScaleFactor(1.f);
		centerImage();
		invalidate();
	}
	// Redimensionner l'image
	public void scaleImage(float ratio) {
		Bitmap scaledBitmap;
		// Sizes are truncated: ratio 0.5 on 1001x801 gives 500x400. The scaled bitmap replaces
		// image and refreshImageSize re-reads its size.
		int w = (int) (imageWidth * ratio);
		int h = (int) (imageHeight * ratio);
		scaledBitmap = Bitmap.createScaledBitmap(image, w, h, true);
		image = scaledBitmap;
		refreshImageSize();
		System.gc();
		invalidate();
	}
	// PARAMS CADRE
	public void setFrameMode(int mode) {
		// drawFrame makes the next onDraw paint the frame. While loadFromCacheNotRequired is
		// false, applyProcessedEffect runs first; it does anything only when processed is set.
		drawFrame = true;
		frameMode = mode;
		if (!loadFromCacheNotRequired) {
			applyProcessedEffect();
		} else {
			invalidate();
		}
	}
	// host must already be set because its package name becomes the cache key. The detectors get
	// listeners that point back to this view, and the first bitmap is cached straight away.
	public void initialize(Context c, Bitmap bitmap) {
		transformHelper = new GeometryUtils();
		bitmapRecycler = new AppState();
		scaleDetector = new ScaleGestureDetector(c, new ScaleListener(this));
		rotateDetector = new RotateGestureDetector(c, new ImageRotateListener(this));
		gestureDetector = new GestureDetector(c, new DoubleTapListener(
				this));
		image = bitmap;
		cacheKey = host.getPackageName();
		backgroundColor = host.getResources().getColor(R.color.bg_color);
		refreshImageSize();
		new CacheImageTask(this).execute();
	}
	public void commitBitmap(Bitmap top) {
		if (image != null) {
			// Merges a view-sized top layer onto the image. The image is drawn through
			// bitmapPaint, so its colour filter is baked into the result.
			Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(newBitmap);
			mCanvas.drawBitmap(image, 0f, 0f, bitmapPaint);
			// When zoomed, the top layer is shrunk by 1/scale about its centre and placed with the
			// image offset. Example: scale 2, posX 10, top 400 wide shrinks to 200, and X becomes
			// -10 - (1 - 2) * 200 / 2 = 90.
			if (getmScaleFactor() != 1f) {
				// Rescale
				Matrix m = new Matrix();
				m.postScale(1f / getmScaleFactor(), 1f / getmScaleFactor(),
						top.getWidth() / 2, top.getHeight() / 2);
				top = Bitmap.createBitmap(top, 0, 0, top.getWidth(),
						top.getHeight(), m, true);
				mCanvas.translate(-getmPosX() - ((1f - getmScaleFactor())
						* top.getWidth()) / 2, -getmPosY()
						- ((1f - getmScaleFactor()) * top.getHeight()) / 2);
			} else {
				mCanvas.translate(-getmPosX(), -getmPosY());
			}

			// Dessiner le top
			BitmapPaint neoPaint = new BitmapPaint();
			mCanvas.drawBitmap(top, 0f, 0f, neoPaint);
			// At this point top is the shrunk copy when the scale is not 1, so only that copy goes
			// to the recycler.
			bitmapRecycler.recycleBitmap(top);

			// replaceBitmap copies the merged bitmap into a new image with the plain paint, then
			// passes the merged bitmap to the recycler.
			replaceBitmap(newBitmap, neoPaint);
			new CacheImageTask(this).execute();
		}
	}
	// Copies source into a new ARGB_8888 image through paint, so a colour filter on paint is baked
	// into the pixels; source is handed to the recycler only after the copy. A null source changes
	// nothing.
	public void replaceBitmap(Bitmap source, Paint paint) {
		if (source != null) {
			image = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(image);
			c.drawBitmap(source, new Matrix(), paint);
			refreshImageSize();
			mask = false;
			invalidate();
			bitmapRecycler.recycleBitmap(source);
		}
	}
	public void applyColorMatrix(ColorMatrix brightness, ColorMatrix contrast,
			ColorMatrix saturation) {
		// The matrices are chained brightness, then contrast, then saturation. The result lives
		// only in bitmapPaint until something bakes it, and nothing happens while the paint is
		// null.
		ColorMatrix c = new ColorMatrix();
		c.postConcat(brightness);
		c.postConcat(contrast);
		c.postConcat(saturation);
		if (bitmapPaint != null) {
			bitmapPaint.setColorFilter(new ColorMatrixColorFilter(c));
			invalidate();
		}
	}
	public void composeWithStickers(ImageCanvasView sticker,
			ImageCanvasView text, boolean portrait) {
		if (image != null) {
			BitmapPaint mPaint = new BitmapPaint();
			// Builds a 762x762 composite on white. The canvas first undoes the sticker view's
			// scale about its centre and its offset, so later layers can be placed in that view's
			// coordinates.
			Bitmap newBitmap = Bitmap.createBitmap(762, 762,
					Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(newBitmap);
			Matrix m = new Matrix();
			mCanvas.drawColor(Color.WHITE);
			float stickerRescale = sticker.getmScaleFactor();
			float stickerWidth = sticker.getmWidth(), stickerHeight = sticker
					.getmHeight();
			mCanvas.scale(1f / stickerRescale, 1f / stickerRescale,
					stickerWidth / 2, stickerHeight / 2);
			mCanvas.translate(-sticker.getmPosX(), -sticker.getmPosY());
			mCanvas.save();
			// The image matrix scales and rotates about the image centre, then moves it to where
			// it appears on screen: half the free space around the scaled sticker view plus the
			// image position plus 12, with the bar height taken twice from the vertical space.
			m.postScale(getmScaleFactor(), getmScaleFactor(), imageWidth / 2,
					imageHeight / 2);
			m.postRotate(rotation, imageWidth / 2f, imageHeight / 2f);
			float screenWidth = host.getDisplayMetrics().widthPixels;
			float screenHeight = host.getDisplayMetrics().heightPixels;
			if (!portrait) {
				m.postTranslate((screenWidth - stickerWidth * stickerRescale)
						/ 2 + getmPosX() + 12, (screenHeight
						- stickerHeight * stickerRescale - 2
						* AppState.barHeight)
						/ 2
						+ getmPosY() + 12);
			} else {
				// In portrait the larger screen dimension is used for X and the smaller for Y.
				m.postTranslate(
						(Math.max(screenWidth, screenHeight) - stickerWidth
								* stickerRescale) / 2 + getmPosX()
								+ 12,
						(Math.min(screenWidth, screenHeight) - stickerHeight
								* stickerRescale - 2 * AppState.barHeight)
								/ 2 + getmPosY() + 12);
			}
			mCanvas.drawBitmap(image, m, mPaint);
			// Each layer sits between save and restore so it starts from the base transform; the
			// text is moved to its position and scaled about its centre.
			mCanvas.restore();
			mCanvas.save();

			m = new Matrix();
			mCanvas.translate(text.getmPosX(), text.getmPosY());
			mCanvas.scale(text.getmScaleFactor(), text.getmScaleFactor(),
					text.getmWidth() / 2f, text.getmHeight() / 2f);
			mCanvas.drawBitmap(text.getmBitmap(), m, mPaint);
			mCanvas.restore();

			m = new Matrix();
			// Translating by the sticker position and scaling by its factor about its centre
			// cancels the base transform exactly, so the sticker bitmap lands at the origin at its
			// own size, over the image and text.
			mCanvas.translate(sticker.getmPosX(), sticker.getmPosY());
			mCanvas.scale(stickerRescale, stickerRescale, stickerWidth / 2,
					stickerHeight / 2);
			mCanvas.drawBitmap(sticker.getmBitmap(), m, mPaint);

			replaceBitmap(newBitmap, mPaint);
			new CacheImageTask(this).execute();
		}
	}
	// Same composite as composeWithStickers without the text layer and with an offset of 6, on a
	// bitmap the size of the sticker view; the sticker matrix also cancels the canvas transform,
	// so the sticker is drawn 1:1 at the origin.
	public void composeWithSticker(ImageCanvasView sticker, boolean portrait) {
		if (image != null) {
			BitmapPaint mPaint = new BitmapPaint();
			Bitmap newBitmap = Bitmap.createBitmap(sticker.getmWidth(),
					sticker.getmHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(newBitmap);
			Matrix m = new Matrix();
			mCanvas.drawColor(Color.WHITE);
			mCanvas.scale(1f / sticker.getmScaleFactor(),
					1f / sticker.getmScaleFactor(), sticker.getmWidth() / 2,
					sticker.getmHeight() / 2);
			mCanvas.translate(-sticker.getmPosX(), -sticker.getmPosY());
			m.postScale(getmScaleFactor(), getmScaleFactor(), imageWidth / 2,
					imageHeight / 2);
			m.postRotate(rotation, imageWidth / 2f, imageHeight / 2f);
			float screenWidth = host.getDisplayMetrics().widthPixels;
			float screenHeight = host.getDisplayMetrics().heightPixels;
			float stickerRescale = sticker.getmScaleFactor();
			float stickerWidth = sticker.getmWidth(), stickerHeight = sticker
					.getmHeight();
			if (!portrait) {
				m.postTranslate((screenWidth - stickerWidth * stickerRescale)
						/ 2 + getmPosX() + 6,
						(screenHeight - stickerHeight * stickerRescale - 2
								* AppState.barHeight)
								/ 2
								+ getmPosY()
								+ 6);
			} else {
				m.postTranslate(
						(Math.max(screenWidth, screenHeight) - stickerWidth
								* stickerRescale) / 2 + getmPosX()
								+ 6,
						(Math.min(screenWidth, screenHeight) - stickerHeight
								* stickerRescale - 2 * AppState.barHeight)
								/ 2 + getmPosY() + 6);
			}
			mCanvas.drawBitmap(image, m, mPaint);
			m = new Matrix();
			m.postScale(sticker.getmScaleFactor(), sticker.getmScaleFactor(),
					sticker.getmWidth() / 2, sticker.getmHeight() / 2);
			m.postTranslate(sticker.getmPosX(), sticker.getmPosY());
			mCanvas.drawBitmap(sticker.getmBitmap(), m, mPaint);
			replaceBitmap(newBitmap, mPaint);
			new CacheImageTask(this).execute();
		}
	}
	// Returns a copy 12 pixels larger each way with the picture at (6, 6) and a border frame
	// around it. frameMode is left at 0, and imageWidth/imageHeight are swapped for the output
	// size only while the frame is drawn. The picture is passed to the recycler.
	public Bitmap addBorder(Bitmap picture) {
		Bitmap newBitmap = Bitmap.createBitmap(picture.getWidth() + 12,
				picture.getHeight() + 12, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		// Initialiser le mode bord
		frameMode = 0;
		int width = imageWidth;
		int height = imageHeight;
		imageWidth = picture.getWidth() + 12;
		imageHeight = picture.getHeight() + 12;
		canvas.drawBitmap(picture, 6f, 6f, new BitmapPaint());
		drawFrameMode(canvas);
		bitmapRecycler.recycleBitmap(picture);
		imageWidth = width;
		imageHeight = height;
		return newBitmap;
	}
	// Centrer l'image
	public void centerImage() {
		// Runs once: it clears needsCentering. Example: view 1080 wide and image 800 wide give
		// posX 140.
		if (needsCentering) {
			posX = (viewWidth - imageWidth) / 2.f;
			posY = (viewHeight - imageHeight) / 2.f;
			prePosX = posX;
			prePosY = posY;
			needsCentering = false;
		}
	}
	// Rotation
	public void rotateBy(float r) {
		// Example: 180 + 90 reaches 270 and becomes -90; -180 - 90 reaches -270 and becomes 90.
		// Edges are clamped only in rotation/flip mode.
		rotated = true;
		rotation += r;
		if (rotation >= 360)
			rotation -= 360;
		if (rotation <= -360)
			rotation += 360;

		if (rotation >= 270)
			rotation = -90;
		if (rotation <= -270)
			rotation = 90;
		if (rotationOrFlipFeature) {
			clampPosition();
		}
		invalidate();
	}
	// Retourner l'image
	public void flip(int orientation) {
		// Flips are applied inside the rotation in onDraw, so at plus or minus 90 degrees the
		// image axes are swapped on screen and the other factor pair is toggled, keeping
		// orientation 1 and the other orientation tied to the same screen direction.
		flipped = true;
		if (orientation == 1) {
			if (rotation == 90 || rotation == -90 || rotation == 270
					|| rotation == -270) {
				secondFlipX = 1.f;
				secondFlipY = secondFlipY * -1f;
			} else {
				firstFlipX = firstFlipX * -1f;
				firstFlipY = 1.f;
			}
		} else {
			if (rotation == 90 || rotation == -90 || rotation == 270
					|| rotation == -270) {
				firstFlipX = firstFlipX * -1f;
				firstFlipY = 1.f;
			} else {
				secondFlipX = 1.f;
				secondFlipY = secondFlipY * -1f;
			}
		}
		invalidate();
	}
	// Clears the frame state and resets rotation to 0 and auto-positioning to on, so frames stop
	// drawing until new frame bitmaps and a mode are set.
	public void releaseBitmaps() {
		if (bitmapRecycler != null) {
			bitmapRecycler.recycleBitmap(frameBorderBitmap);
			bitmapRecycler.recycleBitmap(frameLineBitmap);
		}
		borderShader = null;
		frameLineBitmap = null;
		frameBorderBitmap = null;
		borderMatrix = null;
		lineMatrix = null;
		borderPaint = null;
		drawFrame = false;
		preDrawFrame = false;
		rotation = 0f;
		autoPositionEnabled = true;
		frameMode = -1;
		System.gc();
	}
	public void removeFromCache() {
		// Only the entry under cacheKey is removed from diskCache.
		if (diskCache != null)
			diskCache.remove(cacheKey);
	}
	// Bakes the on-screen rotation and flips into the pixels. preScale puts the flips before the
	// rotation, matching onDraw. The new bitmap takes the rotated bounds, which refreshImageSize
	// re-reads before the transform fields are cleared and the result cached.
	public void commitTransform() {
		Matrix m = new Matrix();
		m.postRotate(rotation);
		m.preScale(firstFlipX, firstFlipY);
		m.preScale(secondFlipX, secondFlipY);
		image = Bitmap.createBitmap(image, 0, 0, imageWidth, imageHeight, m, true);
		refreshImageSize();
		rotationOrFlipFeature = false;
		resetTransform();
		invalidate();
		System.gc();
		new CacheImageTask(this).execute();
	}
	// Leaves rotation/flip mode and drops the pending transform without baking it.
	public void resetFlags() {
		rotationOrFlipFeature = false;
		resetTransform();
		invalidate();
		System.gc();
	}
	// Only the angle is reset; the rotated flag stays as it was.
	public void resetRotation() {
		rotation = 0;
	}
	// Getter / Setter
	public Bitmap getBitmap() {
		return image;
	}
	public int getHeightPixels() {
		return viewHeight;
	}
	// Snapshot of the current position, scale and image size in a new DragHandle.
	public DragHandle getPaintParams() {
		DragHandle params = new DragHandle();
		params.posX = getmPosX();
		params.posY = getmPosY();
		params.scale = getmScaleFactor();
		params.width = imageWidth;
		params.height = imageHeight;
		return params;
	}
	public boolean getPreDrawFrame() {
		return preDrawFrame;
	}
	public boolean getisDrawFrame() {
		return drawFrame;
	}
	public int getmHeight() {
		return imageHeight;
	}
	public float getmPosX() {
		return posX;
	}
	public float getmPosY() {
		return posY;
	}
	public float getmPrePosX() {
		return prePosX;
	}
	public float getmPrePosY() {
		return prePosY;
	}
	public float getmPreScaled() {
		return preScale;
	}
	public float getmScaleFactor() {
		return scaleFactor;
	}
	public int getmWidth() {
		return imageWidth;
	}
	// Caches the current bitmap and clears processed, so a later applyProcessedEffect does
	// nothing.
	public void refreshAsync() {
		new CacheImageTask(this).execute();
		processed = false;
	}
	// With an overlay set, the overlay task does the work. Otherwise replaceBitmap(image,
	// bitmapPaint) copies the image into a new bitmap and hands the old one to the recycler.
	public void applyPendingOverlay() {
		if (hasOverlay && overlayPaint != null) {
			new ApplyFilterTask(this).execute();
		} else {
			// Bakes the colour matrix of the glow filters into the image before caching it.
			replaceBitmap(image, bitmapPaint);
			refreshAsync();
			hideOverlay();
		}
	}
	// Acts only after setFilter has marked the view processed: the view is masked while RenderTask
	// runs with a fresh paint and flags 1, and processed is cleared.
	public void applyProcessedEffect() {
		if (processed) {
			setMask(true);
			BitmapPaint mPaint = new BitmapPaint();
			EffectParams params = new EffectParams();
			params.paint = mPaint;
			params.flags = 1;
			new RenderTask(this).execute(params);
			processed = false;
		}
	}
	// Hands the current bitmap to the recycler; the image field still refers to it afterwards.
	public void recycleImage() {
		if (bitmapRecycler != null)
			bitmapRecycler.recycleBitmap(image);
		System.gc();
	}
	// Draws the image through bitmapPaint, baking its filter, then the stickers on top; the result
	// is installed with a plain paint and cached.
	public void bakeStickers() {
		if (image != null) {
			Bitmap op = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(op);
			mCanvas.drawBitmap(image, 0f, 0f, bitmapPaint);
			drawStickers(mCanvas);
			replaceBitmap(op, new BitmapPaint());
			new CacheImageTask(this).execute();
		}
	}
	// Same as bakeStickers but draws the frame on top, using the frame bitmaps and frameMode.
	public void bakeFrame() {
		if (image != null) {
			Bitmap op = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(op);
			mCanvas.drawBitmap(image, 0f, 0f, bitmapPaint);
			drawFrameMode(mCanvas);
			replaceBitmap(op, new BitmapPaint());
			new CacheImageTask(this).execute();
		}
	}
	// An identity ColorMatrix leaves colours unchanged, which removes the visible filter without
	// replacing the paint.
	public void resetColorFilter() {
		ColorMatrix c = new ColorMatrix();
		if (bitmapPaint != null) {
			bitmapPaint.setColorFilter(new ColorMatrixColorFilter(c));
			invalidate();
		}
	}
	// Re-renders through RenderTask with the current bitmapPaint and flags 0.
	public void revertFilter() {// Appliquer les alteration deja selectionne
		EffectParams params = new EffectParams();
		params.paint = bitmapPaint;
		params.flags = 0;
		new RenderTask(this).execute(params);
	}
	// Affichage
	@Override
	public void onDraw(Canvas mCanvas) {
		// While mask is set only the background colour is painted. Otherwise the canvas is moved
		// to the image position, rotated and scaled about the image centre, then flipped, so every
		// layer drawn after it shares that transform.
		super.onDraw(mCanvas);
		mCanvas.save();
		if (mask) {
			mCanvas.drawColor(backgroundColor);
		} else {
			if (image != null) {
				mCanvas.translate(posX, posY);
				if (rotated) {
					mCanvas.rotate(rotation, imageWidth / 2f, imageHeight / 2f);
				}
				mCanvas.scale(scaleFactor, scaleFactor, imageWidth / 2f,
						imageHeight / 2f);
				if (flipped) {
					mCanvas.scale(firstFlipX, firstFlipY, imageWidth / 2f,
							imageHeight / 2f);
					mCanvas.scale(secondFlipX, secondFlipY, imageWidth / 2f,
							imageHeight / 2f);
				}
				// Rendu de l'image dans le canvas avec le paint associe
				mCanvas.drawBitmap(image, null, imageRect, bitmapPaint);
				// Drawing the frame is one-shot: drawFrame is cleared and preDrawFrame set, and
				// onTouchEvent sets drawFrame again from preDrawFrame so the frame keeps showing
				// during gestures.
				if (drawFrame) {
					drawFrameMode(mCanvas);
					preDrawFrame = true;
					drawFrame = false;
					loadFromCacheNotRequired = true;
				}
				if (hasOverlay && overlayPaint != null) {
					mCanvas.drawRect(0, 0, imageWidth, imageHeight, overlayPaint);
				}
				mCanvas.restore();
				setDrawingCacheEnabled(true);
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the full size from both specs whatever their mode; those sizes feed
		// centerImage and clampPosition.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		// Scale, rotate and double-tap detectors see each event before the pan handling below.
		scaleDetector.onTouchEvent(ev);
		rotateDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			touchX = ev.getX();
			touchY = ev.getY();
			activePointerId = ev.getPointerId(0);
			// The touch is mapped back through the negated rotation and inverse scale about the
			// image centre and tested against the unrotated bounds. Returning false for
			// ACTION_DOWN means Android sends no further events of that gesture here.
			float[] tPoint = transformHelper.rotatePoint(-rotation, 1f
					/ getmScaleFactor(), touchX, touchY, getmPosX()
					+ imageWidth / 2, getmPosY() + imageHeight / 2);
			consumed = tPoint[0] >= getmPosX()
					&& tPoint[0] <= getmPosX() + imageWidth
					&& tPoint[1] >= getmPosY()
					&& tPoint[1] <= getmPosY() + imageHeight;
			// Snapshot the image and sticker baselines at the start of a gesture;
			// moveStickersWithImage measures shifts from these.
			setmPrePosX(getmPosX());
			setmPrePosY(getmPosY());
			setmPreScaled(getmScaleFactor());
			for (int i : (Set<Integer>) host.stickers.keySet()) {
				if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
					TouchImageView img = (TouchImageView) host.stickers.get(i);
					img.setmPrePosX(img.posX);
					img.setmPrePosY(img.posY);
					img.savedScale = img.scaleFactor;
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			// Panning happens only with a single pointer and no scale in progress; touchX/Y are
			// updated anyway so the next delta starts from the current point. Stickers move by the
			// same delta.
			if (ev.getPointerCount() == 1) {
				// Translation
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				if (!scaleDetector.isInProgress()) {
					final float dx = x - touchX;
					final float dy = y - touchY;
					posX += dx;
					posY += dy;
					for (int i : (Set<Integer>) host.stickers.keySet()) {
						if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
							TouchImageView img = (TouchImageView) host.stickers.get(i);
							img.setmPosX(img.getmPosX() + dx);
							img.setmPosY(img.getmPosY() + dy);
						}
					}
				}
				touchX = x;
				touchY = y;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}
		case MotionEvent.ACTION_UP: {
			// On release, the image is clamped to the view and the stickers are carried by the net
			// shift.
			setFocusable(false);
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			moveStickersWithImage();
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// The pointer index is taken from the action bits. If the panning pointer lifted, the
			// other one (index 1 if index 0 lifted, else 0) becomes the anchor so the next move
			// does not jump.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				touchX = ev.getX(newPointerIndex);
				touchY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);
			}
			moveStickersWithImage();
			break;
		}
		}
		if (preDrawFrame) {
			drawFrame = true;
		}
		invalidate();
		invalidateStickers();
		return consumed;
	}
	public void hideOverlay() {
		hasOverlay = false;
		overlayPaint = null;
	}
	// Keeps the scaled image covering the view. If it fits along an axis it is centred using the
	// unscaled size, which works because the scale is applied about the centre. Example: view
	// 1000, image 800 at scale 1 gives posX 100.
	public void clampPosition() {// Restreindre l image a la vue
		float imageRealWidth = imageWidth * scaleFactor, imageRealHeight = imageHeight
				* scaleFactor;
		float adjustedX = getmPosX(), adjustedY = getmPosY();
		float adjustedImageWidth = imageWidth;
		float adjustedImageHeight = imageHeight;
		// At plus or minus 90 degrees in rotation mode the sizes are swapped and the position
		// moved to the turned box. Example: image 800x600 gives adjustedX = posX + 100 and
		// adjustedY = posY - 100.
		if (rotationOrFlipFeature) {
			if (rotation == 90 || rotation == -90 || rotation == 270
					|| rotation == -270) {
				imageRealWidth = imageHeight * scaleFactor;
				imageRealHeight = imageWidth * scaleFactor;
				adjustedX = getmPosX() - (imageHeight - imageWidth) / 2;
				adjustedY = getmPosY() + (imageHeight - imageWidth) / 2;
				adjustedImageHeight = imageWidth;
				adjustedImageWidth = imageHeight;
			}
		}
		float[] TL = transformHelper.rotatePoint(0f, scaleFactor, adjustedX,
				adjustedY, adjustedX + adjustedImageWidth / 2, adjustedY
				+ adjustedImageHeight / 2);
		float[] TR = transformHelper.rotatePoint(0f, scaleFactor, adjustedX
				+ adjustedImageWidth, adjustedY, adjustedX + adjustedImageWidth
				/ 2, adjustedY + adjustedImageHeight / 2);
		float[] BL = transformHelper.rotatePoint(0f, scaleFactor, adjustedX, adjustedY
				+ adjustedImageHeight, adjustedX + adjustedImageWidth / 2, adjustedY
				+ adjustedImageHeight / 2);
		// When the image is larger than the view, a gap on the left (TL at or past 0) shifts it
		// left, and a right edge at or inside the view shifts it right; the vertical checks use TL
		// and BL the same way.
		if (viewWidth >= imageRealWidth) {
			setmPosX((viewWidth - imageWidth) / 2);
		} else {
			if (TL[0] >= 0) {
				setmPosX(getmPosX() - TL[0]);
			}
			if (TR[0] <= viewWidth) {
				setmPosX(getmPosX() - (TR[0] - viewWidth));
			}
		}
		if (viewHeight >= imageRealHeight) {
			setmPosY((viewHeight - imageHeight) / 2);
		} else {
			if (TL[1] >= 0) {
				setmPosY(getmPosY() - TL[1]);
			}
			if (BL[1] <= viewHeight) {
				setmPosY(getmPosY() - (BL[1] - viewHeight));
			}
		}
	}

	// Deplacer tous les autocollants ensembles avec l image
	public void moveStickersWithImage() {
		// Runs only while autoPositionEnabled. After clamping, if an axis ended where the gesture
		// started, stickers return to their baseline on that axis; otherwise they move by the
		// image's net shift and that becomes their baseline. Example: prePosX 100, posX 60 moves
		// each sticker 40 left of its baseline.
		if (autoPositionEnabled) {
			clampPosition();
			if (prePosX == getmPosX()) {
				for (int i : (Set<Integer>) host.stickers.keySet()) {
					if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
						TouchImageView img = (TouchImageView) host.stickers.get(i);
						img.setmPosX(img.getmPrePosX());
					}
				}
			} else {
				for (int i : (Set<Integer>) host.stickers.keySet()) {
					if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
						TouchImageView img = (TouchImageView) host.stickers.get(i);
						img.setmPosX(img.getmPrePosX() + (getmPosX() - prePosX));
						img.setmPrePosX(img.getmPosX());
					}
				}
			}
			if (prePosY == getmPosY()) {
				for (int i : (Set<Integer>) host.stickers.keySet()) {
					if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
						TouchImageView img = (TouchImageView) host.stickers.get(i);
						img.setmPosY(img.getmPrePosY());
					}
				}
			} else {
				for (int i : (Set<Integer>) host.stickers.keySet()) {
					if (i != host.closeButtonId && i != host.scaleButtonId && i != host.flipButtonId) {
						TouchImageView img = (TouchImageView) host.stickers.get(i);
						img.setmPosY(img.getmPrePosY() + (getmPosY() - prePosY));
						img.setmPrePosY(img.getmPosY());
					}
				}
			}
			prePosX = getmPosX();
			prePosY = getmPosY();
			invalidateStickers();
		}
	}
	// Redraws every entry in the sticker map, the control buttons included.
	public void invalidateStickers() {
		for (int i : (Set<Integer>) host.stickers.keySet()) {
			((View) host.stickers.get(i)).invalidate();
		}
	}
	// Values outside 0..42 are ignored. Otherwise processed is set and the overlay hidden; values
	// without a case (1, 5, 10, 24, 25, 33, 39) go to applyPixelAsync, and case 0 passes -1 to
	// applyEffectAsync.
	public void setFilter(final int effect) {
		if (effect < 0 || effect > 42) return;

		final ShapeFactory obj = new ShapeFactory();
		final ColorPresets preset = new ColorPresets();

		processed = true;
		hideOverlay();
		switch (effect) { // Selection de l'effet a partir de la liste
	case 0:
		applyEffectAsync(-1);
		break;
	case 2:
		applyColorAsync(effect);
		break;
	case 3:
		applyEffectAsync(effect);
		break;
	case 4:
		// Each kernel effect passes its own divisor and bias to the convolution task.
		applyMatrixAsync(preset.sharpenKernel, 4f, 20);
		break;
	case 6:
		applyColorAsync(effect);
		break;
	case 7:
		// The color filter is set once the patch task has reset the paint in its pre step.
		applyPatchesAsync(obj.createCornerSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixD()));
		break;
	case 8:
		applyEffectAsync(effect);
		break;
	case 9:
		applyEffectAsync(effect);
		break;
	case 11:
		applyColorAsync(effect);
		break;
	case 12:
		// The patch task is started without regions for modes 2 and 3.
		applyPatchesAsync(null, 2);
		break;
	case 13:
		applyPatchesAsync(
				obj.createFlippedSideSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixD()));
		break;
	case 14:
		applyEffectAsync(effect);
		break;
	case 15:
		applyColorAsync(effect);
		break;
	case 16:
		applyEffectAsync(effect);
		break;
	case 17:
		applyPatchesAsync(obj.createSideSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixF()));
		break;
	case 18:
		applyColorAsync(effect);
		break;
	case 19:
		applyEffectAsync(effect);
		break;
	case 20:
		applyEffectAsync(effect);
		break;
	case 21:
		applyMatrixAsync(preset.engraveKernel, 1, 50);
		break;
	case 22:
		applyEffectAsync(effect);
		break;
	case 23:
		applyColorAsync(effect);
		break;
	case 26:
		applyPatchesAsync(obj.createTailSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixE()));
		break;
	case 27:
		applyColorAsync(effect);
		break;
	case 28:
		applyEffectAsync(effect);
		break;
	case 29:
		applyEffectAsync(effect);
		break;
	case 30:
		applyPatchesAsync(obj.createFullSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixE()));
		break;
	case 31:
		applyColorAsync(effect);
		break;
	case 32:
		applyEffectAsync(effect);
		break;
	case 34:
		applyMatrixAsync(preset.embossKernel, 0.8f, 80);
		break;
	case 35:
		applyPatchesAsync(
				obj.createCenteredSet(imageWidth, imageHeight), 1);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixD()));
		break;
	case 36:
		applyColorAsync(effect);
		break;
	case 37:
		applyPatchesAsync(obj.createPairSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixE()));
		break;
	case 38:
		applyPatchesAsync(
				obj.createExtendedCornerSet(imageWidth, imageHeight), 0);
		bitmapPaint.setColorFilter(new ColorMatrixColorFilter(preset
				.matrixE()));
		break;
	case 40:
		applyPatchesAsync(null, 3);
		break;
	case 41:
		applyColorAsync(effect);
		break;
	case 42:
		applyEffectAsync(effect);
		break;
	default:
		applyPixelAsync(effect);
	}
	}

	public void setIsDrawFrame(boolean b) {
		drawFrame = b;
	}
	public void setIsProcessed(boolean b) {
		processed = b;
	}
	public void setIsRotationOrFlipFeature(boolean b) {
		rotationOrFlipFeature = b;
	}
	public void setMask(boolean b) {
		// Only turning the mask on forces a redraw.
		mask = b;
		if (b)
			invalidate();
	}
	public void setNotRequiredToLoadFromCache(boolean b) {
		loadFromCacheNotRequired = b;
	}
	// Adds to the scale only if the result is not negative, without the clamp in incrementScale
	// and without moving stickers.
	public void addScale(float f) {
		if ((scaleFactor + f) >= 0) {
			scaleFactor += f;
			invalidate();
		}
	}
	public void setmBitmapFrameBorder(Bitmap b) {
		frameBorderBitmap = b;
	}
	public void setmBitmapFrameLine(Bitmap b) {
		frameLineBitmap = b;
	}
	public void setmPosX(float x) {
		posX = x;
	}
	public void setmPosY(float y) {
		posY = y;
	}
	public void setmPrePosX(float x) {
		prePosX = x;
	}
	public void setmPrePosY(float y) {
		prePosY = y;
	}
	public void setmPreScaled(float f) {
		preScale = f;
	}
	public void setmScaleFactor(float f) {
		scaleFactor = f;
	}
	// Must run before initialize, which reads the host's package name and resources.
	public void setHost(Main host) {
		this.host = host;
	}

	public void setPreDrawFrame(boolean b) {
		preDrawFrame = b;
	}
}
