package com.dorvevik.mind.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ListView with a pull-down refresh header. Pulling the first row down past the header's height
 * and letting go (or startRefresh) shows the spinner and tells the OnRefreshListener; the header
 * closes again when the adapter next reports changed data. Scroll events go to every listener
 * given through setScrollListener/addScrollListener.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private int state = STATE_DONE;
    private float startY = -1;

    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private ListAdapter observedAdapter;

    private final DataSetObserver refreshObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onRefreshComplete();
        }

        @Override
        public void onInvalidated() {
            onRefreshComplete();
        }
    };

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        header.addView(headerProgress, new LinearLayout.LayoutParams(size, size));
        headerText = new TextView(context);
        headerText.setTextColor(0xff959595);
        headerText.setPadding(padding, padding, padding, padding);
        header.addView(headerText);
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        addHeaderView(header, null, false);
        super.setOnScrollListener(this);
    }

    private void setHeaderTop(int top) {
        header.setPadding(0, top, 0, 0);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** The one scroll listener set here replaces the previous one; addScrollListener adds more. */
    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void addScrollListener(OnScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(refreshObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(refreshObserver);
        }
        super.setAdapter(adapter);
    }

    /** Opens the header with the spinner and asks the listener for fresh data. */
    public void startRefresh() {
        setSelection(0);
        changeState(STATE_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** Closes the refresh header; called when the adapter's data changes. */
    public void onRefreshComplete() {
        if (state != STATE_DONE) {
            changeState(STATE_DONE);
        }
    }

    private void changeState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_PULL:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                setHeaderTop(0);
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                setHeaderTop(-headerHeight);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_REFRESHING) {
                    break;
                }
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    // The header follows half the finger's travel.
                    int pulled = (int) ((ev.getY() - startY) / 2);
                    if (pulled > 0) {
                        changeState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
                        setHeaderTop(pulled - headerHeight);
                    } else if (state != STATE_DONE) {
                        // Pushed back above where the pull began: the header closes again.
                        changeState(STATE_DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == STATE_RELEASE) {
                    startRefresh();
                } else if (state == STATE_PULL) {
                    changeState(STATE_DONE);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        for (OnScrollListener l : scrollListeners) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        for (OnScrollListener l : scrollListeners) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
