/*
 * Checks whether a runtime permission is granted now, without asking for it.
 */
package com.hongbo.mylibrary;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

	/**
	 * Whether the app holds the permission now.
	 */
	public static boolean hasPermission(Context context, String permission) {
		// Any result other than PERMISSION_GRANTED counts as not held.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
