package com.hongbo.mylibrary.myview;

/**
 * ViewCache under the name some adapters use: FilePopupView.current is ViewCache.current.
 */
public class FilePopupView extends ViewCache {
}
