/*
 * Plain holder of row view references with public fields and no logic; any field the adapter's
 * layout lacks stays null.
 */
package com.norvilio.qllibcsj.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row, kept in the row's tag; each adapter fills the ones its layout has.
 */
public class RowHolder {
	public View clickView, secondaryView;
	public ImageView checkImage, iconImage;
	public TextView titleText, subtitleText, sizeText;
}
