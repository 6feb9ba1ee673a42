/*
 * Adapts a list of scanned Wi-Fi networks. getView binds each WifiItem to a row with a type badge
 * and a signal icon. A row tap reaches onClick, which stores the item in selectedItem and opens a
 * bottom sheet chosen by the item's type. The sheets offer connect, disconnect, forget, report,
 * speed test or security check, and their handlers read selectedItem and call into WifiHelper. The
 * password and report-confirmation dialogs are built once in the constructor and reused, while the
 * five sheets are rebuilt on every tap. setWifiList must be called before the list asks for rows.
 */
package com.welvavo.wnwxqsdz.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.activity.AjActivity;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.WifiSpeedTestActivity;
import com.welvavo.wnwxqsdz.bean.WifiItem;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.welvavo.wifi.utils.DisplayUtil;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wifi.utils.WifiHelper;

import java.util.List;

public class WifiListAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Cast from the constructor argument, so the adapter must be created with a MainActivity.
     */
    private MainActivity activity;
    /**
     * State shared by all dialogs: written on each row tap and read later by the sheet, password
     * and confirm handlers, so it always refers to the last tapped row.
     */
    private WifiItem selectedItem;
    private Dialog actionDialog;
    private TextView actionTitle;
    private Dialog reportDialog;
    private TextView reportTitle;
    private Dialog deleteDialog;
    private TextView deleteTitle;
    private Dialog shareDialog;
    private TextView shareTitle;
    private Dialog connectDialog;
    private TextView connectTitle;
    /**
     * The password and confirm dialogs live as long as the adapter; the sheets fill in their text
     * fields just before showing them.
     */
    private Dialog passwordDialog;
    private TextView passwordSsidText;
    private EditText passwordInput;
    private Dialog confirmDialog;
    private TextView confirmSsidText;
    private TextView confirmMessageText;
    private WifiHelper wifiHelper;
    /**
     * Held by reference; getCount and getItem read it directly, so it must be non-null before the
     * adapter is attached.
     */
    private List<WifiItem> wifiList;

    public WifiListAdapter(Activity activity, WifiHelper wifiHelper) {
        this.activity = (MainActivity) activity;
        this.wifiHelper = wifiHelper;
        // Both reusable dialogs must exist before any sheet is used, because every report button
        // writes into confirmSsidText and the share sheet writes into passwordSsidText.
        createConfirmDialog();
        createPasswordDialog();
    }

    private void createPasswordDialog() {
        passwordDialog = new Dialog(activity, R.style.AppDialogStyle);
        passwordDialog.setContentView(R.layout.wifi_dialog_password);
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);
        Button connectBtn = passwordDialog.findViewById(R.id.wifi_dialog_connect);
        passwordSsidText = passwordDialog.findViewById(R.id.wifi_dialog_title);
        ImageView closeBtn = passwordDialog.findViewById(R.id.wifi_close);
        passwordInput = passwordDialog.findViewById(R.id.wifi_password);
        connectBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The input is trimmed before the checks, e.g. "  abc12 " becomes "abc12", five
                // characters, and is rejected with the wrong-password toast, while "abc123"
                // passes.
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(activity, "密码不能为空");
                } else if (password.length() < 6) {
                    ToastUtils.show(activity, "请输入正确的WiFi密码");
                } else {
                    passwordDialog.cancel();
                    // The security type is taken from the selected scan result. The configuration
                    // is added first and then looked up again by SSID, so connect receives the
                    // stored entry together with the row's BSSID and the typed password.
                    WifiConfiguration wifiConfiguration = wifiHelper.createConfiguration(
                            selectedItem.scanResult.SSID, password,
                            wifiHelper.getSecurityType(selectedItem.scanResult));
                    wifiHelper.addNetwork(wifiConfiguration);
                    wifiHelper.connect(wifiHelper.findConfiguration(selectedItem.scanResult.SSID),
                            selectedItem.scanResult.BSSID, password, true, 0);
                }
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                passwordDialog.cancel();
            }
        });
    }

    private void createConfirmDialog() {
        confirmDialog = new Dialog(activity, R.style.AppDialogStyle);
        confirmDialog.setContentView(R.layout.wifi_dialog_confirm);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmSsidText = confirmDialog.findViewById(R.id.wifi_confirm_ssid);
        confirmMessageText = confirmDialog.findViewById(R.id.wifi_confirm_message);
        Button submitBtn = confirmDialog.findViewById(R.id.wifi_confirm_submit);
        ImageView cancelBtn = confirmDialog.findViewById(R.id.wifi_confirm_cancel);

        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });
        submitBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Reports the row in selectedItem, which was set by the tap that opened the sheet
                // leading here.
                reportWifi(selectedItem);
                confirmDialog.cancel();
            }
        });
    }

    /**
     * Rebuilt on each tap. The caller sets actionTitle after this returns and then shows the
     * dialog. The sheet spans the width at the screen bottom.
     */
    private void showActionDialog() {
        actionDialog = new Dialog(activity, R.style.AppDialogStyle);
        Window window = actionDialog.getWindow();
        window.setContentView(R.layout.wifi_dialog_item_action);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.ActionSheetDialogStyle);
        window.setGravity(Gravity.BOTTOM);
        actionTitle = window.findViewById(R.id.wifi_action_title);
        TextView cancelBtn = window.findViewById(R.id.wifi_action_cancel);
        // The view held in disconnect is the wifi_action_test_speed item and its handler calls
        // wifiHelper.disconnect; the view held in speedTest (wifi_action_accelerate2) is the one
        // that opens WifiSpeedTestActivity.
        View disconnect = window.findViewById(R.id.wifi_action_test_speed);
        View forget = window.findViewById(R.id.wifi_action_disconnect);
        View report = window.findViewById(R.id.wifi_action_report);
        View securityCheck = window.findViewById(R.id.wifi_action_cool);
        View speedTest = window.findViewById(R.id.wifi_action_accelerate2);
        window.findViewById(R.id.wifi_action_accelerate);
        speedTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionDialog.cancel();
                activity.startActivity(new Intent(activity,WifiSpeedTestActivity.class));
            }
        });
        securityCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionDialog.cancel();
                activity.startActivity(new Intent(activity, AjActivity.class));
            }
        });
        report.setOnClickListener(new OnClickListener() {

            @SuppressLint({"SetTextI18n"})
            public void onClick(View v) {
                actionDialog.cancel();
                confirmSsidText.setText(selectedItem.scanResult.SSID);
                // The message is built from two string resources with the SSID between them; the
                // other sheets build their report sentence from an inline literal.
                confirmMessageText.setText(activity.getString(R.string.wifi_dialog_confirm_message) + selectedItem.scanResult.SSID + activity.getString(R.string.wifi_dialog_confirm_message_tail));
                confirmDialog.show();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                actionDialog.cancel();
            }
        });

        forget.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                actionDialog.cancel();
                // Below Android M the saved configuration for the SSID is removed; on M and later
                // only a toast is shown and nothing is removed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    wifiHelper.removeNetwork(wifiHelper.findConfiguration(selectedItem.scanResult.SSID));
                } else {
                    ToastUtils.show(activity, "由于系统限制，忘记网络失败");
                }
            }
        });
        disconnect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // selectedItem is not read here; the sheet closes after the disconnect call.
                wifiHelper.disconnect();
                actionDialog.cancel();
            }
        });
    }

    private void showReportDialog() {
        reportDialog = new Dialog(activity, R.style.AppDialogStyle);
        Window window = reportDialog.getWindow();
        window.setContentView(R.layout.wifi_dialog_item_report);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.ActionSheetDialogStyle);
        window.setGravity(Gravity.BOTTOM);
        reportTitle = window.findViewById(R.id.wifi_report_title);
        TextView cancelBtn = window.findViewById(R.id.wifi_report_cancel);
        View forget = window.findViewById(R.id.wifi_report_disconnect);
        View report = window.findViewById(R.id.wifi_report_report);
        View connect = window.findViewById(R.id.wifi_report_connect);

        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                reportDialog.cancel();
            }
        });

        connect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Sets the shared MyApp.ignoreNetworkChange flag before the connect call, so any
                // code reading it already sees it set when the connection attempt starts.
                MyApp.ignoreNetworkChange = true;
                reportDialog.cancel();
                // Connects through the configuration already saved for the SSID, passing an empty
                // password and false; no new configuration is created here.
                WifiConfiguration wifiConfiguration = wifiHelper.findConfiguration(selectedItem.scanResult.SSID);
                wifiHelper.connect(wifiConfiguration, selectedItem.scanResult.BSSID, "", false, 0);
            }
        });

        report.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                reportDialog.cancel();
                confirmSsidText.setText(selectedItem.scanResult.SSID);
                confirmMessageText.setText("你确定要举报" + selectedItem.scanResult.SSID + "作为钓鱼WiFi吗？");
                confirmDialog.show();
            }
        });

        forget.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                reportDialog.cancel();
                // Same version split as the action sheet's forget button.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    wifiHelper.removeNetwork(wifiHelper.findConfiguration(selectedItem.scanResult.SSID));
                } else {
                    ToastUtils.show(activity, "由于系统限制，忘记网络失败");
                }
            }
        });
    }

    private void showDeleteDialog() {
        deleteDialog = new Dialog(activity, R.style.AppDialogStyle);
        Window window = deleteDialog.getWindow();
        window.setContentView(R.layout.wifi_dialog_item_delete);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.ActionSheetDialogStyle);
        window.setGravity(Gravity.BOTTOM);
        deleteTitle = window.findViewById(R.id.wifi_delete_title);
        TextView cancelBtn = window.findViewById(R.id.wifi_delete_cancel);
        View connect = window.findViewById(R.id.wifi_delete_connect);
        View forget = window.findViewById(R.id.wifi_delete_disconnect);
        View report = window.findViewById(R.id.wifi_delete_report);
        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                deleteDialog.cancel();
            }
        });
        report.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deleteDialog.cancel();
                confirmSsidText.setText(selectedItem.scanResult.SSID);
                confirmMessageText.setText("你确定要举报" + selectedItem.scanResult.SSID + "作为钓鱼WiFi吗？");
                confirmDialog.show();
            }
        });
        forget.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deleteDialog.cancel();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    wifiHelper.removeNetwork(wifiHelper.findConfiguration(selectedItem.scanResult.SSID));
                } else {
                    ToastUtils.show(activity, "由于系统限制，忘记网络失败");
                }
            }
        });
        connect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deleteDialog.cancel();
                // Connects through the saved configuration found by SSID with an empty password;
                // nothing is added and the ignore-change flag is not touched.
                WifiConfiguration wifiConfiguration = wifiHelper.findConfiguration(selectedItem.scanResult.SSID);
                wifiHelper.connect(wifiConfiguration, selectedItem.scanResult.BSSID, "", false, 0);
            }
        });
    }

    private void showShareDialog() {
        shareDialog = new Dialog(activity, R.style.AppDialogStyle);
        Window window = shareDialog.getWindow();
        window.setContentView(R.layout.wifi_dialog_item_share);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.ActionSheetDialogStyle);
        window.setGravity(Gravity.BOTTOM);
        shareTitle = window.findViewById(R.id.wifi_share_title);
        TextView cancelBtn = window.findViewById(R.id.wifi_share_cancel);
        View sharePass = window.findViewById(R.id.wifi_share_pass);
        View report = window.findViewById(R.id.wifi_share_report);
        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                shareDialog.cancel();
            }
        });
        report.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareDialog.cancel();
                confirmSsidText.setText(selectedItem.scanResult.SSID);
                confirmMessageText.setText("你确定要举报" + selectedItem.scanResult.SSID +"作为钓鱼WiFi吗？");
                confirmDialog.show();
            }
        });
        sharePass.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareDialog.cancel();
                // Sharing a password reuses the password dialog: the SSID becomes its title, and
                // its connect button then creates and joins the network.
                passwordSsidText.setText(selectedItem.scanResult.SSID);
                passwordDialog.show();
            }
        });
    }

    private void showConnectDialog() {
        connectDialog = new Dialog(activity, R.style.AppDialogStyle);
        Window window = connectDialog.getWindow();
        window.setContentView(R.layout.wifi_dialog_item_connect);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.ActionSheetDialogStyle);
        window.setGravity(Gravity.BOTTOM);
        connectTitle = window.findViewById(R.id.wifi_connect_title);
        TextView cancelBtn = window.findViewById(R.id.wifi_connect_cancel);
        View connect = window.findViewById(R.id.wifi_connect_connect);
        View report = window.findViewById(R.id.wifi_connect_report);

        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                connectDialog.cancel();
            }
        });

        report.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                connectDialog.cancel();
                confirmSsidText.setText(selectedItem.scanResult.SSID);
                confirmMessageText.setText("你确定要举报" + selectedItem.scanResult.SSID + "作为钓鱼WiFi吗？");
                confirmDialog.show();
            }
        });

        connect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                connectDialog.cancel();
                // Builds a configuration for the SSID with an empty password and security type 4,
                // adds it, then fetches it again by SSID so connect gets the stored entry.
                WifiConfiguration wifiConfiguration = wifiHelper.createConfiguration(
                        selectedItem.scanResult.SSID, "",
                        4);
                wifiHelper.addNetwork(wifiConfiguration);
                wifiHelper.connect(wifiHelper.findConfiguration(selectedItem.scanResult.SSID),
                        selectedItem.scanResult.BSSID, "", false, 0);

            }
        });
    }

    private void reportWifi(WifiItem wifiItem) {
        // The result depends on DisplayUtil.isNetworkAvailable: a success toast when a network is
        // available, otherwise a toast asking to check the network settings.
        if (DisplayUtil.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, "举报成功");
        } else {
            ToastUtils.show(activity, "未连接网络，请检查网络设置");
        }
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setWifiList has not been called yet.
        return wifiList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // New rows are inflated once and keep their ViewHolder in the tag; recycled rows reuse it,
        // so findViewById runs only when a row is inflated.
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters declared on the row's root element
            // are not applied.
            view = LayoutInflater.from(activity).inflate(R.layout.wifi_item_wifi, null);
            holder = new ViewHolder();
            holder.signalIcon = view.findViewById(R.id.wifi_signal_icon);
            holder.row = view.findViewById(R.id.wifi_row);
            holder.nameText = view.findViewById(R.id.wifi_name);
            holder.typeIcon = view.findViewById(R.id.wifi_type_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        WifiItem wifiItem = wifiList.get(position);
        // a recycled row may still have the icon hidden
        holder.typeIcon.setVisibility(View.VISIBLE);
        // Types 2 and 4 share the risk badge; any value other than 1, 2, 4, 5 or 6 falls to
        // default and hides the badge.
        switch (wifiItem.type) {
            case 1:
                holder.typeIcon.setImageResource(R.drawable.wifi_safe_wifi);
                break;
            case 2:
                holder.typeIcon.setImageResource(R.drawable.wifi_risk);
                break;

            case 4:
                holder.typeIcon.setImageResource(R.drawable.wifi_risk);
                break;
            case 5:
                holder.typeIcon.setImageResource(R.drawable.wifi_safe);
                break;
            case 6:
                holder.typeIcon.setImageResource(R.drawable.wifi_safe_pay);
                break;
            default:
                holder.typeIcon.setVisibility(View.GONE);
                break;
        }
        holder.nameText.setText(wifiItem.scanResult.SSID);
        // The level is bucketed into 0 to 3, and ispubliced picks the unsafe or safe variant. For
        // example, bucket 3 with ispubliced true gives wifi_high_unsafe, and bucket 0 gives a
        // no-signal icon.
        int signal = wifiHelper.calculateSignalLevel(wifiItem.scanResult.level, 4);
        if (signal == 3) {
            if (!wifiItem.ispubliced) {
                holder.signalIcon.setImageResource(R.drawable.wifi_high_safe);
            } else {
                holder.signalIcon.setImageResource(R.drawable.wifi_high_unsafe);
            }
        } else if (signal == 2) {
            if (!wifiItem.ispubliced) {
                holder.signalIcon.setImageResource(R.drawable.wifi_medium_safe);
            } else {
                holder.signalIcon.setImageResource(R.drawable.wifi_medium_unsafe);
            }
        } else if (signal == 1) {
            if (!wifiItem.ispubliced) {
                holder.signalIcon.setImageResource(R.drawable.wifi_low_safe);
            } else {
                holder.signalIcon.setImageResource(R.drawable.wifi_low_unsafe);
            }
        } else if (!wifiItem.ispubliced) {
            holder.signalIcon.setImageResource(R.drawable.wifi_nosignal_safe);
        } else {
            holder.signalIcon.setImageResource(R.drawable.wifi_nosignal_unsafe);
        }
        // The item is stored on the row so onClick can recover it from the clicked view; it is set
        // again on every bind because a recycled row shows a different item.
        holder.row.setTag(wifiItem);
        holder.row.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Reads the item that getView stored in the row's tag.
        selectedItem = (WifiItem) v.getTag();
        // Each case builds its sheet, sets its title and then shows it, since the title view
        // exists only after the sheet is built. Types other than 1, 2, 4, 5 and 6 open nothing,
        // though selectedItem is still replaced.
        switch (selectedItem.type) {
            case 1:
                showActionDialog();
                actionTitle.setText(selectedItem.scanResult.SSID);
                actionDialog.show();
                break;
            case 2:
                showReportDialog();
                reportTitle.setText(selectedItem.scanResult.SSID);
                reportDialog.show();
                break;
            case 4:
                showDeleteDialog();
                deleteTitle.setText(selectedItem.scanResult.SSID);
                deleteDialog.show();
                break;
            case 5:
                showShareDialog();
                shareTitle.setText(selectedItem.scanResult.SSID);
                shareDialog.show();
                break;
            case 6:
                showConnectDialog();
                connectTitle.setText(selectedItem.scanResult.SSID);
                connectDialog.show();
                break;
        }
    }

    @Override
    public WifiItem getItem(int position) {
        return wifiList.get(position);
    }

    public void setWifiList(List<WifiItem> wifiList) {
        this.wifiList = wifiList;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list contents shift.
        return position;
    }

    /**
     * Caches the row's views; getView stores it in the row's tag.
     */
    private class ViewHolder {

        private View row;

        private TextView nameText;

        private ImageView signalIcon;

        private ImageView typeIcon;
    }
}
