/*
 * Starts one of two cache scanners according to the iswx extra and shows its results in five tabs.
 * The scanner reports through handler: text as progress, the first empty message as the scan's
 * end, later ones as changed totals. Tab sizes and the total come from the scanner's stored sums,
 * which onDeleted asks it to recompute.
 */
package com.norvilio.qllibcsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvilio.qllibcsj.adapter.BaseListAdapter;
import com.norvilio.qllibcsj.adapter.FileGridAdapter;
import com.norvilio.qllibcsj.adapter.FileInfoAdapter;
import com.norvilio.qllibcsj.adapter.FileListAdapter;
import com.norvilio.qllibcsj.adapter.JunkFileAdapter;
import com.norvilio.qllibcsj.adapter.WeChatGridAdapter;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.scan.CacheResult;
import com.norvilio.qllibcsj.scan.CacheScanner;
import com.norvilio.qllibcsj.scan.FileUtils;
import com.norvilio.qllibcsj.scan.QqCacheScanner;
import com.norvilio.qllibcsj.scan.StorageState;

import java.util.Arrays;

/**
 * WeChat (extra "iswx" true) or QQ cache cleaning: the total found, then junk, images, videos,
 * voice and files with their sizes.
 */
public class WxOrQQActivity extends CleanActivity {
	/**
	 * One adapter class per tab, built by reflection in newAdapter, so each needs a public
	 * (Context, List, RefreshListener) constructor.
	 */
	private static final Class<?>[] ADAPTERS = { JunkFileAdapter.class, WeChatGridAdapter.class,
			FileGridAdapter.class, FileListAdapter.class, FileInfoAdapter.class };
	private boolean iswx;
	/** Set when the scan's end message has come; later 110 / 111 messages are new totals. */
	private boolean scanned;
	/**
	 * Whichever scanner was started, read through CacheResult for its lists and sums.
	 */
	private CacheResult result;

	/**
	 * 110 (WeChat) or 111 (QQ): a String is progress, no object means the scan ended or the totals
	 * changed. The WeChat total is computed only by refreshTotals, which answers with 110 again.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof String) {
				setLoadingText((String) msg.obj);
			} else if (!scanned) {
				// Set before refreshTotals so its 110 reply lands in the drawSizes branch.
				scanned = true;
				if (iswx) {
					StorageState.wxScanner.refreshTotals();
				}
				afterScan(result.videoFiles);
			} else {
				drawSizes();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra means false, so the qqScanner path runs.
		iswx = getIntent().getBooleanExtra("iswx", false);
		initViews(iswx ? "微信清理" : "QQ清理", "垃圾文件", "图片", "视频", "语音", "文件");
		infoText.setText("可清理");
		if (iswx) {
			StorageState.wxScanner = new CacheScanner(handler);
			result = StorageState.wxScanner;
			StorageState.wxScanner.startScan();
		} else {
			StorageState.qqScanner = new QqCacheScanner(handler);
			result = StorageState.qqScanner;
			StorageState.qqScanner.scanQqCaches();
		}
		// Assigned after the scan starts; the end message's show() reads it, so it must be set
		// before that message is handled.
		lists = Arrays.asList(result.logFiles, result.imageFiles, result.videoFiles, result.audioFiles, result.apkFiles);
	}

	/** The files tab's rows get FileInfoAdapter's detail area. */
	@Override
	protected void prepare() {
		for (FileItem item : result.apkFiles) {
			item.showDetail = true;
		}
	}

	@Override
	protected void drawSizes() {
		super.drawSizes();
		FileUtils.showSize(result.total, totalText);
	}

	@Override
	protected long sizeOf(int index) {
		// Stored sums, not list totals, so after a deletion they change only once onDeleted's
		// recompute is done.
		long[] sizes = { result.logSize, result.imageSize, result.videoSize, result.audioSize, result.apkSize };
		return sizes[index];
	}

	@Override
	protected boolean isGrid(int index) {
		return index == 1 || index == 2;
	}

	@Override
	protected BaseListAdapter createAdapter(int index) {
		return newAdapter(ADAPTERS[index], lists.get(index));
	}

	@Override
	protected void onDeleted() {
		if (iswx) {
			StorageState.wxScanner.refreshTotals();
		} else {
			StorageState.qqScanner.computeTotals();
		}
	}
}
