/*
 * Lists groups of files; each row shows an icon, a name, the group's total size and a check icon.
 * In onClick, checking or unchecking a group sets the same flag on every FileItem in its files
 * list. It then moves the inherited selectedCount by one per group, notifies the listener and
 * redraws.
 */
package com.norvilio.qllibcsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hongbo.mylibrary.CommonUtil;
import com.norvilio.qllibcsj.R;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.GroupItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;

import java.util.List;

public class GroupListAdapter extends BaseListAdapter {
    List<GroupItem> items;
    Context context;
    RefreshListener listener;

    public GroupListAdapter(Context context, List<GroupItem> items, RefreshListener listener) {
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
        // With no view to recycle, a row is inflated and its child views are kept in a RowHolder
        // tag for reuse.
        if (view == null) {
            viewHolder = new RowHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_word, null);
            viewHolder.iconImage = itemView.findViewById(R.id.image1);
            viewHolder.checkImage = itemView.findViewById(R.id.image2);
            viewHolder.titleText = itemView.findViewById(R.id.txt1);
            viewHolder.subtitleText = itemView.findViewById(R.id.txt2);
            itemView.setTag(viewHolder);
        } else {
            itemView = view;
            viewHolder = (RowHolder) itemView.getTag();
        }
        GroupItem item = items.get(position);
        // The check icon is set in both branches because rows are recycled; its tag holds the
        // GroupItem that onClick reads back.
        if (item.checked) {
            viewHolder.checkImage.setImageResource(R.drawable.ic_check_on);
        } else {
            viewHolder.checkImage.setImageResource(R.drawable.ic_check_off);
        }
        viewHolder.checkImage.setTag(item);
        // A group without an icon falls back to the launcher drawable.
        if (item.icon == null) {
            viewHolder.iconImage.setImageResource(R.drawable.ic_launcher);
        } else {
            viewHolder.iconImage.setImageDrawable(item.icon);
        }
        viewHolder.checkImage.setOnClickListener(this);
        String name = item.name;
        // A null name is replaced by a fixed label rather than left blank.
        if (name == null) {
            name = "已卸载";
        }
        viewHolder.titleText.setText(name);
        // The subtitle is a fixed prefix followed by totalSize formatted by CommonUtil.formatSize.
        viewHolder.subtitleText.setText("缓存" + CommonUtil.formatSize(item.totalSize));
        return itemView;
    }

    @Override
    public void onClick(View v) {
        GroupItem groupItem = (GroupItem) v.getTag();
        // Only the check icon has this adapter as its listener, so this branch is the only click
        // handled.
        if (v.getId() == R.id.image2) {
            if (groupItem.checked) {
                groupItem.checked = false;
                for (FileItem item : groupItem.files) {
                    item.checked = false;
                }
                // selectedCount counts groups, not files: it moves by one step however many
                // entries files holds.
                selectedCount--;
            } else {
                selectedCount++;
                groupItem.checked = true;
                for (FileItem item : groupItem.files) {
                    item.checked = true;
                }
            }
            if (listener != null) {
                listener.refresh();
            }
            notifyDataSetChanged();
        }
    }
}
