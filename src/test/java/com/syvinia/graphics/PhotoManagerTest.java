/*
 * Drives PhotoManager against Robolectric's storage and content resolver. saveBitmap writes a JPEG
 * and records it in the media store. loadRotatedScaledBitmap reads a photo back by Uri or by path,
 * turns it by its EXIF orientation and shrinks it to the screen, and the asset methods list and
 * load a folder of packaged images. save paints a solid red bitmap of the given size and saves it
 * under a name in a fixed folder, so each test starts from a known file on disk.
 */
package com.syvinia.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/** Saving a photo, loading a picked photo upright at screen size, and the asset folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final PhotoManager photos = new PhotoManager(context);

	private String save(int width, int height, String name) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Returns the path that saveBitmap reports; the last argument names the folder under
		// external storage.
		return photos.saveBitmap(bitmap, name, resolver, "FotoKam");
	}

	@Test
	public void savedPhotoIsAGalleryJpegThatLoadsBackAtScreenSize() throws Exception {
		String path = save(64, 48, "IMG_1");
		// Main deletes its crop temp by rebuilding exactly this path.
		assertEquals(Environment.getExternalStorageDirectory() + "/FotoKam/IMG_1.jpg", path);
		// Decoding only the bounds reads the MIME type and size from the file without building a
		// bitmap.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new FileInputStream(path), null, bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(64, bounds.outWidth);
		assertEquals(48, bounds.outHeight);
		// The first insert recorded by the shadow resolver carries the saved file's path in its
		// DATA column.
		assertEquals(path, shadowOf(resolver).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.Media.DATA));

		// Loaded by file Uri with an empty path, the 64 by 48 photo keeps its size because it is
		// smaller than the screen.
		Bitmap loaded = photos.loadRotatedScaledBitmap(context, Uri.fromFile(new File(path)), "", true);
		assertEquals(64, loaded.getWidth());
		assertEquals(48, loaded.getHeight());

		// A photo larger than the screen comes back with its longer side at the screen's longer side.
		int screen = Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
		// Loaded by path with a null Uri. For example, if the screen's longer side were 480, the
		// saved 1440 by 480 photo would come back 480 by 160.
		Bitmap big = photos.loadRotatedScaledBitmap(context, null, save(screen * 3, screen, "IMG_2"), false);
		assertEquals(screen, big.getWidth());
		// A tolerance of 1 allows for rounding screen / 3.
		assertEquals(screen / 3, big.getHeight(), 1);

		photos.deleteImage(path);
		assertTrue(!new File(path).exists());
	}

	@Test
	public void unreadablePhotoGivesNull() {
		// A content Uri with no registered stream and a file Uri to a missing file both give null
		// rather than an exception.
		assertNull(photos.loadRotatedScaledBitmap(context, Uri.parse("content://nowhere/images/1"), "", false));
		assertNull(photos.loadRotatedScaledBitmap(context, Uri.fromFile(new File("/nowhere/a.jpg")), "", true));
	}

	@Test
	public void exifRotationTurnsThePhotoUpright() throws Exception {
		String path = save(40, 20, "IMG_3");
		ExifInterface exif = new ExifInterface(path);
		// Writes the rotate-90 tag into the saved JPEG, and getExifRotation must report it as 90
		// degrees.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		assertEquals(90, photos.getExifRotation(path), 0);

		Bitmap fromPath = photos.loadRotatedScaledBitmap(context, null, path, false);
		// Turned a quarter, the 40 by 20 photo comes back 20 by 40.
		assertEquals(20, fromPath.getWidth());
		assertEquals(40, fromPath.getHeight());

		// A picked content Uri with no file path is read through the resolver, EXIF included.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The supplier opens a new stream each time it is called, and wraps the checked exception
		// because the lambda cannot throw it.
		shadowOf(resolver).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(path);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Bitmap fromUri = photos.loadRotatedScaledBitmap(context, picked, "", false);
		assertEquals(20, fromUri.getWidth());
		assertEquals(40, fromUri.getHeight());
	}

	@Test
	public void assetFoldersListBareNamesAndLoad() {
		// Expects the bare file names, in this order and without the folder prefix, so the prefix
		// must be added back before loading.
		assertEquals(Arrays.asList("circle.png", "square.png"), photos.listAssets(context, "shapes"));
		assertNotNull(photos.loadAssetBitmap("shapes/" + photos.listAssets(context, "shapes").get(0)));
		assertNull(photos.loadAssetBitmap("shapes/none.png"));
	}
}
