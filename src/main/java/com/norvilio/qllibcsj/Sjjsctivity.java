/*
 * Shows memory use at once, then runs a storage scan whose progress and end come to handler on the
 * main looper. After the scan, prepare fills display titles and apk details and groups the app
 * data files by package, all off the main thread. Nine tabs map onto the scanner's lists, images
 * and videos in a grid, and the last tab lists the groups, which are rebuilt after each deletion.
 */
package com.norvilio.qllibcsj;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hongbo.mylibrary.CommonUtil;
import com.norvilio.qllibcsj.adapter.BaseListAdapter;
import com.norvilio.qllibcsj.adapter.GroupListAdapter;
import com.norvilio.qllibcsj.adapter.ApkFileAdapter;
import com.norvilio.qllibcsj.adapter.MultiModeAdapter;
import com.norvilio.qllibcsj.adapter.NamedFileAdapter;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.GroupItem;
import com.norvilio.qllibcsj.scan.FileUtils;
import com.norvilio.qllibcsj.scan.StorageScanner;
import com.norvilio.qllibcsj.scan.StorageState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clean and speed up: memory in use, then the media store's files by kind, the large, recent and
 * WeChat files, and the app data folders grouped by app.
 */
public class Sjjsctivity extends CleanActivity {
	/**
	 * Compared with the lower-cased path, so any letter case in the folder names matches.
	 */
	private static final String ANDROID_DATA = "/android/data/";
	/** The tab of the app data groups. */
	private static final int GROUPS = 8;
	private StorageScanner scanner;
	/**
	 * groupFiles replaces this list rather than filling it, so an adapter keeps the old groups
	 * until show() makes a new one.
	 */
	private List<GroupItem> groups = new ArrayList<GroupItem>();

	/** 102 carries the scan's percent; 100 ends the scan. */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				setLoadingText("正在扫描 " + msg.obj + "%");
			} else if (msg.what == 100) {
				afterScan(scanner.videos);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nine names in the order of lists below; the last is tab GROUPS.
		initViews("清理加速", "图片", "视频", "音频", "文档", "安装包", "大文件", "最近文件", "微信文件", "应用数据");
		long total = FileUtils.getTotalMemory(this);
		long used = total - FileUtils.getAvailableMemory(this);
		// Math.max avoids dividing by zero; 6 GB total with 2 GB free gives 4 * 100 / 6, shown as
		// 66% after integer division.
		totalText.setText(used * 100 / Math.max(total, 1) + "%");
		infoText.setText("内存已用 " + CommonUtil.formatSize(used) + " / " + CommonUtil.formatSize(total));
		scanner = new StorageScanner(this);
		StorageState.scanner = scanner;
		// Arrays.asList wraps the scanner's own lists, so scan results and deletions act on them
		// directly.
		lists = Arrays.asList(scanner.images, scanner.videos, scanner.audios, scanner.documents, scanner.apks,
				scanner.largeFiles, scanner.recentFiles, scanner.wechatFiles, scanner.androidDataFiles);
		scanner.startScan(handler);
	}

	/**
	 * Titles for the audio and document rows, app label and icon of each apk (the file name when
	 * the archive cannot be read), and the app data groups.
	 */
	@Override
	protected void prepare() {
		for (FileItem item : scanner.audios) {
			item.title = item.name;
		}
		for (FileItem item : scanner.documents) {
			item.title = item.name;
		}
		for (FileItem item : scanner.apks) {
			item.label = item.name;
			item.description = item.name;
			FileUtils.loadApkInfo(this, item);
		}
		groupFiles();
	}

	/**
	 * One group per folder under Android/data, named by the installed app's label; an app that is
	 * not installed leaves name and icon null.
	 */
	private void groupFiles() {
		PackageManager pm = getPackageManager();
		Map<String, GroupItem> byPackage = new LinkedHashMap<String, GroupItem>();
		for (FileItem item : scanner.androidDataFiles) {
			// For ".../Android/data/com.example/cache/a.tmp", start falls after "/android/data/"
			// and end at the next slash, giving "com.example"; with no later slash the rest is
			// taken.
			int start = item.path.toLowerCase().indexOf(ANDROID_DATA) + ANDROID_DATA.length();
			int end = item.path.indexOf('/', start);
			String packageName = end < 0 ? item.path.substring(start) : item.path.substring(start, end);
			GroupItem group = byPackage.get(packageName);
			if (group == null) {
				group = new GroupItem();
				try {
					ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
					group.name = info.loadLabel(pm).toString();
					group.icon = info.loadIcon(pm);
				} catch (PackageManager.NameNotFoundException e) {
					// Not installed: the row shows 已卸载.
				}
				// Keyed by package, in the order each package's first file was found.
				byPackage.put(packageName, group);
			}
			group.files.add(item);
			group.totalSize += item.size;
		}
		groups = new ArrayList<GroupItem>(byPackage.values());
	}

	@Override
	protected long sizeOf(int index) {
		long size = 0;
		for (FileItem item : lists.get(index)) {
			size += item.size;
		}
		return size;
	}

	@Override
	protected boolean isGrid(int index) {
		// Tabs 0 and 1, images and videos.
		return index < 2;
	}

	/**
	 * Images, videos, audio and documents are MultiModeAdapter's modes 0 to 3.
	 */
	@Override
	protected BaseListAdapter createAdapter(int index) {
		if (index < 4) {
			return new MultiModeAdapter(this, lists.get(index), index, this);
		} else if (index == 4) {
			return new ApkFileAdapter(this, scanner.apks, this);
		} else if (index == GROUPS) {
			// This tab's adapter lists groups, while check-all and deletion still work on
			// lists.get(GROUPS), the raw app data files.
			return new GroupListAdapter(this, groups, this);
		}
		return new NamedFileAdapter(this, lists.get(index), this);
	}

	/**
	 * On the app data tab the groups follow their files' new state, and selectedCount counts groups.
	 */
	@Override
	public void toggleCheckAll(List<FileItem> list) {
		// Computed before super flips the items, after which allChecked would answer the other
		// way.
		boolean check = !allChecked(list);
		if (current == GROUPS) {
			for (GroupItem group : groups) {
				group.checked = check;
			}
		}
		super.toggleCheckAll(list);
		if (current == GROUPS) {
			// Replaces the file count super set with the group count.
			adapter.selectedCount = check ? groups.size() : 0;
		}
	}

	@Override
	protected void onDeleted() {
		// Deleted files are already out of androidDataFiles, so regrouping drops emptied groups
		// and lowers totals; sizeOf needs nothing since it sums the lists.
		groupFiles();
	}
}
