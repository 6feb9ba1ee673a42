/*
 * Three tasks follow one pattern: the network work runs on a new thread and its result is posted
 * to the main thread through mainHandler. checkForUpdate fetches the JSON and compares version
 * codes; the caller answers onUpdateAvailable with showUpdateDialog, whose positive button runs
 * startDownload, which writes the apk and opens the installer through FileProvider. The callback
 * field links the dialog back to the latest check.
 */
package com.welvavo.wifi.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Asks the update address for the newest version, offers it, downloads the apk and opens the
 * install screen. Every callback comes on the main thread.
 */
public class UpdateChecker {

    public interface UpdateCallback {
        void onUpdateAvailable(String newVersion, String downloadUrl, String description, String md5);

        void onNoUpdate();

        void onCheckFailed();

        void onCheckTimeout();
    }

    private static final int TIMEOUT_MS = 5000;

    private final Context context;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The last check's callback; declining the offered update answers it with onNoUpdate. */
    private UpdateCallback callback;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Reads {"versionCode":2,"versionName":"1.1","url":"...","description":"...","md5":"..."}; a
     * versionCode above the installed one is an update.
     */
    public void checkForUpdate(final UpdateCallback callback) {
        // Stored before the thread starts so the dialog's cancel can answer later; a second check
        // replaces it.
        this.callback = callback;
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(AppConfig.updateUrl);
                    // Any status other than 200 counts as failure; same-protocol redirects are
                    // followed by HttpURLConnection before the code is returned.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCheckFailed();
                            }
                        });
                        // Returning here ensures only one callback is posted per check.
                        return;
                    }
                    InputStream input = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    // The whole body is read before parsing, so a read timeout partway through
                    // ends in onCheckTimeout.
                    while ((len = input.read(buffer)) != -1) {
                        body.write(buffer, 0, len);
                    }
                    input.close();
                    conn.disconnect();

                    // Decoded as UTF-8 whatever charset the response declares.
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    // getInt and getString throw JSONException when versionCode, versionName or
                    // url is missing, which ends in onCheckFailed; description and md5 fall back
                    // to empty strings through optString.
                    int serverCode = json.getInt("versionCode");
                    final String versionName = json.getString("versionName");
                    final String url = json.getString("url");
                    final String description = json.optString("description");
                    final String md5 = json.optString("md5");
                    // PackageInfo.versionCode is the int code, deprecated on newer API levels in
                    // favour of getLongVersionCode.
                    int localCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Strictly greater: server code 3 against installed 2 offers an update, while
                    // equal codes report no update.
                    if (serverCode > localCode) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUpdateAvailable(versionName, url, description, md5);
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNoUpdate();
                            }
                        });
                    }
                } catch (SocketTimeoutException e) {
                    // This catch must come before the general one, because SocketTimeoutException
                    // is also an Exception.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCheckTimeout();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCheckFailed();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The dialog is built with the stored context, which must be able to show a window, such as an
     * Activity.
     */
    public void showUpdateDialog(final String version, final String url, final String description, final String md5) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button does not cancel the dialog, so choosing to update
                        // never triggers onNoUpdate.
                        startDownload(version, url, description, md5);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel rather than dismiss, so the cancel listener runs and the caller
                        // hears onNoUpdate; the back key cancels the same way.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reads the callback stored by the latest checkForUpdate, so a check must
                        // have run before this dialog is shown.
                        callback.onNoUpdate();
                    }
                })
                .show();
    }

    /** Downloads the apk to the app's external "update" folder, then opens the install screen. */
    public void startDownload(final String version, final String url, String description, String md5) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The file name carries the version, for example update_1.1.apk, so
                    // downloading the same version again overwrites the earlier file.
                    final File apk = new File(context.getExternalFilesDir("update"), "update_" + version + ".apk");
                    // No status check: an error response makes getInputStream throw, which leads
                    // to the failure toast.
                    HttpURLConnection conn = open(url);
                    InputStream input = conn.getInputStream();
                    OutputStream output = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.close();
                    input.close();
                    conn.disconnect();
                    // Installing is posted only after the file is fully written and closed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, "下载失败，请检查网络连接");
                        }
                    });
                }
            }
        }.start();
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider" whose paths cover the update folder; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI, and NEW_TASK allows starting
        // from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both timeouts are 5 s; the read timeout limits each blocking read, not the whole transfer.
     */
    private HttpURLConnection open(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private void post(Runnable runnable) {
        // Returns at once; runnables then run on the main thread in the order they were posted.
        mainHandler.post(runnable);
    }
}
