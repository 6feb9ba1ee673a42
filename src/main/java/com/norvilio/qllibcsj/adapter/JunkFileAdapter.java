/*
 * Binds each file to an item_list1 row with its name and on-disk size, both read from the path on
 * every bind. Only the check image listens; its tag is the item itself, and a click flips the
 * item's checked flag, moves selectedCount by one, tells the listener and redraws.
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

/**
 * Plain list of files showing name and size without thumbnails. Only the check icon reacts to
 * clicks.
 */
public class JunkFileAdapter extends BaseListAdapter {
    List<FileItem> items;
    Context context;
    RefreshListener listener;

    /**
     * Holds the caller's list, so CleanActivity's removals appear on the next redraw.
     */
    public JunkFileAdapter(Context context, List<FileItem> items, RefreshListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        View itemView;
        final RowHolder viewHolder;
        // Views are looked up once per inflated row and cached in a RowHolder tag.
        if (view == null) {
            viewHolder = new RowHolder();
            // Inflated with no parent, so the layout parameters of item_list1's root are not
            // applied.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_list1, null);
            viewHolder.checkImage = itemView.findViewById(R.id.image2);
            viewHolder.titleText = itemView.findViewById(R.id.txt1);
            viewHolder.sizeText = itemView.findViewById(R.id.txt3);
            itemView.setTag(viewHolder);
        } else {
            itemView = view;
            viewHolder = (RowHolder) itemView.getTag();
        }
        FileItem item = items.get(position);
        // The check image follows item.checked on every bind, so recycled rows never keep an old
        // state.
        if (item.checked) {
            viewHolder.checkImage.setImageResource(R.drawable.ic_check_on);
        } else {
            viewHolder.checkImage.setImageResource(R.drawable.ic_check_off);
        }
        // Reset on each bind so a recycled row toggles the item it currently shows.
        viewHolder.checkImage.setTag(item);
        viewHolder.checkImage.setOnClickListener(this);
        // Size is read from disk on every bind. File.length() yields 0 for a missing file, so a
        // deleted file shows a zero size instead of failing.
        File file = new File(item.path);
        // The name comes from the path, not item.name.
        viewHolder.titleText.setText("名称：" + file.getName());
        viewHolder.sizeText.setText("大小：" + CommonUtil.formatSize(file.length()));
        return itemView;
    }

    @Override
    public void onClick(View v) {
        // Unlike ApkFileAdapter's position tag, the item itself comes back, so later list changes
        // cannot point this at another item.
        FileItem fileItem = (FileItem) v.getTag();
        // Each toggle moves selectedCount by exactly one, so it equals the number of checked items
        // only if checks change through this handler.
        if (v.getId() == R.id.image2) {
            if (fileItem.checked) {
                fileItem.checked = false;
                selectedCount--;
            } else {
                selectedCount++;
                fileItem.checked = true;
            }
            // In CleanActivity, refresh() resets the check-all mark and redraws.
            if (listener != null) {
                listener.refresh();
            }
            notifyDataSetChanged();
        }
    }
}
