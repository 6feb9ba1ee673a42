/*
 * Handles the positive button of the dialog built by HomeFragment.showPermissionRationale. It
 * starts a PermissionX camera request, sending a forward to settings to SettingsRedirectCallback
 * and the final result to CameraPermissionCallback, then dismisses the dialog. Both callbacks read
 * the fragment and permissionText through this listener.
 */
package com.welvavo.wnwxqsdz;

import android.Manifest;
import android.content.DialogInterface;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

/**
 * 调用 相机授权
 */
class PermissionDialogListener implements DialogInterface.OnClickListener {

	String permissionText;
	HomeFragment fragment;

	PermissionDialogListener(HomeFragment fragment,String permissionText) {
		this.fragment = fragment;
		this.permissionText = permissionText;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PermissionBuilder request =  PermissionX.init(fragment.mainActivity)
				.permissions(Manifest.permission.CAMERA);

		request.onForwardToSettings(new SettingsRedirectCallback(this));
		request.request(new CameraPermissionCallback(PermissionDialogListener.this));

		dialog.dismiss();
	}
}
