/*
 * Wraps a DiskLruCache capped at 3145728 bytes in a camerasoulthumbnails folder, with get and put
 * serialized on one lock. The inner cache is null when DiskLruCache.open refuses the folder; then
 * get returns null and put returns false.
 */
package com.syvinia.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class DiskCache {
  
  private DiskLruCache cache;
  
  private final Object lock = new Object();
  private Context context;
  private boolean pending = true;
  
  public DiskCache(Context context) {
    this.context = context;
    
    File cacheDir = DiskLruCache.getCacheDirectory(context,
        "camerasoulthumbnails");
    
    initCache(cacheDir);
  }
  
  private void initCache(File cacheDir) {
    cache = DiskLruCache.open(context, cacheDir, 3145728);
    pending = false;
  }

  public Bitmap get(String key) {
    synchronized (lock) {
      // initCache runs inside the constructor and clears pending before it returns, so this loop
      // waits only while pending is still true.
      while (pending) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          // Ignore
        }
      }
      Bitmap bitmap = null;
      if (cache != null) {
        bitmap = cache.get(key);
      }
      return bitmap;
    }
  }
  
  public boolean put(String key, Bitmap bitmap) {
    synchronized (lock) {
      if (cache != null) {
        cache.put(key, bitmap);
        // Success means the inner put recorded a path and that file now exists; a failed write
        // leaves lastPath null, so this returns false.
        return (cache.getLastPath() != null && new File(cache.getLastPath()).exists());
      }
    }
    
    return false;
  }
  
  public void remove(String key) {
    if (cache != null)
      cache.remove(key);
  }
  
}
