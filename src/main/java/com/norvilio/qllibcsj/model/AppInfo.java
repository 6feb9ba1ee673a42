/*
 * Plain holder for an installed app's display name, package and icon.
 */
package com.norvilio.qllibcsj.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app: label, package and icon.
 */
public class AppInfo {
	public String name;
	public String packageName;
	public Drawable icon;
}
