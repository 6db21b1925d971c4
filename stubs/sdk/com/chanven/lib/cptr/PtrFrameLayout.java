// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr.PtrFrameLayout): a frame around one content view
// (its first child) that refreshes and loads more.
// - Refresh: pulling the content down (when the handler's checkCanDoRefresh allows) past a threshold and
//   letting go, or autoRefresh(), calls the handler's onRefreshBegin; refreshComplete() ends it.
//   With setPullToRefresh(true) the refresh starts as soon as the pull passes the threshold.
// - Load more (after setLoadMoreEnable(true)): a push up at the end of the content, or a click on the footer
//   row that a ListView/GridViewWithHeaderAndFooter content gets, calls the OnLoadMoreListener;
//   loadMoreComplete(hasMore) ends it (hasMore false: no more loads until loadMoreComplete(true)).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {

    private static final float RESISTANCE = 2f;

    private PtrHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private View headerView;
    private TextView footerView;
    private View footerHost;

    private boolean refreshing;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;
    private boolean pullToRefresh;
    private boolean disableWhenHorizontalMove;

    private final int touchSlop;
    private final int refreshThreshold;
    private float downX;
    private float downY;
    private boolean pulling;
    private float pullOffset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    // ---- handler and listeners

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    // ---- settings

    public void setPullToRefresh(boolean refreshWhilePulling) {
        pullToRefresh = refreshWhilePulling;
    }

    /** When true, a drag that is more sideways than down does not start a pull (e.g. inside a ViewPager). */
    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    public void setLoadMoreEnable(boolean enable) {
        if (loadMoreEnable == enable) {
            return;
        }
        loadMoreEnable = enable;
        if (enable) {
            hasMore = true;
            attachFooter();
        } else {
            loadingMore = false;
            detachFooter();
        }
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    // ---- refresh

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as if the user had pulled (atOnce: no pull animation; there is none here). */
    public void autoRefresh(boolean atOnce) {
        startRefresh();
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    public void refreshComplete() {
        refreshing = false;
        showPull(0);
    }

    // ---- load more

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        updateFooter();
    }

    // ---- views

    /** The view being refreshed: the first child that is not the header. */
    public View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    public View getHeaderView() {
        return headerView;
    }

    /** The view shown above the content while pulling and refreshing (added over the content, at the top). */
    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = android.view.Gravity.TOP;
            addView(header, lp);
            header.setVisibility(GONE);
        }
    }

    /** Tells the header how far it is pulled (0 = not), and whether a release would refresh. */
    protected void onPullChanged(View header, float offset, boolean overThreshold, boolean refreshing) {
    }

    // ---- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!pulling && canStartPull(dx, dy)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    showPull(Math.max(0, dy - touchSlop) / RESISTANCE);
                    if (pullToRefresh && pullOffset >= refreshThreshold) {
                        pulling = false;
                        startRefresh();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && pullOffset >= refreshThreshold;
                    showPull(0);
                    if (refresh) {
                        startRefresh();
                    }
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop) {
                    boolean handled = super.dispatchTouchEvent(ev);
                    View content = getContentView();
                    if (content != null && !content.canScrollVertically(1)) {
                        startLoadMore();
                    }
                    return handled;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canStartPull(float dx, float dy) {
        if (refreshing || ptrHandler == null || dy <= touchSlop) {
            return false;
        }
        if (disableWhenHorizontalMove && Math.abs(dx) > Math.abs(dy)) {
            return false;
        }
        return ptrHandler.checkCanDoRefresh(this, getContentView(), headerView);
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showPull(0);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void startLoadMore() {
        if (!loadMoreEnable || !hasMore || loadingMore || refreshing || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        loadMoreListener.loadMore();
    }

    private void showPull(float offset) {
        pullOffset = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (headerView != null) {
            boolean show = offset > 0 || refreshing;
            headerView.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                headerView.bringToFront();
            }
            onPullChanged(headerView, offset, offset >= refreshThreshold, refreshing);
        }
    }

    // ---- footer row of a list content

    private void attachFooter() {
        View content = getContentView();
        if (footerView != null || !(content instanceof ListView || content instanceof GridViewWithHeaderAndFooter)) {
            return;
        }
        footerView = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setGravity(android.view.Gravity.CENTER);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        if (content instanceof ListView) {
            ((ListView) content).addFooterView(footerView, null, false);
        } else {
            ((GridViewWithHeaderAndFooter) content).addFooterView(footerView);
        }
        footerHost = content;
        updateFooter();
    }

    private void detachFooter() {
        if (footerView == null) {
            return;
        }
        if (footerHost instanceof ListView) {
            ((ListView) footerHost).removeFooterView(footerView);
        } else if (footerHost instanceof GridViewWithHeaderAndFooter) {
            ((GridViewWithHeaderAndFooter) footerHost).removeFooterView(footerView);
        }
        footerView = null;
        footerHost = null;
    }

    private void updateFooter() {
        if (footerView == null) {
            return;
        }
        footerView.setText(loadingMore ? "正在加载…" : hasMore ? "点击加载更多" : "没有更多了");
        footerView.setEnabled(hasMore && !loadingMore);
    }
}
