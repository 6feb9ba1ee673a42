/*
 * Scans fixed cache and download directories under /sdcard on a background thread and sorts the
 * matches into the inherited category lists. Each walk passes fileType 1, so collectFile also adds
 * each size to StorageState.qqScanner.total while the scan runs. After all walks, computeTotals
 * replaces the sums with totals over the lists, and the handler is told through code 111.
 */
package com.norvilio.qllibcsj.scan;

import android.os.Handler;

import java.io.File;

public class QqCacheScanner extends CacheResult{
	  
 
	public QqCacheScanner(Handler h) {
		handler=h; 
	} 
	
	/**
	 * The handler must be non-null by the end of the run. One folder is walked once per extension
	 * group for images, video, audio and packages, four times in all.
	 */
	public void scanQqCaches() {
		new Thread(){
			public void run() {
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/msflogs"),null,handler,1));
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/MobileQQ/ArkApp/Cache"),null,handler,1));				
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/MobileQQ/diskcache"),null,handler,1));
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/MobileQQ/log"),null,handler,1));
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/tbs/backup"),null,handler,1));
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/tbs_live_log"),null,handler,1));
				logFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/wtlogin"),null,handler,1));

				imageFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/MobileQQ/photo"),new String[] {"png","jpg"},handler,1));
				imageFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/QQfile_recv"),new String[] {"png","jpg"},handler,1));

				videoFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/QQfile_recv"),new String[] {"mp4"},handler,1));
			 	
				audioFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/QQfile_recv"),new String[] {"wav","m4a","mp3"},handler,1));

				apkFiles.addAll(FileUtils.listMatchingFiles(new File("/sdcard/tencent/QQfile_recv"),new String[] {"apk","rar"},handler,1));

				scanned=true;
				computeTotals(); 
				// computeTotals already sends 111, so a finished scan posts that code twice.
				handler.sendEmptyMessage(111);
			}
		}.start();		
	}
	
	/**
	 * Does nothing until a scan has completed. Otherwise every category sum restarts at zero and
	 * is rebuilt: log files of 100 and 50 bytes with one 300-byte image give logSize 150,
	 * imageSize 300 and total 450.
	 */
	public void computeTotals() {
		if (!scanned) {
			return;
		}
		
		long totalSize = 0;
		logSize = 0;
		imageSize = 0;
		videoSize = 0;
	 
		audioSize = 0;
		apkSize = 0;
		
		for (int i = 0; i < logFiles.size(); i++) {
			totalSize += logFiles.get(i).size;
			logSize += logFiles.get(i).size;
		}
		
		for (int i = 0; i < imageFiles.size(); i++) {
			totalSize += imageFiles.get(i).size;

			imageSize += imageFiles.get(i).size;
		}
		
		for (int i = 0; i < videoFiles.size(); i++) {
			totalSize += videoFiles.get(i).size;

			videoSize += videoFiles.get(i).size;
		}
		
		for (int i = 0; i < audioFiles.size(); i++) {
			totalSize += audioFiles.get(i).size; 
			audioSize += audioFiles.get(i).size;
		}
		
		for (int i = 0; i < apkFiles.size(); i++) {
			totalSize += apkFiles.get(i).size;

			apkSize += apkFiles.get(i).size;
		}
		
		this.total = totalSize;
		handler.sendEmptyMessage(111);
	}
	
	public void setHandler(Handler handler) {
		this.handler=handler;		
	}
}
