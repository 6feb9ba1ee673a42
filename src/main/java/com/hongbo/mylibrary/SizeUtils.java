package com.hongbo.mylibrary;

/**
 * CommonUtil under the name some adapters use: formatSize and dpToPx are CommonUtil's own.
 */
public class SizeUtils extends CommonUtil {
}
