/*
 * A list adapter that shows each FileItem's file name with a fixed icon and a check icon. getView
 * binds rows and makes this adapter the click listener of the check icon. onClick toggles the
 * item's checked flag, adjusts the inherited selectedCount by one, notifies the refresh listener
 * if there is one, and redraws the list.
 */
package com.norvilio.qllibcsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseListAdapter{
	Context context;
	List<FileItem> items;
	RefreshListener refreshListener;

	public FileListAdapter(Context context, List<FileItem> items, RefreshListener listener) {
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
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_list, null);
			holder.iconImage=convertView.findViewById(R.id.image1);
			// The icon is the same for every row, so it is set once when the row is inflated and
			// kept when the row is recycled.
			holder.iconImage.setImageResource(R.drawable.ic_deep_voice);
			holder.checkImage = convertView.findViewById(R.id.image2);
			holder.titleText = convertView.findViewById(R.id.txt1);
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
		// The tag is rewritten on each bind so that onClick toggles the item this row shows now.
		holder.checkImage.setTag(item);
		holder.checkImage.setOnClickListener(this);
		// The title is the bare file name, without the label prefix that the other list adapters
		// add.
		holder.titleText.setText(new File(item.path).getName());
		return convertView;		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.image2){
			FileItem item = (FileItem) v.getTag();
			// selectedCount moves in step with the flag: each uncheck takes one off and each check
			// adds one. Flags changed outside onClick are not counted.
			if(item.checked){
				item.checked = false;
				selectedCount--;
			}else{
				selectedCount++;
				item.checked = true;
			}
			if(refreshListener!=null){
				refreshListener.refresh();
			}
			this.notifyDataSetChanged();
		}
	}
}
