/*
 * Binds each item to an item_softlist row with icon, label, an install-state prefix before the
 * description, and size. The row's views send clicks here with the row position as tag: the check
 * image flips the item and selectedCount and tells the listener, the row body opens the file and
 * clears ViewCache.current.
 */
package com.norvilio.qllibcsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hongbo.mylibrary.CommonUtil;
import com.hongbo.mylibrary.FileOpenUtil;
import com.hongbo.mylibrary.TextHelper;
import com.hongbo.mylibrary.myview.ViewCache;
import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;

import java.io.File;
import java.util.List;

/**
 * List adapter for file rows with icon, installed state and size. Tapping the check mark toggles
 * selection; tapping the row opens the file.
 */
public class ApkFileAdapter extends BaseListAdapter {
	Context context;
	List<FileItem> items;
	RefreshListener refreshListener;

	/**
	 * Keeps the caller's list itself, so removals made elsewhere show on the next redraw.
	 */
	public ApkFileAdapter(Context context, List<FileItem> items, RefreshListener listener) {
		this.context = context;
		this.items = items;
		this.refreshListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// New rows are inflated once and their views kept in a RowHolder tag; recycled rows reuse
		// it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_softlist, null);
			holder = new RowHolder();
			holder.iconImage = convertView.findViewById(R.id.image1);
			holder.checkImage = convertView.findViewById(R.id.image2);
			holder.titleText = convertView.findViewById(R.id.txt1);
			holder.subtitleText = convertView.findViewById(R.id.txt2);
			holder.sizeText = convertView.findViewById(R.id.txt3);
			// layout1 is the row's area for opening the file; image2 is the check toggle.
			holder.clickView = convertView.findViewById(R.id.layout1);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		FileItem item = items.get(position);
		// Every field is rebound each time, so a recycled row never shows a previous item's icon
		// or check.
		holder.iconImage.setImageDrawable(item.icon);
		if (item.checked) {
			holder.checkImage.setImageResource(R.drawable.yd);
		} else {
			holder.checkImage.setImageResource(R.drawable.ye);
		}
		holder.checkImage.setOnClickListener(this);
		holder.clickView.setOnClickListener(this);
		// Tags hold the row position, so onClick uses whatever item sits at that index in items
		// when it fires.
		holder.checkImage.setTag(position);
		holder.clickView.setTag(position);
		holder.titleText.setText(item.label);
		TextHelper.handleText(item.label);
		// The subtitle starts with 已安装 or 未安装 according to item.installed, followed by the
		// description.
		holder.subtitleText.setText((item.installed ? "[已安装]" : "[未安装]") + item.description);
		holder.sizeText.setText(CommonUtil.formatSize(item.size));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Both clickable views carry an Integer position, set in getView.
		int position = (Integer) v.getTag();
		FileItem item = items.get(position);
		// Toggles checked and keeps selectedCount in step. refreshListener is told before the list
		// redraws.
		if (v.getId() == R.id.image2) {
			if (item.checked) {
                item.checked = false;
				selectedCount--;
			} else {
                item.checked = true;
				selectedCount++;
			}
			if (refreshListener != null) {
				refreshListener.refresh();
			}
			this.notifyDataSetChanged();
		}else if (v.getId() == R.id.layout1) {
			// Flags 0 add nothing beyond the read grant FileOpenUtil always sets.
			FileOpenUtil.openFile(context, new File(item.path), 0);
			// Cleared after the open call whether or not an app was found.
			ViewCache.current=null;
		}
	}
}
