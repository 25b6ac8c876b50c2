/*
 * Drives the Welcome start screen under Robolectric through its button handlers and checks the
 * intents it starts, what it stores in FotoKam and AppState, and the dialogs and toasts it shows.
 * Each test builds a Welcome, calls a handler, then reads the shadow's started-activity queues and
 * returns a result with receiveResult or onActivityResult. Two content providers registered at the
 * MediaStore authority answer in place of the device's media provider: one answers the media
 * scanner call, one serves a one-photo gallery. Picker tests fill the MediaStore with dated photos
 * and tick cells through the dialog's grid adapter.
 */
package com.syvinia.fotokam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.syvinia.beauty.BeautyActivity;
import com.syvinia.shapewonder.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start screen's jobs, through the real Welcome as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * setup() runs the create, start and resume steps, so the returned Welcome is in the state the
	 * launcher leaves it in.
	 */
	private Welcome start() {
		return Robolectric.buildActivity(Welcome.class).setup().get();
	}

	/**
	 * Takes the next plain started intent off the shadow's queue, so two calls in a row see
	 * different intents; null means nothing (more) was started.
	 */
	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Matches only toasts built from a custom view whose R.id.text view shows exactly this text.
	 */
	private static boolean toasted(String text) {
		return ShadowToast.showedCustomToast(text, R.id.text);
	}

	/**
	 * For an app targeting SDK < 30, Android hands a file:// EXTRA_OUTPUT to the media scanner as the capture
	 * starts. Robolectric's media provider does not scan, so this one answers for it and keeps the file Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A gallery of one photo that keeps the cursor it answered with. */
	public static class Gallery extends MediaScanner {
		/**
		 * Static so a test can reach the cursor after Welcome has finished with it and check that
		 * it was closed.
		 */
		static MatrixCursor rows;
		/**
		 * The row fills the first two requested columns, a path and 1; MatrixCursor.addRow throws
		 * unless the projection has exactly two columns.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			rows = new MatrixCursor(p);
			rows.addRow(new Object[] { "/sdcard/DCIM/one.jpg", 1 });
			return rows;
		}
	}

	/** Puts photos shot1.jpg .. shot<count>.jpg in the device's MediaStore (the higher the number, the newer) and opens a picker. */
	private PhotoPickerDialog openPicker(Welcome welcome, boolean grid, int count) {
		for (int i = 1; i <= count; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "shot" + i + ".jpg");
			// DATE_TAKEN grows with i, so shot<count> is the newest; with count 6, shot6 has 6000
			// and shot1 has 1000.
			row.put(MediaStore.Images.Media.DATE_TAKEN, i * 1000L);
			welcome.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		// Both buttons open the same picker dialog and differ only in its limit and in the screen
		// that apply opens.
		if (grid) welcome.processForGridButton(null); else welcome.processForNiceFrameButton(null);
		return (PhotoPickerDialog) ShadowDialog.getLatestDialog();
	}

	private static CheckBox tick(PhotoPickerDialog picker, int position) {
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// A fresh cell (convertView null) is asked for each time, and the click goes through the
		// box's own listener, so the dialog decides whether the tick holds.
		CheckBox box = (CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.checkBox1);
		box.performClick();
		return box;
	}

	@Test
	public void galleryPickStoresUriAndOpensMain() {
		Welcome welcome = start();
		welcome.processForGalleryButton(null);
		IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(1001, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		assertEquals("image/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		FotoKam app = (FotoKam) welcome.getApplication();
		assertEquals(photo, app.getPhotoUri());
		// A gallery pick refers to a photo that already exists, so the saved flag stays false,
		// unlike the camera path.
		assertFalse(app.getPhotoSaved());
		assertEquals(Main.class.getName(), started(welcome));
	}

	@Test
	public void cameraPhotoIsKeptAcrossRecreationAndOpensMain() {
		// The camera handler is only exercised with storage mounted, and MediaScanner must be
		// registered before the capture starts so the file Uri comes back unchanged.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
		controller.get().processForCameraButton(null);
		IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(1002, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());

		// The camera app may push Welcome out of memory; the output file must survive that.
		Welcome welcome = controller.recreate().get();
		// Called directly with null data, as a camera writing to EXTRA_OUTPUT may answer, so the
		// Uri can only come from what Welcome kept through recreate().
		welcome.onActivityResult(1002, Activity.RESULT_OK, null);
		FotoKam app = (FotoKam) welcome.getApplication();
		assertEquals(output, app.getPhotoUri());
		assertTrue(app.getPhotoSaved());
		assertEquals(Main.class.getName(), started(welcome));
	}

	@Test
	public void shapeAndBeautyOpenTheirScreensWithThePickedPhoto() {
		Welcome welcome = start();
		FotoKam app = (FotoKam) welcome.getApplication();
		Uri photo = Uri.parse("content://media/external/images/media/3");

		welcome.processForShapeButton(null);
		IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
		// The shape button picks with request code 3007 and the beauty button with 6789; each
		// result opens that feature's screen.
		assertEquals(3007, pick.requestCode);
		shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(photo, app.getPhotoUri());
		assertEquals(Shape.class.getName(), started(welcome));

		welcome.processForBeautyButton(null);
		pick = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(6789, pick.requestCode);
		shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertFalse(app.getPhotoSaved());
		assertEquals(BeautyActivity.class.getName(), started(welcome));
	}

	@Test
	public void gridPickerTakesFivePhotosAndOpensGrid() {
		Welcome welcome = start();
		PhotoPickerDialog picker = openPicker(welcome, true, 6);
		// With six photos and a limit of five, the first five ticks hold and the sixth is refused
		// with a toast naming the limit.
		for (int i = 0; i < 5; i++) assertTrue(tick(picker, i).isChecked());
		assertFalse(tick(picker, 5).isChecked());
		assertTrue(toasted(welcome.getString(R.string.the_max_limit) + " 5"));

		picker.findViewById(R.id.collage_btn_apply).performClick();
		assertEquals(5, AppState.selectedPaths.size());
		// Paths come newest first: index 0 holds shot6, index 4 holds shot2, and shot1 is left
		// out.
		for (int i = 0; i < 5; i++) assertTrue(((String) AppState.selectedPaths.get(i)).contains("/shot" + (6 - i)));
		assertEquals(Grid.class.getName(), started(welcome));
		assertFalse(picker.isShowing());
	}

	@Test
	public void applyWithNothingCheckedKeepsThePickerOpen() {
		Welcome welcome = start();
		PhotoPickerDialog picker = openPicker(welcome, true, 1);
		picker.findViewById(R.id.collage_btn_apply).performClick();
		// Apply with no ticks only toasts the count (0) and leaves the dialog up without starting
		// anything.
		assertTrue(toasted("0 " + welcome.getString(R.string.total_selected_photos)));
		assertTrue(picker.isShowing());
		assertNull(started(welcome));
	}

	@Test
	public void niceFramePickerTakesThreePhotosAfterMainLeftExtraSlots() {
		Welcome welcome = start();
		// Set before the picker opens; with two extra slots the expected limit is three, so of
		// four photos the fourth tick is refused.
		AppState.extraSlots = 2; // as the single-photo editor leaves it
		PhotoPickerDialog picker = openPicker(welcome, false, 4);
		for (int i = 0; i < 3; i++) assertTrue(tick(picker, i).isChecked());
		assertFalse(tick(picker, 3).isChecked());
		assertTrue(toasted(welcome.getString(R.string.the_max_limit) + " 3"));

		picker.findViewById(R.id.collage_btn_apply).performClick();
		assertEquals(3, AppState.selectedPaths.size());
		assertEquals(NiceFrame.class.getName(), started(welcome));
	}

	@Test
	public void shareDialogSendsTheLinkOrCloses() {
		Welcome welcome = start();
		welcome.processForSharing(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No only dismisses the dialog; the null check below proves no share intent was queued.
		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		welcome.processForSharing(null);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnYes).performClick();
		Intent share = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is the share_fb_link string followed by the package name.
		assertEquals(welcome.getString(R.string.share_fb_link) + "com.syvinia.fotokam", share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void publisherLinksOpenTheStoreOrSayThereIsNone() {
		Welcome welcome = start();
		welcome.processForFirstPub(null);
		assertEquals(Uri.parse("market://search?q=pub:" + welcome.getString(R.string.first_pub_name)), shadowOf(welcome).getNextStartedActivity().getData());
		welcome.processForSecond(null);
		assertEquals(Uri.parse("market://search?q=pub:" + welcome.getString(R.string.second_pub_name)), shadowOf(welcome).getNextStartedActivity().getData());

		// checkActivities(true) makes startActivity throw ActivityNotFoundException when no
		// activity resolves the intent, so Welcome must catch it and toast instead.
		shadowOf(welcome.getApplication()).checkActivities(true); // no store app installed
		welcome.processForSecond(null);
		assertTrue(toasted(welcome.getString(R.string.not_found_google_play)));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void backAsksToRateOrExitUntilToldNotTo() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		Welcome welcome = start();
		// A whole press, as the device sends it: the screen stays open under the question.
		welcome.dispatchKeyEvent(back);
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(welcome.isFinishing());
		// Rate opens the store details page, closes the dialog and keeps Welcome open.
		dialog.findViewById(R.id.btnSure).performClick();
		assertEquals(Uri.parse("market://details?id=com.syvinia.fotokam"), shadowOf(welcome).getNextStartedActivity().getData());
		assertFalse(dialog.isShowing());
		assertFalse(welcome.isFinishing());

		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		dialog.findViewById(R.id.btnExit).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals("true", welcome.getSharedPreferences("lighttouchfotokam", Context.MODE_PRIVATE).getString("skipMessage", null));

		Welcome again = start();
		// Counts dialogs shown so far, so the check below proves the stored skip flag makes back
		// finish at once without showing another dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(again.isFinishing());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pickerClosesItsGalleryQuery() {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Welcome welcome = start();
		welcome.processForGridButton(null);
		GridView shown = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// One row means Welcome read the Gallery cursor; the next check proves it closed the
		// cursor after building the grid.
		assertEquals(1, shown.getAdapter().getCount());
		assertTrue(Gallery.rows.isClosed());
	}

	@Test
	public void cancelledPickerChangesNothing() {
		Welcome welcome = start();
		FotoKam app = (FotoKam) welcome.getApplication();
		Uri before = Uri.parse("content://media/external/images/media/1");
		app.setPhotoUri(before);
		welcome.processForGalleryButton(null);
		IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
		shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(before, app.getPhotoUri());
		// After a canceled result the chooser is the only activity in the started queue, so the
		// null check that follows proves no screen was opened.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(welcome).getNextStartedActivity().getAction());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
