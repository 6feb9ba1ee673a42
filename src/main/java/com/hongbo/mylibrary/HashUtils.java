package com.hongbo.mylibrary;

/**
 * HashUtil under the name some callers use: hash is HashUtil's own.
 */
public class HashUtils extends HashUtil {
}
