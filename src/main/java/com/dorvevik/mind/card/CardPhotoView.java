package com.dorvevik.mind.card;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevik.mind.R;

import java.util.ArrayList;

public class CardPhotoView extends View implements CardHost {
    private int mode = 1;
    private ArrayList cards;
    private Paint paint;
    private GestureHandler gestureHandler;
    private TouchTracker touchTracker;
    private boolean drawTouches;
    private Context context;
    private int offsetX, offsetY;

    private int screenShortSide;
    private int screenLongSide;

    @Override
    public Object findHitCard(TouchTracker touch) {
        return findCardAt(touch);
    }

    @Override
    public void onCardDrag(Object card, TouchTracker touch) {
        dragCard((CardItem) card, touch);
    }

    @Override
    public void onCardLayout(Object card, CardLayoutCallback callback) {
        reportCardLayout((CardItem) card, callback);
    }

    @Override
    public boolean allowDrop(TouchTracker touch, Object card) {
        return hitTestDrop(touch, (CardItem) card);
    }

    @Override
    public boolean applyCardEvent(Object card, CardLayoutCallback event, TouchTracker touch) {
        return applyCardTouch((CardItem) card, event, touch);
    }

    public CardPhotoView(Context context) {
        this(context, null);
    }

    public CardPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cards = new ArrayList();
        gestureHandler = new GestureHandler(this);
        touchTracker = new TouchTracker();
        drawTouches = false;
        paint = new Paint();
        initView(context);
    }

    public void addPhoto(String path, int x, int y) {
        offsetX = x;
        offsetY = y;
        cards.add(new PhotoCard(path, context.getResources()));
        postInvalidate();
        scatterCards(context);
    }

    public void addPhotoAtCurrent(String path) {
        addPhoto(path, offsetX, offsetY);
    }

    public void clearPhotos() {
        cards.clear();
        postInvalidate();
        scatterCards(context);
    }

    private void initView(Context context) {
        Resources resources = context.getResources();
        this.context = context;
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setBackgroundColor(context.getResources().getColor(R.color.root_background));
        DisplayMetrics dm = resources.getDisplayMetrics();
        // screen width and height in the current orientation
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
        else
            screenLongSide = Math.min(dm.widthPixels, dm.heightPixels);
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        else
            screenShortSide = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public void scatterCards(Context context) {
        int count = cards.size();
        if (count == 1) {
            ((CardItem) cards.get(0)).load(context, offsetX, offsetY);
        } else {
            for (int i = 0; i < count; i++) {
                float x = 100 + (float) (Math.random() * (screenLongSide - 200.0F));
                float y = 100 + (float) (Math.random() * (screenShortSide - 200.0F));
                ((CardItem) cards.get(i)).load(context, x, y);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0, count = cards.size(); i < count; i++) {
            ((CardItem) cards.get(i)).draw(canvas);
        }
        if (drawTouches) drawTouchPoints(canvas);
    }

    private void drawTouchPoints(Canvas canvas) {
        if (touchTracker.isDown()) {
            float[] x = touchTracker.getXs();
            float[] y = touchTracker.getYs();
            float[] pressure = touchTracker.getPressures();
            int count = Math.min(touchTracker.getCount(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(x[i], y[i], 50 + 80 * pressure[i], paint);
            }
            if (count == 2) {
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureHandler.onTouchEvent(event);
    }

    public CardItem findCardAt(TouchTracker touch) {
        float x = touch.getX(), y = touch.getY();
        for (int i = cards.size() - 1; i >= 0; i--) {
            PhotoCard view = (PhotoCard) cards.get(i);
            if (view.contains(x, y)) return view;
        }
        return null;
    }

    public void dragCard(CardItem card, TouchTracker touch) {
        touchTracker.set(touch);
        if (card != null) {
            cards.remove(card);
            cards.add(card);
        }
        invalidate();
    }

    public void reportCardLayout(CardItem card, CardLayoutCallback callback) {
        callback.set(
                card.getCenterX(), card.getCenterY(), (mode & 2) == 0,
                (card.getScaleX() + card.getScaleY()) / 2,
                (mode & 2) != 0, card.getScaleX(), card.getScaleY(),
                (mode & 1) != 0, card.getAngle());
    }

    public boolean applyCardTouch(CardItem card, CardLayoutCallback event,
                                  TouchTracker touch) {
        touchTracker.set(touch);
        boolean result = card.setLayout(event);
        if (result) invalidate();
        return result;
    }

    public boolean hitTestDrop(TouchTracker touch, CardItem card) {
        return false;
    }

}
