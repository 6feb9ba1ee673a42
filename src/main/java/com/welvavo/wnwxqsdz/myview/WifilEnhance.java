/*
 * Draws a grey full ring, a blue rounded arc proportional to progress and the number itself,
 * centred in the largest square that fits the view; setProgress only stores the value and
 * schedules a redraw.
 */
package com.welvavo.wnwxqsdz.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The signal enhance dial: a ring whose arc follows the value, with the value as "NN%" in the
 * middle. setProgress may be called from a worker thread.
 */
public class WifilEnhance extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public WifilEnhance(Context context) {
        this(context, null);
    }

    public WifilEnhance(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths and text size are in dp, scaled by screen density.
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#2196F3"));
        textPaint.setColor(Color.parseColor("#2196F3"));
        textPaint.setTextSize(32 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        // The oval is inset by half the stroke width so the stroke stays inside the square and is
        // not clipped.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ringPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise; progress 25 sweeps 90 degrees, and
        // anything above 100 draws the full ring.
        canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100f, false, arcPaint);
        // ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down to centre the text vertically.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The label shows the raw value, so 120 reads 120% while the arc stays full.
        canvas.drawText(progress + "%", getWidth() / 2f, textY, textPaint);
    }
}
