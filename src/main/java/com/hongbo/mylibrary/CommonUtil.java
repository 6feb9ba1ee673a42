/*
 * Stateless helpers turning byte counts into unit text and dp values into pixels.
 */
package com.hongbo.mylibrary;

import android.content.Context;

/**
 * Size text and density conversion shared by the file lists.
 */
public class CommonUtil {

	/**
	 * Bytes in 1024-based units, as FileUtils.showSize writes them but as plain text: MB and KB
	 * values over 100 drop the decimal, GB keeps one. For example 1572864 gives "1.5 MB".
	 */
	public static String formatSize(long size) {
		if (size >= 1024 * 1024 * 1024) {
			return String.format("%.1f GB", size / (float) (1024 * 1024 * 1024));
		} else if (size >= 1024 * 1024) {
			return withUnit(size / (float) (1024 * 1024), " MB");
		} else if (size >= 1024) {
			return withUnit(size / (float) 1024, " KB");
		}
		return size + " B";
	}

	private static String withUnit(float value, String unit) {
		// Tenths are dropped above 100: 150.4 gives "150 KB" but 99.5 gives "99.5 MB"; the default
		// locale picks the decimal mark.
		return String.format(value > 100 ? "%.0f" : "%.1f", value) + unit;
	}

	/**
	 * Density-independent pixels to whole pixels, rounded.
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds half up: 10 dp at density 2.75 is 27.5, giving 28
		// px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
