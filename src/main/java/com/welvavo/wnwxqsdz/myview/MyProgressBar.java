/*
 * Draws a grey track and a blue fill whose width follows the progress field; setProgress stores
 * the value and schedules a redraw.
 */
package com.welvavo.wnwxqsdz.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to progress/100 of its width. setProgress may be called from a worker
 * thread.
 */
public class MyProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        barPaint.setColor(Color.parseColor("#2196F3"));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        // Values above 100 draw a full bar; example: width 200 and progress 40 fill 80 pixels.
        canvas.drawRect(0, 0, w * Math.min(progress, 100) / 100f, h, barPaint);
    }
}
