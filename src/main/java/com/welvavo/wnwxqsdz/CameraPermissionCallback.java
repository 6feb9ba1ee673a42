/*
 * Receives the outcome of the camera permission request started by PermissionDialogListener. When
 * every permission is granted it toggles the fragment's QR scanner, stopping it if it is running
 * and starting it otherwise. On denial it shows a long toast explaining that scanning needs the
 * camera.
 */
package com.welvavo.wnwxqsdz;

import com.welvavo.wifi.utils.ToastUtils;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

/**
 * 回调相机权限授权
 */
class CameraPermissionCallback implements RequestCallback {

	final PermissionDialogListener listener;

	CameraPermissionCallback(PermissionDialogListener permissionDialogListener) {
		listener = permissionDialogListener;
	}

	@Override
	public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
		if (allGranted) {
			if (listener.fragment.qrScanner.isScanning()) {
				listener.fragment.qrScanner.stopScanning();
			} else {
				listener.fragment.qrScanner.startScanning();
			}
		} else {
			ToastUtils.showToastLong(listener.fragment.mainActivity, "扫码连接功能需要您授予拍照权限");
		}
	}
}
