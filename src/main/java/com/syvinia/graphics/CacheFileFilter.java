/*
 * Accepts file names that start with cache_, the prefix DiskLruCache.createFilePath gives each
 * cache file.
 */
package com.syvinia.graphics;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {
  
  @Override
  public boolean accept(File dir, String name) {
    return name.startsWith("cache_");
  }
  
}
