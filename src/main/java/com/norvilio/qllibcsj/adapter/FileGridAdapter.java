/*
 * Backs a grid of file thumbnails in which each item carries a checked flag. getView builds or
 * recycles a cell, paints its checked state and asks ThumbnailCache for a 100dp image stored under
 * a hashed name. onClick is registered on each cell's check icon and background. A check-icon
 * click flips the item's flag and the inherited selectedCount, then tells the listener and redraws
 * the grid. A background click shows a details dialog that can open the file.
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
import com.hongbo.mylibrary.HashUtil;
import com.hongbo.mylibrary.myview.ViewCache;
import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;
import com.norvilio.qllibcsj.scan.StorageState;
import com.norvilio.qllibcsj.scan.ThumbnailCache;

import java.io.File;
import java.util.List;

public class FileGridAdapter extends BaseListAdapter {
    List<FileItem> items;
    Context context;
    /**
     * Item from the last click, kept in a field so the dialog's confirm handler can reach it when
     * pressed.
     */
    FileItem clickedItem;
    ThumbnailCache imageLoader;
    RefreshListener listener;

    public FileGridAdapter(Context context, List<FileItem> items, RefreshListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Thumbnail loader obtained from ThumbnailCache.getInstance and reused for every cell.
        this.imageLoader = ThumbnailCache.getInstance(context);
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        RowHolder holder;
        View itemView;
        // A null view means there is no cell to recycle, so one is inflated and its child views
        // are stored in a RowHolder tag; later calls then skip findViewById.
        if (view == null) {
            holder = new RowHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_wxgrid, null);
            holder.clickView = itemView.findViewById(R.id.v1);
            holder.secondaryView = itemView.findViewById(R.id.v2);
            holder.iconImage = itemView.findViewById(R.id.image1);
            holder.checkImage = itemView.findViewById(R.id.image2);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (RowHolder) itemView.getTag();
        }
        FileItem fileItem = items.get(position);
        // Background and check icon are set in both branches because a recycled cell may still
        // show the previous item's state.
        if (fileItem.checked) {
            holder.clickView.setBackgroundResource(R.drawable.wx_check_on);
            holder.checkImage.setImageResource(R.drawable.ic_check_on);
        } else {
            holder.clickView.setBackgroundResource(R.drawable.wx_check_off);
            holder.checkImage.setImageResource(R.drawable.ic_check_off);
        }
        holder.iconImage.setTag(position);
        // Both click targets carry the FileItem itself as their tag, and onClick reads it back
        // instead of a position.
        holder.checkImage.setOnClickListener(this);
        holder.clickView.setOnClickListener(this);
        holder.checkImage.setTag(fileItem);
        holder.clickView.setTag(fileItem);
        // Thumbnail is cached under a name derived from the path and modification time
        File file = new File(StorageState.cacheDir, HashUtil.hash(fileItem.path + new File(fileItem.path).lastModified()));
        // Width and height are both 100dp converted to pixels. If the file is missing,
        // lastModified returns 0, so the cache name then depends only on the path.
        imageLoader.loadThumbnail(holder.iconImage, file.getAbsolutePath(), position, CommonUtil.dpToPx(context, 100), CommonUtil.dpToPx(context, 100));
        return itemView;
    }

    @Override
    public void onClick(View v) {
        clickedItem = (FileItem) v.getTag();

        // Check icon: toggle the item and move selectedCount by one in the same direction, then
        // refresh the listener before redrawing.
        if (v.getId() == R.id.image2) {
            if (clickedItem.checked) {
                clickedItem.checked = false;
                selectedCount--;
            } else {
                selectedCount++;
                clickedItem.checked = true;
            }
            if (listener != null) {
                listener.refresh();
            }
            notifyDataSetChanged();

        } else if (v.getId() == R.id.v1) {
            File file = new File(clickedItem.path);
            new AlertDialog.Builder(context).setTitle("文件详情").setMessage("地址:" + file.getAbsolutePath() + "\n\n大小：" + CommonUtil.formatSize(file.length()) + "\n\n是否打开？").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileOpenUtil.openFile(context, new File(clickedItem.path), 0);
                    ViewCache.current = null;
                }
            }).show();
        }
    }
}
