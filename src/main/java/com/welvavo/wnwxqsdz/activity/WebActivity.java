/*
 * Shows the page passed in the url extra inside a WebView and treats any download the page starts
 * as an APK download. WebDownloadListener starts ApkDownloadTask at once on Wi-Fi; otherwise it
 * asks first through showDownloadConfirm. The task streams the file into app-specific external
 * storage and drives the shared horizontal progressDialog. At 100 percent it closes the dialog and
 * hands the file to the package installer; a failure closes the dialog and shows a toast instead.
 * Page titles replace the header text unless they contain ".com".
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wifi.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebActivity extends AppCompatActivity implements OnClickListener {
    private ProgressDialog progressDialog;
    private TextView titleView;

    /**
     * Without a url extra nothing is loaded. The chrome client set at the end replaces the plain
     * one set earlier, and only its title callback does more than the default.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        final WebView webView = findViewById(R.id.web_view);
        Intent i = getIntent();
        this.titleView = findViewById(R.id.tv_title);
        if (i.getStringExtra("url") != null) {
            webView.loadUrl(i.getStringExtra("url"));
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        webView.setDownloadListener(new WebDownloadListener());
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing ".com", such as one made from a host name, leaves the
                // previous header text in place.
                if (!title.contains(".com")) {
                    WebActivity.this.titleView.setText(title);
                }
            }
        });
    }

    /**
     * Checks only the Wi-Fi network; a missing ConnectivityManager or Wi-Fi entry counts as not
     * connected, which sends downloads through the confirmation dialog.
     */
    public boolean isWifiConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Both buttons close the dialog. Only confirm shows the progress dialog and starts the task,
     * with the same url an immediate Wi-Fi download would use.
     */
    protected void showDownloadConfirm(final String url) {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.app_confirm_dialog);
        dialog.findViewById(R.id.cancel_download_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.confirm_download_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                progressDialog.show();
                new ApkDownloadTask().execute(url);
            }
        });
        ((TextView) dialog.findViewById(R.id.show_msg)).setText("当前为数据连接,下载应用会消耗部分流量,确认下载?");
        dialog.show();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_layout);
        initWebView();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WebActivity");
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebActivity");
        MobclickAgent.onResume(this);
    }

    @SuppressLint("StaticFieldLeak")
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read by installApk, so installation depends on the background
         * step having reached the file creation.
         */
        private String apkPath;

        protected String doInBackground(String... params) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                // Only the connect step has a 5000 ms limit. Any status other than 200 skips the
                // download and ends in the null return.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The timestamped names keep each download separate in the wifidown folder of
                    // app-specific external storage.
                    this.apkPath = getExternalFilesDir("wifidown").getAbsolutePath() + "/" + System.currentTimeMillis() + ".apk";
                    OutputStream output = new FileOutputStream(this.apkPath);
                    InputStream input = conn.getInputStream();
                    long fileLength = conn.getContentLength();
                    long currentLength = 0;
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    while (true) {
                        len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        output.write(buffer, 0, len);
                        currentLength += len;
                        // Percent of the Content-Length: for example, 51200 of 204800 bytes gives
                        // 25. The value reaches 100 exactly when the last byte arrives, and that
                        // is what triggers installation.
                        publishProgress((int) ((100 * currentLength) / fileLength));
                    }
                    input.close();
                    output.flush();
                    output.close();
                    // Without a content length (a chunked reply) the loop never reaches 100.
                    if (fileLength < 0) {
                        publishProgress(100);
                    }
                    return "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Covers both a non-200 reply and any exception, since both reach the null return.
            if (result == null) {
                WebActivity.this.progressDialog.cancel();
                ToastUtils.show(WebActivity.this, getString(R.string.can_not_connect_network));
            }
        }

        protected void onProgressUpdate(Integer... values) {
            WebActivity.this.progressDialog.setProgress(values[0]);
            // 100 is the success signal, so the dialog is closed here and not in onPostExecute.
            if (values[0] == 100) {
                WebActivity.this.progressDialog.cancel();
                installApk();
            }
        }

        private void installApk() {
            File fileApk = new File(this.apkPath);
            if (fileApk.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From Android 7, file URIs can no longer be passed to other apps, so a
                // FileProvider content URI with authority packageName + ".fileprovider" is sent
                // with a read grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile( WebActivity.this,
                            WebActivity.this.getPackageName() + ".fileprovider", fileApk);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The intent is started only when some activity resolves it, which avoids
                // ActivityNotFoundException; otherwise nothing happens and the file stays on disk.
                if (WebActivity.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    WebActivity.this.startActivity(intent);
                }
            }
        }
    }

    private class WebDownloadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The page's mimetype and content length are ignored; every download is fetched and
            // offered for install as an APK.
            if (WebActivity.this.isWifiConnected()) {
                WebActivity.this.progressDialog.show();
                new ApkDownloadTask().execute(url);
                return;
            }
            WebActivity.this.showDownloadConfirm(url);
        }
    }
}
