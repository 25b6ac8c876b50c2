/*
 * Keeps bitmaps as JPEG files named cache_ plus the URL-encoded key in one folder, indexed key to
 * path in an access-ordered map. Reads and writes hold the map's own lock. get and contains adopt
 * matching files already on disk into the index. put removes any old entry, writes the file,
 * tracks it and trims. remove deletes both the index entry and the file while keeping entryCount
 * and totalBytes in step.
 */
package com.syvinia.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {
  
  private static final FilenameFilter FILENAME_FILTER = new CacheFileFilter();
 
  public static DiskLruCache open(Context context, File directory, long maxBytes) {
    
    if (!directory.exists()) {
      directory.mkdir();
    }
      
    // Returns null for a path that is not a writable folder or whose usable space is no more than
    // maxBytes; e.g. maxBytes 3145728 needs over 3 MiB free. mkdir above creates only the last
    // folder, so a missing parent also ends here.
    if ((!directory.isDirectory()) || !directory.canWrite() || (StorageUtils.getUsableSpace(directory) <= maxBytes))
      return null;
    
    return new DiskLruCache(directory, maxBytes);
  }

  public static File getCacheDirectory(Context context, String uniqueName) {
    
    // The app's internal cache folder is used only when external storage is both not mounted and
    // removable; otherwise the external cache folder from StorageUtils is used.
    String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && 
        StorageUtils.isExternalStorageRemovable() ? 
        context.getCacheDir().getPath() : 
          StorageUtils.getExternalCacheDir(context).getPath();
    
    return new File(cachePath + File.separator + uniqueName);
  }

  public static String createFilePath(File cacheDir, String key) {
    try {
      // Stars are dropped before encoding, so keys "a*b" and "ab" share one file; URL-encoding
      // turns a key like "img 1/2" into cache_img+1%2F2, keeping it a single name inside cacheDir.
      return cacheDir.getAbsolutePath()
          + File.separator
          + "cache_"
          + URLEncoder.encode(key.replace("*", ""), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e("DiskLruCache", "createFilePath - " + e);
    }
    
    return null;
  }

  private static void deleteCacheFiles(File cacheDir) {
    File[] files = cacheDir.listFiles(FILENAME_FILTER);
    for (int i = 0; i < files.length; i++) {
      files[i].delete();
    }
  }
  
  private final File directory;
  private final Map lruMap;
  private final int maxEntries;
  private int entryCount;
  
  private long maxBytes;
  
  private int totalBytes;
  private Bitmap.CompressFormat format;
  private int quality;
  private String lastPath;
  
  private DiskLruCache(File dir, long maxBytes) {
    
    maxEntries = 64;
    entryCount = 0;
    totalBytes = 0;
    
    this.maxBytes = 3145728L;
    
    format = Bitmap.CompressFormat.JPEG;
    quality = 100;
    lastPath = null;
    // Access order true makes each get or put of a key move it to the end, so trim's iterator
    // starts at the least recently used entry.
    lruMap = Collections.synchronizedMap(new LinkedHashMap(32, 0.75F, true));
    
    directory = dir;
    this.maxBytes = maxBytes;
    }
  
  /**
   * Callers must remove a key first if it may already be tracked, since its file length is added
   * again without subtracting the old one.
   */
  private void trackEntry(String key, String filePath) {
    lruMap.put(key, filePath);
    entryCount = lruMap.size();
    totalBytes += new File(filePath).length();
  }
  
  private boolean writeBitmap(Bitmap bitmap, String filePath) throws IOException {
    OutputStream os = null;
    boolean success = false;
    
    try {
      os = new BufferedOutputStream(new FileOutputStream(filePath), 8192);
      success = bitmap.compress(format, quality, os);
    } finally {
      if (os != null) {
        os.close();
      }
    }
    return success;
  }
  
  private void trim() {
    // Evicts at most four least-recently-used entries per call, stopping once the count is within
    // 64 and the bytes are within maxBytes; e.g. 66 entries under the byte limit lose two.
    for (int i = 0; i < 4; i++) {
      if (entryCount <= maxEntries && totalBytes <= maxBytes)
        break;
      
      Map.Entry toEvict = (Map.Entry) lruMap.entrySet().iterator().next();
      String path = (String) toEvict.getValue();
      File f = new File(path);
      // The length is read before delete, because a deleted file reports 0.
      long bytes = f.length();
      lruMap.remove(toEvict.getKey());
      f.delete();
      entryCount = lruMap.size();
      totalBytes -= bytes;
    }
  }
  
  public Bitmap get(String key) {
    synchronized (lruMap) {
      String filePath = (String) lruMap.get(key);
      Bitmap bitmap = null;
      if (filePath != null) {
        // lruMap.get counts as an access, so a hit moves this key to the most recently used end.
        bitmap = BitmapFactory.decodeFile(filePath);
      } else {
        filePath = createFilePath(directory, key);
        if (new File(filePath).exists()) {
          trackEntry(key, filePath);
          bitmap = BitmapFactory.decodeFile(filePath);
        }
      }
      return bitmap;
    }
  }
  
  public String getLastPath() {
    return lastPath;
  }
  
  public boolean put(String key, Bitmap bitmap) {
    String filePath;
    boolean success;
    synchronized (lruMap) {
      try {
        filePath = createFilePath(directory, key);
        lastPath = null;
        // An entry already under this key leaves the counts before its file is written again.
        remove(key);
        
        // Compresses to JPEG at quality 100 through an 8 KiB buffer; if compression fails, the old
        // entry is already gone and lastPath stays null.
        success = writeBitmap(bitmap, filePath);
        if (!success)
          return false;
        
        trackEntry(key, filePath);
        trim();
        lastPath = filePath;
        return true;
      } catch (FileNotFoundException e) {
        Log.e("DiskLruCache", "Error in put: " + e.getMessage());
      } catch (IOException e) {
        Log.e("DiskLruCache", "Error in put: " + e.getMessage());
      }
      return false;
    }
  }
  
  public boolean contains(String key) {
    synchronized (lruMap) {
      if (lruMap.containsKey(key)) {
        return true;
      } else {
        String filePath = createFilePath(directory, key);
        // An untracked cache file found on disk is indexed here, so a later get or remove sees it.
        if (new File(filePath).exists()) {
          trackEntry(key, filePath);
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Drops the key and deletes its file, taking the file out of the size and entry counts.
   */
  public void remove(String key) {
    synchronized (lruMap) {
      // contains also adopts an untracked file on disk, so such a file is deleted here too.
      if (contains(key)) {
        File f = new File((String) lruMap.remove(key));
        totalBytes -= f.length();
        f.delete();
        entryCount = lruMap.size();
      }
    }
  }
  
}
