/*
 * Drives a tabbed cleaning screen: initViews builds the tabs and shows the loading dialog, the
 * subclass's scan fills lists, and afterScan runs prepare and video thumbnailing on a worker
 * thread before show(current) replaces the dialog with a tab. Every show builds a fresh adapter
 * and redraws the sizes, while check-all, delete and tab taps arrive through onClick and act on
 * the tab in current.
 */
package com.norvilio.qllibcsj;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongbo.mylibrary.CommonUtil;
import com.hongbo.mylibrary.HashUtil;
import com.hongbo.mylibrary.myview.DialogUtils;
import com.norvilio.qllibcsj.adapter.BaseListAdapter;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.scan.StorageState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The cleaning screens' frame (layout activity_clean): a figure on top, one tab per category with
 * its size, the chosen category's files in a list or grid below, check-all and delete. The
 * subclass fills lists (one per tab, in tab order) and starts its scan.
 */
public abstract class CleanActivity extends LocalBaseActivity implements RefreshListener {
	protected TextView infoText, totalText;
	/**
	 * Index i holds tab i's files, matching names[i]; the subclass must set it before the scan's
	 * end reaches show().
	 */
	protected List<List<FileItem>> lists;
	/** The tab shown now. */
	protected int current;
	private String[] names;
	private LinearLayout tabs;
	/**
	 * Both views live in the layout; show() hides the one the tab does not use.
	 */
	private AbsListView plainList, gridView;

	/** Size in bytes shown on tab index. */
	protected abstract long sizeOf(int index);

	protected abstract boolean isGrid(int index);

	/**
	 * Called on every show(), so each tab switch or deletion gets a new adapter over the tab's
	 * list.
	 */
	protected abstract BaseListAdapter createAdapter(int index);

	/** Called once checked files are deleted and gone from lists: recompute the sizes. */
	protected abstract void onDeleted();

	/** Work on the scanned lists before they are first shown; runs off the main thread. */
	protected void prepare() {
	}

	/**
	 * Sets the layout, the title and one tab per name, and shows the loading dialog.
	 */
	protected void initViews(String title, String... names) {
		setContentView(R.layout.activity_clean);
		// The thumbnail writer and the grid adapters find their files through this shared
		// directory.
		StorageState.cacheDir = getCacheDir();
		this.names = names;
		infoText = findViewById(R.id.clean_info);
		totalText = findViewById(R.id.clean_total);
		tabs = findViewById(R.id.clean_tabs);
		plainList = findViewById(R.id.clean_list);
		gridView = findViewById(R.id.clean_grid);
		emptyView = findViewById(R.id.empty_view);
		normalBottom = findViewById(R.id.normal_bottom);
		checkAllView = findViewById(R.id.check_all);
		checkAllView.setOnClickListener(this);
		deleteButton = findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		// Tabs start blank; drawSizes fills child i and casts it to TextView, so item_clean_tab's
		// root must be one.
		for (int i = 0; i < names.length; i++) {
			View tab = getLayoutInflater().inflate(R.layout.item_clean_tab, tabs, false);
			tab.setOnClickListener(this);
			tabs.addView(tab);
		}
		// Neither back nor outside touches close it; it stays up until showAdapter dismisses it.
		loadingDialog = DialogUtils.createLoadingDialog(this, null, "正在扫描，请稍等...", false, false);
		setTitleText(title);
		showLoading();
	}

	protected void setLoadingText(String text) {
		((TextView) loadingDialog.findViewById(R.id.loading_text)).setText(text);
	}

	/**
	 * Once a scan has ended: prepare() and the video thumbnails off the main thread (the loading
	 * dialog stays up meanwhile), then the first tab.
	 */
	protected void afterScan(final List<FileItem> videos) {
		// prepare and the thumbnails run here, off the main thread; only show() is posted back,
		// since views may be touched only there.
		new Thread() {
			public void run() {
				prepare();
				makeVideoThumbnails(videos);
				runOnUiThread(new Runnable() {
					public void run() {
						show(current);
					}
				});
			}
		}.start();
	}

	/**
	 * Writes each tab's name and size; the tab shown is drawn in blue.
	 */
	protected void drawSizes() {
		for (int i = 0; i < names.length; i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setText(names[i] + "\n" + CommonUtil.formatSize(sizeOf(i)));
			tab.setTextColor(getResources().getColor(i == current ? R.color.main_blue : R.color.text_gray));
		}
	}

	protected void show(int index) {
		// Set first: drawSizes, refresh and the click handlers all read current.
		current = index;
		listView = isGrid(index) ? gridView : plainList;
		(listView == gridView ? plainList : gridView).setVisibility(View.GONE);
		// showAdapter must come before refreshList, which notifies the adapter just installed.
		showAdapter(createAdapter(index), lists.get(index).isEmpty());
		refreshList(lists.get(index));
		drawSizes();
	}

	@Override
	public void refresh() {
		refreshList(lists.get(current));
	}

	@Override
	public void onClick(View v) {
		// super handles title_back; indexOfChild is -1 for any view that is not a tab.
		super.onClick(v);
		if (v.getId() == R.id.check_all) {
			toggleCheckAll(lists.get(current));
		} else if (v.getId() == R.id.btn_delete) {
			deleteChecked();
		} else if (tabs.indexOfChild(v) >= 0) {
			show(tabs.indexOfChild(v));
		}
	}

	/**
	 * Deletes the checked files of the tab shown from disk and drops them from every list.
	 */
	private void deleteChecked() {
		// selectedList is a shared field and still holds the last deletion's items until cleared.
		selectedList.clear();
		for (FileItem item : lists.get(current)) {
			if (item.checked) {
				selectedList.add(item);
			}
		}
		// With nothing checked, an alert asks for a selection and nothing changes.
		if (selectedList.size() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请选中要删除的文件！")
					.setPositiveButton("确定", null).show();
			return;
		}
		for (FileItem item : selectedList) {
			new File(item.path).delete();
		}
		for (List<FileItem> list : lists) {
			// FileItem keeps Object's equals, so removeAll drops these very objects from every tab
			// that holds them, not only the one shown.
			list.removeAll(selectedList);
		}
		// onDeleted recomputes sizes before show() redraws the tabs through drawSizes.
		onDeleted();
		show(current);
	}

	/**
	 * Makes each video's thumbnail once, in StorageState.cacheDir under the name the grid adapters
	 * read: HashUtil.hash(path + lastModified). A video that gives no frame keeps none.
	 */
	private static void makeVideoThumbnails(List<FileItem> videos) {
		for (FileItem item : videos) {
			// The name mixes path and modification time, so an edited video gets a new thumbnail
			// while an unchanged one is skipped on later scans.
			File thumb = new File(StorageState.cacheDir, HashUtil.hash(item.path + new File(item.path).lastModified()));
			if (thumb.exists()) {
				continue;
			}
			try {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Video.Thumbnails.MINI_KIND);
				if (bitmap != null) {
					FileOutputStream out = new FileOutputStream(thumb);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}
			} catch (Exception e) {
				// An unreadable video can throw here (not only return null); it keeps no thumbnail.
				e.printStackTrace();
			}
		}
	}
}
