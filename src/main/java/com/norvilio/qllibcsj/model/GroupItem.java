/*
 * One package's app data files with their summed size, built by Sjjsctivity.groupFiles.
 */
package com.norvilio.qllibcsj.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Files of one app folder: name and icon of the app (null when it is not installed) and the
 * files' summed size.
 */
public class GroupItem {
	public String name;
	public Drawable icon;
	/**
	 * Filled as files are grouped; each group has its own list.
	 */
	public List<FileItem> files = new ArrayList<>();
	public long totalSize;
	public boolean checked;
}
