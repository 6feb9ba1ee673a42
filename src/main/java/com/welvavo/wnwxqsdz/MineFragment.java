/*
 * Builds the "mine" settings page inside MainActivity: onCreateView inflates the layout, stores
 * the host activity and routes six tappable rows to this fragment's single onClick. That handler
 * opens the about screen, the app market, an update check, a feedback dialog, or a web page with
 * the agreement or the privacy text. The feedback dialog's two buttons also report to the same
 * onClick, so the dialog and input fields are only set once showFeedbackDialog has run.
 */
package com.welvavo.wnwxqsdz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvavo.wnwxqsdz.activity.AboutActivity;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.XYWebviewActivity;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wifi.utils.UpdateChecker;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced on each showFeedbackDialog call and read by the cancel and submit cases of onClick.
     */
    private Dialog dialog;
    private EditText feedbackInput;
    /**
     * Assigned in onCreateView and used by every handler as the Context, so no handler can run
     * before the view exists.
     */
    private MainActivity activity;

    private void openAboutPage() {
        startActivity(new Intent(activity, AboutActivity.class));
    }

    private void openMarket() {
        // If no app handles the market URI, startActivity throws and the catch shows a toast
        // saying no market app is installed, so the tap never crashes the page.
        try {
            Uri uri = Uri.parse("market://details?id=" + this.activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(this.activity, "您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        View marketItem = view.findViewById(R.id.layout_wifi_market);
        View aboutItem = view.findViewById(R.id.layout_wifi_about);
        View feedbackItem = view.findViewById(R.id.layout_wifi_feedback);
        View updateItem = view.findViewById(R.id.layout_wifi_update);
        // The agreement and privacy links register the fragment itself as listener, like the four
        // rows below, so every tap lands in onClick's switch.
        view.findViewById(R.id.wifi_agreement).setOnClickListener(this);
        view.findViewById(R.id.wifi_privary).setOnClickListener(this);
        marketItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
    }

    private boolean isNetworkConnected() {
        NetworkInfo[] networkInfo;
        ConnectivityManager mConnectivityManager = (ConnectivityManager)
                this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any network reports CONNECTED; a missing service or a null array
        // yields false.
        if (mConnectivityManager != null && (networkInfo = mConnectivityManager.getAllNetworkInfo()) != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showFeedbackDialog() {
        // A new Dialog is built on each open, so the input starts empty every time and the
        // previous dialog object is simply dropped from the field.
        this.dialog = new Dialog(this.activity, R.style.AppDialogStyle);
        this.dialog.setContentView(R.layout.wifi_dialog_feedback);
        this.feedbackInput = this.dialog.findViewById(R.id.wifi_feedback_input);
        TextView cancelBtn = this.dialog.findViewById(R.id.btn_wifi_feedback_cancel);
        // Both buttons use the fragment as listener, so their clicks arrive in onClick and are
        // told apart by id.
        this.dialog.findViewById(R.id.btn_wifi_feedback_submit).setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        this.dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wifi_feedback_cancel:
                this.dialog.cancel();
                break;
            case R.id.btn_wifi_feedback_submit:
                // The network is checked before the text: offline shows the connection toast even
                // when text was typed, and online with empty text shows a prompt and keeps the
                // dialog open. The length is not trimmed, so a lone space counts as input.
                if (isNetworkConnected()) {
                    if (this.feedbackInput.getText().toString().length() > 0) {
                        ToastUtils.show(this.activity, "感谢您的建议");
                        this.dialog.cancel();
                        break;
                    }
                    ToastUtils.show(this.activity, "请输入您要反馈的建议");
                    break;
                }
                ToastUtils.show(this.activity, "请检查网络连接");
                break;
            case R.id.layout_wifi_about:
                openAboutPage();
                break;
            case R.id.layout_wifi_feedback:
                showFeedbackDialog();
                break;
            case R.id.layout_wifi_market:
                openMarket();
                break;
            case R.id.layout_wifi_update:
                // The checker is captured by the callback so that onUpdateAvailable can start the
                // download on the same instance with the four values it was given.
                UpdateChecker updateChecker = new UpdateChecker(this.activity);
                updateChecker.checkForUpdate(new UpdateChecker.UpdateCallback() {

                    // A timeout and a failure both show the same check-your-connection toast.
                    @Override
                    public void onCheckTimeout() {
                        ToastUtils.show(activity, "请检查网络连接");
                    }

                    @Override
                    public void onCheckFailed() {
                        ToastUtils.show(activity, "请检查网络连接");
                    }

                    @Override
                    public void onNoUpdate() {
                        ToastUtils.show(activity, "当前已经是最新版本");
                    }

                    @Override
                    public void onUpdateAvailable(String serverVersion, String downloadUrl, String changeMsg, String fileSize) {
                        updateChecker.startDownload(serverVersion, downloadUrl, changeMsg, fileSize);
                    }
                });
                break;
            case R.id.wifi_agreement:
                // Agreement and privacy open the same web activity; only the integer extra "flag"
                // (0 here, 1 for privacy) tells them apart.
                Intent intent = new Intent(this.activity, XYWebviewActivity.class);
                intent.putExtra("flag", 0);
                startActivity(intent);
                break;
            case R.id.wifi_privary:
                Intent intent2 = new Intent(this.activity, XYWebviewActivity.class);
                intent2.putExtra("flag", 1);
                startActivity(intent2);
                break;

            default:
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.wifi_fg_mine, viewGroup, false);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        this.activity = (MainActivity) getActivity();
        bindViews(view);
        return view;
    }
}
