/*
 * Draws one step of a vertical timeline: a line from the top edge down toward a filled circle
 * centred vertically, both in one grey colour by default. onMeasure sizes the circle from the
 * measured width, and onDraw draws the line first and then the circle over it.
 */
package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BornTimeLineView extends View {

    private int centerX = 10;
    private int radius = 10;
    private int viewHeight;
    private int lineOffset = 0;

    private Paint linePaint;
    private Paint circlePaint;

    public BornTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();

    }

    public void initPaints() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#d9d9d9"));
        linePaint.setStrokeWidth(2);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor("#d9d9d9"));
        circlePaint.setAntiAlias(true);
    }

    public void setLineWidth(int lineWidth) {
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        // Both values last only until the next onMeasure, which recomputes them from the measured
        // width.
        this.centerX = radius;
        this.radius = radius;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        circlePaint.setColor(circleColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLine(canvas);
        drawCenterCircle(canvas);

    }

    public void drawLine(Canvas canvas) {
        // With a measured size of 20 x 100, centerX is 20 and radius 10, so the line runs at x 10
        // from y 0 down to 100 / 2 - 10 - 0 = 40, stopping at the top of the circle.
        canvas.drawLine(centerX / 2, 0, centerX / 2, viewHeight / 2 - radius - lineOffset, linePaint);
    }

    public void drawCenterCircle(Canvas canvas) {
        canvas.drawCircle(centerX / 2, viewHeight / 2, radius, circlePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        centerX = getMeasuredWidth();
        radius = centerX / 2;
    }

}
