/*
 * Mutable record of one listed file that scanners fill and row adapters bind.
 */
package com.norvilio.qllibcsj.model;

import android.graphics.drawable.Drawable;

/**
 * One file (or installed app) in a list: what the scanners find and the row adapters show.
 */
public class FileItem {
	public String path;
	public String name;
	public long size;
	public long lastModified;
	/**
	 * Flipped by the adapters and toggleCheckAll; deleteChecked removes every item with it set on
	 * the shown tab.
	 */
	public boolean checked;
	public boolean showDetail;
	public boolean showExtraText;
	public boolean installed;
	public String extraText;
	public String label;
	public String title;
	public String description;
	public String version;
	public String packageName;
	public Drawable icon;
}
