/*
 * Paints a progress ring: a full background ring, then a round-capped foreground arc from
 * progressStart to progress, both scaled by maxProgress. Each setter stores its value and calls
 * invalidate, and onDraw recomputes the stroke width and bounds from the current size on every
 * pass.
 */
package com.bravelio.jams.views.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress as an arc drawn clockwise from the top, between a start and an end
 * (both in 0..maxProgress) over a background ring.
 */
public class CircleProgressbar extends View {
    private float progress = 0f;
    private float progressStart = 0f;
    private float maxProgress = 100f;
    private int foregroundProgressColor = Color.WHITE;
    private int backgroundProgressColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style makes drawOval paint a ring rather than a filled disc.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped only from above: with max 100, a value of 150 becomes 100, while negative values
        // pass unchanged.
        this.progress = Math.min(progress, maxProgress);
        invalidate();
    }

    public void setProgressStart(float progressStart) {
        this.progressStart = Math.min(progressStart, maxProgress);
        invalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setForegroundProgressColor(int color) {
        foregroundProgressColor = color;
        invalidate();
    }

    public int getBackgroundProgressColor() {
        return backgroundProgressColor;
    }

    public void setBackgroundProgressColor(int color) {
        backgroundProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A tenth of the shorter side, with bounds inset by half of it so the stroke stays inside
        // the view: a 200x300 view gives stroke 20 and bounds 10,10 to 190,290.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(backgroundProgressColor);
        canvas.drawOval(bounds, paint);
        paint.setColor(foregroundProgressColor);
        // The -90 moves canvas zero from 3 to 12 o'clock: max 100, start 25 and progress 75 give
        // start 90, an arc beginning at 0 and a sweep of 270 - 90 = 180.
        float start = 360f * progressStart / maxProgress;
        canvas.drawArc(bounds, start - 90f, 360f * progress / maxProgress - start, false, paint);
    }
}
