/*
 * Drives the beauty editor under Robolectric with native graphics, the way the home screen opens
 * it. Each test writes a picture into the cache dir (the three-band photo, a broken file or a tiny
 * one), sets the app's photo Uri and builds BeautyActivity. It then polls the main looper until
 * the background slicing has posted back. After that it acts through raw touch events on the two
 * handles, the ratio seek bar, the ok and cancel buttons and the Back key, and checks slices,
 * handle positions, the drawn frame, the saved JPEG and the toasts. Every controller that open
 * builds is kept, so tearDown can take each one through pause, stop and destroy.
 */
package com.syvinia.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.FotoKam;
import com.syvinia.fotokam.R;
import com.syvinia.fotokam.TransformableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The beauty editor's jobs, through the real BeautyActivity started as Welcome starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyTest {
	// A 200x300 photo in three bands of 100 rows: red, green, blue.
	private static final int W = 200, H = 300;

	/**
	 * The application cast to FotoKam; open sets its photo Uri and saved flag, and writeFile
	 * writes into its cache dir.
	 */
	private FotoKam app;
	private final List<ActivityController<BeautyActivity>> controllers = new ArrayList<>();

	@Before
	public void setUp() {
		// The cast holds only while the test manifest's application class is FotoKam; otherwise it
		// throws ClassCastException before any test runs.
		app = (FotoKam) RuntimeEnvironment.getApplication();
		// What Welcome.onCreate sets before an editor opens (mdpi: 54dp = 54px).
		AppState.barHeight = 54;
		// AsyncTask work then runs synchronously on the thread that executes it, so it is done by
		// the next idle(); this has to be set before open builds any activity.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Several tests open more than one activity, and each must finish its lifecycle here so
		// none carries into the next test.
		for (ActivityController<BeautyActivity> c : controllers) {
			c.pause().stop().destroy();
		}
		controllers.clear();
	}

	/**
	 * With a bitmap it writes a PNG at quality 100, which is lossless, so the exact band colours
	 * reach the decoder; with null it writes the raw bytes, which is how the unreadable file is
	 * made.
	 */
	private Uri writeFile(String name, Bitmap bmp, byte[] raw) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bmp != null) bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			else out.write(raw);
		}
		return Uri.fromFile(file);
	}

	private Uri writePhoto() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// The whole bitmap starts blue, then rows 0..99 are painted red and rows 100..199 green,
		// which leaves rows 200..299 blue.
		bmp.eraseColor(Color.BLUE);
		Canvas c = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		c.drawRect(0, 0, W, 100, paint);
		paint.setColor(Color.GREEN);
		c.drawRect(0, 100, W, 200, paint);
		return writeFile("picked.png", bmp, null);
	}

	/** Welcome.onActivityResult(6789): photo Uri, photoSaved false, then startActivity(BeautyActivity). */
	private BeautyActivity open(Uri uri) {
		app.setPhotoUri(uri);
		app.setPhotoSaved(false);
		// setup() runs create, start, resume and visible, so the load has started by the time it
		// returns.
		ActivityController<BeautyActivity> c =
				Robolectric.buildActivity(BeautyActivity.class, new Intent(app, BeautyActivity.class)).setup();
		controllers.add(c);
		// Runs whatever the activity posted while starting, such as the error toast and finish for
		// a broken file.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private BeautyActivity openPhoto() throws Exception {
		BeautyActivity a = open(writePhoto());
		// compositeView exists once the layout is built, and its top bitmap once slicing has
		// posted back; both are needed before any handle can be used.
		waitFor(() -> a.compositeView != null && a.compositeView.getTopBitmap() != null);
		return a;
	}

	/** The slicing and the ratio run on a thread that posts back to the main looper. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of about 10 ms each, so roughly 3 s before fail. The looper is
		// drained each round so a result posted from the worker thread gets delivered.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private static ScrollableBitmapView handle(BeautyActivity a, int id) {
		return (ScrollableBitmapView) a.findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		// One pointer with equal down and event times. The event is recycled after dispatch
		// because obtain takes it from a shared pool.
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Drags a handle by dy from its middle and releases it. */
	private static void drag(BeautyActivity a, ScrollableBitmapView h, float dy) {
		// The grab point is half a handle width in from the screen's right edge, at the handle's
		// vertical middle.
		float x = a.screenWidth - h.getBitmapWidth() / 2f;
		float y = h.getmPosY() + h.getBitmapHeight() / 2f;
		touch(h, MotionEvent.ACTION_DOWN, x, y);
		// There is no ACTION_UP here: the caller releases, so a test can read the clamped position
		// while the finger is still down, or grab with dy 0 just to touch a handle.
		touch(h, MotionEvent.ACTION_MOVE, x, y + dy);
	}

	/** Screen y (in frame_layout) of the border under the top slice of the given height. */
	private static float border(BeautyActivity a, int rowsAbove) {
		TripleBitmapView tbv = a.compositeView;
		float s = tbv.getmScaleFactor();
		// The photo is scaled by s about its unscaled centre, so its top edge is at mPosY + H(1 −
		// s)/2 and each photo row takes s screen pixels. With s = 2 and mPosY = 100 the top is at
		// −50, and the border under 100 rows is at 150.
		return tbv.getmPosY() + H * (1 - s) / 2 + rowsAbove * s;
	}

	/** Lays the window out at the display size and draws frame_layout; returns it. */
	private static Bitmap drawFrame(BeautyActivity a) {
		View decor = a.getWindow().getDecorView();
		// Measures and lays out the whole window at exactly the display size, so frame_layout has
		// real bounds before it is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(a.screenWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(a.screenHeight, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, a.screenWidth, a.screenHeight);
		View frame = a.findViewById(R.id.frame_layout);
		Bitmap bmp = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		// draw renders the frame and all its children into the bitmap at their laid-out positions.
		frame.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * Counts the rows at column x that read as strongly green (G over 200, R and B under 60), so
	 * blended edge rows and JPEG noise at band borders are not counted.
	 */
	private static int greenRows(Bitmap bmp, int x) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			int p = bmp.getPixel(x, y);
			if (Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60) n++;
		}
		return n;
	}

	private static String toastText() {
		// The toast has a custom view, so its message is read from that view's R.id.text TextView.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void openShowsThePhotoInThreeSlicesWithTwoHandlesAtItsThirds() throws Exception {
		BeautyActivity a = openPhoto();
		TripleBitmapView tbv = a.compositeView;
		// The photo is decoded at full size, with all 300 rows.
		assertEquals(H, a.photoBitmap.getHeight());
		// Slicing at the thirds gives three slices of 100 rows each.
		assertEquals(100, tbv.getTopBitmap().getHeight());
		assertEquals(100, tbv.getMiddleBitmap().getHeight());
		assertEquals(100, tbv.getBottomBitmap().getHeight());
		// Pixel (50, 50) of the middle slice is photo row 150, inside the green band.
		assertEquals(Color.GREEN, tbv.getMiddleBitmap().getPixel(50, 50));
		// The photo is fitted to the smaller of the width ratio and the height ratio, where the
		// height leaves out 108 px, two bars of the 54 set in setUp. On a 480x800 screen that is
		// min(2.4, 692/300 ≈ 2.307) ≈ 2.307.
		float s = Math.min((float) a.screenWidth / W, (float) (a.screenHeight - 108) / H);
		assertEquals(s, tbv.getmScaleFactor(), 1e-4);
		// Each handle is centred on its border (2 px above it) and shown.
		ScrollableBitmapView top = handle(a, tbv.compactTopBitmapsID), bottom = handle(a, tbv.compactBottomBitmapsID);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(border(a, 100) - 2, top.getmPosY() + top.getBitmapHeight() / 2f, 0.01);
		assertEquals(border(a, 200) - 2, bottom.getmPosY() + bottom.getBitmapHeight() / 2f, 0.01);
		// Drag limits: from the photo's top edge to its bottom edge.
		assertEquals(top.getmPosY() - 100 * s, top.minPosY, 0.01);
		// The top handle's lower limit is measured from the bottom handle: 100 more rows below the
		// 200-row border reaches row 300. So the top handle can travel over the whole photo, not
		// just its own slice.
		assertEquals(bottom.getmPosY() + 100 * s, top.maxPosY, 0.01);
		SeekBar ratio = (SeekBar) a.findViewById(R.id.ratio);
		// The bar runs from 0 to 25 and starts at 0, which means no stretch; the stretch tests
		// take 25 to a ratio of 1.25.
		assertEquals(25, ratio.getMax());
		assertEquals(0, ratio.getProgress());
		// The loading dialog has been closed once the slices are shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void anUnreadablePhotoGivesTheMessageAndCloses() throws Exception {
		// These bytes are not an image, so decoding fails.
		BeautyActivity a = open(writeFile("broken.jpg", null, "not a picture".getBytes()));
		assertEquals(a.getString(R.string.could_not_load), toastText());
		assertTrue(a.isFinishing());
		// The activity finishes before it ever builds its composite view.
		assertNull(a.compositeView);
	}

	@Test
	public void draggingAHandleMovesTheBorderWithinItsLimitsAndReslices() throws Exception {
		BeautyActivity a = openPhoto();
		TripleBitmapView tbv = a.compositeView;
		float s = tbv.getmScaleFactor();
		ScrollableBitmapView top = handle(a, tbv.compactTopBitmapsID), bottom = handle(a, tbv.compactBottomBitmapsID);
		Bitmap before = tbv.getTopBitmap();
		// Drags the top handle 60 screen pixels up, onto the red slice.
		drag(a, top, -60);
		// Lifting the finger starts the reslice.
		touch(top, MotionEvent.ACTION_UP, 0, 0);
		// A reslice makes new Bitmap objects, so the wait looks for a change of identity rather
		// than of size.
		waitFor(() -> tbv.getTopBitmap() != before);
		// 60 screen pixels are 60/s photo rows. With s = 2 that is 30 rows, which leaves the top
		// slice 70 rows and gives the middle 130; the delta of 1 allows for rounding.
		assertEquals(100 - 60 / s, tbv.getTopBitmap().getHeight(), 1);
		assertEquals(100 + 60 / s, tbv.getMiddleBitmap().getHeight(), 1);
		// Rows only move between slices, so the three heights still add up to the photo's 300.
		assertEquals(H, tbv.getTopBitmap().getHeight() + tbv.getMiddleBitmap().getHeight()
				+ tbv.getBottomBitmap().getHeight());
		// The handle is placed again on the new border.
		assertEquals(border(a, tbv.getTopBitmap().getHeight()) - 2, top.getmPosY() + top.getBitmapHeight() / 2f, 0.01);

		// Far past the photo's bottom edge the handle stops at its limit; the bottom slice keeps a row or two.
		Bitmap before2 = tbv.getTopBitmap();
		// 1000 px is far beyond the photo's bottom edge on any screen.
		drag(a, bottom, 1000);
		// The clamp is in place while the finger is still down, before any reslice.
		assertEquals(bottom.maxPosY, bottom.getmPosY(), 0);
		touch(bottom, MotionEvent.ACTION_UP, 0, 0);
		waitFor(() -> tbv.getTopBitmap() != before2);
		int rest = tbv.getBottomBitmap().getHeight();
		// The slice keeps a fixed number of screen pixels, so its size in photo rows depends on s,
		// and only a range of rows can be asserted.
		assertTrue("bottom " + rest, rest >= 1 && rest <= 3);
	}

	@Test
	public void onASmallPhotoEachHandleReslicesAtEachOfItsLimitsAndSaveStretches() throws Exception {
		// A 20x30 all-green picture, small enough for the fit to scale it up more than four times.
		Bitmap small = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		small.eraseColor(Color.GREEN);
		BeautyActivity a = open(writeFile("small.png", small, null));
		TripleBitmapView tbv = a.compositeView;
		waitFor(() -> tbv.getTopBitmap() != null);
		// A photo row is more than the 2 screen pixels that each slice keeps elsewhere.
		assertTrue(tbv.getmScaleFactor() > 4);
		// Four drags, with each handle taken to its upper and then its lower limit, each followed
		// by a reslice that must still account for all 30 rows.
		for (int id : new int[] { tbv.compactTopBitmapsID, tbv.compactBottomBitmapsID }) {
			for (float dy : new float[] { -1000, 1000 }) {
				Bitmap before = tbv.getTopBitmap();
				drag(a, handle(a, id), dy);
				touch(handle(a, id), MotionEvent.ACTION_UP, 0, 0);
				waitFor(() -> tbv.getTopBitmap() != before);
				assertEquals(30, tbv.getTopBitmap().getHeight() + tbv.getMiddleBitmap().getHeight()
						+ tbv.getBottomBitmap().getHeight());
			}
		}
		SeekBar ratio = (SeekBar) a.findViewById(R.id.ratio);
		// 25 is the bar's maximum, which gives a ratio of 1.25.
		ratio.setProgress(25);
		waitFor(() -> tbv.getRatio() == 1.25f);
		int middle = tbv.getMiddleBitmap().getHeight();
		a.findViewById(R.id.ok_Button).performClick();
		// Drains the looper so the save, which runs inline, and its follow-up work are finished
		// before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Taller by a quarter of the middle, less the seams and the top row, as in the stretched save test.
		assertEquals((int) (30 + middle * 0.25f - 2 * 2 - 1), BitmapFactory.decodeFile(a.savedPhotoPath).getHeight());
	}

	@Test
	public void theSeekBarStretchesTheMiddleSliceUpToAQuarter() throws Exception {
		BeautyActivity a = openPhoto();
		float s = a.compositeView.getmScaleFactor();
		// The sample column is the screen's middle, which crosses the centred photo.
		int x = a.screenWidth / 2;
		// The green middle band is drawn 100·s pixels tall; the delta of 3 allows for blended edge
		// rows.
		assertEquals(100 * s, greenRows(drawFrame(a), x), 3);
		SeekBar ratio = (SeekBar) a.findViewById(R.id.ratio);
		ratio.setProgress(ratio.getMax());
		waitFor(() -> a.compositeView.getRatio() == 1.25f);
		// At ratio 1.25 the middle band is drawn 125·s pixels tall.
		assertEquals(125 * s, greenRows(drawFrame(a), x), 3);
		// Grabbing a handle sets the ratio back to 1.
		drag(a, handle(a, a.compositeView.compactTopBitmapsID), 0);
		assertEquals(1f, a.compositeView.getRatio(), 0);
		assertEquals(0, ratio.getProgress());
	}

	@Test
	public void saveWritesTheStretchedPictureAndShowsTheFinishScreen() throws Exception {
		BeautyActivity a = openPhoto();
		SeekBar ratio = (SeekBar) a.findViewById(R.id.ratio);
		ratio.setProgress(25);
		waitFor(() -> a.compositeView.getRatio() == 1.25f);
		drawFrame(a);
		a.findViewById(R.id.ok_Button).performClick();
		// The finish layout's relayout redraws the frame while the save runs.
		drawFrame(a);
		// Finishes the save and its toast before the results are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(a.photoPath);
		assertEquals(a.photoPath, a.savedPhotoPath);
		// The save writes a JPEG, which is why the colour checks below allow some tolerance.
		assertTrue(a.photoPath.endsWith(".jpg"));
		Bitmap saved = BitmapFactory.decodeFile(a.photoPath);
		// Taller by middle*(ratio-1) = 25 rows, less the two 2-row seams where slices overlap and the top row.
		assertEquals(W, saved.getWidth());
		assertEquals(H + 25 - 2 * 2 - 1, saved.getHeight());
		// 125 rows of middle, of which the seams cover about 4.
		assertEquals(122, greenRows(saved, W / 2), 3);
		// The toast shows the saved message, a space and then the full path.
		assertEquals(a.getString(R.string.photo_saved) + " " + a.photoPath, toastText());

		// The saved picture is shown alone, placed by computeFit.
		RelativeLayout frame = (RelativeLayout) a.findViewById(R.id.frame_layout);
		// After saving, the frame holds nothing but the saved picture.
		assertEquals(1, frame.getChildCount());
		TransformableImageView shown = (TransformableImageView) frame.getChildAt(0);
		// The picture keeps its own size (width W) and is centred across the screen.
		assertEquals((a.screenWidth - W) / 2f, shown.getmPosX(), 0.01);
		// Vertically it is centred in the screen height less the two 54 px bars, using the saved
		// height of 320 rows.
		assertEquals((a.screenHeight - 108 - saved.getHeight()) / 2f, shown.getmPosY(), 0.01);
		// Finish screen: home on top, the share/wallpaper/rate bar below.
		assertNotNull(a.findViewById(R.id.main_rl_back_home));
		assertEquals(View.GONE, a.findViewById(R.id.shape_rl_back_save).getVisibility());
		assertEquals(a.getString(R.string.finish_more_button_text),
				((Button) a.findViewById(R.id.finish_btn_rate)).getText().toString());
		// The share handler is called directly with a null view.
		a.processForShareButton(null);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(a.photoPath)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveUnstretchedWritesThePhotoAsItIs() throws Exception {
		BeautyActivity a = openPhoto();
		// The ratio is still 0, so nothing is stretched.
		a.findViewById(R.id.ok_Button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the progress dialog goes", ShadowDialog.getLatestDialog().isShowing());
		Bitmap saved = BitmapFactory.decodeFile(a.savedPhotoPath);
		assertEquals(W, saved.getWidth());
		assertEquals(H, saved.getHeight());
		// The green band is still 100 rows; the delta of 2 allows for JPEG edge blending.
		assertEquals(100, greenRows(saved, W / 2), 2);
		// Row 10 lies in the red band and row 290 in the blue one; the tolerance of 8 allows for
		// JPEG error.
		assertEquals(255, Color.red(saved.getPixel(W / 2, 10)), 8);
		assertEquals(255, Color.blue(saved.getPixel(W / 2, 290)), 8);
	}

	@Test
	public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
		// A file stands where the album folder goes.
		assertTrue(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).createNewFile());
		BeautyActivity a = openPhoto();
		a.findViewById(R.id.ok_Button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A failed save leaves savedPhotoPath null.
		assertNull(a.savedPhotoPath);
		assertEquals(a.getString(R.string.could_not_save), toastText());
	}

	@Test
	public void exitAsksFirstNoClosesAndYesSaves() throws Exception {
		BeautyActivity a = openPhoto();
		// Cancel only asks at first: a dialog opens and the activity stays.
		a.findViewById(R.id.cancel_Button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());
		// No closes the activity without saving.
		assertTrue(a.isFinishing());
		assertNull(a.savedPhotoPath);
		// Closes the first activity now, so the second one runs without it.
		tearDown();

		// Back asks too, and only asks.
		BeautyActivity b = openPhoto();
		// A key press is sent as both ACTION_DOWN and ACTION_UP.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog has to be a new one, not the first activity's dialog.
		assertTrue(ask != dialog && ask.isShowing());
		ask.findViewById(R.id.btnYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes saves to a real file, and the activity stays open on the finish screen, shown by its
		// home button.
		assertTrue(new File(b.savedPhotoPath).isFile());
		assertFalse(b.isFinishing());
		assertNotNull(b.findViewById(R.id.main_rl_back_home));
	}
}
