/*
 * Draws a row of numStars star bitmaps, separated by starPadding, filled from the left up to the
 * rating, with a partial star cut from a full and an empty bitmap. The constructor reads its
 * settings from styled attributes and then loads the bitmaps, whose empty star sets the measured
 * size. Unless it is an indicator, touches set a whole-star rating, which setRatingInternal caps
 * at numStars before redrawing and notifying the listener.
 */
package com.dorvevik.mind.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevik.mind.R;

public class ColoredRatingBar extends View {
    Context context;

    /**
     * starBitmaps holds three full-star images chosen by rating band in getRatedStar; loadBitmaps
     * decodes all three from the same drawable.
     */
    Bitmap emptyStar, starBitmaps[];

    private int numStars = 5;
    private float rating = 0.f;
    private boolean indicator;
    boolean smallStars;
    private OnRatingChangeListener ratingChangeListener;
    private int starPadding = 0;
    private float touchRating;
    private int type;


    public ColoredRatingBar(Context context) {
        this(context, null);
    }

    public ColoredRatingBar(Context context, AttributeSet attr) {
        this(context, attr, R.attr.coloredRatingBarStyle);
    }

    public ColoredRatingBar(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.ColoredRatingBar, defStyle, 0);
        // Attributes are read by index: 0 indicator, 1 rating (default -1), 2 small stars, 3
        // padding in pixels, 4 type. smallStars must be read before loadBitmaps picks its bitmap
        // set.
        boolean ratingIndicator = typedArray.getBoolean(0, false);
        float ratingFloat = typedArray.getFloat(1, -1.0f);
        int ratingType = typedArray.getInt(4, 0);
        starPadding = typedArray.getDimensionPixelSize(3, 0);
        smallStars = typedArray.getBoolean(2, false);
        typedArray.recycle();

        setIndicator(ratingIndicator);
        // Runs before the bitmaps exist: invalidate only schedules a later draw, and no listener
        // is set yet, so nothing is notified.
        setRating(ratingFloat);
        setType(ratingType);
        loadBitmaps(context);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void loadBitmaps(Context context) {
        this.context = context;
        Resources resources = getResources();

        if (!smallStars) {
            starBitmaps = new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.rating_star_full),
                    BitmapFactory.decodeResource(resources, R.drawable.rating_star_full), BitmapFactory.decodeResource(resources, R.drawable.rating_star_full)};

            emptyStar = BitmapFactory.decodeResource(resources, R.drawable.rating_star_empty);
        } else {
            starBitmaps = new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.rating_star_small_full),
                    BitmapFactory.decodeResource(resources, R.drawable.rating_star_small_full), BitmapFactory.decodeResource(resources, R.drawable.rating_star_small_full)};

            emptyStar = BitmapFactory.decodeResource(resources, R.drawable.rating_star_small_empty);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < numStars; i++) {
            drawStar(canvas, i);
        }
    }

    private void drawStar(Canvas canvas, int index) {
        // With star width 40, padding 4 and rating 2.5: star 0 is drawn whole at x 0; star 1 (2 <
        // 2.5) whole at 44; star 2 has decimalPart 0.5, so its left 20 px come from the full
        // bitmap at 88 and its right 20 px from the empty one at 108; star 3 (decimalPart -0.5) is
        // empty at 132.
        float decimalPart = rating - index;
        Bitmap ratedStar = getRatedStar();

        // Star 0 is always drawn whole with getRatedStar's bitmap, which is the empty star while
        // rating is below 1, so a rating such as 0.5 shows no partial first star.
        if (index == 0)	{
            canvas.drawBitmap(ratedStar, ratedStar.getWidth() * index, 0, null);
        }
        else if (index + 1 < rating) {
            canvas.drawBitmap(ratedStar, ((ratedStar.getWidth() + starPadding) * index), 0, null);
        }
        else if (decimalPart > 0 && decimalPart <= 1.0f) {
            int starWidth = ratedStar.getWidth();
            int starHeight = ratedStar.getHeight();
            int filledBound = (int) (ratedStar.getWidth() * decimalPart);
            int emptyBound = starWidth - filledBound;

            if (filledBound > 0) {
                canvas.drawBitmap(Bitmap.createBitmap(ratedStar, 0, 0, filledBound, starHeight),
                        ((index * (starWidth + starPadding))), 0, null);
            }
            if(emptyBound > 0) {
                canvas.drawBitmap(Bitmap.createBitmap(emptyStar, filledBound, 0, emptyBound, starHeight),
                        filledBound + (index * (starWidth + starPadding)), 0, null);
            }
        } else {
            canvas.drawBitmap(emptyStar, ((emptyStar.getWidth() + starPadding) * index), 0, null);
        }
    }

    private Bitmap getRatedStar()
    {
        Bitmap ratedStar;

        // Bands: below 1 the empty star, up to 1.6 entry 0, up to 3.2 entry 1, above that entry 2.
        if (rating < 1.f)
        {
            ratedStar = emptyStar;
        }
        else if (rating <= 1.6f)
        {
            ratedStar = starBitmaps[0];
        }
        else if (rating <= 3.2f)
        {
            ratedStar = starBitmaps[1];
        }
        else
        {
            ratedStar = starBitmaps[2];
        }

        return ratedStar;
    }

    public int getNumStars()
    {
        return numStars;
    }

    public void setNumStars(int numStars)
    {
        this.numStars = numStars;
        invalidate();
    }

    public float getRating()
    {
        // A negative rating, such as the default -1 when the attribute is absent, is stored as 0
        // on the first read.
        if (rating < 0) {
            rating = 0;
        }
        return rating;
    }

    public void setRating(float rating)
    {
        setRatingInternal(rating, false);
    }

    void setRatingInternal(float rating, boolean fromTouch)
    {
        // Only the upper bound is applied here; negatives are kept until getRating turns them into
        // 0, so listeners, which read getRating, never see one.
        if (rating > numStars) {
            this.rating = numStars;
        } else {
            this.rating = rating;
        }

        invalidate();
        notifyRatingChanged(fromTouch);
    }

    public void setIndicator(boolean indicator)
    {
        this.indicator = indicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (emptyStar != null) {
            // The padding term counts the gaps between numStars stars.
            final int desiredWidth = emptyStar.getWidth() * numStars + (starPadding * Math.max(numStars - 1, 0));
            final int desiredHeight = emptyStar.getHeight();
            // For 5 stars 40 px wide with padding 4 the desired width is 200 + 16 = 216, which
            // resolveDimension then fits to the parent's spec. Without the empty bitmap the size
            // from super.onMeasure stands.
            setMeasuredDimension(resolveDimension(desiredWidth, widthMeasureSpec, 0), resolveDimension(desiredHeight, heightMeasureSpec, 0));
        }
    }

    public int resolveDimension(int desired, int measureSpec, int childState) {
        // Works like View.resolveSizeAndState: EXACTLY takes the spec size, UNSPECIFIED the
        // desired size, and AT_MOST the desired size unless the spec is smaller, when the spec
        // size comes back with MEASURED_STATE_TOO_SMALL set. onMeasure always passes childState 0.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                if (specSize < desired) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = desired;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                result = desired;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result | (childState & MEASURED_STATE_MASK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        boolean flag = true;

        if (indicator) {
            // Returning false for an indicator leaves every touch to other views.
            flag = false;
        } else {
            // Only UP and MOVE change the rating. Returning true for DOWN keeps later events
            // coming. The touch rating is rounded up to whole stars: with star width 40, x = 95
            // gives 2.375 and a rating of 3.
            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE: {
                    touchRating = (float) Math.ceil(ratingForX(motionevent.getX()));
                    // The rounded value is compared, so moving within one star changes nothing; a
                    // new value is stored as a whole number and reported with fromTouch true.
                    if ((int) touchRating == rating) {}
                    else
                    {
                        setRatingInternal((int) touchRating, true);
                    }
                    break;
                }
            }
        }

        return flag;
    }

    private float ratingForX(float x) {
        // Star width plus starPadding is used, and the result is clamped to 0..numStars.
        return Math.min(Math.max(x / (emptyStar.getWidth() + starPadding), 0), numStars);
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        ratingChangeListener = listener;
    }

    public OnRatingChangeListener getOnRatingBarChangeListener() {
        return ratingChangeListener;
    }

    void notifyRatingChanged(boolean touchMode)
    {
        if (ratingChangeListener != null)
        {
            ratingChangeListener.onRatingChanged(this, getRating(), touchMode);
        }
    }


    /** Told the new rating, and whether it came from the user's touch. */
    public interface OnRatingChangeListener {
        void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
    }

}
