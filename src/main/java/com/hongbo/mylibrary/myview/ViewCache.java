/*
 * One static slot, shared across screens, for a pop-up view or null.
 */
package com.hongbo.mylibrary.myview;

import android.view.View;

/**
 * Holds the file pop-up view now shown; the adapters clear it once a file is opened.
 */
public class ViewCache {
	public static View current;
}
