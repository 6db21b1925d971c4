/*
 * Shows photo cards that the user can drag, pinch to scale and twist to turn. Touch events go to
 * GestureHandler, which works through the CardHost callbacks. On the first finger it finds the
 * topmost card under the touch, raises it, and records the card's layout and the touch as a start.
 * On each move it builds a new layout from how the fingers moved since that start and applies it
 * to the card. Cards are drawn in list order, and the mode bits decide which parts of a layout a
 * card accepts.
 */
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
    /**
     * Bit 0 lets gestures turn cards. Bit 1 makes them use the separate x and y scales instead of
     * one uniform scale. The value 1 therefore gives uniform scaling plus turning.
     */
    private int mode = 1;
    /**
     * Holds CardItem objects. The only cards added are PhotoCard instances, which findCardAt
     * relies on when it casts.
     */
    private ArrayList cards;
    private Paint paint;
    private GestureHandler gestureHandler;
    /**
     * Copy of the latest touch, read only by drawTouchPoints.
     */
    private TouchTracker touchTracker;
    private boolean drawTouches;
    private Context context;
    /**
     * Centre given to the last addPhoto call. addPhotoAtCurrent reuses it, and so does
     * scatterCards when there is a single card.
     */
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

    /**
     * Decodes the photo in load on the calling thread, then adds the card on top. postInvalidate
     * may be called off the UI thread.
     */
    public void addPhoto(String path, int x, int y) {
        offsetX = x;
        offsetY = y;
        PhotoCard card = new PhotoCard(path, context.getResources());
        card.load(context, x, y);
        cards.add(card);
        postInvalidate();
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

    /**
     * A single card goes back to the last added position. Otherwise each card gets a random centre
     * at least 100 px from every edge: on a portrait 1080 x 1920 screen, x falls in [100, 980) and
     * y in [100, 1820). Each card keeps its scale and angle and is only decoded if it has no
     * bitmap yet.
     */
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
        // Later cards draw over earlier ones, the same stacking that findCardAt searches and
        // dragCard changes.
        for (int i = 0, count = cards.size(); i < count; i++) {
            ((CardItem) cards.get(i)).draw(canvas);
        }
        if (drawTouches) drawTouchPoints(canvas);
    }

    /**
     * Draws circles for up to two fingers with radius 50 plus 80 times the pressure, so a pressure
     * of 0.5 gives 90 px. When there are two fingers, a line joins them.
     */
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
        // Searches from the end, so the topmost card wins where cards overlap. Returns null when
        // no card contains the point.
        for (int i = cards.size() - 1; i >= 0; i--) {
            PhotoCard view = (PhotoCard) cards.get(i);
            if (view.contains(x, y)) return view;
        }
        return null;
    }

    /**
     * Moving the card to the end of the list raises it to the top for drawing and hit tests.
     * GestureHandler passes null when the fingers lift, which only copies the touch and redraws.
     */
    public void dragCard(CardItem card, TouchTracker touch) {
        touchTracker.set(touch);
        if (card != null) {
            cards.remove(card);
            cards.add(card);
        }
        invalidate();
    }

    /**
     * Fills the start layout. The uniform scale is the mean of the two scales, so 1.2 and 0.8 give
     * 1.0. The mode bits set which of scale, x/y scale and angle the card will later accept.
     */
    public void reportCardLayout(CardItem card, CardLayoutCallback callback) {
        callback.set(
                card.getCenterX(), card.getCenterY(), (mode & 2) == 0,
                (card.getScaleX() + card.getScaleY()) / 2,
                (mode & 2) != 0, card.getScaleX(), card.getScaleY(),
                (mode & 1) != 0, card.getAngle());
    }

    /**
     * Redraws only when the card reports a change.
     */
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


    /** A card laid on the view: loaded at a centre, drawn there, moved, scaled and turned. */
    abstract static class CardItem {
        abstract void load(Context context, float centerX, float centerY);

        abstract void draw(Canvas canvas);

        abstract float getCenterX();

        abstract float getCenterY();

        abstract float getScaleX();

        abstract float getScaleY();

        /** Turn in radians. */
        abstract float getAngle();

        /** Takes the centre, scale and angle the layout holds; true when the card changed. */
        abstract boolean setLayout(CardLayoutCallback layout);
    }

    /**
     * A card's position and size as a gesture wants it: the centre, and each of the uniform scale,
     * the x/y scales and the angle (radians) with a flag saying whether it is to be used.
     */
    static class CardLayoutCallback {
        float centerX;
        float centerY;
        boolean updateScale;
        float scale = 1f;
        boolean updateScaleXY;
        float scaleX = 1f;
        float scaleY = 1f;
        boolean updateAngle;
        float angle;

        /**
         * A zero scale is stored as 1, so a gesture never starts from a zero scale.
         */
        void set(float centerX, float centerY, boolean updateScale, float scale,
                 boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.updateScale = updateScale;
            this.scale = scale == 0 ? 1f : scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX == 0 ? 1f : scaleX;
            this.scaleY = scaleY == 0 ? 1f : scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }

    /** The fingers of the current touch: up to 2 points with their pressure. */
    static class TouchTracker {
        private static final int MAX_POINTS = 2;
        private final float[] xs = new float[MAX_POINTS];
        private final float[] ys = new float[MAX_POINTS];
        private final float[] pressures = new float[MAX_POINTS];
        private int count;
        private boolean down;

        /**
         * Copies every slot, including those beyond count, so the copy matches exactly.
         */
        void set(TouchTracker other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            count = other.count;
            down = other.down;
        }

        /**
         * Keeps the first two pointers that are still down. On ACTION_POINTER_UP the lifting
         * pointer is skipped: with two fingers and the second lifting, count becomes 1 and holds
         * the first finger. A third finger is ignored. After ACTION_UP or ACTION_CANCEL the point
         * is still stored, but down is false.
         */
        void set(MotionEvent event) {
            int action = event.getActionMasked();
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX_POINTS; i++) {
                if (i == lifted) {
                    continue;
                }
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                pressures[count] = event.getPressure(i);
                count++;
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && count > 0;
        }

        boolean isDown() {
            return down;
        }

        float[] getXs() {
            return xs;
        }

        float[] getYs() {
            return ys;
        }

        float[] getPressures() {
            return pressures;
        }

        int getCount() {
            return count;
        }

        /** The first point, or the middle of two. */
        float getX() {
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        float getY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        /**
         * Distance between the two fingers, or 0 with fewer than two. GestureHandler divides by it
         * only after checking that it is above 0.
         */
        float getDistance() {
            return count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0f;
        }

        /**
         * Direction in radians from the first finger to the second, measured in view coordinates,
         * or 0 with fewer than two.
         */
        float getAngle() {
            return count > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0f;
        }
    }

    /**
     * One finger moves the card under it; two fingers also scale it by their spread and turn it
     * by their turn. The gesture is measured from where it (re)started, each time the number of
     * fingers changes.
     */
    static class GestureHandler {
        private final CardHost host;
        private final TouchTracker current = new TouchTracker();
        private final TouchTracker start = new TouchTracker();
        private final CardLayoutCallback startLayout = new CardLayoutCallback();
        private final CardLayoutCallback layout = new CardLayoutCallback();
        /**
         * The card held by the current gesture, or null when the touch began on empty space.
         */
        private Object card;

        GestureHandler(CardHost host) {
            this.host = host;
        }

        boolean onTouchEvent(MotionEvent event) {
            // Finger count and down state are read before current is overwritten. This is what
            // lets the code below tell a new touch and a change in finger count apart from a plain
            // move.
            int previousCount = current.getCount();
            boolean wasDown = current.isDown();
            current.set(event);
            // All fingers are up or the touch was cancelled. The card is released, and the view
            // gets a null drag so its touch copy shows no touch.
            if (!current.isDown()) {
                if (card != null) {
                    host.allowDrop(current, card);
                }
                card = null;
                host.onCardDrag(null, current);
                return true;
            }
            // A new touch picks the card and raises it before anchoring, so the start layout is
            // read from the raised card.
            if (!wasDown) {
                card = host.findHitCard(current);
                host.onCardDrag(card, current);
                anchor();
            } else if (current.getCount() != previousCount) {
                anchor();
            } else if (card != null) {
                // Fingers 200 px apart at the start and 300 px now give 1.5, so a start scale of 1
                // becomes 1.5. A finger line turning from 0 to 0.2 rad adds 0.2 to the start
                // angle. With one finger both stay neutral, and only the centre follows the
                // finger's offset from the start.
                float scaleFactor = start.getCount() > 1 && start.getDistance() > 0
                        ? current.getDistance() / start.getDistance() : 1f;
                float turn = start.getCount() > 1 ? current.getAngle() - start.getAngle() : 0f;
                layout.set(startLayout.centerX + current.getX() - start.getX(),
                        startLayout.centerY + current.getY() - start.getY(),
                        startLayout.updateScale, startLayout.scale * scaleFactor,
                        startLayout.updateScaleXY, startLayout.scaleX * scaleFactor,
                        startLayout.scaleY * scaleFactor,
                        startLayout.updateAngle, startLayout.angle + turn);
                host.applyCardEvent(card, layout, current);
            }
            // Always true, so the view keeps receiving the rest of the gesture after a down event.
            return true;
        }

        /**
         * Snapshots the touch. When a card is held, it also asks the host for that card's layout
         * as the base for later moves.
         */
        private void anchor() {
            start.set(current);
            if (card != null) {
                host.onCardLayout(card, startLayout);
            }
        }
    }

    /** A photo from a file, drawn centred on its point, scaled and turned. */
    static class PhotoCard extends CardItem {
        private static final float MIN_SCALE = 0.3f;
        private static final float MAX_SCALE = 4f;
        private final String path;
        private final Resources resources;
        private android.graphics.Bitmap bitmap;
        private float centerX;
        private float centerY;
        private float scaleX = 1f;
        private float scaleY = 1f;
        private float angle;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        PhotoCard(String path, Resources resources) {
            this.path = path;
            this.resources = resources;
        }

        @Override
        void load(Context context, float centerX, float centerY) {
            // Decodes only once; later calls just move the centre. If decoding gives null, the
            // card stays unloaded, is neither drawn nor hit, and the next load tries again.
            if (bitmap == null) {
                DisplayMetrics dm = resources.getDisplayMetrics();
                int target = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels) / 2);
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                // Reads only the image size, without allocating pixels.
                options.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(path, options);
                // Doubles the sample size while both halved sides stay at or above the target,
                // half the shorter screen side. With a 1080 px short side the target is 540. A
                // 4000 x 3000 photo goes from 1 to 2 to 4 and stops there, since 4000 / 8 is below
                // 540, giving a 1000 x 750 bitmap.
                int sample = 1;
                while (options.outWidth / (sample * 2) >= target && options.outHeight / (sample * 2) >= target) {
                    sample *= 2;
                }
                options = new android.graphics.BitmapFactory.Options();
                options.inSampleSize = sample;
                bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
            }
            this.centerX = centerX;
            this.centerY = centerY;
        }

        @Override
        void draw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            // Canvas transforms apply to the drawing in reverse order: the bitmap is centred on
            // the origin, scaled, turned by the angle in degrees, then moved to the centre. Save
            // and restore keep these transforms from reaching the next card.
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate((float) Math.toDegrees(angle));
            canvas.scale(scaleX, scaleY);
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, bitmapPaint);
            canvas.restore();
        }

        /** Whether the point lies on the photo as it is drawn. */
        boolean contains(float x, float y) {
            if (bitmap == null) {
                return false;
            }
            // Undoes the draw transforms: shift by the centre, turn back by the angle, divide by
            // the scale, then compare with half the bitmap size. With no turn, scale 2 and a 100
            // px wide bitmap, a point 90 px right of centre gives local x 45, which is inside.
            double dx = x - centerX;
            double dy = y - centerY;
            double cos = Math.cos(-angle);
            double sin = Math.sin(-angle);
            double localX = (dx * cos - dy * sin) / scaleX;
            double localY = (dx * sin + dy * cos) / scaleY;
            return Math.abs(localX) <= bitmap.getWidth() / 2.0 && Math.abs(localY) <= bitmap.getHeight() / 2.0;
        }

        @Override
        float getCenterX() {
            return centerX;
        }

        @Override
        float getCenterY() {
            return centerY;
        }

        @Override
        float getScaleX() {
            return scaleX;
        }

        @Override
        float getScaleY() {
            return scaleY;
        }

        @Override
        float getAngle() {
            return angle;
        }

        @Override
        boolean setLayout(CardLayoutCallback layout) {
            centerX = layout.centerX;
            centerY = layout.centerY;
            // The separate x and y scales take precedence over the uniform scale, and whichever is
            // used is clamped to [0.3, 4]. The centre always updates, and the card always reports
            // a change.
            if (layout.updateScaleXY) {
                scaleX = clamp(layout.scaleX);
                scaleY = clamp(layout.scaleY);
            } else if (layout.updateScale) {
                scaleX = clamp(layout.scale);
                scaleY = scaleX;
            }
            if (layout.updateAngle) {
                angle = layout.angle;
            }
            return true;
        }

        private static float clamp(float scale) {
            return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        }
    }

}
