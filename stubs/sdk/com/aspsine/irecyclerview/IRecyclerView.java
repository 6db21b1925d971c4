// Stand-in for IRecyclerView (com.aspsine.irecyclerview.IRecyclerView): a RecyclerView whose adapter
// (setIAdapter) is wrapped with four extra rows: a refresh header, a header container (addHeaderView), the
// app's items, and a load-more footer.
// - Refresh (setRefreshEnabled(true)): pulling down at the top past the refresh header's height and letting go,
//   or setRefreshing(true), shows the refresh header and calls the OnRefreshListener; setRefreshing(false)
//   hides it again.
// - Load more (setLoadMoreEnabled(true), the default): scrolling down to the end calls the OnLoadMoreListener
//   (once per arrival at the end).
// - The load-more footer view is inflated from the layout named by the XML attribute loadMoreFooterLayout
//   (and a refresh header from refreshHeaderLayout); getLoadMoreFooterView() is null without it.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class IRecyclerView extends RecyclerView {

    static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 2;

    private final FrameLayout refreshHeaderContainer;
    private final LinearLayout headerContainer;
    private final FrameLayout loadMoreFooterContainer;
    private View refreshHeaderView;
    private View loadMoreFooterView;

    private Adapter<?> iAdapter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean atEnd;

    private final int touchSlop;
    private float downY;
    private boolean pulling;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int footerLayout = layoutAttribute(attrs, "loadMoreFooterLayout");
        if (footerLayout != 0) {
            setLoadMoreFooterView(LayoutInflater.from(context).inflate(footerLayout, loadMoreFooterContainer, false));
        }
        int headerLayout = layoutAttribute(attrs, "refreshHeaderLayout");
        if (headerLayout != 0) {
            setRefreshHeaderView(LayoutInflater.from(context).inflate(headerLayout, refreshHeaderContainer, false));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                boolean end = footerRowShown();
                if (dy > 0 && end && !atEnd) {
                    atEnd = true;
                    if (loadMoreEnabled && !refreshing && loadMoreListener != null && iAdapter != null) {
                        loadMoreListener.onLoadMore();
                    }
                } else if (!end) {
                    atEnd = false;
                }
            }
        });
    }

    /** Whether the last row (the load-more footer) is laid out, i.e. the list is scrolled to its end. */
    private boolean footerRowShown() {
        Adapter<?> wrapper = getAdapter();
        if (wrapper == null || getChildCount() == 0) {
            return false;
        }
        return getChildAdapterPosition(getChildAt(getChildCount() - 1)) == wrapper.getItemCount() - 1;
    }

    /** The layout resource named by an XML attribute of this name (any namespace), or 0. */
    private static int layoutAttribute(AttributeSet attrs, String name) {
        if (attrs == null) {
            return 0;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    // ---- adapter

    public void setIAdapter(Adapter adapter) {
        iAdapter = adapter;
        setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    public Adapter getIAdapter() {
        return iAdapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup appLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Adapter<?> wrapper = getAdapter();
                    if (wrapper instanceof WrapperAdapter && ((WrapperAdapter) wrapper).isExtraRow(position)) {
                        return grid.getSpanCount();
                    }
                    return appLookup == null ? 1 : appLookup.getSpanSize(position - WrapperAdapter.ROWS_BEFORE);
                }
            });
        }
    }

    // ---- headers and footer

    public LinearLayout getHeaderContainer() {
        return headerContainer;
    }

    public void addHeaderView(View header) {
        headerContainer.addView(header);
        Adapter<?> wrapper = getAdapter();
        if (wrapper != null) {
            wrapper.notifyItemChanged(1);
        }
    }

    public void setRefreshHeaderView(View header) {
        refreshHeaderContainer.removeAllViews();
        refreshHeaderView = header;
        if (header != null) {
            refreshHeaderContainer.addView(header);
        }
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    public void setLoadMoreFooterView(View footer) {
        loadMoreFooterContainer.removeAllViews();
        loadMoreFooterView = footer;
        if (footer != null) {
            loadMoreFooterContainer.addView(footer);
        }
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    // ---- refresh and load more

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreFooterContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** true: shows the refresh header and calls the refresh listener; false: ends the refresh. */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            if (refreshing || !refreshEnabled) {
                return;
            }
            refreshing = true;
            setRefreshHeaderHeight(refreshHeaderFullHeight());
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            refreshing = false;
            setRefreshHeaderHeight(0);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private int refreshHeaderFullHeight() {
        if (refreshHeaderView == null) {
            return 0;
        }
        ViewGroup.LayoutParams lp = refreshHeaderView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            return lp.height;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return refreshHeaderView.getMeasuredHeight();
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeaderContainer.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            refreshHeaderContainer.setLayoutParams(lp);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (!pulling && refreshEnabled && !refreshing && dy > touchSlop && !canScrollVertically(-1)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    setRefreshHeaderHeight((int) Math.max(0, (dy - touchSlop) / 2));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    int pulled = refreshHeaderContainer.getLayoutParams().height;
                    int full = refreshHeaderFullHeight();
                    setRefreshHeaderHeight(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= Math.max(full, touchSlop)) {
                        setRefreshing(true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- the wrapping adapter

    private static final class ExtraHolder extends ViewHolder {
        ExtraHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }

    /** Rows: refresh header, header container, the app's items, load-more footer. */
    private final class WrapperAdapter extends Adapter<ViewHolder> {
        static final int ROWS_BEFORE = 2;

        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        WrapperAdapter(Adapter<?> adapter) {
            inner = (Adapter<ViewHolder>) adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + ROWS_BEFORE, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + ROWS_BEFORE, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + ROWS_BEFORE, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + ROWS_BEFORE, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        boolean isExtraRow(int position) {
            return position < ROWS_BEFORE || position >= ROWS_BEFORE + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + ROWS_BEFORE + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == 1) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - ROWS_BEFORE);
        }

        @Override
        public long getItemId(int position) {
            return isExtraRow(position) ? NO_ID : inner.getItemId(position - ROWS_BEFORE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View extra = viewType == TYPE_REFRESH_HEADER ? refreshHeaderContainer
                    : viewType == TYPE_HEADER ? headerContainer
                    : viewType == TYPE_LOAD_MORE_FOOTER ? loadMoreFooterContainer : null;
            if (extra == null) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            if (extra.getParent() instanceof ViewGroup) {
                ((ViewGroup) extra.getParent()).removeView(extra);
            }
            return new ExtraHolder(extra);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isExtraRow(position)) {
                inner.onBindViewHolder(holder, position - ROWS_BEFORE);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isExtraRow(position)) {
                inner.onBindViewHolder(holder, position - ROWS_BEFORE, payloads);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof ExtraHolder) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof ExtraHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof ExtraHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }
}
