// Stand-in for XListView (me.maxwin.view.XListView): a ListView that asks its listener to refresh and to load
// more.
// - Refresh (setPullRefreshEnable(true)): pulling down at the top of the list past a threshold and letting go
//   calls onRefresh(); stopRefresh() ends it.
// - Load more (setPullLoadEnable(true)): the footer row ("查看更多") is shown; a click on it, or a push up at
//   the end of the list, calls onLoadMore(); stopLoadMore() ends it.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    /** The listener of an XListView. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;

    private final LinearLayout footerRow;
    private final TextView footerText;
    private final int touchSlop;
    private final int refreshThreshold;
    private float downY;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        footerRow = new LinearLayout(context);
        footerText = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setGravity(Gravity.CENTER);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerRow.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerRow, null, false);
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            loadingMore = false;
        }
        updateFooter();
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - downY;
                if (dy > refreshThreshold && !canScrollVertically(-1)) {
                    startRefresh();
                } else if (-dy > touchSlop && !canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        if (!pullRefreshEnable || refreshing || listener == null) {
            return;
        }
        refreshing = true;
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        listener.onLoadMore();
    }

    private void updateFooter() {
        footerText.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footerText.setText(loadingMore ? "正在加载…" : "查看更多");
    }
}
