package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-coloured background of the surprise screen: the top colour above a wavy line through the
 * middle, the bottom colour below it.
 */
public class HappyBirthdayBg extends View {

    private final Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();

    public HappyBirthdayBg(Context context) {
        this(context, null);
    }

    public HappyBirthdayBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        topPaint.setColor(0xffffd34e);
        bottomPaint.setColor(0xff69d2e7);
    }

    public void setTopPaintColor(int color) {
        topPaint.setColor(color);
        invalidate();
    }

    public void setBottomPaintColor(int color) {
        bottomPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, topPaint);
        float middle = h / 2f;
        float amplitude = h / 24f;
        int waves = 4;
        float step = w / (float) waves;
        wave.reset();
        wave.moveTo(0, middle);
        for (int i = 0; i < waves; i++) {
            float x0 = i * step;
            wave.quadTo(x0 + step / 4, middle - amplitude, x0 + step / 2, middle);
            wave.quadTo(x0 + step * 3 / 4, middle + amplitude, x0 + step, middle);
        }
        wave.lineTo(w, h);
        wave.lineTo(0, h);
        wave.close();
        canvas.drawPath(wave, bottomPaint);
    }
}
