/*
 * Shows a list of files in one of several display modes fixed at construction. Modes 0 and 1 are
 * thumbnail grid cells: 0 loads the file itself, and 1 loads a cached thumbnail named by hashing
 * the path plus the modification time. Modes 2 and 3 are list rows with a fixed drawable per mode
 * and the item's title. A click on a check icon toggles the item and selectedCount. Other
 * registered clicks read a position tag and open a details dialog that can launch the file.
 */
package com.norvilio.qllibcsj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hongbo.mylibrary.CommonUtil;
import com.hongbo.mylibrary.FileOpenUtil;
import com.hongbo.mylibrary.HashUtil;
import com.hongbo.mylibrary.myview.ViewCache;
import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.scan.StorageState;
import com.norvilio.qllibcsj.scan.ThumbnailCache;

import java.io.File;
import java.util.List;

public class MultiModeAdapter extends BaseListAdapter {

    private List<FileItem> items;
    private Context context;
    private ThumbnailCache thumbnailCache;
    /**
     * Display mode. Any value other than 0 or 1 uses the list layout, and only 0 to 3 set an icon
     * or a thumbnail.
     */
    private int mode;
    public RefreshListener listener;

    public MultiModeAdapter(Context context, List<FileItem> list,int mode, RefreshListener refreshListener) {
        this.context = context;
        this.items = list;
        this.mode = mode;
        this.listener = refreshListener;
        this.thumbnailCache = ThumbnailCache.getInstance(context);
    }

    /**
     * The item is final so the confirm handler opens that item's path. The negative button opens
     * the file; the positive button only closes the dialog.
     */
    private void showFileDetails(final FileItem fileItem) {
        File file = new File(fileItem.path);
        new AlertDialog.Builder(this.context).setTitle("文件详情")
                .setMessage("地址:" + file.getAbsolutePath() + "\n\n大小：" + CommonUtil.formatSize(file.length()) + "\n\n是否打开？")
                .setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FileOpenUtil.openFile(MultiModeAdapter.this.context, new File(fileItem.path), 0);
                        ViewCache.current = null;
                    }
                })
                .show();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View viewGroup;

        // The layout is chosen from mode only when inflating; because mode never changes after
        // construction, recycled views always match it.
        if (convertView == null) {
            // Modes 0 and 1 use the thumbnail grid, modes 2 and 3 the list row
            if (mode == 0 || mode == 1) {
                holder = new ItemViewHolder();
                viewGroup = LayoutInflater.from(context).inflate(R.layout.item_wxgrid, null);
                holder.checkArea = viewGroup.findViewById(R.id.v1);
                holder.secondArea = viewGroup.findViewById(R.id.v2);
            } else {
                holder = new ItemViewHolder();
                viewGroup = LayoutInflater.from(context).inflate(R.layout.item_list, null);
                holder.checkArea = viewGroup.findViewById(R.id.v1);
                // Only list rows make the row area clickable; in grid modes it gets no listener
                // and no tag.
                holder.checkArea.setOnClickListener(this);
                // titleText stays null in grid modes, which holds because only modes 2 and 3 write
                // to it.
                holder.titleText = viewGroup.findViewById(R.id.txt1);
            }
            holder.thumbnail = viewGroup.findViewById(R.id.image1);
            holder.checkIcon = viewGroup.findViewById(R.id.image2);
            // The thumbnail is clickable in every mode and is tagged with its position below, so
            // onClick can look the item up.
            holder.thumbnail.setOnClickListener(this);
            viewGroup.setTag(holder);
        } else {
            viewGroup = convertView;
            holder = (ItemViewHolder) viewGroup.getTag();
        }

        FileItem curItem = this.items.get(position);

        if (curItem.checked) {
            // Grid cells also change their background; list rows show checked state only through
            // the icon.
            if (this.mode == 1 || this.mode == 0) {
                holder.checkArea.setBackgroundResource(R.drawable.wx_check_on);
            }
            holder.checkIcon.setImageResource(R.drawable.ic_check_on);
        } else {
            if (this.mode == 1 || this.mode == 0) {
                holder.checkArea.setBackgroundResource(R.drawable.wx_check_off);
            }
            holder.checkIcon.setImageResource(R.drawable.ic_check_off);
        }
        holder.checkIcon.setTag(curItem);
        holder.checkIcon.setOnClickListener(this);
        // List modes tag the row area with the position for onClick and set a fixed icon, so no
        // thumbnail is loaded for them.
        if (this.mode == 2) {
            holder.checkArea.setTag(position);
            holder.thumbnail.setImageResource(R.drawable.ic_deep_voice);
            holder.titleText.setText(curItem.title);
        } else if (this.mode == 3) {
            holder.checkArea.setTag(position);
            holder.thumbnail.setImageResource(R.drawable.ic_deep_file);
            holder.titleText.setText(curItem.title);
        }
        holder.thumbnail.setTag(position);
        // Mode 0 decodes curItem.path directly. Mode 1 loads from StorageState.cacheDir under
        // HashUtil.hash of the path followed by lastModified, so a change to the file changes the
        // name that is looked up.
        if (this.mode == 0) {
            this.thumbnailCache.loadThumbnail(holder.thumbnail, curItem.path, position, CommonUtil.dpToPx(this.context, 100), CommonUtil.dpToPx(this.context, 100));
        } else if (this.mode == 1) {
            this.thumbnailCache.loadThumbnail(holder.thumbnail, new File(StorageState.cacheDir, HashUtil.hash(curItem.path + new File(curItem.path).lastModified())).getAbsolutePath(), position, CommonUtil.dpToPx(this.context, 100), CommonUtil.dpToPx(this.context, 100));
        }
        return viewGroup;
    }

    @Override
    public void onClick(View v) {
        // The check icon's tag is a FileItem. Every other view with this listener carries an
        // Integer position, which the else branch casts.
        if (v.getId() == R.id.image2) {
            FileItem fileItem = (FileItem) v.getTag();
            if (fileItem.checked) {
                fileItem.checked = false;
                this.selectedCount--;
            } else {
                fileItem.checked = true;
                this.selectedCount++;
            }
            notifyDataSetChanged();

            if (listener != null) listener.refresh();
        } else {
            showFileDetails(this.items.get((Integer) v.getTag()));
        }
    }

    /**
     * Holds one cell's child views in the view's tag; secondArea is set only for the grid layout
     * and titleText only for the list layout.
     */
    class ItemViewHolder {
        public View checkArea;
        public View secondArea;
        public TextView titleText;
        public ImageView thumbnail;
        public ImageView checkIcon;
    }
}
