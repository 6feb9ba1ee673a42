/*
 * Runs when PermissionX forwards the camera request to settings. It sends the user to the app's
 * system details page through the fragment, with the permissionText the dialog listener was built
 * with.
 */
package com.welvavo.wnwxqsdz;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

/**
 * 回调设置授权页面
 */
class SettingsRedirectCallback implements ForwardToSettingsCallback {

	final PermissionDialogListener listener;

	SettingsRedirectCallback(PermissionDialogListener permissionDialogListener) {
		listener = permissionDialogListener;
	}

	@Override
	public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
		listener.fragment.goToAppSettings(listener.permissionText);
	}
}
