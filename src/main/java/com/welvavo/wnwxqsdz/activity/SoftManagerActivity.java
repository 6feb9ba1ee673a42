/*
 * Lists the installed apps with check boxes and uninstalls the checked ones, building on
 * LocalBaseActivity, which supplies the list and empty views, loading dialog, bottom bar and
 * selection list. initViews wires those inherited views and calls loadApps, which fills appList on
 * a worker thread and then sends message 0 to handler, which shows the list on the main thread. A
 * delete press gathers checked items into selectedList, requests an uninstall for each, drops them
 * from appList and sends message 0 again.
 */
package com.welvavo.wnwxqsdz.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.wifi.AppListAdapter;
import com.welvavo.wifi.utils.AppUtils;
import com.hongbo.mylibrary.myview.DialogUtils;
import com.norvilio.qllibcsj.LocalBaseActivity;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SoftManagerActivity extends LocalBaseActivity implements RefreshListener {

	List<FileItem> appList = new ArrayList<FileItem>();
	
	private void initViews() {
		emptyView = findViewById(R.id.empty_view);
		listView = findViewById(R.id.file_listview);
		loadingDialog = DialogUtils.createLoadingDialog(this, null, "正在扫描，请稍等...", false, true);
		normalBottom = findViewById(R.id.normal_bottom);
		checkAllView = findViewById(R.id.check_all);
		checkAllView.setOnClickListener(this);
		deleteButton = findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		bottomView = findViewById(R.id.bottom);
		bottomView.setVisibility(View.GONE);

		loadApps();
		
	}
	
	private void loadApps() {
		// A fresh list is created before the worker starts, and the worker adds into that one.
		appList = new ArrayList<FileItem>();
		
		new Thread(){

			@Override
			public void run() {
				appList.addAll(AppUtils.getInstalledApps(SoftManagerActivity.this));
				handler.sendEmptyMessage(0);
			}
			
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so showList runs on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 0) {
				showList(appList, AppListAdapter.class);
			}
			
		}
	};
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.check_all) {
			toggleCheckAll(appList);
		} else if (v.getId() == R.id.btn_delete) {
			selectedList.clear();
			for (FileItem fileItem : appList) {
				if (fileItem.checked) {
					selectedList.add(fileItem);
				}
			}
			if (selectedList.size() == 0) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("请选中要删除的应用！")
						.setPositiveButton("确定", null).show();
				return;
			}
			
			for (int i = 0; i < selectedList.size(); i++) {
				AppUtils.uninstall(SoftManagerActivity.this, selectedList.get(i).packageName);
				// Each item leaves the list as soon as its uninstall is requested, without waiting
				// for the result.
				appList.remove(selectedList.get(i));
			}
			
			handler.sendEmptyMessage(0);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_soft_manager);
		initViews();
		setTitleText("软件管理");
		showLoading();
	}

	@Override
	public void refresh() {
		refreshList(appList);
	}

	

}
