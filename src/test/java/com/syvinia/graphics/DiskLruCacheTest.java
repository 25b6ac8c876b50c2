/*
 * Checks the disk cache's byte accounting by opening a cache sized from one measured thumbnail
 * file, then putting, removing and re-putting keys and reading them back with get. Each scenario
 * opens its own cache directory under a new name, so bytes counted in one scenario cannot carry
 * into the next.
 */
package com.syvinia.graphics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The thumbnail cache's bookkeeping: removing, putting again and its byte limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskLruCacheTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every put stores this same bitmap, and twoThumbnailCache paints it blue first, so each
	 * stored file has the same content as the probe's.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	/** A cache that holds two thumbnails of this test's bitmap, and not three. */
	private DiskLruCache twoThumbnailCache(String name) {
		bitmap.eraseColor(Color.BLUE);
		// The probe cache has a 1 MiB limit (1 << 20 bytes), far more than one thumbnail, so its
		// single file's length can be read through getLastPath.
		DiskLruCache probe = DiskLruCache.open(context, DiskLruCache.getCacheDirectory(context, name + "probe"), 1 << 20);
		assertTrue(probe.put("x", bitmap));
		long size = new File(probe.getLastPath()).length();
		// The limit is 2.5 files, in integer arithmetic: for a 1000-byte file it is 2500, which
		// fits two files (2000) but not three (3000).
		return DiskLruCache.open(context, DiskLruCache.getCacheDirectory(context, name), size * 5 / 2);
	}

	@Test
	public void removeAndPutAgainKeepTheOtherThumbnailsAndTheRoomForNewOnes() {
		DiskLruCache cache = twoThumbnailCache("remove");
		assertTrue(cache.put("a", bitmap));
		assertTrue(cache.put("b", bitmap));
		cache.remove("a");
		assertNull(cache.get("a"));
		assertNotNull("only a's file goes", cache.get("b"));

		cache = twoThumbnailCache("again");
		assertTrue(cache.put("a", bitmap));
		// Three puts of b go into a cache that fits two files, so if each put added its bytes
		// again, a would be evicted.
		for (int i = 0; i < 3; i++)
			assertTrue(cache.put("b", bitmap));
		assertNotNull("b put again counts once", cache.get("a"));
		assertNotNull(cache.get("b"));

		cache = twoThumbnailCache("room");
		// Each put is removed at once; the later put of new can only stay if every remove gave its
		// bytes back to the count.
		for (int i = 0; i < 2; i++) {
			assertTrue(cache.put("k" + i, bitmap));
			cache.remove("k" + i);
		}
		assertTrue(cache.put("new", bitmap));
		assertNotNull("removed thumbnails leave the byte count", cache.get("new"));
	}
}
