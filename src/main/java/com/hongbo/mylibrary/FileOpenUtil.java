/*
 * Opens a local file in another app: it derives a MIME type from the name, exposes the file as a
 * content URI and starts a view intent, with a toast when nothing can handle it.
 */
package com.hongbo.mylibrary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a file in whichever app views its type.
 */
public class FileOpenUtil {

	/**
	 * Views the file through the app's FileProvider ("<package>.fileprovider") with the MIME type of
	 * its extension, any type when the extension is unknown. flags are added to the intent.
	 */
	public static void openFile(Context context, File file, int flags) {
		String name = file.getName();
		// A name with no dot gives lastIndexOf -1, so the whole lower-cased name is looked up as
		// the extension.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		// The read grant lets the receiving app open the content URI; flags of 0 add nothing else.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | flags);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
