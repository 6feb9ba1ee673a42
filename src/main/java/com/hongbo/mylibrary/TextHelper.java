/*
 * Normalizes label text so that null becomes empty and edge whitespace is removed.
 */
package com.hongbo.mylibrary;

/**
 * Text tidying for labels.
 */
public class TextHelper {

	/**
	 * The text without leading and trailing blanks; "" for null.
	 */
	public static String handleText(String text) {
		return text == null ? "" : text.trim();
	}
}
