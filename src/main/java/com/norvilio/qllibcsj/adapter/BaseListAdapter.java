/*
 * Lets a screen read or set the selection count of whichever row adapter it shows.
 */
package com.norvilio.qllibcsj.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * A row adapter whose rows' clicks come to it; selectedCount counts the checked rows.
 */
public abstract class BaseListAdapter extends BaseAdapter implements View.OnClickListener {
	public int selectedCount;
}
