/*
 * A list adapter that shows one row per FileItem, with a check icon, the file name, the size, and
 * an optional subtitle and details view, and it handles clicks on those views itself. getView
 * binds each row from items and registers this adapter as the click listener. onClick then reads
 * the FileItem back from the tag of the clicked view. A check click flips the item's checked flag,
 * moves the inherited selectedCount by one, calls the refresh listener and redraws the list. A
 * details click shows a dialog with the path, modification time and size, and opens the file when
 * confirmed.
 */
package com.norvilio.qllibcsj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hongbo.mylibrary.CommonUtil;
import com.hongbo.mylibrary.FileOpenUtil;
import com.hongbo.mylibrary.myview.ViewCache;
import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileInfoAdapter extends BaseListAdapter{
	Context context;
	List<FileItem> items;
	SimpleDateFormat dateFormat;
	FileItem selectedItem;
	RefreshListener refreshListener;

	public FileInfoAdapter(Context context, List<FileItem> items, RefreshListener listener) {
		this.context = context;
		this.items = items;
		this.refreshListener = listener;
		// The pattern has minute precision and is used only for the text of the details dialog.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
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

	/**
	 * When convertView is given it is reused, and the RowHolder stored as its tag saves the
	 * findViewById lookups. So every row must be inflated here with a holder attached, or the cast
	 * in the else branch fails.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list1, null);
			holder = new RowHolder();
			holder.checkImage = convertView.findViewById(R.id.image2);
			holder.titleText = convertView.findViewById(R.id.txt1);
			holder.subtitleText = convertView.findViewById(R.id.txt2);
			holder.sizeText = convertView.findViewById(R.id.txt3);
			holder.clickView=convertView.findViewById(R.id.v1);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		FileItem item = items.get(position);
		if (item.checked) {
			holder.checkImage.setImageResource(R.drawable.ic_check_on);
		} else {
			holder.checkImage.setImageResource(R.drawable.ic_check_off);
		}
		// Both branches set visibility because a recycled row may still carry the state of the
		// item it showed before.
		if (item.showDetail) {
			holder.clickView.setVisibility(View.VISIBLE);
		} else {
			holder.clickView.setVisibility(View.GONE);
		}
		if (item.showExtraText) {
			holder.subtitleText.setVisibility(View.VISIBLE);
			holder.subtitleText.setText(item.extraText);
		} else {
			holder.subtitleText.setVisibility(View.GONE);
		}
		// Tags and listeners are set again on every bind, so a recycled row reports the item it
		// shows now and not an earlier one.
		holder.clickView.setTag(item);
		holder.checkImage.setTag(item);
		holder.checkImage.setOnClickListener(this);
		holder.clickView.setOnClickListener(this);
		File dest = new File(item.path);
		holder.titleText.setText("名称："+dest.getName());
		holder.sizeText.setText("大小："+CommonUtil.formatSize(dest.length()));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Both clickable views carry their FileItem as a tag, and selectedItem keeps it for the
		// dialog callback below.
		selectedItem = (FileItem) v.getTag();
		if (v.getId() == R.id.image2) {
			if (selectedItem.checked) {
				selectedItem.checked = false;
				selectedCount--;
			} else {
				selectedCount++;
				selectedItem.checked = true;
			}
			if(refreshListener!=null){
				refreshListener.refresh();
			}
			this.notifyDataSetChanged();
		}else if (v.getId() == R.id.v1) {
			File dest = new File(selectedItem.path);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("文件详情");
			// The date comes from lastModified and is formatted with dateFormat; the size goes
			// through CommonUtil.formatSize.
			builder.setMessage("地址:"+ dest.getAbsolutePath() + "\n\n创建日期："
							+ dateFormat.format(new Date(dest.lastModified()))
							+ "\n\n大小：" +CommonUtil.formatSize(dest.length()) + "\n\n是否打开？");
			builder.setPositiveButton("取消", null);
			// Only the negative button opens the file; the positive one has no listener and just
			// dismisses the dialog.
			builder.setNegativeButton("确定",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileOpenUtil.openFile(context, new File(selectedItem.path), 0);
					ViewCache.current=null;
				}
			});
			builder.show();
		}
	}
}
