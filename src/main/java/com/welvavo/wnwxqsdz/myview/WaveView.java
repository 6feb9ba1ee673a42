/*
 * Animates a translucent white wave with a self-reposting Runnable: each tick shifts the phase and
 * invalidates, and onDraw rebuilds one closed path from the current size and phase.
 */
package com.welvavo.wnwxqsdz.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving sine wave. startWave() advances the phase and redraws every 30 ms until the view is
 * detached.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;
    private final Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            phase += 0.15f;
            invalidate();
            postDelayed(this, 30);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        paint.setStyle(Paint.Style.FILL);
    }

    public void startWave() {
        // Removing first keeps repeated calls from running several loops at once, which would
        // speed the wave up.
        removeCallbacks(waveRunnable);
        post(waveRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so no tick is pending once the view leaves the window.
        removeCallbacks(waveRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The wave is centred at mid-height and swings a quarter of the height each way, from h/4
        // to 3h/4.
        float amplitude = h / 4f;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // One full sine period spans the width; example: at x = w/2 with phase 0 the sine is 0
            // and y = h/2.
            float y = h / 2f + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase);
            path.lineTo(x, y);
        }
        // Closing down to the bottom corners fills the area under the wave.
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
