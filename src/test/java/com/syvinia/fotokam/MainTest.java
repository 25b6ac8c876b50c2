/*
 * Drives the photo editor activity Main end to end under Robolectric. Each test starts Welcome and
 * fakes a camera shot by writing a generated JPEG to the output Uri the capture intent names, then
 * builds the Main that Welcome starts next. AsyncTask work waits on a paused executor, and
 * settle() runs it together with the main looper; tests call it after steps that load, filter or
 * save, before checking results. Helpers lay the window out at the configured screen size, render
 * views into bitmaps and read pixels relative to where the photo is drawn. Colours are compared
 * with a tolerance because the photos pass through JPEG. Two content providers answer media and
 * document queries, and a shadow records the wallpaper bitmap.
 */
package com.syvinia.fotokam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sileria.android.view.HorzListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The single-photo editor's jobs, through the real Main as Welcome starts it after a camera shot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MainTest {
	/**
	 * Default photo size. Tests compare against these to tell an unturned photo (W wide, H high)
	 * from one turned a quarter (H wide, W high).
	 */
	static final int W = 120, H = 80;
	/**
	 * Holds AsyncTask work until settle() runs it, so background steps happen on the test thread
	 * at points the test chooses.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp() {
		// Makes AsyncTask use the paused executor; without this, queued tasks would not be run by
		// settle().
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media under the media store authority for every test, so the app's media store
		// queries and calls reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Runs the queued background tasks and the main looper until both are idle. */
	private void settle() {
		// Runs up to 50 rounds because a background task may post to the main looper and a
		// main-looper callback may queue more background work, so one pass of each may not finish.
		// It returns early once a round ran nothing and nothing is queued. If the cap is reached
		// it returns without failing.
		for (int i = 0; i < 50; i++) {
			int ran = background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (ran == 0 && !background.hasQueuedTasks()) {
				return;
			}
		}
	}

	/** A JPEG of the given size: red left half, blue right half, a green square at the top left. */
	private static byte[] photo(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The green test comes first, so the square wins over both halves. With w = 120
				// the red half is x < 60 and blue is x >= 60, and the square (x, y < 20) lies
				// inside the red half.
				bitmap.setPixel(x, y, x < 20 && y < 20 ? Color.GREEN : x < w / 2 ? Color.RED : Color.BLUE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// At quality 95 colours come back close but not exact, which is why checks go through
		// near() rather than equality.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] data) throws Exception {
		// Creates missing parent folders, such as the camera output folder, before the stream
		// opens.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** Takes a camera shot on the start screen (written as the camera would) and opens the editor it starts. */
	private Main open(byte[] photo) throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// With the camera button pressed, the test plays the camera: it writes the JPEG to the
		// file named by the capture intent's EXTRA_OUTPUT, then returns RESULT_OK.
		welcome.processForCameraButton(null);
		IntentForResult capture = shadowOf(welcome).getNextStartedActivityForResult();
		// Uses getPath() on the output Uri, which assumes a file Uri.
		write(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
		shadowOf(welcome).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// Main is built from the intent Welcome started after the result, so it receives whatever
		// Welcome put in that intent.
		Main main = Robolectric.buildActivity(Main.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		// settle() runs the queued photo load. layout() then gives photoView a size and position,
		// so shown() and touches have real coordinates.
		settle();
		layout(main);
		return main;
	}

	private Main open() throws Exception {
		return open(photo(W, H));
	}

	/**
	 * Measures and lays out the decor view at exactly the display size. render() relies on this: a
	 * view with zero width or height would make createBitmap throw.
	 */
	private static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
	}

	private static Bitmap render(View view) {
		// Draws the view as the screen would, including the paint's colour filter and anything
		// drawn in onDraw, so previews can be checked before they are applied.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The colour shown on screen at pixel (x, y) of the photo (unscaled, unturned). */
	private static int shown(Main main, int x, int y) {
		// Offsets by mPosX/mPosY, the top-left corner where photoView draws the photo. For
		// example, photo pixel (40, 60) is read at (mPosX + 40, mPosY + 60). This holds only while
		// the photo is drawn at scale 1 and unturned.
		return render(main.photoView).getPixel((int) main.photoView.getmPosX() + x, (int) main.photoView.getmPosY() + y);
	}

	private void tap(Activity activity, int id) {
		// Clicks the view, runs the work the click queued, then lays out again because the click
		// may show or hide panels.
		activity.findViewById(id).performClick();
		settle();
		layout(activity);
	}

	private void pick(Main main, int listId, int position) {
		// Lays out first so the list has child rows to index. getChildAt counts laid-out rows, so
		// position matches the adapter position only while the list is scrolled to its start.
		layout(main);
		HorzListView list = (HorzListView) main.findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, 0);
		settle();
		layout(main);
	}

	private static void touch(View view, int action, float x, float y) {
		// A single-pointer event in the view's own coordinates, recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static boolean near(int a, int b) {
		// Each of red, green and blue must differ by less than 40, and alpha is ignored. For
		// example, a JPEG red of (250, 3, 0) counts as near Color.RED.
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	private static boolean toasted(Activity activity, int text) {
		// Matches a custom toast whose R.id.text view shows the given string.
		return ShadowToast.showedCustomToast(activity.getString(text), R.id.text);
	}

	/** Picks a colour on the wheel of the latest colour dialog: the ring's left side, then the centre. */
	private static void pickWheelColour() {
		View wheel = ((Dialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView().findViewById(android.R.id.content);
		// Takes the first child of the dialog's content frame as the wheel view.
		wheel = ((android.view.ViewGroup) wheel).getChildAt(0);
		// A measure spec of 0 is UNSPECIFIED for both sides, so the wheel reports its preferred
		// size, and r is half its width.
		wheel.measure(0, 0);
		float r = wheel.getMeasuredWidth() / 2f;
		// Presses the ring at x = 0.16·r, y = r, then presses and releases at the centre (r, r).
		// The tests expect the resulting colour near 0xFF00FF80.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r * 0.16f, r, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r, r, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r, r, 0));
	}

	@Test
	public void openShowsThePickedPhotoAndAnUnreadablePhotoCloses() throws Exception {
		Main main = open();
		Bitmap photo = main.photoView.getBitmap();
		assertEquals(W, photo.getWidth());
		assertEquals(H, photo.getHeight());
		// At scale 1, photo pixel (40, 60) lies in the red half and (100, 60) in the blue half.
		assertTrue(near(Color.RED, shown(main, 40, 60)) && near(Color.BLUE, shown(main, 100, 60)));
		assertFalse(main.isFinishing());

		// Three bytes are not a decodable image, so Main is expected to toast and finish.
		Main broken = open(new byte[] { 1, 2, 3 });
		assertTrue(toasted(broken, R.string.could_not_load));
		assertTrue(broken.isFinishing());
	}

	@Test
	public void filtersOfEachKindChangeThePhotoApplyKeepsAndCancelRestores() throws Exception {
		Main main = open();
		Bitmap before = render(main.photoView);
		tap(main, R.id.main_btn_filters);
		// The filter list, view id 404, is expected to hold 43 rows.
		assertEquals(43, ((HorzListView) main.findViewById(404)).getChildCount());
		// overlay, convolution, glow regions, PhotoProcessing, colour matrix
		for (int filter : new int[] { 2, 4, 7, 1, 3 }) {
			pick(main, 404, filter);
			Bitmap after = render(main.photoView);
			// Each filter is compared with the unfiltered render, not with the filter picked
			// before it.
			assertFalse("filter " + filter, after.sameAs(before));
		}
		// The colour shown after the last pick, position 3, becomes the reference for apply and
		// cancel.
		int sepia = shown(main, 40, 60);
		assertFalse(near(Color.RED, sepia));
		tap(main, R.id.main_btn_apply);
		// After apply, the bitmap itself holds that colour. Before apply, only the screen showed
		// it.
		assertTrue(near(sepia, main.photoView.getBitmap().getPixel(40, 60)));

		tap(main, R.id.main_btn_filters);
		// A second preview on top of the applied filter must change the screen, and cancel must
		// then leave the bitmap as it was applied.
		pick(main, 404, 9);
		assertNotEquals(sepia, shown(main, 40, 60));
		tap(main, R.id.main_btn_cancel);
		assertTrue(near(sepia, main.photoView.getBitmap().getPixel(40, 60)));
	}

	@Test
	public void glowAndOverlayFiltersShowAndBakeTheirColourMatrix() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_filters);
		pick(main, 404, 2);
		// Filter positions 2 and 7 preview through the paint's colour filter, so the bitmap is not
		// yet changed.
		assertNotNull(main.photoView.bitmapPaint.getColorFilter());
		pick(main, 404, 7);
		assertNotNull(main.photoView.bitmapPaint.getColorFilter());
		int shownGlow = shown(main, 40, 60);
		tap(main, R.id.main_btn_apply);
		// Apply writes the colour filter into the bitmap's pixels, so the baked pixel matches what
		// was shown.
		assertTrue(near(shownGlow, main.photoView.getBitmap().getPixel(40, 60)));
	}

	@Test
	public void editTurnsAndFlipsAndApplyBakesThem() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_edit);
		tap(main, R.id.edit_tools_btn_r_rotate);
		tap(main, R.id.main_btn_apply);
		Bitmap turned = main.photoView.getBitmap();
		// One right turn of the 120×80 photo gives 80×120. A clockwise turn maps (x, y) to (H−1−y,
		// x), moving the green square to x 60..79 and y 0..19, which contains (70, 10).
		assertEquals(H, turned.getWidth());
		assertEquals(W, turned.getHeight());
		assertTrue(near(Color.GREEN, turned.getPixel(70, 10)));

		tap(main, R.id.main_btn_edit);
		// Starting from the baked 80×120 photo with the square at x 60..79, y 0..19: the
		// horizontal flip moves it to x 0..19, the vertical flip to y 100..119, and the left and
		// right turns cancel. That leaves (10, 110) green.
		tap(main, R.id.edit_tools_btn_h_flip);
		tap(main, R.id.edit_tools_btn_v_flip);
		tap(main, R.id.edit_tools_btn_l_rotate);
		tap(main, R.id.edit_tools_btn_r_rotate);
		tap(main, R.id.main_btn_apply);
		assertTrue(near(Color.GREEN, main.photoView.getBitmap().getPixel(10, 110)));
	}

	/** Waits for the tone preview, which reaches the photo through a worker thread. */
	private void releaseTone(Main main, int seekBar, int progress) throws Exception {
		// Sets the bar and calls onStopTrackingTouch directly, as releasing the thumb would.
		SeekBar bar = (SeekBar) main.findViewById(seekBar);
		android.graphics.ColorFilter before = main.photoView.bitmapPaint.getColorFilter();
		bar.setProgress(progress);
		main.onStopTrackingTouch(bar);
		// Polls up to 100 times, 10 ms apart, for the paint's colour filter to become a different
		// object. It idles the main looper each time so the worker's posted result is delivered.
		// After about one second it gives up silently and leaves the assertions to fail.
		for (int i = 0; i < 100 && main.photoView.bitmapPaint.getColorFilter() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void tonePreviewsAppliesAndCancelsWithoutLosingALaterTurn() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_edit);
		LinearLayout editTools = (LinearLayout) main.findViewById(R.id.edit_tools_ll_buttons);
		// Clicks child 1 of the edit tools row, which has no id used here. The saturation and
		// brightness bars are looked up after it.
		editTools.getChildAt(1).performClick();
		releaseTone(main, R.id.seekbar_bar_saturation, 0);
		int grey = shown(main, 40, 60);
		// Saturation 0 over the red region should give grey, so the red and blue channels must be
		// within 20 of each other.
		assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 20);
		tap(main, R.id.main_btn_apply);
		assertTrue(near(grey, main.photoView.getBitmap().getPixel(40, 60)));

		tap(main, R.id.main_btn_edit);
		((LinearLayout) main.findViewById(R.id.edit_tools_ll_buttons)).getChildAt(1).performClick();
		releaseTone(main, R.id.seekbar_bar_brightness, 50);
		assertNotEquals(grey, shown(main, 40, 60));
		// Cancelling the brightness preview restores the applied grey on screen.
		tap(main, R.id.main_btn_cancel);
		assertTrue(near(grey, shown(main, 40, 60)));
		// A turn made after the cancelled tone must still be applied: width H shows the photo was
		// turned.
		tap(main, R.id.edit_tools_btn_r_rotate);
		tap(main, R.id.main_btn_apply);
		assertEquals(H, main.photoView.getBitmap().getWidth());
	}

	@Test
	public void cropSendsTheSavedPhotoAndLoadsTheCroppedFile() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_edit);
		LinearLayout editTools = (LinearLayout) main.findViewById(R.id.edit_tools_ll_buttons);
		// With no activity resolving the crop intent, Main only toasts.
		editTools.getChildAt(0).performClick();
		assertTrue(toasted(main, R.string.cannot_find_crop));

		ResolveInfo cropApp = new ResolveInfo();
		cropApp.activityInfo = new android.content.pm.ActivityInfo();
		cropApp.activityInfo.packageName = "org.example.crop";
		cropApp.activityInfo.name = "org.example.crop.CropActivity";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setType("image/*"), cropApp);
		editTools.getChildAt(0).performClick();
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(1, crop.requestCode);
		// The intent's data is a file holding the current photo, which decodes at the original
		// width W.
		Bitmap sent = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		assertEquals(W, sent.getWidth());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// Acting as the crop app, the test writes a 60×50 JPEG to the requested output and returns
		// OK. Main is then expected to load that file in place of the photo.
		write(new File(output.getPath()), photo(60, 50));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(60, main.photoView.getBitmap().getWidth());
		assertEquals(50, main.photoView.getBitmap().getHeight());
	}

	/** Chooses brush `mode` in the pen dialog and draws a horizontal stroke across the photo at row y. */
	private void stroke(Main main, int mode, int y) {
		main.processForPenChoice(null);
		Dialog pens = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) pens.findViewById(R.id.paint_gv_pen_choice_list);
		// Clicking grid item mode selects that brush and is expected to close the pen dialog.
		grid.performItemClick(null, mode, mode);
		assertFalse(pens.isShowing());
		DrawingView layer = (DrawingView) main.findViewById(main.paintViewId);
		// Screen coordinates of photo row y at scale 1. The stroke runs from photo x 5 to 110 in
		// steps of 10.
		float top = main.photoView.getmPosY() + y, left = main.photoView.getmPosX();
		touch(layer, MotionEvent.ACTION_DOWN, left + 5, top);
		for (int x = 10; x <= 110; x += 10) {
			touch(layer, MotionEvent.ACTION_MOVE, left + x, top);
		}
		touch(layer, MotionEvent.ACTION_UP, left + 110, top);
	}

	@Test
	public void paintDrawsWithEachBrushUndoesRedoesAndApplies() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_paint);
		DrawingView layer = (DrawingView) main.findViewById(main.paintViewId);
		assertNotNull(layer);
		main.processForPaintPicker(null);
		pickWheelColour();
		int picked = main.paintColor;
		assertTrue(near(0xFF00FF80, picked));

		// Eight brushes on rows 8, 17, …, 71 (8 + i·9), all inside the 80-pixel height, so each
		// row shows one brush.
		int[] modes = { 5, 16, 17, 2, 3, 4, 1, 0 };
		for (int i = 0; i < modes.length; i++) {
			stroke(main, modes[i], 8 + i * 9);
		}
		// One path per stroke.
		assertEquals(modes.length, layer.paths.size());
		// Two undos leave 6 paths. One redo brings back 7 and leaves 1 in undonePaths, namely the
		// last stroke, mode 0 on row 71.
		tap(main, R.id.paint_btn_undo);
		tap(main, R.id.paint_btn_undo);
		assertEquals(modes.length - 2, layer.paths.size());
		tap(main, R.id.paint_btn_redo);
		assertEquals(modes.length - 1, layer.paths.size());
		assertEquals(1, layer.undonePaths.size());

		tap(main, R.id.main_btn_apply);
		Bitmap painted = main.photoView.getBitmap();
		assertEquals(W, painted.getWidth());
		// Stroke 6 (mode 1, row 62) must bake to exactly the picked colour at x 60. Exact equality
		// works because the painted bitmap is not JPEG-compressed.
		assertEquals(picked, painted.getPixel(60, 8 + 6 * 9));
		// Strokes 0, 3, 4 and 5 (modes 5, 2, 3, 4) must change the red at x 40 on their rows.
		for (int i : new int[] { 0, 3, 4, 5 }) {
			assertFalse("brush " + modes[i], near(Color.RED, painted.getPixel(40, 8 + i * 9)));
		}
		// Stroke 1 (mode 16, row 17) starts at x 5 inside the green square and must change it.
		assertFalse(near(Color.GREEN, painted.getPixel(5, 8 + 9)));
		// The undone stroke on row 71 was not baked, so the blue half there is untouched.
		assertTrue(near(Color.BLUE, painted.getPixel(100, 8 + 7 * 9)));
	}

	@Test
	public void glowAfterTheEraserDrawsAndATwoFingerMoveDropsOnlyItsOwnStroke() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_paint);
		// Draws with mode 0 on row 10, then mode 2 on row 30.
		stroke(main, 0, 10);
		stroke(main, 2, 30);
		// a stroke that turns into a two-finger move is dropped, and only it
		DrawingView layer = (DrawingView) main.findViewById(main.paintViewId);
		float top = main.photoView.getmPosY() + 60, left = main.photoView.getmPosX();
		touch(layer, MotionEvent.ACTION_DOWN, left + 5, top);
		touch(layer, MotionEvent.ACTION_MOVE, left + 50, top);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = left + 60;
		at[1].x = left + 100;
		at[0].y = at[1].y = top;
		// A move carrying two pointers, ids 0 and 1, at x +60 and +100 on the same row. The
		// arguments after the coordinates are meta state, buttons, x and y precision 1, device,
		// edge flags, source and flags.
		layer.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		touch(layer, MotionEvent.ACTION_UP, left + 60, top);
		// Only the two earlier strokes remain; the stroke that became a two-finger move was
		// dropped.
		assertEquals(2, layer.paths.size());

		tap(main, R.id.main_btn_apply);
		Bitmap painted = main.photoView.getBitmap();
		// The mode 2 stroke on row 30 was baked and changed the red at x 40.
		assertFalse(near(Color.RED, painted.getPixel(40, 30)));
		// Row 60 stays red because the dropped stroke left nothing.
		assertTrue(near(Color.RED, painted.getPixel(30, 60)));
	}

	@Test
	public void recycledRowsShowTheSelectionOfTheirNewPosition() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_filters);
		pick(main, 404, 3);
		// a list that recycles rows hands the row of one position back for another
		HorzListView filters = (HorzListView) main.findViewById(404);
		// Builds the row for position 3, which is selected, then hands it back for position 5 and
		// back again for 3. The background must follow the position each time, not the row's first
		// use.
		View row = filters.getAdapter().getView(3, null, filters);
		filters.getAdapter().getView(5, row, filters);
		assertEquals(main.getDrawable(R.drawable.filter_item_normal).getConstantState(), row.getBackground().getConstantState());
		filters.getAdapter().getView(3, row, filters);
		assertEquals(main.getDrawable(R.drawable.item_reselected).getConstantState(), row.getBackground().getConstantState());

		tap(main, R.id.main_btn_cancel);
		tap(main, R.id.main_btn_paint);
		main.processForPenChoice(null);
		GridView pens = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.paint_gv_pen_choice_list);
		// Reads the current pen index from AppState.collageMode and checks that the icon's
		// visibility follows the position a recycled pen row is given.
		int chosen = AppState.collageMode;
		View pen = pens.getAdapter().getView(chosen, null, pens);
		pens.getAdapter().getView(chosen + 1, pen, pens);
		assertEquals(View.INVISIBLE, pen.findViewById(R.id.iconView).getVisibility());
		pens.getAdapter().getView(chosen, pen, pens);
		assertEquals(View.VISIBLE, pen.findViewById(R.id.iconView).getVisibility());
	}

	private TouchImageView newestSticker(Main main) {
		TouchImageView newest = null;
		// Keys are taken as Integer view ids. Only TouchImageView values count, and the one whose
		// key is above the current best's getViewId() wins. Returns null if the map holds none.
		for (Object key : main.stickers.keySet()) {
			Object view = main.stickers.get(key);
			if (view instanceof TouchImageView && (newest == null || (Integer) key > newest.getViewId())) {
				newest = (TouchImageView) view;
			}
		}
		return newest;
	}

	private static TextDialog textDialog() {
		return (TextDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the sticker's top-right control, which flips a picture sticker and edits a text sticker. */
	private void tapFlipControl(Main main, TouchImageView sticker) {
		// Under Robolectric, SystemClock.sleep advances the clock. The 400 ms gaps keep the taps
		// apart in time.
		SystemClock.sleep(400);
		float x = sticker.getmPosX() + sticker.getmImageWidth() / 2f, y = sticker.getmPosY() + sticker.getmImageHeight() / 2f;
		// A first tap in the image's middle, then one 20 px right of and above its top-right
		// corner, where the control is.
		touch(sticker, MotionEvent.ACTION_DOWN, x, y);
		touch(sticker, MotionEvent.ACTION_UP, x, y);
		SystemClock.sleep(400);
		x = sticker.getmPosX() + sticker.getmImageWidth() + 20;
		y = sticker.getmPosY() - 20;
		touch(sticker, MotionEvent.ACTION_DOWN, x, y);
		touch(sticker, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	@Test
	public void textAddsAStickerAndTheDialogChangesTextFontSizeAndColour() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_text);
		// Picks row 1 of list 229, which is expected to add a text sticker 160 px wide.
		pick(main, 229, 1);
		TouchImageView sticker = newestSticker(main);
		assertNotNull(sticker);
		assertEquals(160, sticker.getmImage().getWidth());
		Bitmap plain = sticker.getmImage();

		tapFlipControl(main, sticker);
		TextDialog dialog = textDialog();
		GridView fonts = (GridView) dialog.findViewById(R.id.text_gv_list);
		// Chooses font 3. The sticker's getTextStyleIndex() must report this index once the dialog
		// is applied.
		fonts.performItemClick(null, 3, 3);
		// The font size button opens a list of suggestions, and picking the first puts that string
		// into the edit field.
		dialog.findViewById(R.id.text_btn_font_size).performClick();
		AlertDialog suggestions = (AlertDialog) ShadowDialog.getLatestDialog();
		suggestions.getListView().performItemClick(null, 0, 0);
		String suggested = main.getResources().getStringArray(R.array.suggest_text)[0];
		assertEquals(suggested, ((EditText) dialog.findViewById(R.id.text_et_edit_text)).getText().toString());
		dialog.findViewById(R.id.text_btn_color_picker).performClick();
		pickWheelColour();
		dialog.findViewById(R.id.text_btn_apply).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, sticker.getTextStyleIndex());
		Bitmap edited = sticker.getmImage();
		assertNotEquals(plain, edited);
		// Counts fully opaque pixels near the wheel colour. More than 20 shows the text was drawn
		// in the picked colour.
		int coloured = 0;
		for (int y = 0; y < edited.getHeight(); y++) {
			for (int x = 0; x < edited.getWidth(); x++) {
				coloured += near(edited.getPixel(x, y), 0xFF00FF80) && Color.alpha(edited.getPixel(x, y)) == 255 ? 1 : 0;
			}
		}
		assertTrue(coloured > 20);

		// Editing again keeps the sticker's font, and an empty text is refused.
		tapFlipControl(main, sticker);
		dialog = textDialog();
		((EditText) dialog.findViewById(R.id.text_et_edit_text)).setText("");
		dialog.findViewById(R.id.text_btn_apply).performClick();
		assertTrue(toasted(main, R.string.please_enter_text));
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.text_et_edit_text)).setText("Hi");
		dialog.findViewById(R.id.text_btn_apply).performClick();
		// After a second edit the font index is still 3, so reopening the dialog kept the
		// sticker's font.
		assertEquals(3, sticker.getTextStyleIndex());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void decorateAddsMovesScalesTurnsFlipsRemovesAndBakesStickers() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_decorate);
		// List 2608 has 13 rows. Picking row 2 shows list 2111 with 3 rows, and picking its row 0
		// returns to list 2608.
		assertEquals(13, ((HorzListView) main.findViewById(2608)).getChildCount());
		pick(main, 2608, 2);
		assertEquals(3, ((HorzListView) main.findViewById(2111)).getChildCount());
		pick(main, 2111, 0);
		assertEquals(13, ((HorzListView) main.findViewById(2608)).getChildCount());
		pick(main, 2608, 2);
		// Rows 1 and 2 of list 2111 each add a sticker, so kept and removed are two different
		// views.
		pick(main, 2111, 1);
		TouchImageView kept = newestSticker(main);
		SystemClock.sleep(10);
		pick(main, 2111, 2);
		TouchImageView removed = newestSticker(main);
		assertNotEquals(kept, removed);
		// The map holds five entries here. Later checks count down from this total.
		assertEquals(5, main.stickers.size());

		// the close control of the second sticker removes it
		SystemClock.sleep(400);
		float cx = removed.getmPosX() + removed.getmImageWidth() / 2f, cy = removed.getmPosY() + removed.getmImageHeight() / 2f;
		// A tap in the middle selects the sticker. A press 20 px up and left of its top-left
		// corner then hits the close control, which removes it on ACTION_DOWN.
		touch(removed, MotionEvent.ACTION_DOWN, cx, cy);
		touch(removed, MotionEvent.ACTION_UP, cx, cy);
		SystemClock.sleep(400);
		touch(removed, MotionEvent.ACTION_DOWN, removed.getmPosX() - 20, removed.getmPosY() - 20);
		assertEquals(4, main.stickers.size());
		assertFalse(main.stickers.containsValue(removed));

		// drag the first sticker, pressed in its middle, over the photo's top left corner, flip it, then nudge, zoom and turn it
		float half = kept.getmImageWidth() / 2f, x = kept.getmPosX() + half, y = kept.getmPosY() + half;
		touch(kept, MotionEvent.ACTION_DOWN, x, y);
		touch(kept, MotionEvent.ACTION_MOVE, main.photoView.getmPosX() - 2 + half, main.photoView.getmPosY() + half);
		touch(kept, MotionEvent.ACTION_UP, main.photoView.getmPosX() - 2 + half, main.photoView.getmPosY() + half);
		assertEquals(main.photoView.getmPosX() - 2, kept.getmPosX(), 0.01);
		tapFlipControl(main, kept);
		assertTrue(kept.getAllParams().flipped);
		tap(main, R.id.arrow_right_button);
		// One right-arrow nudge moves the sticker 2 px, putting it exactly on the photo's left
		// edge.
		assertEquals(main.photoView.getmPosX(), kept.getmPosX(), 0.01);
		tap(main, R.id.zoom_in_button);
		// One zoom step multiplies the scale by 1.03 from 1, and one right turn adds 1 degree.
		assertEquals(1.03f, kept.getmScaleFactor(), 0.001);
		tap(main, R.id.r_rotate_view_button);
		assertEquals(1f, kept.getmRotateDegree(), 0.001);

		tap(main, R.id.main_btn_apply);
		Bitmap baked = main.photoView.getBitmap();
		// The baked sticker covers photo pixel (6, 6) and leaves (100, 70) blue.
		assertTrue(near(0xFFE91E63, baked.getPixel(6, 6)));
		assertTrue(near(Color.BLUE, baked.getPixel(100, 70)));
		// After the bake the map holds one entry fewer than before.
		assertEquals(3, main.stickers.size());
	}

	@Test
	public void framesAreDrawnAroundThePhotoApplyBakesAndCancelRestores() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_frames);
		// The frame list, id 2708, has 3 rows.
		assertEquals(3, ((HorzListView) main.findViewById(2708)).getChildCount());
		pick(main, 2708, 1);
		// The frame is drawn once, on the next draw: all four sides are read from that one picture.
		Bitmap once = render(main.photoView);
		// Photo points near the middle of each side: top (60, 2), bottom (60, 77), left (2, 40),
		// right (117, 40).
		int[][] sides = { { 60, 2 }, { 60, H - 3 }, { 2, 40 }, { W - 3, 40 } };
		for (int[] p : sides) {
			assertTrue(near(0xFF03A9F4, once.getPixel((int) main.photoView.getmPosX() + p[0], (int) main.photoView.getmPosY() + p[1])));
		}
		tap(main, R.id.main_btn_cancel);
		// Cancel leaves the bitmap unframed, with the green square still at (2, 2).
		assertTrue(near(Color.GREEN, main.photoView.getBitmap().getPixel(2, 2)));

		tap(main, R.id.main_btn_frames);
		pick(main, 2708, 0);
		// Rendered before apply, as frame 1 was above, so the frame has been drawn when apply
		// runs.
		render(main.photoView);
		tap(main, R.id.main_btn_apply);
		Bitmap framed = main.photoView.getBitmap();
		assertEquals(W, framed.getWidth());
		// Frame 0 keeps the width W. Its corner and its top edge differ in colour, and the middle
		// stays red.
		assertTrue(near(0xFFFFC107, framed.getPixel(2, 2)));
		assertTrue(near(0xFF8BC34A, framed.getPixel(60, 2)));
		assertTrue(near(Color.RED, framed.getPixel(40, 60)));

		tap(main, R.id.main_btn_frames);
		pick(main, 2708, 1);
		render(main.photoView);
		tap(main, R.id.main_btn_apply);
		// Frame 1 applied over the baked frame 0 must show its own colour on every side.
		for (int[] p : sides) {
			assertTrue(near(0xFF03A9F4, main.photoView.getBitmap().getPixel(p[0], p[1])));
		}

		// The funny frame's hole (radius 360 about 600x750 of its pixels) shows the photo up to its edge, on screen and
		// once applied: near the edge on the diagonals, red on the left and blue on the right.
		tap(main, R.id.main_btn_frames);
		pick(main, 2708, 2);
		ImageCanvasView frame = main.stickerView;
		Bitmap screen = render(main.canvasLayout);
		float s = frame.getmScaleFactor(), w = frame.getmWidth(), h = frame.getmHeight();
		// Points 229 px from the hole's centre (600, 750) on each axis lie 229·√2 ≈ 324 px away on
		// the diagonals, inside the radius of 360.
		int[][] hole = { { 371, 521 }, { 371, 979 }, { 829, 521 }, { 829, 979 } };
		for (int[] p : hole) {
			// Maps a frame pixel to the screen about the frame's centre: x = posX + w/2 + (px −
			// w/2)·s. The same formula with h and py gives y.
			int x = (int) (frame.getmPosX() + w / 2 + (p[0] - w / 2) * s), y = (int) (frame.getmPosY() + h / 2 + (p[1] - h / 2) * s);
			assertTrue(near(p[0] < 600 ? Color.RED : Color.BLUE, screen.getPixel(x, y)));
		}
		tap(main, R.id.main_btn_apply);
		Bitmap funny = main.photoView.getBitmap();
		// Applying the funny frame makes the photo take the frame's size, 1200×1500, with the
		// photo showing through the hole.
		assertEquals(1200, funny.getWidth());
		assertEquals(1500, funny.getHeight());
		assertTrue(near(0xFFE040FB, funny.getPixel(5, 5)));
		for (int[] p : hole) {
			assertTrue(near(p[0] < 600 ? Color.RED : Color.BLUE, funny.getPixel(p[0], p[1])));
		}
	}

	@Test
	public void pictureInPictureCutsEachShapeAndApplyComposes() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_pip);
		assertEquals(3, ((HorzListView) main.findViewById(5678)).getChildCount());
		pick(main, 5678, 0);
		Bitmap cut = main.pipView.getmBitmap();
		// Shape 0 gives a 756 px cut with a transparent centre (378, 378) and an opaque corner
		// (30, 30).
		assertEquals(756, cut.getWidth());
		assertEquals(0, Color.alpha(cut.getPixel(378, 378)));
		assertEquals(255, Color.alpha(cut.getPixel(30, 30)));

		// The later checks read the same bitmap object fetched after the first pick, so each new
		// shape must be cut into it.
		pick(main, 5678, 1);
		assertEquals(0, Color.alpha(cut.getPixel(100, 100)));
		assertEquals(255, Color.alpha(cut.getPixel(40, 40)));
		pick(main, 5678, 2);
		assertEquals(0, Color.alpha(cut.getPixel(378, 500)));
		assertEquals(255, Color.alpha(cut.getPixel(120, 150)));

		tap(main, R.id.main_btn_apply);
		// Apply composes the cut into a 762×762 photo.
		assertEquals(762, main.photoView.getBitmap().getWidth());
		assertEquals(762, main.photoView.getBitmap().getHeight());
	}

	/** The device's media store: its scanner leaves file Uris as they are, and its gallery holds one photo. */
	public static class Media extends ContentProvider {
		/**
		 * The DATA value for the single gallery row.
		 */
		static String path;
		@Override public Bundle call(String method, String arg, Bundle extras) {
			// Ignores method and returns arg wrapped as a file Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Ignores every argument and returns one row: the path and id 1.
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
			rows.addRow(new Object[] { path, 1 });
			return rows;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void collageAddsThePickedPhotosAsStickers() throws Exception {
		Main main = open();
		File second = new File(main.getCacheDir(), "second.jpg");
		// A second, 100×60 photo that the gallery row names.
		write(second, photo(100, 60));
		Media.path = second.getPath();

		tap(main, R.id.main_btn_collage);
		PhotoPickerDialog picker = (PhotoPickerDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkBox1)).performClick();
		picker.findViewById(R.id.collage_btn_apply).performClick();
		settle();
		TouchImageView added = newestSticker(main);
		assertNotNull(added);
		assertEquals(100, added.getmImage().getWidth());
		// The sticker shows the second photo at its own width, keeps its file path, and sits in
		// canvasLayout.
		assertEquals(second.getPath(), added.getRealPath());
		assertEquals(main.canvasLayout, added.getParent());
	}

	/** A documents provider: it names the picked photo's file but cannot open it. */
	public static class Documents extends Media {
		/**
		 * Its own path, which hides Media.path inside this class.
		 */
		static String path;
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Returns only the DATA column, with no _ID.
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			rows.addRow(new Object[] { path });
			return rows;
		}
	}

	@Test
	public void aGalleryPhotoTheMediaStoreGivesNoPathForOpensFromItsDocumentPath() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		File picked = new File(welcome.getCacheDir(), "picked.jpg");
		write(picked, photo(W, H));
		Documents.path = picked.getPath();
		Media.path = new String(""); // built at run time, as a database hands back an empty column
		// Declares the provider with the documents provider interface filter and attaches an
		// instance, so the app can resolve the picked document Uri to it.
		ProviderInfo documents = new ProviderInfo();
		documents.authority = "com.android.providers.media.documents";
		documents.packageName = welcome.getPackageName();
		documents.name = Documents.class.getName();
		shadowOf(welcome.getPackageManager()).addOrUpdateProvider(documents);
		shadowOf(welcome.getPackageManager()).addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
				new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		Robolectric.setupContentProvider(Documents.class, documents.authority);

		welcome.processForGalleryButton(null);
		IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
		// The gallery returns the document Uri image:1 from the documents authority.
		shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildDocumentUri(documents.authority, "image:1")));
		Main main = Robolectric.buildActivity(Main.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		settle();
		// Main must load the file the documents provider names.
		assertEquals(picked.getPath(), main.photoPath);
		assertEquals(W, main.photoView.getBitmap().getWidth());
	}

	/**
	 * The wallpaper service. Robolectric's own shadow of it names a class of a later SDK, which the SDK 35 jar
	 * lacks, so this one stands in and keeps the bitmap it is given.
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		/**
		 * The last bitmap given to setBitmap.
		 */
		static Bitmap bitmap;
		@Implementation
		protected void setBitmap(Bitmap given) {
			bitmap = given;
		}
	}

	@Test
	@Config(shadows = Wallpaper.class)
	public void saveWritesAJpegThenShareWallpaperRateReturnAndHomeWork() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_edit);
		tap(main, R.id.edit_tools_btn_r_rotate);
		tap(main, R.id.main_btn_apply);
		// Saves the photo after a baked turn. The JPEG written must be 80×120, the bars switch to
		// the back-home and public tools, and a toast shows the path.
		main.processForSaveButton(null);
		settle();
		layout(main);
		File saved = new File(main.photoPath);
		Bitmap written = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(H, written.getWidth());
		assertEquals(W, written.getHeight());
		assertTrue(main.photoPath.endsWith(".jpg"));
		assertTrue(main.findViewById(R.id.main_rl_back_home).isShown());
		assertTrue(main.findViewById(R.id.main_ll_public_tools).isShown());
		assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.photo_saved) + " " + main.photoPath, R.id.text));

		main.processForShareButton(null);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing sends the saved file as a file Uri in EXTRA_STREAM.
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

		main.processForRateButton(main.findViewById(R.id.finish_btn_rate));
		assertEquals("market://details?id=com.syvinia.funnycamerav2", shadowOf(main).getNextStartedActivity().getDataString());

		main.processForWallpaperButton(null);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Yes closes the dialog and passes photoView's bitmap to the wallpaper service.
		ask.findViewById(R.id.btnYes).performClick();
		assertFalse(ask.isShowing());
		assertEquals(main.photoView.getBitmap(), Wallpaper.bitmap);

		// Return brings back the save bar and main tools and hides the public tools.
		tap(main, R.id.main_btn_return);
		assertTrue(main.findViewById(R.id.main_rl_back_save).isShown());
		assertTrue(main.findViewById(R.id.main_ll_main_tools).isShown());
		assertFalse(main.findViewById(R.id.main_ll_public_tools).isShown());

		main.processForHomeButton(null);
		assertTrue(main.isFinishing());

		// Where the album can't be written, the save says so.
		File album = saved.getParentFile();
		// Replaces the album folder with a plain file of the same name so the next save cannot
		// write there. File.delete fails on a folder that is not empty, so this passes only if the
		// saved photo was the album's only file.
		assertTrue(saved.delete() && album.delete() && album.createNewFile());
		Main blocked = open();
		blocked.processForSaveButton(null);
		settle();
		// A failed save leaves photoPath null and toasts.
		assertNull(blocked.photoPath);
		assertTrue(toasted(blocked, R.string.could_not_save));
	}

	/** Presses and releases Back, as the device sends it to the activity. */
	private static void pressBack(Activity activity) {
		// Sends Back down and up through dispatchKeyEvent, so the activity's own key handling
		// runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backCancelsAnOpenToolOtherwiseAsksToSaveOrClose() throws Exception {
		Main main = open();
		tap(main, R.id.main_btn_filters);
		pick(main, 404, 3);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With a filter open, Back is consumed and cancels it: the bitmap stays red and the
		// back/save bar returns.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		settle();
		layout(main);
		assertTrue(near(Color.RED, main.photoView.getBitmap().getPixel(40, 60)));
		assertTrue(main.findViewById(R.id.main_rl_back_save).isShown());

		// With no tool open, Back asks first, and the activity is not finishing while the dialog
		// shows.
		pressBack(main);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(main.isFinishing());
		((Button) ask.findViewById(R.id.btnYes)).performClick();
		settle();
		assertTrue(new File(main.photoPath).isFile());
		assertFalse(main.isFinishing());

		tap(main, R.id.main_btn_return);
		// After return, Back followed by No closes the editor without saving.
		pressBack(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
		assertTrue(main.isFinishing());
	}

}
