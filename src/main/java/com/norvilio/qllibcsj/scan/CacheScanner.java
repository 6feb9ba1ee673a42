/*
 * Collects data files from the MicroMsg folder on external storage into the category lists
 * inherited from CacheResult, working on a background thread, then reports through the handler.
 * startScan scans that folder under both letter cases of its parent, or once when both name the
 * same folder. It gathers log-like folders directly and records subfolders with long names as
 * per-user folders, then pulls images, video, voice and Download files from each of those.
 * Category sizes are summed into the inherited size fields, scanned is set and message 110 is
 * sent; refreshTotals later recomputes every sum and the grand total from the lists. This class
 * only appends to the lists, so each startScan adds to what they already hold.
 */
package com.norvilio.qllibcsj.scan;

import android.os.Build;
import android.os.Handler;

import com.norvilio.qllibcsj.model.FileItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CacheScanner extends CacheResult{
	/**
	 * scanUserDir fills this with subfolders whose names have at least 32 characters, and
	 * startScan searches each of them for media folders.
	 */
	private List<File> userDirs = new ArrayList<File>();//所有的数据存储文件夹
	private File tencentDirLower = new File("/sdcard/tencent/MicroMsg");
	private File tencentDirUpper = new File("/sdcard/Tencent/MicroMsg");

	public CacheScanner(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Does nothing when dir is missing. listFiles returns null when it cannot read the folder, and
	 * the loop condition guards against that.
	 */
	private void scanUserDir(File dir) {
		if (dir.exists()) {
			File[] folders = dir.listFiles();
			for (int i = 0; folders != null && i < folders.length; i++) {
				File item = folders[i];
				String name = item.getName();
				if (name.length() >= 32) {
					userDirs.add(item);
				}
			}
			// Log-like folders are taken from dir itself, not from the user folders, and each call
			// passes a null filter.
			logFiles.addAll(FileUtils.listMatchingFiles(new File(dir, "xlog"),
					null, handler,0));
			logFiles.addAll(FileUtils.listMatchingFiles(new File(dir, "Cache"),
					null, handler,0));
			logFiles.addAll(FileUtils.listMatchingFiles(new File(dir, "crash"),
					null, handler,0));
			logFiles.addAll(FileUtils.listMatchingFiles(
					new File(dir, "diskcache"), null, handler,0));
			logFiles.addAll(FileUtils.listMatchingFiles(new File(dir,
					"FailMsgFileCache"), null, handler,0));
		}
	}

	/**
	 * Sums the size of every item and stores the sum in the field chosen by page: 0 log, 1 image,
	 * 2 video, 3 audio, 4 apk; any other page is ignored. For example, page 2 with sizes 100 and
	 * 250 sets videoSize to 350.
	 */
	private void setTotal(int page, List<FileItem> items) {
		long totalSize = 0;
		for (int i = 0; i < items.size(); i++) {
			long size = items.get(i).size;
			totalSize += size;
		}
		switch (page) {
		case 0:
			logSize = totalSize;
			break;
		case 1:
			imageSize = totalSize;
			break;
		case 2:
			videoSize = totalSize;
			break;
		case 3:
			audioSize = totalSize;
			break;
		case 4:
			apkSize = totalSize;
			break;
		default:
			break;
		}
	}

	/**
	 * Whether both spellings name one folder, as on case-insensitive storage. java.nio.file comes
	 * with API 26; before it both are scanned.
	 */
	private boolean sameTencentDir() {
		try {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& Files.isSameFile(tencentDirLower.toPath(), tencentDirUpper.toPath());
		} catch (IOException e) { // one of them is missing
			return false;
		}
	}

	public void startScan() {
		new Thread() {
			public void run() {
				scanUserDir(tencentDirLower);
				// Scanning both spellings when they resolve to the same folder would add every
				// file twice.
				if (!sameTencentDir()) {
					scanUserDir(tencentDirUpper);
				}
				//扫描完成
				setTotal(0, logFiles);
				// With no user folders only logSize is set here, and the other sizes keep their
				// earlier values.
				if (userDirs.size() != 0) {
					for (int i = 0; i < userDirs.size(); i++) {
						imageFiles.addAll(FileUtils.listMatchingFiles(new File(
								userDirs.get(i), "image2"), null, handler,0));
						imageFiles.addAll(FileUtils.listMatchingFiles(new File(
								userDirs.get(i), "image"), null, handler,0));
						// The video folder is read twice: its jpg and png files go to the images
						// here, and its mp4 files go to the videos below.
						imageFiles.addAll(FileUtils.listMatchingFiles(new File(
								userDirs.get(i), "video"), new String[] { "jpg",
								"png" }, handler,0));
						// Sums are taken after the last user folder, when each list holds files
						// from all of them; with three folders that happens only at i == 2.
						if (i == userDirs.size() - 1) {
							setTotal(1, imageFiles);
						}

						videoFiles.addAll(FileUtils.listMatchingFiles(new File(
								userDirs.get(i), "video"), new String[] { "mp4" }, handler,0));
						if (i == userDirs.size() - 1) {
							setTotal(2, videoFiles);
						}

						audioFiles.addAll(FileUtils.listMatchingFiles(new File(
								userDirs.get(i), "voice2"), null, handler,0));
						if (i == userDirs.size() - 1) {
							setTotal(3, audioFiles);
						}

						apkFiles.addAll(FileUtils.listMatchingFiles(new File(
								userDirs.get(i), "Download"), null, handler,0));
						if (i == userDirs.size() - 1) {
							setTotal(4, apkFiles);
						}
					}
				}
				// scanned is set only after every list is filled, which is what lets refreshTotals
				// run; total itself is not computed here.
				scanned = true;
				handler.sendEmptyMessage(110);
			}
		}.start();
	}
	
	/**
	 * Recomputes all five sizes and total from the current lists, for example after items were
	 * removed, and reports with the same message 110. Until a scan has finished it does nothing.
	 */
	public void refreshTotals(){
		if(scanned){
			total = 0;logSize=0;imageSize=0;videoSize=0;audioSize=0;apkSize=0;
			for (int i = 0; i < logFiles.size(); i++) {
				total += logFiles.get(i).size;
				logSize += logFiles.get(i).size;
			}
			for (int i = 0; i < imageFiles.size(); i++) {
				total += imageFiles.get(i).size;
				imageSize += imageFiles.get(i).size;
			}
			for (int i = 0; i < videoFiles.size(); i++) {
				total += videoFiles.get(i).size;
				videoSize += videoFiles.get(i).size;
			}
			for (int i = 0; i < audioFiles.size(); i++) {
				total += audioFiles.get(i).size;
				audioSize += audioFiles.get(i).size;
			}
			for (int i = 0; i < apkFiles.size(); i++) {
				total += apkFiles.get(i).size;
				apkSize += apkFiles.get(i).size;
			}
			handler.sendEmptyMessage(110);
		}
	}
	
	/**
	 * Lets a new receiver take over the scan's messages: a running scan reads the field again at
	 * each later call, so it uses the new handler.
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}
}
