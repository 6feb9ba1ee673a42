/*
 * Sorts every file listed in the platform media store into category lists with byte totals.
 * startScan runs scanMedia on a new thread. scanMedia counts the store's rows to size a thread
 * pool, submits one ScanTask per row, waits for the pool to finish and then posts code 100. Each
 * task runs scanFile, which posts a progress percentage and updates the lists under the instance
 * lock, because the pool threads share them.
 */
package com.norvilio.qllibcsj.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.norvilio.qllibcsj.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StorageScanner {
	public boolean scanning; 
	
	public long audioSize = 0;
	public long videoSize = 0;
	public long imageSize = 0;
	public long docSize = 0;
	public long androidDataSize = 0;
	public long apkSize = 0;
	public long wechatSize = 0;
	public long recentSize = 0;
    public long largeSize=0;
    
	public List<FileItem> images = new ArrayList<FileItem>();
	public List<FileItem> videos = new ArrayList<FileItem>();
	public List<FileItem> audios = new ArrayList<FileItem>();
	public List<FileItem> apks = new ArrayList<FileItem>();
	public List<FileItem> documents = new ArrayList<FileItem>(); 
	public List<FileItem> androidDataFiles = new ArrayList<FileItem>(); 
	public List<FileItem> wechatFiles = new ArrayList<FileItem>();
	public List<FileItem> largeFiles = new ArrayList<FileItem>();
	public List<FileItem> recentFiles = new ArrayList<FileItem>(); 
	
	Context context;
	 
	int processedCount;
	private long totalCount;//所有文件数
	public StorageScanner(Context ctx) { 
		context = ctx; 
	}
	
	private Handler handler;
	public void setHandler(Handler handler) {
		this.handler=handler;		
	}	
	/**
	 * scanning is set before the thread starts, and scanMedia clears it after the finish message.
	 */
	public void startScan(Handler h) {
		handler=h;
		scanning=true; 
		new Thread() {
			public void run() { 
				scanMedia();
			}
		}.start();  
	}
	
	public void scanMedia() {
		ContentResolver r = context.getContentResolver();
		Uri media = MediaStore.Files.getContentUri("external");
		Cursor countCursor = null;
		try {
			countCursor = r.query(media, new String[] { "count(*)" }, null, null, null);
			if (countCursor != null) {
				countCursor.moveToFirst();
				totalCount = countCursor.getLong(0);
				countCursor.close();
			}
		} catch (Exception e) {
		}
		
		// A failed or zero count falls back to 20000, which also keeps the percent division in
		// scanFile from dividing by zero.
		if (totalCount == 0) {
			totalCount = 20000;
		}
		
		int perThread =20000;
		// One thread per 20000 rows, with at least 10: 50000 rows give 2, which is raised to 10,
		// while 300000 rows give 15.
		int threadCount = (int) (totalCount / perThread);
		if (threadCount <= 0) {
			threadCount = 1;
		} else {
			threadCount = threadCount * 1;
		}
		
		if (threadCount < 10) {
			threadCount = 10;
		}
		
		// The pool is built only when executor is unset; an executor that is already set is kept.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadCount);
		}
		
		Cursor c = r.query(media, null, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// Each row's DATA column gives the file path. An exception ends submission,
					// but the tasks already queued still run.
					String file = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
					ScanTask task = new ScanTask(file);
					executor.execute(task);
				}
			} catch (Exception e) {
			}
		}
		executor.shutdown();
		
		try {
			// Waits with no practical time limit until every submitted task finishes, so code 100
			// follows the last scanFile.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		} catch (Exception e) {
		}
		
		handler.sendEmptyMessage(100);
		scanning = false;
		if (c != null) {
			c.close();
		}
	}
	
	public ExecutorService executor;
	
	class ScanTask implements Runnable {
		String path;
		
		public ScanTask(String path) {
			this.path = path;
		}
		
		@Override
		public void run() {
			scanFile(path);			
		}
	}
	
	int lastPercent;
	private void scanFile(String path) {
		synchronized (this) {
			// Percent uses the count before this file: 150 of 20000 gives 0 and 200 of 20000 gives
			// 1. Code 102, with the percent as obj, is sent only when that value changes.
			int percent = (int) ((processedCount * 100) / totalCount);
			if (lastPercent != percent) {
				lastPercent = percent;
				Message m = handler.obtainMessage();
				m.what = 102;
				m.obj = percent;
				handler.sendMessage(m);
			}
			processedCount++;
		}
		
		// Paths starting with /sdcard are counted for progress but not classified.
		if (path.startsWith("/sdcard")) {
			return;
		}
		
		File fd = new File(path);
		if (!fd.exists()) {
			return;
		}
		
		if (fd.isDirectory()) {
			return;
		}
		
		FileItem f = new FileItem();
		f.path = path;
		f.name = fd.getName().toLowerCase();
		f.size = fd.length();
		f.lastModified = fd.lastModified();
		
		// The extension groups exclude each other, so a name lands in at most one of images,
		// videos, audios, documents or apks. The checks after them are independent, so a file can
		// also be in androidDataFiles, wechatFiles, largeFiles and recentFiles.
		if (f.name.endsWith(".png") || f.name.endsWith(".jpg")) {			
			synchronized (this) {
				imageSize += f.size;
				images.add(f);
			}
		} else if (f.name.endsWith(".mp4")) {
			synchronized (this) {
				videoSize += f.size;
				videos.add(f);
			}
		}  else if (f.name.endsWith(".mp3") || f.name.endsWith(".m4a") || f.name.endsWith(".wav")) {
			synchronized (this) {
				audioSize += f.size;
				audios.add(f);
			}
		} else if (f.name.endsWith(".xls") || f.name.endsWith(".pptx") || f.name.endsWith(".xlsx") 
			||	f.name.endsWith(".docx") || f.name.endsWith(".txt") || f.name.endsWith(".pdf") || f.name.endsWith(".doc") || f.name.endsWith(".ppt")
			) {
			synchronized (this) {
				docSize += f.size;
				documents.add(f);
			}
		} else if (f.name.endsWith(".apk")) {
			synchronized (this) {
				apkSize += f.size;
				apks.add(f);
			}
		} 
		
		if (f.path.toLowerCase().contains("/android/data/")) {
			synchronized (this) {
				androidDataSize += f.size;
				androidDataFiles.add(f);
			}
		}
		 
		if (f.path.toLowerCase().contains("/tencent/micromsg/")) {
			synchronized (this) {
				wechatSize += f.size;
				wechatFiles.add(f);
			}
		}
		
		// Large means over 10485760 bytes (10 MiB).
		if (f.size > 10 * 1024 * 1024) {
			synchronized (this) {
				largeSize += f.size;
				largeFiles.add(f);
			}
		}
		
		// The long suffix keeps this in long arithmetic: 30 days is 2592000000 ms, more than an
		// int can hold.
		if (f.lastModified > System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000l) {
			synchronized (this) {
				recentSize += f.size;
				recentFiles.add(f);
			}	
		}
	}
}
