/*
 * Builds an agreement dialog whose message holds two tappable spans; a tap opens XYWebviewActivity
 * with an int "flag" extra, and the two buttons forward to the caller's listener. Span positions
 * come from searching the message for the bracketed titles, and taps only work once
 * LinkMovementMethod is set on the shown message view.
 */
package com.welvavo.wifi.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvavo.wnwxqsdz.activity.XYWebviewActivity;

/**
 * First-run agreement dialog. Its text links the user agreement (flag 0) and the privacy policy
 * (flag 1); disagree is onPrimaryAction, agree onSecondaryAction.
 */
public class PrivacyPolicyDialog {

    public interface PolicyClickListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    /**
     * Both titles must appear verbatim in the message text; otherwise indexOf gives -1 and setSpan
     * gets an invalid range.
     */
    private static final String AGREEMENT = "《用户协议》";
    private static final String PRIVACY = "《隐私政策》";

    private final Activity activity;

    public PrivacyPolicyDialog(Activity activity) {
        this.activity = activity;
    }

    public void showPrivacyDialog(final PolicyClickListener listener) {
        String text = "感谢您使用本应用！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读"
                + AGREEMENT + "和" + PRIVACY + "，点击“同意”即表示您已阅读并同意全部条款。";
        SpannableString message = new SpannableString(text);
        int start = text.indexOf(AGREEMENT);
        // The span runs from the title's first character to just past its closing bracket, so only
        // the title itself reacts to taps.
        message.setSpan(new PageSpan(0), start, start + AGREEMENT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = text.indexOf(PRIVACY);
        message.setSpan(new PageSpan(1), start, start + PRIVACY.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With setCancelable(false) back cannot close the dialog, so the user must pick one of the
        // two buttons.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onPrimaryAction();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSecondaryAction();
                    }
                })
                .create();
        dialog.show();
        // The message view is looked up after show(), once the dialog has built its layout; the
        // null check covers a layout without it.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            // Without this movement method ClickableSpan taps are not delivered and the titles
            // behave as plain text.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Opens the agreement (0) or privacy (1) page. */
    private class PageSpan extends ClickableSpan {
        /**
         * 0 or 1, passed unchanged as the "flag" extra; the receiving activity decides which page
         * that means.
         */
        private final int flag;

        PageSpan(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View widget) {
            // Being an inner class, the span reaches the outer activity and starts the page from
            // it rather than from the widget's context.
            Intent intent = new Intent(activity, XYWebviewActivity.class);
            intent.putExtra("flag", flag);
            activity.startActivity(intent);
        }
    }
}
