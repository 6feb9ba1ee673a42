/*
 * A grid adapter for FileItems that shows one thumbnail per cell, loaded through ThumbnailCache,
 * with a check icon and a checked or unchecked cell background. getView binds cells and registers
 * this adapter on both the check icon and the cell's click view, tagging both with the item. A
 * check click toggles the item's flag, adjusts the inherited selectedCount, calls the optional
 * refresh listener and redraws the grid. A cell click shows a dialog with the path and size, and
 * opens the file on confirm.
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
import com.norvilio.qllibcsj.scan.ThumbnailCache;

import java.io.File;
import java.util.List;

public class WeChatGridAdapter extends BaseListAdapter{
	Context context;
	List<FileItem> items;
	FileItem selectedItem;
	RefreshListener refreshListener;
	ThumbnailCache thumbnailCache;

	public WeChatGridAdapter(Context context, List<FileItem> items, RefreshListener listener) {
		this.context = context;
		this.items = items;
		this.refreshListener = listener;
		// The cache is fetched once per adapter and reused for every cell.
		this.thumbnailCache = ThumbnailCache.getInstance(context);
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
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_wxgrid, null);
			holder.clickView=convertView.findViewById(R.id.v1);
			holder.secondaryView=convertView.findViewById(R.id.v2);
			holder.iconImage = convertView.findViewById(R.id.image1);
			holder.checkImage = convertView.findViewById(R.id.image2);		
			convertView.setTag(holder);
		}else{
			holder = (RowHolder) convertView.getTag();
		}
		FileItem item = items.get(position);
		// The checked state drives two views, the cell background and the check icon. Both are set
		// in each branch so that a recycled cell loses any stale state.
		if(item.checked){
			holder.clickView.setBackgroundResource(R.drawable.wx_check_on);
        	holder.checkImage.setImageResource(R.drawable.ic_check_on);
        }else{
			holder.clickView.setBackgroundResource(R.drawable.wx_check_off);
        	holder.checkImage.setImageResource(R.drawable.ic_check_off);
        }
		// The icon view is tagged with the row position, the same value that is passed to
		// loadThumbnail below.
		holder.iconImage.setTag(position);
		holder.checkImage.setOnClickListener(this);
		holder.clickView.setOnClickListener(this);
		holder.checkImage.setTag(item);
		holder.clickView.setTag(item);
		// Thumbnails are requested at 50dp by 50dp, each side converted to pixels by
		// CommonUtil.dpToPx for this context.
		thumbnailCache.loadThumbnail(holder.iconImage, item.path, position, CommonUtil.dpToPx(context,50), CommonUtil.dpToPx(context,50));
		return convertView;		
	}
	
	@Override
	public void onClick(View v) {
		 // Both clickable views carry the item as their tag, and selectedItem keeps it for the
		 // confirm callback of the dialog.
		 selectedItem = (FileItem) v.getTag();
		if(v.getId() == R.id.image2){
			if(selectedItem.checked){
	        	selectedItem.checked = false;
				selectedCount--;
			}else{
				selectedCount++;
	        	selectedItem.checked = true;
			}
			if(refreshListener!=null){
				refreshListener.refresh();
			}
			this.notifyDataSetChanged();
		}else if(v.getId() == R.id.v1){
			File dest = new File(selectedItem.path);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("文件详情");
			// Unlike the dialog in FileInfoAdapter, no date is shown here, only the path and the
			// formatted size.
			alert.setMessage("地址:" + dest.getAbsolutePath() + "\n\n大小："+ CommonUtil.formatSize(dest.length())+"\n\n是否打开？");
			alert.setPositiveButton("取消", null);
			// Only the negative button opens the file; the positive one has no listener and just
			// dismisses the dialog.
			alert.setNegativeButton("确定",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileOpenUtil.openFile(context, new File(selectedItem.path), 0);
					ViewCache.current=null;
				}
			});
			alert.show();
		}
	}
}
