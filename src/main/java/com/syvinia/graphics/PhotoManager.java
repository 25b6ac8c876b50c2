package com.syvinia.graphics;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads and writes the app's pictures: asset bitmaps and listings, photos picked by the user (decoded to the screen's
 * size and turned upright), saved JPEGs and their gallery entries.
 */
public class PhotoManager {
	private final Context context;

	public PhotoManager() {
		this(null);
	}

	public PhotoManager(Context context) {
		this.context = context;
	}

	public void forceGc() {
		System.gc();
	}

	/** Bare file names of an asset folder in listing order; null when the folder cannot be listed. */
	public ArrayList<String> listAssets(Context context, String folder) {
		try {
			return new ArrayList<String>(Arrays.asList(context.getAssets().list(folder)));
		} catch (IOException e) {
			return null;
		}
	}

	/** Decodes assets/path, or null when it is missing. Nothing is cached: callers recycle what they get. */
	public Bitmap loadAssetBitmap(String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Nothing is kept between loads, so clearing only asks for a collection. */
	public void clearCache() {
		forceGc();
	}

	/** A file of that name in external storage, or null when the storage is not mounted. */
	public File createExternalFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** Makes sure the folder of a photo's file path exists. */
	public void preparePath(String path) {
		File folder = new File(path).getParentFile();
		if (folder != null) {
			folder.mkdirs();
		}
	}

	/** Deletes the file and its gallery entry, if any. */
	public void deleteImage(String path) {
		new File(path).delete();
		if (context != null) {
			try {
				context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA + "=?", new String[] { path });
			} catch (Exception e) {
				// no gallery to update
			}
		}
	}

	/** Adds an existing JPEG file to the gallery. */
	public void insertIntoGallery(File file, String name, ContentResolver resolver, String album) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DESCRIPTION, album);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		try {
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// the file is saved even when the gallery cannot take it
		}
	}

	/**
	 * Writes the bitmap as external storage/album/name.jpg, adds it to the gallery and returns its path; null when
	 * it cannot be written.
	 */
	public String saveBitmap(Bitmap bitmap, String name, ContentResolver resolver, String album) {
		File dir = new File(Environment.getExternalStorageDirectory(), album);
		File file = new File(dir, name + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		insertIntoGallery(file, name, resolver, album);
		return file.getAbsolutePath();
	}

	/** Degrees (0, 90, 180 or 270) that turn the photo at path upright. */
	public float getExifRotation(String path) {
		try {
			return rotationOf(new ExifInterface(path));
		} catch (IOException e) {
			return 0;
		}
	}

	private static float rotationOf(ExifInterface exif) {
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			default: return 0;
		}
	}

	/** The file path the gallery keeps for a content Uri, or null. */
	public String getUriPath(Uri uri) {
		return queryPath(uri, null, null);
	}

	/** The file path of a document Uri (as from the system picker), or null for any other Uri. */
	public String getMediaPath(Uri uri) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri)) {
			return null;
		}
		String id = DocumentsContract.getDocumentId(uri);
		return queryPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
				new String[] { id.substring(id.indexOf(':') + 1) });
	}

	private String queryPath(Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** A copy of the view's drawing cache, which the caller has built. */
	public Bitmap captureView(TextView view) {
		Bitmap cache = view.getDrawingCache();
		return cache == null ? null : Bitmap.createBitmap(cache);
	}

	/**
	 * Decodes the photo from path (or, without a readable one, from the Uri), no larger than the screen's longer side, turned
	 * upright by its EXIF rotation. Null when it cannot be read.
	 */
	public Bitmap loadRotatedScaledBitmap(Context context, Uri uri, String path, boolean isFileUri) {
		if ((path == null || path.length() == 0) && isFileUri) {
			path = uri.getPath();
		}
		boolean fromPath = path != null && path.length() > 0 && (uri == null || new File(path).canRead());
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			decode(context, uri, path, fromPath, options);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
			int side = Math.max(options.outWidth, options.outHeight);
			while (side / options.inSampleSize / 2 >= screen) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(context, uri, path, fromPath, options);
			if (bitmap == null) {
				return null;
			}
			Matrix matrix = new Matrix();
			float scale = (float) screen / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1) {
				matrix.postScale(scale, scale);
			}
			matrix.postRotate(fromPath ? getExifRotation(path) : getExifRotation(context, uri));
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (turned != bitmap) {
				bitmap.recycle();
			}
			return turned;
		} catch (Exception e) {
			return null;
		}
	}

	private static float getExifRotation(Context context, Uri uri) throws IOException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return 0;
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return rotationOf(new ExifInterface(in));
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(Context context, Uri uri, String path, boolean fromPath,
			BitmapFactory.Options options) throws IOException {
		InputStream in = fromPath ? new FileInputStream(path) : context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** Opens a chooser of apps that give an image; the result carries the picked Uri. */
	public void pickImage(Activity activity, int titleRes, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(titleRes)), requestCode);
	}
}
