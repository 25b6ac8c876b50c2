/*
 * Opens Grid and NiceFrame through Welcome.onPrepare with real one-colour JPEGs written into a
 * temporary folder. Each file's colour is recorded in colours, so a cell's expected colour can be
 * found from a view id via photoPositions. Helpers build multi-pointer MotionEvents, dispatch them
 * to a view and drain the main looper after each step, so posted work finishes before the next
 * event. Views are drawn into bitmaps and sampled with a tolerance of 24 per channel, and saves
 * are read back by decoding photoPath. The second-level lists are found by their numeric view ids.
 */
package com.syvinia.fotokam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sileria.android.view.HorzListView;
import com.syvinia.graphics.collage.TileRect;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The collage editors' jobs (issue 5), through the real Grid and NiceFrame started as the picker starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageTest {
	/**
	 * Each pair of these colours differs by more than 24 on at least one channel, so assertColour
	 * and count can tell them apart.
	 */
	static final int RED = 0xFFD02020, GREEN = 0xFF20B040, BLUE = 0xFF2040D0, YELLOW = 0xFFE0C020, CYAN = 0xFF20C0C0;

	/**
	 * The folder and every photo written into it are deleted after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Maps a photo's path to its colour.
	 */
	final Map<String, Integer> colours = new HashMap<>();
	/**
	 * Colours whose photos are written taller than wide.
	 */
	final Set<Integer> portrait = new HashSet<>();

	@Before
	public void runTasksInline() {
		// AsyncTasks run synchronously, so idle() is enough to finish their work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A small real JPEG of one colour, as a gallery path: 480x360, or 360x480 for a colour in portrait. */
	String photo(int colour) throws Exception {
		// The name comes from the number of colours recorded so far, so every call within a test
		// gets a fresh name (p0, p1, …) even across several open calls.
		return photo(tmp.newFile("p" + colours.size() + ".jpg"), colour);
	}

	String photo(File f, int colour) throws Exception {
		boolean tall = portrait.contains(colour);
		Bitmap b = Bitmap.createBitmap(tall ? 360 : 480, tall ? 480 : 360, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		// Gallery paths from the media store may point into folders that do not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Keyed by the exact path that the editors store in photoPositions.
		colours.put(f.getPath(), colour);
		return f.getPath();
	}

	/** As the picker does it: the paths and mode go into AppState, then Welcome.onPrepare starts the screen. */
	<T extends GridEditActivity> T open(Class<T> screen, int... photoColours) throws Exception {
		// A fresh Welcome for each open, because onPrepare reads the AppState set just below.
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		ArrayList<String> paths = new ArrayList<>();
		for (int c : photoColours) paths.add(photo(c));
		// Grid gets a limit of 5 photos and NiceFrame a limit of 3; swapDeleteAndAddUpToTheLimit
		// relies on 5.
		AppState.maxPhotos = screen == Grid.class ? 5 : 3;
		AppState.extraSlots = 0;
		AppState.selectedPaths = paths;
		// With these values onPrepare must start the requested screen, which the next assertion
		// checks by class name.
		AppState.sourceMode = screen == Grid.class ? 1 : 4;
		welcome.onPrepare();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built from the intent that Welcome started, so it gets whatever Welcome
		// put into it.
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	/** Taps item position of the second-level list with that numeric id. */
	static void pick(GridEditActivity a, int listId, int position) {
		HorzListView list = (HorzListView) a.findViewById(listId);
		View item = list.getChildAt(position);
		// getChildAt counts only laid-out children from the first one shown. When there is none at
		// that index, a fresh view from the adapter is passed instead.
		list.performItemClick(item != null ? item : list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	static MotionEvent event(int action, float... xy) {
		// The coordinates come in x, y pairs, one pair per pointer; ids are 0..n−1, so each
		// pointer's index equals its id.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// The remaining arguments are zero meta and button state, precision 1 and no device, edge
		// flags, source or flags.
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void touch(View v, int action, float... xy) {
		v.dispatchTouchEvent(event(action, xy));
		idle();
	}

	/** Taps the photo at the centre of its bitmap. */
	static void tap(TransformableImageView v) {
		// The middle of the photo's bitmap as it lies in the view, which is inside the photo even
		// when the bitmap does not fill the view.
		float x = v.getmPosX() + v.getmBitmapWidth() / 2f, y = v.getmPosY() + v.getmBitmapHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static void assertColour(int expected, int actual) {
		String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		// The 24-per-channel allowance covers JPEG error and bitmap filtering.
		assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 24);
		assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) < 24);
		assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}

	/** The collage as the screen shows it, sampled at the centre of each photo view. */
	void assertEachCellShowsItsPhoto(GridEditActivity a) {
		View holder = a.findViewById(R.id.collage_view_holder);
		View photos = a.findViewById(R.id.photos_holder);
		Bitmap screen = draw(holder);
		for (TransformableImageView v : a.photoViews.values()) {
			// Each photo view has to sit directly in photos_holder, so a single offset takes it
			// into the holder's coordinates.
			assertSame(photos, v.getParent());
			// The middle of the photo view, moved into holder coordinates by adding
			// photos_holder's own position.
			int x = photos.getLeft() + v.getLeft() + v.getWidth() / 2, y = photos.getTop() + v.getTop() + v.getHeight() / 2;
			// The view id gives the photo's path through photoPositions, and the path gives its
			// colour through colours.
			assertColour(colours.get(a.photoPositions.get(v.getViewId())), screen.getPixel(x, y));
		}
	}

	static Set<TileRect> cells(GridEditActivity a) {
		Set<TileRect> cells = new HashSet<>();
		// TileRect inherits RectF's value equality, so cells with the same edges collapse into
		// one; the size is the number of distinct cells.
		for (TransformableImageView v : a.photoViews.values()) cells.add(v.getRect());
		return cells;
	}

	static TouchImageView sticker(GridEditActivity a, int mode) {
		// stickers can hold other objects, so only TouchImageViews are matched. Returns the first
		// with that mode, or null; these tests use mode 1 for picture stickers and mode 2 for the
		// text sticker.
		for (Object s : a.stickers.values()) if (s instanceof TouchImageView && ((TouchImageView) s).mode == mode) return (TouchImageView) s;
		return null;
	}

	/** Drags the sticker, grabbed in its middle, to (x, y). */
	static void drag(TouchImageView s, float x, float y) {
		float gx = s.getmPosX() + s.getmImageWidth() / 2f, gy = s.getmPosY() + s.getmImageHeight() / 2f;
		touch(s, MotionEvent.ACTION_DOWN, gx, gy);
		// The target minus the current position is the distance to move, so the sticker ends up
		// with its position at (x, y); for example, from mPosX 100 to x 140 the finger moves 40 px
		// right.
		touch(s, MotionEvent.ACTION_MOVE, gx + x - s.getmPosX(), gy + y - s.getmPosY());
		touch(s, MotionEvent.ACTION_UP, gx + x - s.getmPosX(), gy + y - s.getmPosY());
	}

	/** Taps the sticker at (x, y) of its unturned frame, a while after any earlier tap. */
	static void tapSticker(TouchImageView s, float x, float y) {
		SystemClock.sleep(400);
		touch(s, MotionEvent.ACTION_DOWN, x, y);
		touch(s, MotionEvent.ACTION_UP, x, y);
	}

	/** Two fingers about (cx, cy), moved apart from 2 * from to 2 * to in four steps, then lifted. */
	static void pinch(View v, float cx, float cy, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, cx - from, cy);
		// The second finger goes down with index 1 encoded in the action's pointer-index bits.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cy, cx + from, cy);
		for (int step = 1; step <= 4; step++) {
			// From 300 to 540 the steps give d = 360, 420, 480 and 540, so the fingers end 1080 px
			// apart, 1.8 times the 600 they started at.
			float d = from + (to - from) * step / 4;
			touch(v, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
		}
		// The second finger is lifted before the first, which mirrors the order of the downs.
		touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to, cy, cx + to, cy);
		touch(v, MotionEvent.ACTION_UP, cx - to, cy);
	}

	/** Samples the photo view near each corner and in its middle: the photo of that colour covers its whole cell. */
	static void assertCoversItsCell(TransformableImageView v, int colour) {
		Bitmap shown = draw(v);
		// These are the last pixel indices, and samples are taken 2 px in from each edge, away
		// from anti-aliased borders.
		int w = shown.getWidth() - 1, h = shown.getHeight() - 1;
		for (int[] p : new int[][] { { 2, 2 }, { w - 2, 2 }, { 2, h - 2 }, { w - 2, h - 2 }, { w / 2, h / 2 } }) {
			assertColour(colour, shown.getPixel(p[0], p[1]));
		}
	}

	static TransformableImageView selected(GridEditActivity a) {
		// photoViews is keyed by view id, and selectedIndex holds the id of the selected photo.
		return a.photoViews.get(a.selectedIndex);
	}

	@Test
	public void openPutsEachPickedPhotoInItsOwnCell() throws Exception {
		Grid grid = open(Grid.class, RED, GREEN, BLUE, YELLOW, CYAN);
		assertEquals(5, grid.photoViews.size());
		// Five distinct cells means no two photos share a cell.
		assertEquals(5, cells(grid).size());
		assertEachCellShowsItsPhoto(grid);

		NiceFrame frame = open(NiceFrame.class, RED, GREEN, BLUE);
		assertEquals(3, frame.photoViews.size());
		assertEquals(3, cells(frame).size());
		assertEachCellShowsItsPhoto(frame);
	}

	@Test
	public void selectedPhotoMovesPinchesRotatesAndMirrors() throws Exception {
		Grid grid = open(Grid.class, RED, GREEN);
		TransformableImageView other = null;
		// Picks the photo that is not selected, so the tap has to change the selection.
		for (TransformableImageView v : grid.photoViews.values()) if (v.getViewId() != grid.selectedIndex) other = v;
		tap(other);
		assertSame(other, selected(grid));

		// cx and cy are the view's own centre, since events are dispatched in view coordinates.
		float x = other.getmPosX(), cx = other.getWidth() / 2f, cy = other.getHeight() / 2f;
		touch(other, MotionEvent.ACTION_DOWN, cx, cy);
		touch(other, MotionEvent.ACTION_MOVE, cx + 30, cy);
		touch(other, MotionEvent.ACTION_UP, cx + 30, cy);
		// A one-finger drag moves the photo by the same 30 px.
		assertEquals(x + 30, other.getmPosX(), 0.5f);

		float scale = other.scale;
		// The fingers spread from 600 px to 1080 px apart, a factor of 1.8, and the scale must
		// rise by more than 1.3.
		pinch(other, cx, cy, 300, 540);
		assertTrue(other.scale > scale * 1.3f);

		touch(other, MotionEvent.ACTION_DOWN, cx - 300, cy);
		touch(other, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 300, cy, cx + 300, cy);
		// The left finger rises 100 px and the right drops 100 px, so the line between them turns
		// from flat to atan2(200, 600), about 18.43°.
		touch(other, MotionEvent.ACTION_MOVE, cx - 300, cy - 100, cx + 300, cy + 100);
		assertEquals(Math.toDegrees(Math.atan2(200, 600)), other.rotation, 0.5);

		click(grid.findViewById(R.id.grid_btn_edit));
		float turned = other.rotation;
		click(grid.findViewById(R.id.edit_tools_btn_r_rotate));
		click(grid.findViewById(R.id.edit_tools_btn_r_rotate));
		click(grid.findViewById(R.id.edit_tools_btn_l_rotate));
		// Two right turns and one left leave the rotation 3 degrees above where it was.
		assertEquals(turned + 3, other.rotation, 0.01f);
		click(grid.findViewById(R.id.edit_tools_btn_h_flip));
		// A horizontal flip shows up as a scale of −1 in the photo's params.
		assertEquals(-1f, other.getParams().scale, 0f);

		// In a nice frame the photo fills its cell at a zoom that a pinch can still raise and lower.
		NiceFrame frame = open(NiceFrame.class, RED, GREEN, BLUE);
		TransformableImageView photo = selected(frame);
		assertCoversItsCell(photo, colours.get(frame.photoPositions.get(photo.getViewId())));
		scale = photo.scale;
		pinch(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, 300, 540);
		assertTrue(photo.scale > scale * 1.3f);
		scale = photo.scale;
		// Pinching back from 1080 px to 600 px must lower the scale by more than 1.3.
		pinch(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, 540, 300);
		assertTrue(photo.scale < scale / 1.3f);
	}

	@Test
	public void swapDeleteAndAddUpToTheLimit() throws Exception {
		Grid grid = open(Grid.class, RED, GREEN, BLUE);
		TransformableImageView[] views = grid.photoViews.values().toArray(new TransformableImageView[0]);
		Bitmap first = views[0].getBitmap(), second = views[1].getBitmap();
		click(grid.findViewById(R.id.grid_btn_edit));
		// Swap mode first asks, through a custom toast, for the photos to be picked.
		click(grid.findViewById(R.id.edit_tools_btn_swap));
		assertTrue(ShadowToast.showedCustomToast(grid.getString(R.string.grid_tools_choose_image_to_swap), R.id.text));
		tap(views[0]);
		tap(views[1]);
		assertSame(second, views[0].getBitmap());
		// The two views trade the very same Bitmap objects.
		assertSame(first, views[1].getBitmap());

		// views[1] was tapped last and is now selected, so the delete removes it and its path.
		String gone = grid.photoPositions.get(views[1].getViewId());
		click(grid.findViewById(R.id.edit_tools_btn_delete));
		assertEquals(2, grid.photoViews.size());
		assertFalse(grid.photoPositions.containsValue(gone));
		// The deleted view is also taken out of the holder.
		assertEquals(2, ((ViewGroup) grid.findViewById(R.id.photos_holder)).getChildCount());
		assertEachCellShowsItsPhoto(grid);

		int[] more = { YELLOW, CYAN, RED, GREEN }; // the device's gallery, newest first
		for (int i = 0; i < more.length; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "more" + i + ".jpg");
			// DATE_TAKEN falls as i rises, so more[0] is the newest.
			row.put(MediaStore.Images.Media.DATE_TAKEN, 1000L * (more.length - i));
			Uri uri = grid.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			// The provider assigns each row a DATA path, and the JPEG is written there so the
			// picker can load it.
			try (Cursor c = grid.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				photo(new File(c.getString(0)), more[i]);
			}
		}
		Thread.sleep(1100); // photo ids are wall-clock ms plus up to 999: keep this batch's apart from the first
		// The first child of the edit tools' button row is the add button, which opens the picker.
		click(((ViewGroup) grid.findViewById(R.id.edit_tools_ll_buttons)).getChildAt(0));
		PhotoPickerDialog picker = (PhotoPickerDialog) ShadowDialog.getLatestDialog();
		GridView shown = (GridView) picker.findViewById(R.id.gridview);
		// Four photos are ticked while only three slots are free; after apply the grid holds
		// exactly its limit of 5.
		for (int i = 0; i < 4; i++) shown.getAdapter().getView(i, null, shown).findViewById(R.id.checkBox1).performClick();
		click(picker.findViewById(R.id.collage_btn_apply));
		assertEquals(5, grid.photoViews.size());
		assertEquals(5, cells(grid).size());
		assertEachCellShowsItsPhoto(grid);

		Dialog last = ShadowDialog.getLatestDialog();
		click(((ViewGroup) grid.findViewById(R.id.edit_tools_ll_buttons)).getChildAt(0));
		assertTrue(ShadowToast.showedCustomToast(grid.getString(R.string.the_max_limit) + " 5", R.id.text));
		// At the limit the add button only shows the limit toast: no new dialog opens.
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void niceFrameSwapRefitsEachPhotoToItsNewCellAndAFilterGoesOnEachPhotoInTurn() throws Exception {
		// The green photo is written in portrait, so the two photos differ in shape and a missing
		// refit would leave part of a cell uncovered.
		portrait.add(GREEN);
		NiceFrame frame = open(NiceFrame.class, RED, GREEN);
		TransformableImageView[] views = frame.photoViews.values().toArray(new TransformableImageView[0]);
		click(frame.findViewById(R.id.grid_btn_edit));
		click(frame.findViewById(R.id.edit_tools_btn_swap));
		tap(views[0]);
		tap(views[1]);
		// The photos trade cells (their bitmaps, not their paths).
		assertCoversItsCell(views[0], colours.get(frame.photoPositions.get(views[1].getViewId())));
		assertCoversItsCell(views[1], colours.get(frame.photoPositions.get(views[0].getViewId())));

		click(frame.findViewById(R.id.grid_btn_filters));
		for (TransformableImageView v : views) {
			// Each photo is selected in turn before the filter is picked.
			tap(v);
			// Item 1 of the filter list (id 404) is the filter that turns the photo grey, as
			// filterTurnsTheSelectedPhotoGrey shows.
			pick(frame, 404, 1);
			int grey = draw(v).getPixel(v.getWidth() / 2, v.getHeight() / 2);
			assertEquals(Color.red(grey), Color.green(grey), 2);
			assertEquals(Color.red(grey), Color.blue(grey), 2);
		}
	}

	@Test
	public void filterTurnsTheSelectedPhotoGrey() throws Exception {
		Grid grid = open(Grid.class, RED, GREEN);
		click(grid.findViewById(R.id.grid_btn_filters));
		// The filter list offers 10 entries.
		assertEquals(10, ((HorzListView) grid.findViewById(404)).getAdapter().getCount());
		TransformableImageView photo = selected(grid);
		int before = draw(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
		pick(grid, 404, 1);
		int after = draw(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
		// The sample starts coloured, so equal channels afterwards come from the filter.
		assertNotEquals(Color.red(before), Color.blue(before));
		assertEquals(Color.red(after), Color.green(after), 2);
		assertEquals(Color.red(after), Color.blue(after), 2);
	}

	@Test
	public void gridChangesLayoutAndBackgroundAndNiceFrameChangesFrame() throws Exception {
		Grid grid = open(Grid.class, RED, GREEN);
		Set<TileRect> before = cells(grid);
		click(grid.findViewById(R.id.grid_btn_layout));
		// With two photos, the layout list (id 2811) offers 4 layouts.
		assertEquals(4, ((HorzListView) grid.findViewById(2811)).getAdapter().getCount());
		pick(grid, 2811, 1);
		assertNotEquals(before, cells(grid));
		assertEachCellShowsItsPhoto(grid);

		click(grid.findViewById(R.id.grid_btn_background));
		// The background list (id 2711) offers 3 entries.
		assertEquals(3, ((HorzListView) grid.findViewById(2711)).getAdapter().getCount());
		pick(grid, 2711, 0); // the first background, picked first
		// Drawing the holder renders the frame bitmap that is sampled next.
		draw(grid.findViewById(R.id.collage_view_holder));
		assertColour(0xFF26A69A, grid.collageFrame.getFrameBitmap().getPixel(2, 2));
		assertEachCellShowsItsPhoto(grid);

		NiceFrame frame = open(NiceFrame.class, RED, GREEN);
		before = cells(frame);
		click(frame.findViewById(R.id.artframe_btn_layout));
		// In NiceFrame the list with id 2711 holds the frames, 2 of them.
		assertEquals(2, ((HorzListView) frame.findViewById(2711)).getAdapter().getCount());
		pick(frame, 2711, 1);
		assertNotEquals(before, cells(frame));
		assertEachCellShowsItsPhoto(frame);
		Bitmap screen = draw(frame.findViewById(R.id.collage_view_holder));
		// The sample point is 20 px below the top of a square as wide as the holder and centred in
		// it.
		assertColour(0xFF00897B, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2 - screen.getWidth() / 2 + 20));
	}

	@Test
	public void stickersAndTextStickersAreAddedMovedEditedAndRemoved() throws Exception {
		Grid grid = open(Grid.class, RED);
		click(grid.findViewById(R.id.grid_btn_sticker));
		// The sticker group list (id 2608) has 13 groups; picking group 0 fills the item list (id
		// 2111).
		assertEquals(13, ((HorzListView) grid.findViewById(2608)).getAdapter().getCount());
		pick(grid, 2608, 0);
		assertTrue(((HorzListView) grid.findViewById(2111)).getAdapter().getCount() > 1);
		pick(grid, 2111, 1);
		// After the add the stickers map holds 4 entries; the checks below compare against this
		// count.
		assertEquals(4, grid.stickers.size());
		TouchImageView sticker = sticker(grid, 1);
		// Stickers sit on canvasLayout, not inside any cell.
		assertSame(grid.canvasLayout, sticker.getParent());

		float x = sticker.getmPosX();
		drag(sticker, x + 40, sticker.getmPosY());
		assertEquals(x + 40, sticker.getmPosX(), 0.5f);
		// Moving a sticker neither adds nor removes one.
		assertEquals(4, grid.stickers.size());

		click(grid.findViewById(R.id.grid_btn_text));
		pick(grid, 229, 1);
		assertEquals(5, grid.stickers.size());
		TouchImageView text = sticker(grid, 2);
		// The first tap, just inside the bottom-left corner, selects the text; the second lands 20
		// px beyond its top-right corner.
		tapSticker(text, text.getmPosX() + 4, text.getmPosY() + text.getmImageHeight() - 4);
		tapSticker(text, text.getmPosX() + text.getmImageWidth() + 20, text.getmPosY() - 20); // its top-right corner
		// That corner opens the text editing dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TextDialog);

		tapSticker(sticker, sticker.getmPosX() + 4, sticker.getmPosY() + sticker.getmImageHeight() - 4);
		tapSticker(sticker, sticker.getmPosX() - 20, sticker.getmPosY() - 20); // its top-left corner
		assertEquals(4, grid.stickers.size());
		// The top-left corner removes the sticker, taking the count back to 4 and detaching the
		// view.
		assertNull(sticker.getParent());
	}

	@Test
	public void saveWritesTheWholeCollageAndShowsTheFinishBar() throws Exception {
		Grid grid = open(Grid.class, RED, BLUE);
		click(grid.findViewById(R.id.grid_btn_sticker));
		pick(grid, 2608, 0);
		pick(grid, 2111, 1);
		// The first fully opaque pixel of the sticker's bitmap is the colour to look for in the
		// saved file.
		int stickerColour = opaqueColour(sticker(grid, 1).getAllParams().bitmap);
		drag(sticker(grid, 1), 500, 700); // onto the middle of the collage
		draw(grid.findViewById(R.id.collage_view_holder));
		// Child 1 of the back/save bar is the save button.
		click(((ViewGroup) grid.findViewById(R.id.grid_rl_back_save)).getChildAt(1));

		Bitmap saved = BitmapFactory.decodeFile(grid.photoPath);
		assertTrue(grid.photoPath.endsWith(".jpg"));
		// The saved picture is as wide as AppState.collageSize, whatever the screen size.
		assertEquals(AppState.collageSize, saved.getWidth());
		assertColour(Color.WHITE, saved.getPixel(2, 2));
		// count samples every 4th pixel in each direction, so 100 hits stand for roughly 1600
		// pixels.
		assertTrue(count(saved, RED) > 100);
		assertTrue(count(saved, BLUE) > 100);
		assertTrue(count(saved, stickerColour) > 10);

		assertEquals(View.VISIBLE, grid.findViewById(R.id.main_ll_public_tools).getVisibility());
		assertNotNull(grid.findViewById(R.id.main_rl_back_home));
		assertEquals(View.GONE, grid.findViewById(R.id.grid_ll_main_tools).getVisibility());
		// After saving, the main tools are hidden and the finish bar with home and rate is shown.
		assertNotNull(grid.findViewById(R.id.finish_btn_rate));

		NiceFrame frame = open(NiceFrame.class, RED, GREEN, BLUE);
		// The save handler is called directly with a null view.
		frame.processForSaveButton(null);
		idle();
		saved = BitmapFactory.decodeFile(frame.photoPath);
		// The NiceFrame save is 900x900.
		assertEquals(900, saved.getWidth());
		assertEquals(900, saved.getHeight());
		assertColour(0xFF8E24AA, saved.getPixel(1, 1));
		for (TransformableImageView v : frame.photoViews.values()) {
			TileRect cell = v.getRect();
			// A cell's centre is sampled in the saved file's own pixel coordinates.
			assertColour(colours.get(frame.photoPositions.get(v.getViewId())), saved.getPixel((int) cell.centerX(), (int) cell.centerY()));
		}

		// Where the album can't be written, the save says so.
		File album = new File(frame.photoPath).getParentFile();
		// Empties the album and puts a plain file in its place, so the next save cannot create it.
		for (File f : album.listFiles()) assertTrue(f.delete());
		assertTrue(album.delete() && album.createNewFile());
		Grid blocked = open(Grid.class, RED);
		blocked.processForSaveButton(null);
		idle();
		// A failed save leaves photoPath null.
		assertNull(blocked.photoPath);
		assertTrue(ShadowToast.showedCustomToast(blocked.getString(R.string.could_not_save), R.id.text));
	}

	static int opaqueColour(Bitmap b) {
		// Scans row by row and returns the first pixel with alpha 255; a bitmap with none fails
		// the test.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) == 255) return b.getPixel(x, y);
		throw new AssertionError("no opaque pixel");
	}

	/** Pixels (every 4th in each direction) within 24 of the colour on each channel. */
	static int count(Bitmap b, int colour) {
		int n = 0;
		// The stride of 4 keeps the scan quick on a full-size collage.
		for (int y = 0; y < b.getHeight(); y += 4)
			for (int x = 0; x < b.getWidth(); x += 4) {
				int p = b.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(colour)) < 24 && Math.abs(Color.green(p) - Color.green(colour)) < 24
						&& Math.abs(Color.blue(p) - Color.blue(colour)) < 24) n++;
			}
		return n;
	}

	@Test
	public void aMirroredStickerIsSavedMirrored() throws Exception {
		Grid grid = open(Grid.class, BLUE);
		Bitmap half = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888); // yellow on the left, clear on the right
		int[] row = new int[200];
		// The first 100 pixels of each row are yellow and the rest keep the bitmap's initial zero,
		// which is fully transparent.
		Arrays.fill(row, 0, 100, YELLOW);
		for (int y = 0; y < 100; y++) half.setPixels(row, 0, 200, 0, y, 200, 1);
		// Adds the half-and-half bitmap directly as a mode-1 sticker.
		grid.addStickerFromBitmap(half, 1, false, null);
		TouchImageView s = sticker(grid, 1);
		drag(s, 400, 700);
		tapSticker(s, s.getmPosX() + 4, s.getmPosY() + s.getmImageHeight() - 4);
		// The first tap selects the sticker; the second lands outside its top-right corner, which
		// flips it.
		tapSticker(s, s.getmPosX() + s.getmImageWidth() + 20, s.getmPosY() - 20); // its top-right corner: flip
		assertEquals(-1f, s.getAllParams().flipScaleX, 0f);

		// Where the middles of the sticker's left and right halves land in the saved collage.
		FrameView frame = grid.collageFrame;
		float zoom = frame.getScaleFactor(), c = AppState.collageSize / 2f;
		// Undoes the frame's on-screen zoom about the collage centre: saved = c + (screen − frame
		// position − c) / zoom. With c = 500, zoom 0.5, frame x 0 and sticker x 400, the left
		// point 450 maps to 400.
		int left = (int) (c + (s.getmPosX() + 50 - frame.getmPosX() - c) / zoom);
		int right = (int) (c + (s.getmPosX() + 150 - frame.getmPosX() - c) / zoom);
		// x + 50 and x + 150 are the middles of the 200 px sticker's left and right halves, and y
		// + 50 is its middle row.
		int y = (int) (c + (s.getmPosY() + 50 - frame.getmPosY() - c) / zoom);
		click(((ViewGroup) grid.findViewById(R.id.grid_rl_back_save)).getChildAt(1));
		Bitmap saved = BitmapFactory.decodeFile(grid.photoPath);
		assertColour(BLUE, saved.getPixel(left, y));
		// The flip puts the clear half on the left, where the blue photo shows through, and the
		// yellow half on the right.
		assertColour(YELLOW, saved.getPixel(right, y));
	}

	@Test
	public void aRecycledLayoutRowShowsWhetherItsNewPositionIsSelected() throws Exception {
		Grid grid = open(Grid.class, RED, GREEN);
		click(grid.findViewById(R.id.grid_btn_layout));
		HorzListView list = (HorzListView) grid.findViewById(2811);
		BaseAdapter layouts = (BaseAdapter) list.getAdapter();
		// The row for the layout in use has the reselected background.
		View row = layouts.getView(0, null, list); // the layout in use
		assertEquals(R.drawable.item_reselected, shadowOf(row.getBackground()).getCreatedFromResId());
		// Reusing that row for position 1 must switch it to the normal background.
		row = layouts.getView(1, row, list);
		assertEquals(R.drawable.item_no_text_normal, shadowOf(row.getBackground()).getCreatedFromResId());
		// Reusing it for position 0 again must restore the selected background.
		row = layouts.getView(0, row, list);
		assertEquals(R.drawable.item_reselected, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anEditorLoadsItsFullScreenAd() throws Exception {
		Grid grid = open(Grid.class, RED);
		grid.loadAd();
		// A second load straight after the first must not close the editor.
		grid.loadAd();
		assertFalse(grid.isFinishing());
	}

	@Test
	public void backAsksFirstThenYesSavesAndNoCloses() throws Exception {
		Grid grid = open(Grid.class, RED);
		// Child 0 of the back/save bar is the back button.
		click(((ViewGroup) grid.findViewById(R.id.grid_rl_back_save)).getChildAt(0));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(((TextView) ask.findViewById(R.id.txtView)).getText().toString().isEmpty());
		click(ask.findViewById(R.id.btnYes));
		assertFalse(ask.isShowing());
		// Yes saves to a real file, and the editor stays open.
		assertTrue(new File(grid.photoPath).isFile());
		assertFalse(grid.isFinishing());

		NiceFrame frame = open(NiceFrame.class, RED);
		click(((ViewGroup) frame.findViewById(R.id.grid_rl_back_save)).getChildAt(0));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo));
		// No closes the editor without saving.
		assertTrue(frame.isFinishing());
		assertNull(frame.photoPath);

		// The Back key asks too, and only asks.
		Grid back = open(Grid.class, RED);
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A key press is sent as both ACTION_DOWN and ACTION_UP.
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(back.isFinishing());
	}
}
