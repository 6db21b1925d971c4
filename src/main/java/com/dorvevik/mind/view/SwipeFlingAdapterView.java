package com.dorvevik.mind.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * A stack of cards from an adapter, item 0 on top. The top card follows the finger; let go past a
 * quarter of the width it flies out to that side (the CardFlingListener hears that the first
 * item must go, then which side it left by), otherwise it springs back. A tap on it goes to the
 * CardItemClickListener. getTopCardListener() swipes the top card by code: selectLeft() or
 * selectRight().
 */
public class SwipeFlingAdapterView extends BaseFlingAdapterView {

    private static final int MAX_VISIBLE = 4;
    private static final int MIN_ADAPTER_STACK = 3;
    private static final long FLY_DURATION = 250;

    private Adapter adapter;
    private CardFlingListener flingListener;
    private CardItemClickListener itemClickListener;
    private boolean canSwipeExit = true;
    private View topCard;
    private TopCardListener topCardListener;
    private boolean inLayout;
    private boolean layoutPending;
    /** The cards are built anew only on the next layout after the adapter's data has changed. */
    private boolean dataChanged = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        dataChanged = true;
        requestLayout();
    }

    public void setFlingListener(CardFlingListener listener) {
        this.flingListener = listener;
    }

    public void setOnItemClickListener(CardItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** With false, a released card always returns to the stack. */
    public void setCanSwipeExit(boolean canSwipeExit) {
        this.canSwipeExit = canSwipeExit;
    }

    /** The card on top, or null when the stack is empty. */
    @Override
    public View getSelectedView() {
        return topCard;
    }

    /** Handle of the top card, or null when the stack is empty. */
    public TopCardListener getTopCardListener() {
        return topCardListener;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        inLayout = true;
        int count = adapter.getCount();
        if (topCardListener != null && (topCardListener.busy || topCardListener.touching)) {
            // A card is moving or held: keep the views until it has landed or been let go.
            layoutPending = true;
            inLayout = false;
            return;
        }
        layoutPending = false;
        if (!dataChanged) {
            // the same cards: only placed again
            for (int i = 0; i < getChildCount(); i++) {
                placeCard(getChildAt(i));
            }
            inLayout = false;
            return;
        }
        dataChanged = false;
        removeAllViewsInLayout();
        topCard = null;
        topCardListener = null;
        int shown = Math.min(count, MAX_VISIBLE);
        // Added bottom-most first so that item 0 is drawn last, on top.
        for (int i = shown - 1; i >= 0; i--) {
            View child = adapter.getView(i, null, this);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, lp, true);
            placeCard(child);
            if (i == 0) {
                topCard = child;
                topCardListener = new TopCardListener(child, adapter.getItem(0));
                child.setOnTouchListener(topCardListener);
            }
        }
        inLayout = false;
        if (flingListener != null && count <= MIN_ADAPTER_STACK) {
            flingListener.onLoadMore(count);
            flingListener.onCardAdded(count);
        }
    }

    /** Measures the card and places it centred at the top. */
    private void placeCard(View child) {
        LayoutParams lp = child.getLayoutParams();
        int widthSpec = getChildMeasureSpec(getWidthMeasureSpec(),
                getPaddingLeft() + getPaddingRight(), lp.width);
        int heightSpec = getChildMeasureSpec(getHeightMeasureSpec(),
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(widthSpec, heightSpec);
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int childLeft = (getWidth() - w) / 2;
        int childTop = getPaddingTop();
        child.layout(childLeft, childTop, childLeft + w, childTop + h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Drags the top card and flies it out; c() and d() do the same by code. */
    public class TopCardListener implements OnTouchListener {
        private final View card;
        private final Object dataObject;
        private final float touchSlop;
        private float downX;
        private float downY;
        private boolean dragged;
        boolean busy;
        boolean touching;

        TopCardListener(View card, Object dataObject) {
            this.card = card;
            this.dataObject = dataObject;
            this.touchSlop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (busy) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragged = false;
                    touching = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragged && Math.hypot(dx, dy) > touchSlop) {
                        dragged = true;
                    }
                    if (dragged) {
                        card.setTranslationX(dx);
                        card.setTranslationY(dy);
                        card.setRotation(15f * dx / Math.max(getWidth(), 1));
                        reportDrag(dx);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    touching = false;
                    if (layoutPending) {
                        SwipeFlingAdapterView.this.requestLayout();
                    }
                    float dx = event.getRawX() - downX;
                    if (!dragged) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && itemClickListener != null) {
                            itemClickListener.onItemClick(event, card, dataObject);
                            itemClickListener.onItemTouch(event, card, dataObject);
                        }
                        return true;
                    }
                    if (canSwipeExit && Math.abs(dx) > getWidth() / 4f) {
                        flyOut(dx > 0);
                    } else {
                        resetCard();
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        private void reportDrag(float dx) {
            if (flingListener == null) {
                return;
            }
            float progress = dx / Math.max(getWidth() / 4f, 1f);
            progress = Math.max(-1f, Math.min(1f, progress));
            flingListener.onCardDrag(Math.abs(progress), progress);
            flingListener.onScroll(progress, Math.signum(progress));
        }

        private void resetCard() {
            card.animate().translationX(0).translationY(0).rotation(0).setDuration(FLY_DURATION).start();
            if (flingListener != null) {
                flingListener.onCardDrag(0f, 0f);
                flingListener.onScroll(0f, 0f);
            }
        }

        private void flyOut(final boolean right) {
            busy = true;
            float target = (right ? 1 : -1) * (getWidth() + card.getWidth());
            card.animate().translationX(target).rotation(right ? 30 : -30).setDuration(FLY_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                            card.setVisibility(GONE);
                            if (flingListener != null) {
                                flingListener.onCardsEmpty();
                                flingListener.onCardsFinished();
                                if (right) {
                                    flingListener.onCardRight(dataObject);
                                    flingListener.onCardExitRight(dataObject);
                                } else {
                                    flingListener.onCardLeft(dataObject);
                                    flingListener.onCardExitLeft(dataObject);
                                }
                            }
                            dataChanged = true;
                            SwipeFlingAdapterView.this.requestLayout();
                        }
                    }).start();
        }

        /** Swipes the top card out to the left. */
        public void selectLeft() {
            if (!busy) {
                flyOut(false);
            }
        }

        /** Swipes the top card out to the right. */
        public void selectRight() {
            if (!busy) {
                flyOut(true);
            }
        }
    }
}
