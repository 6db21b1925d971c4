package com.dorvevik.mind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Falling flakes over the surprise screen. addFlakes(n) adds n flakes at random places;
 * stopFalling() pauses the fall and startFalling() resumes it. Each flake falls at its own speed and drifts sideways, starting again
 * above the top when it leaves the bottom.
 */
public class FlakeView extends View {

    private static class Flake {
        float x;
        float y;
        float radius;
        float speed;
        float drift;
        int color;
    }

    private static final int[] COLORS = {Color.parseColor("#FFD34E"), Color.parseColor("#69D2E7"),
            Color.parseColor("#FF8E9B"), Color.WHITE};

    private final ArrayList<Flake> flakes = new ArrayList<Flake>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final ValueAnimator animator;
    private long lastFrame;

    public FlakeView(Context context) {
        this(context, null);
    }

    public FlakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step();
            }
        });
    }

    /** Adds count flakes at random places across the view. */
    public void addFlakes(int count) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            Flake flake = new Flake();
            flake.x = random.nextFloat() * Math.max(getWidth(), 1);
            flake.y = random.nextFloat() * Math.max(getHeight(), 1);
            flake.radius = (2 + random.nextFloat() * 4) * density;
            flake.speed = (40 + random.nextFloat() * 80) * density;
            flake.drift = (random.nextFloat() - 0.5f) * 30 * density;
            flake.color = COLORS[random.nextInt(COLORS.length)];
            flakes.add(flake);
        }
        invalidate();
    }

    /** Stops the fall. */
    public void stopFalling() {
        animator.cancel();
        lastFrame = 0;
    }

    /** Starts (or resumes) the fall. */
    public void startFalling() {
        lastFrame = 0;
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public int getFlakeCount() {
        return flakes.size();
    }

    private void step() {
        long now = System.currentTimeMillis();
        float seconds = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
        lastFrame = now;
        int width = getWidth();
        int height = getHeight();
        for (Flake flake : flakes) {
            flake.y += flake.speed * seconds;
            flake.x += flake.drift * seconds;
            if (flake.y - flake.radius > height) {
                flake.y = -flake.radius;
                flake.x = random.nextFloat() * Math.max(width, 1);
            }
            if (width > 0) {
                flake.x = (flake.x + width) % width;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Flake flake : flakes) {
            paint.setColor(flake.color);
            canvas.drawCircle(flake.x, flake.y, flake.radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
