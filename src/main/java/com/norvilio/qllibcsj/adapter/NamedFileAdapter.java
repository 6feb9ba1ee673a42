/*
 * A list adapter for FileItems that shows a check icon, the file name and its formatted size, with
 * no subtitle or details view. getView binds rows from items and registers this adapter on each
 * check icon. onClick flips the tapped item's checked flag, moves the inherited selectedCount by
 * one, calls the optional refresh listener and redraws the list.
 */
package com.norvilio.qllibcsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hongbo.mylibrary.CommonUtil;
import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;

import java.io.File;
import java.util.List;

public class NamedFileAdapter extends BaseListAdapter{
	Context context;
	List<FileItem> items;
	RefreshListener refreshListener;

	public NamedFileAdapter(Context context, List<FileItem> items, RefreshListener listener) {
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
		if(convertView == null){
			holder = new RowHolder();
			// This inflates the same item_list1 layout as FileInfoAdapter but looks up only the
			// check icon, title and size views.
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_list1, null);
			holder.checkImage = convertView.findViewById(R.id.image2);
			holder.titleText = convertView.findViewById(R.id.txt1);
			holder.sizeText = convertView.findViewById(R.id.txt3);
			convertView.setTag(holder);
		}else{
			holder = (RowHolder) convertView.getTag();
		}
		FileItem item = items.get(position);
		if(item.checked){
        	holder.checkImage.setImageResource(R.drawable.ic_check_on);
        }else{
        	holder.checkImage.setImageResource(R.drawable.ic_check_off);
        }
		// The tag is rewritten on each bind so that a recycled row toggles the item it currently
		// shows.
		holder.checkImage.setTag(item);
		holder.checkImage.setOnClickListener(this);
		File dest = new File(item.path);
		holder.titleText.setText("名称："+dest.getName());
		// dest.length() is read on every bind, so the shown size follows the file on disk;
		// File.length gives 0 for a missing file.
		holder.sizeText.setText("大小："+CommonUtil.formatSize(dest.length()));
		return convertView;		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.image2){
			FileItem itemFile = (FileItem) v.getTag();
			// Unchecking decrements selectedCount and checking increments it, so the count tracks
			// only the toggles made through this handler.
			if(itemFile.checked){
				itemFile.checked = false;
				selectedCount--;
			}else{
				selectedCount++;
				itemFile.checked = true;
			}
			if(refreshListener!=null){
				refreshListener.refresh();
			}
			this.notifyDataSetChanged();
		}
	}
}
