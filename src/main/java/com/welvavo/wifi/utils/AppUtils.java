/*
 * Converts the library's installed-app list into FileItem rows and opens the system uninstaller;
 * each AppInfo is copied field by field and a version string is added from the PackageManager.
 */
package com.welvavo.wifi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norvilio.qllibcsj.model.AppInfo;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.scan.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * The user-installed apps as list rows: name (also the label), package name, icon and version.
     */
    public static List<FileItem> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<FileItem> items = new ArrayList<>();
        for (AppInfo info : FileUtils.getInstalledApps(context)) {
            FileItem item = new FileItem();
            item.name = info.name;
            item.label = info.name;
            item.packageName = info.packageName;
            item.icon = info.icon;
            // If a package is gone between listing and lookup, NameNotFoundException is caught and
            // the row is still added with its version left unset.
            try {
                item.version = pm.getPackageInfo(info.packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            items.add(item);
        }
        return items;
    }

    /** Opens the system uninstall screen for the package. */
    public static void uninstall(Context context, String packageName) {
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context must be able to start activities
        // directly, such as an Activity.
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
