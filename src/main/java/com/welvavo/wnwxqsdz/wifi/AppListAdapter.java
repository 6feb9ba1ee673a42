/*
 * ListView adapter over a caller-owned list of FileItem: getView binds each row through a
 * RowHolder and routes both clicks to this adapter's onClick, which reads the FileItem stored in
 * the clicked view's tag. A toggle updates the item's flag and the inherited selectedCount, tells
 * the RefreshListener and redraws the list.
 */
package com.welvavo.wnwxqsdz.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavo.wnwxqsdz.R;
import com.norvilio.qllibcsj.adapter.BaseListAdapter;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.RefreshListener;
import com.norvilio.qllibcsj.model.RowHolder;

import java.util.List;

/**
 * Row adapter of the installed-apps list (SoftManagerActivity): icon, name, version and a check
 * mark. Tapping the check mark selects the app; tapping the row opens its system details page.
 */
public class AppListAdapter extends BaseListAdapter {
    Context context;
    List<FileItem> items;
    RefreshListener refreshListener;

    public AppListAdapter(Context context, List<FileItem> items, RefreshListener refreshListener) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes show after
        // notifyDataSetChanged.
        this.items = items;
        this.refreshListener = refreshListener;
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
        // Rows are recycled: a new row is inflated and its views cached in a RowHolder tag only
        // when no old row is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_softlist, null);
            holder = new RowHolder();
            holder.iconImage = convertView.findViewById(R.id.image1);
            holder.checkImage = convertView.findViewById(R.id.image2);
            holder.titleText = convertView.findViewById(R.id.txt1);
            holder.subtitleText = convertView.findViewById(R.id.txt2);
            holder.clickView = convertView.findViewById(R.id.layout1);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        FileItem item = items.get(position);
        holder.iconImage.setImageDrawable(item.icon);
        // Both images are set on every bind because a recycled row still shows the previous item's
        // state.
        if (item.checked) {
            holder.checkImage.setImageResource(R.drawable.ic_check_on);
        } else {
            holder.checkImage.setImageResource(R.drawable.ic_check_off);
        }
        // Tags hold the FileItem itself, so a click acts on that app whatever its position.
        holder.checkImage.setTag(item);
        holder.clickView.setTag(item);
        holder.checkImage.setOnClickListener(this);
        holder.clickView.setOnClickListener(this);
        holder.titleText.setText(item.name);
        holder.subtitleText.setText("版本：" + item.version);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views carry a FileItem tag, so the cast holds for every view this
        // listener is attached to.
        FileItem item = (FileItem) v.getTag();
        if (v.getId() == R.id.image2) {
            if (item.checked) {
                item.checked = false;
                // selectedCount is inherited from BaseListAdapter and moves by one per toggle, so
                // it equals the number of checked items only if it started in step with the list.
                selectedCount--;
            } else {
                item.checked = true;
                selectedCount++;
            }
            // The listener is optional; null just skips the outside refresh.
            if (refreshListener != null) {
                refreshListener.refresh();
            }
            this.notifyDataSetChanged();
        } else if (v.getId() == R.id.layout1) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + item.packageName));
            context.startActivity(intent);
        }
    }
}
