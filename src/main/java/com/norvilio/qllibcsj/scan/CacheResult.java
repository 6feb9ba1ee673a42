/*
 * Holds the results of a cache scan: one file list and one byte total per category (logs, images,
 * videos, audio, packages), plus an overall total. Subclasses fill the lists, compute the sums and
 * report through the shared handler.
 */
package com.norvilio.qllibcsj.scan;

import android.os.Handler;

import com.norvilio.qllibcsj.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class CacheResult {
	boolean scanned;	
	Handler handler; 

	public List<FileItem> logFiles = new ArrayList<FileItem>();
	public long logSize;

	public List<FileItem> imageFiles = new ArrayList<FileItem>();
	public long imageSize;

	public List<FileItem> videoFiles = new ArrayList<FileItem>();
	public long videoSize;

	public List<FileItem> audioFiles = new ArrayList<FileItem>();
	public long audioSize;

	public List<FileItem> apkFiles = new ArrayList<FileItem>();
	public long apkSize;

	public long total;
}
