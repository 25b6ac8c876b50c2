/*
 * Drives the Shape editor activity end to end under Robolectric. open stores the picked photo on
 * the application object and builds the activity. Taps on the bar buttons and picks in the lists
 * then change the mask, background, filter, stickers and text, and the tests read back the views'
 * bitmaps, paint and child order. setUp fills in the AppState sizes and runs async tasks inline,
 * and idle drains the main looper after each step, so posted work has finished before each check.
 * Saving writes a 960 by 960 JPEG, which the tests decode and sample.
 */
package com.syvinia.shapewonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.FotoKam;
import com.syvinia.fotokam.R;
import com.syvinia.fotokam.TouchImageView;
import com.syvinia.fotokam.TransformableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The shape editor's jobs, through the real Shape started as Welcome starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeTest {
	/**
	 * The photo's single flat colour; a sampled pixel equal to it shows the photo through the
	 * mask.
	 */
	private static final int PHOTO = Color.rgb(200, 120, 60);
	/**
	 * Exact ARGB values read at (5, 5): the first shape's mask, and below it the texture of
	 * background item 1.
	 */
	private static final int CIRCLE_MASK = 0xFF3F51B5;
	private static final int PINK = 0xFFE91E63;

	private FotoKam app;
	/**
	 * Collects tasks once the executor is swapped to hold them, so a photo load can be left
	 * unfinished.
	 */
	private final List<Runnable> heldTasks = new ArrayList<>();

	@Before
	public void setUp() {
		app = (FotoKam) RuntimeEnvironment.getApplication();
		// What Welcome.onCreate sets before any editor opens (mdpi: 54dp = 54px, 72dp items).
		AppState.barHeight = 54;
		AppState.filterItemWidth = 72;
		AppState.groupItemWidth = 72;
		AppState.isPreviewMode = false;
		// Async tasks run on the calling thread, so the photo load ends inside setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private Uri writePhoto() throws Exception {
		// Writes a 40 by 30 PNG of one colour to the app cache and returns it as a file Uri, like
		// a gallery pick.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(PHOTO);
		File file = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Welcome.onActivityResult(3007): the picked Uri, not a camera file, then the Shape screen. */
	private Shape open(Uri uri) {
		// Both values are set before setup() so they are in place when the activity is created.
		app.setPhotoUri(uri);
		app.setPhotoSaved(false);
		Shape shape = Robolectric.buildActivity(Shape.class, new Intent(app, Shape.class)).setup().get();
		idle();
		return shape;
	}

	private static void idle() {
		// Runs every message posted to the main looper so far, including work queued by clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Shape shape, int buttonId) {
		shape.findViewById(buttonId).performClick();
		idle();
	}

	private static void pick(Shape shape, int listId, int position) {
		// The list must be visible, meaning its tab is open, and must have a laid-out child at the
		// position before a click can be sent.
		AdapterView<?> list = shape.findViewById(listId);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getChildAt(position);
		assertNotNull("row " + position + " of the list", row);
		// The position is passed as the row id too.
		list.performItemClick(row, position, position);
		idle();
	}

	private static int pixel(Bitmap bmp, int x, int y) {
		return bmp.getPixel(x, y);
	}

	private static boolean near(int a, int b) {
		// A tolerance of 12 per channel allows for JPEG loss when comparing saved pixels.
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	/** The photo as drawn with the photo view's paint (its filter). */
	private static int drawnPhotoColour(Shape shape) {
		// Drawing onto a 1 by 1 bitmap keeps only the photo's top-left pixel, with the paint's
		// colour filter applied.
		Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(shape.userPhotoView.getmImage(), 0, 0, shape.userPhotoView.getPaint());
		return out.getPixel(0, 0);
	}

	private static int stickerCount(Shape shape) {
		int n = 0;
		// Values of any other type are skipped.
		for (Object v : shape.stickers.values()) {
			if (v instanceof TouchImageView) n++;
		}
		return n;
	}

	@Test
	public void openLoadsThePhotoUnderTheFirstShapeOrClosesWhenUnreadable() throws Exception {
		Shape shape = open(writePhoto());
		assertEquals(40, shape.userPhotoView.getmImage().getWidth());
		assertEquals(PHOTO, shape.userPhotoView.getmImage().getPixel(20, 15));
		Bitmap mask = shape.shapeView.getmBitmap();
		// The mask is 960 pixels wide, like the saved picture; its corner has the mask colour and
		// its centre (480, 480) is clear, so the photo shows there.
		assertEquals(960, mask.getWidth());
		assertEquals(CIRCLE_MASK, pixel(mask, 5, 5));
		assertEquals(0, Color.alpha(pixel(mask, 480, 480)));
		// the mask lies over the photo
		assertTrue(shape.canvasLayout.indexOfChild(shape.shapeView) > shape.canvasLayout.indexOfChild(shape.userPhotoView));
		assertFalse(shape.isFinishing());

		// A file Uri to a file that does not exist: the toast shows the could-not-load text and
		// the activity finishes.
		Shape broken = open(Uri.fromFile(new File(app.getCacheDir(), "missing.png")));
		assertTrue(ShadowToast.showedCustomToast(broken.getString(R.string.could_not_load), R.id.text));
		assertTrue(broken.isFinishing());
	}

	@Test
	public void pickingAnotherShapeReplacesTheMask() throws Exception {
		Shape shape = open(writePhoto());
		// At (100, 100) the first mask is opaque, while the second shape leaves that point clear.
		assertEquals(255, Color.alpha(pixel(shape.shapeView.getmBitmap(), 100, 100)));
		tap(shape, R.id.frame_Button);
		pick(shape, R.id.shape_items, 1);
		Bitmap square = shape.shapeView.getmBitmap();
		assertEquals(0, Color.alpha(pixel(square, 100, 100)));
		// The corner now has the second shape's mask colour.
		assertEquals(0xFF009688, pixel(square, 5, 5));
		// A list hands its rows back for other positions: the highlight follows the pick.
		AdapterView<?> shapes = shape.findViewById(R.id.shape_items);
		// Passing row 1 as the recycled view for position 0, and row 0 for position 1, checks that
		// getView sets each background again rather than keeping the recycled row's one.
		View picked = shapes.getChildAt(1), first = shapes.getChildAt(0);
		assertEquals(colour(shape.getDrawable(R.drawable.item_no_text_normal)),
				colour(shapes.getAdapter().getView(0, picked, shapes).getBackground()));
		assertEquals(colour(shape.getDrawable(R.drawable.item_reselected)),
				colour(shapes.getAdapter().getView(1, first, shapes).getBackground()));
	}

	/**
	 * Takes the centre pixel of a bitmap drawable, which is enough to tell the two item
	 * backgrounds apart.
	 */
	private static int colour(Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void backgroundTextureFillsTheAreaOutsideTheShape() throws Exception {
		Shape shape = open(writePhoto());
		tap(shape, R.id.bg_Button);
		pick(shape, R.id.background_items, 1);
		// The shaded background holds the texture outside the shape and is clear at the centre,
		// where the photo shows.
		Bitmap shown = shape.shapeView.getBackgroundShaderedBitmap();
		assertEquals(PINK, pixel(shown, 5, 5));
		assertEquals(0, Color.alpha(pixel(shown, 480, 480)));
		// the background stays when the shape changes
		tap(shape, R.id.frame_Button);
		pick(shape, R.id.shape_items, 1);
		assertEquals(PINK, pixel(shape.shapeView.getBackgroundShaderedBitmap(), 5, 5));
	}

	@Test
	public void theTenFiltersChangeThePhotoColours() throws Exception {
		Shape shape = open(writePhoto());
		tap(shape, R.id.filter_Button);
		AdapterView<?> list = shape.findViewById(R.id.effect_items);
		// All ten rows are laid out. Each of rows 1..9 must change the drawn colour, and picking
		// row 0 afterwards must restore it exactly.
		assertEquals(10, list.getChildCount());
		for (int i = 1; i < 10; i++) {
			pick(shape, R.id.effect_items, i);
			assertNotEquals("filter " + i, PHOTO, drawnPhotoColour(shape));
		}
		pick(shape, R.id.effect_items, 0);
		assertEquals(PHOTO, drawnPhotoColour(shape));
	}

	@Test
	public void movePinchAndRotateThePhotoUnderTheMask() throws Exception {
		Shape shape = open(writePhoto());
		StickerView photo = shape.userPhotoView;
		// The touch point is 20 and 15 past the photo's position, which is on the photo.
		float cx = photo.getmPosX() + 20, cy = photo.getmPosY() + 15;
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + 30, cy + 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, cx + 30, cy + 10, 0));
		// A drag of 30 right and 10 down must move the position by exactly that: cx - 20 + 30 is
		// the old posX plus 30.
		assertEquals(cx - 20 + 30, photo.getmPosX(), 0.01);
		assertEquals(cy - 15 + 10, photo.getmPosY(), 0.01);

		float scale = photo.getmScaleFactor();
		// Fingers 200 apart spread to 400 apart, a factor of 2, so the scale must grow by more
		// than 1.5.
		twoFingers(photo, t + 100, new float[] { 100, 200, 300, 200 }, new float[] { 0, 200, 400, 200 });
		assertTrue(photo.getmScaleFactor() > scale * 1.5f);

		float degrees = photo.getmRotateDegree();
		// Fingers on a horizontal line turn to a vertical one about the same centre (200, 200);
		// that is a quarter turn, so the angle must grow by 90, within 1 degree.
		twoFingers(photo, t + 400, new float[] { 100, 200, 300, 200 }, new float[] { 200, 100, 200, 300 });
		assertEquals(degrees + 90, photo.getmRotateDegree(), 1);
	}

	/** Two fingers from {x0,y0,x1,y1} to the end positions, in 10 moves. */
	private static void twoFingers(View v, long t, float[] from, float[] to) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		// The first finger goes down at its start point before the second joins it.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		int n = 10;
		// Step 0 puts the second finger down at the start; steps 1 to 10 move both fingers in a
		// straight line, reaching the end when f = 1.
		for (int step = 0; step <= n; step++) {
			float f = step / (float) n;
			MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			c[0].x = from[0] + (to[0] - from[0]) * f;
			c[0].y = from[1] + (to[1] - from[1]) * f;
			c[1].x = from[2] + (to[2] - from[2]) * f;
			c[1].y = from[3] + (to[3] - from[3]) * f;
			// Pointer index 1, shifted into the action, marks the second finger as the one going
			// down or up.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			// Events are 20 ms apart, after the first finger's down at time t.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + step * 20, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
			if (step == n) {
				// After the last move the second finger lifts and then the first, which ends the
				// gesture.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 + step * 20,
						MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, c, 0, 0,
						1, 1, 0, 0, 0, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 + step * 20, MotionEvent.ACTION_UP, c[0].x, c[0].y, 0));
			}
		}
	}

	@Test
	public void stickersAndTextStickersAreAddedOverTheMask() throws Exception {
		Shape shape = open(writePhoto());
		tap(shape, R.id.sticker_Button);
		// The sticker tab lists 13 groups; picking item 1 of group 0 adds one sticker.
		assertEquals(13, ((AdapterView<?>) shape.findViewById(R.id.group_items)).getChildCount());
		pick(shape, R.id.group_items, 0);
		pick(shape, R.id.sticker_items, 1);
		assertEquals(1, stickerCount(shape));

		tap(shape, R.id.text_Button);
		pick(shape, R.id.text_items, 1);
		assertEquals(2, stickerCount(shape));
		TouchImageView text = null;
		for (Object v : shape.stickers.values()) {
			// The entry with mode 2 is taken to be the text sticker just added.
			if (v instanceof TouchImageView && ((TouchImageView) v).mode == 2) text = (TouchImageView) v;
		}
		assertNotNull(text);
		// A higher child index is drawn later, so the text lies over the mask.
		assertTrue(shape.canvasLayout.indexOfChild(text) > shape.canvasLayout.indexOfChild(shape.shapeView));

		// after a shape change the stickers still lie over the mask
		tap(shape, R.id.frame_Button);
		pick(shape, R.id.shape_items, 1);
		assertTrue(shape.canvasLayout.indexOfChild(text) > shape.canvasLayout.indexOfChild(shape.shapeView));
	}

	@Test
	public void firstBackgroundCanBePickedAndListsKeepTheirRowsWhenTabsAreRevisited() throws Exception {
		Shape shape = open(writePhoto());
		tap(shape, R.id.bg_Button);
		pick(shape, R.id.background_items, 0);
		// The corner shows background item 0's texture, so the first row can be picked too.
		assertEquals(0xFF8D6E63, pixel(shape.shapeView.getBackgroundShaderedBitmap(), 5, 5));

		// The tabs are switched several times, and the filter tab is opened twice, before its
		// first row is read.
		tap(shape, R.id.text_Button);
		pick(shape, R.id.text_items, 1);
		tap(shape, R.id.filter_Button);
		tap(shape, R.id.frame_Button);
		tap(shape, R.id.filter_Button);
		AdapterView<?> filters = shape.findViewById(R.id.effect_items);
		// Row 0 must still carry the original filter's label after the list rows were reused
		// across tabs.
		android.widget.TextView label = filters.getChildAt(0).findViewById(R.id.text);
		assertEquals(shape.getString(R.string.filter_Original), label.getText().toString());
		// editing the text sticker now finds no text style in the shape list instead of misreading one
		shape.renderTextToSticker(false);
	}

	@Test
	public void saveWritesThe960JpegAndShowsItWithTheHomeBar() throws Exception {
		Shape shape = open(writePhoto());
		tap(shape, R.id.bg_Button);
		pick(shape, R.id.background_items, 1);
		// The save completes within the tap, because async tasks run inline.
		tap(shape, R.id.ok_Button);

		assertNotNull(shape.photoPath);
		File saved = new File(shape.photoPath);
		// A JPEG file begins with the bytes FF D8.
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(saved)) {
			assertEquals(2, in.read(head));
		}
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);
		Bitmap out = BitmapFactory.decodeFile(shape.photoPath);
		assertEquals(960, out.getWidth());
		assertEquals(960, out.getHeight());
		// The corner shows the picked background and the centre shows the photo, each within the
		// JPEG tolerance.
		assertTrue(near(PINK, out.getPixel(5, 5)));
		assertTrue(near(PHOTO, out.getPixel(480, 480)));
		// The save request flag is cleared once saving is done.
		assertFalse(shape.requestingSave);

		// the saved picture is shown, with the home bar in place of cancel/save
		assertEquals(1, shape.canvasLayout.getChildCount());
		assertTrue(shape.canvasLayout.getChildAt(0) instanceof TransformableImageView);
		assertNotNull(shape.findViewById(R.id.main_rl_back_home));
		assertEquals(View.GONE, shape.findViewById(R.id.shape_rl_back_save).getVisibility());
		// Share is called with a null view; the started intent must send the saved file as its
		// stream.
		shape.processForShareButton(null);
		Intent share = shadowOf(shape).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Where the album can't be written, the save says so.
		File album = saved.getParentFile();
		// Deletes the saved file and its album folder, then puts a plain file at the folder's
		// path, so the next save cannot create the folder.
		assertTrue(saved.delete() && album.delete() && album.createNewFile());
		Shape blocked = open(writePhoto());
		tap(blocked, R.id.ok_Button);
		// A failed save leaves photoPath null and shows the could-not-save toast.
		assertNull(blocked.photoPath);
		assertTrue(ShadowToast.showedCustomToast(blocked.getString(R.string.could_not_save), R.id.text));
	}

	@Test
	public void exitAsksFirstYesSavesNoClosesAndWithNothingLoadedClosesAtOnce() throws Exception {
		Uri photo = writePhoto();
		Shape shape = open(photo);
		tap(shape, R.id.cancel_Button);
		// With a photo loaded, cancel shows a confirm dialog, and No finishes the activity without
		// saving.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnNo).performClick();
		assertTrue(shape.isFinishing());

		Shape saving = open(photo);
		tap(saving, R.id.cancel_Button);
		// Yes saves first; idle lets any work the click posted run before the path is checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		idle();
		assertNotNull(saving.photoPath);
		assertTrue(new File(saving.photoPath).exists());

		// Back asks too, and only asks.
		Shape back = open(photo);
		// A full back press, key down and then key up.
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(back.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the photo is still loading: nothing to lose
		ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
		// Tasks are now held and never run, so the load stays pending: shapeView is still null and
		// the progress dialog is the latest one.
		Shape loading = open(photo);
		assertNull(loading.shapeView);
		Dialog progress = ShadowDialog.getLatestDialog();
		tap(loading, R.id.cancel_Button);
		// No exit dialog opens over the progress dialog; cancel finishes the activity at once.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertTrue(loading.isFinishing());
	}
}
