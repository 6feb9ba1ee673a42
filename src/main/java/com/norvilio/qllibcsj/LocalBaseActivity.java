/*
 * Shared machinery for checkable file lists: showAdapter swaps in an adapter and picks list or
 * empty view, refreshList syncs the check-all mark with the items, and toggleCheckAll flips every
 * item. The subclass must assign listView, emptyView, normalBottom, checkAllView and loadingDialog
 * before these run, and adapter always refers to whatever listView shows.
 */
package com.norvilio.qllibcsj;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongbo.mylibrary.myview.BaseActivity;
import com.norvilio.qllibcsj.adapter.BaseListAdapter;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists checkable files under a title bar, with check-all and delete below. The
 * subclass sets the view fields after setContentView; its layout has title_back and title_text.
 */
public class LocalBaseActivity extends BaseActivity implements View.OnClickListener {
	protected LinearLayout emptyView;
	protected AbsListView listView;
	protected Dialog loadingDialog;
	protected View normalBottom;
	protected ImageView checkAllView;
	protected TextView deleteButton;
	protected View bottomView;
	/**
	 * Reused between deletions by CleanActivity, which clears it first.
	 */
	protected List<FileItem> selectedList = new ArrayList<FileItem>();
	/** The adapter listView shows now. */
	protected BaseListAdapter adapter;

	@Override
	public void onClick(View v) {
		// Subclasses call super, then match their own ids.
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public void showLoading() {
		loadingDialog.show();
	}

	/**
	 * Writes the title bar's text and lets its back button close the screen.
	 */
	public void setTitleText(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	/**
	 * Checks every item, or unchecks them all when all are checked already.
	 */
	public void toggleCheckAll(List<FileItem> list) {
		// An empty list counts as not all checked, so check is true, no item changes and
		// selectedCount becomes 0.
		boolean check = !allChecked(list);
		for (FileItem item : list) {
			item.checked = check;
		}
		// Set from the list size, not by counting clicks.
		adapter.selectedCount = check ? list.size() : 0;
		refreshList(list);
	}

	/**
	 * Redraws the rows and sets the check-all mark by whether every item is checked.
	 */
	public void refreshList(List<FileItem> list) {
		checkAllView.setImageResource(allChecked(list) ? R.drawable.ic_check_on : R.drawable.ic_check_off);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ends the loading dialog and shows the list through a new adapterClass(Context, List,
	 * RefreshListener) with this screen as the listener, or emptyView when the list is empty.
	 */
	public void showList(List<FileItem> list, Class<?> adapterClass) {
		showAdapter(newAdapter(adapterClass, list), list.isEmpty());
		refreshList(list);
	}

	protected BaseListAdapter newAdapter(Class<?> adapterClass, List<FileItem> list) {
		try {
			// getConstructor finds only a public constructor with exactly these types; a class
			// lacking one fails here with its name in the exception.
			return (BaseListAdapter) adapterClass.getConstructor(Context.class, List.class, RefreshListener.class)
					.newInstance(this, list, this);
		} catch (Exception e) {
			throw new IllegalArgumentException(adapterClass.getName(), e);
		}
	}

	/**
	 * Ends the loading dialog and puts the adapter on listView; when empty, emptyView stands in its
	 * place and check-all / delete are hidden.
	 */
	protected void showAdapter(BaseListAdapter adapter, boolean empty) {
		// Also runs on each tab switch, when the dialog is already gone.
		loadingDialog.dismiss();
		this.adapter = adapter;
		listView.setAdapter(adapter);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		// With nothing to list, check-all and delete are hidden too.
		normalBottom.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	protected static boolean allChecked(List<FileItem> list) {
		for (FileItem item : list) {
			if (!item.checked) {
				return false;
			}
		}
		// An empty list gives false, so check-all shows off.
		return !list.isEmpty();
	}
}
