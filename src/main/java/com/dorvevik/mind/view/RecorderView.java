package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording indicator over the card: a dark translucent disc of the given radius (dp) with a
 * ring that grows with the current sound level (0-100).
 */
public class RecorderView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float bgRadius;
    private int level;

    public RecorderView(Context context) {
        this(context, null);
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0x99000000);
        levelPaint.setColor(0xffffffff);
        levelPaint.setStyle(Paint.Style.STROKE);
        levelPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        bgRadius = 50 * getResources().getDisplayMetrics().density;
    }

    /** Radius of the disc, in dp. */
    public void setBgRadius(int radiusDp) {
        this.bgRadius = radiusDp * getResources().getDisplayMetrics().density;
        requestLayout();
        invalidate();
    }

    /** The sound level to show, 0 to 100. */
    public void setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (bgRadius * 2);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, bgRadius, bgPaint);
        float ring = bgRadius * (0.3f + 0.6f * level / 100f);
        canvas.drawCircle(cx, cy, ring, levelPaint);
    }
}
