/*
 * Static holders shared across the package: the scanners whose totals collectFile updates, an
 * activity class and a cache directory.
 */
package com.norvilio.qllibcsj.scan;

import java.io.File;

public class StorageState extends com.hongbo.mylibrary.myview.BaseActivity{
	public static Class activityClass; 
	public static StorageScanner scanner; 
	public static CacheScanner wxScanner; 
	public static QqCacheScanner qqScanner; 
	public static File cacheDir;
}
