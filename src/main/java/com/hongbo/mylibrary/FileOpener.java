package com.hongbo.mylibrary;

/**
 * FileOpenUtil under the name some adapters use: openFile is FileOpenUtil's own.
 */
public class FileOpener extends FileOpenUtil {
}
