// Stand-in for CommonPullToRefresh's GridViewWithHeaderAndFooter (com.chanven.lib.cptr.loadmore): a GridView
// with full-width header rows above the items and footer rows below them. Each header/footer takes a whole
// row: its cell spans the grid's width and the row's other cells stay empty. Item clicks reach the listener
// with the position in the app's own adapter (header and footer rows are not clickable items).
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeaderAndFooter extends GridView {

    private final List<FullRow> headers = new ArrayList<FullRow>();
    private final List<FullRow> footers = new ArrayList<FullRow>();
    private ListAdapter appAdapter;
    private RowAdapter rowAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headers.add(new FullRow(v));
        changed();
    }

    public void addFooterView(View v) {
        footers.add(new FullRow(v));
        changed();
    }

    public boolean removeHeaderView(View v) {
        return remove(headers, v);
    }

    public boolean removeFooterView(View v) {
        return remove(footers, v);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        appAdapter = adapter;
        if (rowAdapter != null) {
            rowAdapter.release();
        }
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    /** The adapter the app set (without header and footer rows). */
    public ListAdapter getOriginalAdapter() {
        return appAdapter;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = position - headerCells();
                if (appAdapter != null && item >= 0 && item < appAdapter.getCount()) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (rowAdapter != null && rowAdapter.columns != columns()) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    private boolean remove(List<FullRow> rows, View v) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).view == v) {
                rows.remove(i);
                changed();
                return true;
            }
        }
        return false;
    }

    private void changed() {
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    private int headerCells() {
        return headers.size() * columns();
    }

    /** The grid's inner width: what a full row spans. */
    private int rowWidth() {
        int w = getMeasuredWidth() > 0 ? getMeasuredWidth() : getWidth();
        return Math.max(0, w - getPaddingLeft() - getPaddingRight());
    }

    /** A header or footer: its cell container, measured to the grid's full width. */
    private final class FullRow {
        final View view;
        final FrameLayout cell;

        FullRow(View view) {
            this.view = view;
            cell = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    int width = rowWidth();
                    if (width == 0) {
                        width = MeasureSpec.getSize(widthSpec);
                    }
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                }
            };
            cell.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        View cellView() {
            if (view.getParent() != cell) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                cell.addView(view);
            }
            return cell;
        }
    }

    /** An empty cell beside a full row, as tall as the row. */
    private final class Filler extends View {
        private final FullRow row;

        Filler(FullRow row) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            this.row = row;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), row.cell.getMeasuredHeight());
        }
    }

    /** The app's adapter with header rows before and footer rows after its items. */
    private final class RowAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        int columns = 1;

        RowAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
            columns = columns();
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            columns = columns();
            super.notifyDataSetChanged();
        }

        private int items() {
            return inner.getCount();
        }

        /** Items plus the empty cells that fill the items' last row. */
        private int itemCells() {
            int n = items();
            return n + (columns - n % columns) % columns;
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns + itemCells();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }

        /** >= 0: an item's position in the inner adapter; -1: a header/footer/filler cell. */
        private int itemOf(int position) {
            int p = position - headers.size() * columns;
            return p >= 0 && p < items() ? p : -1;
        }

        @Override
        public Object getItem(int position) {
            int item = itemOf(position);
            return item >= 0 ? inner.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemOf(position);
            return item >= 0 ? inner.getItemId(item) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemOf(position);
            return item >= 0 && inner.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(1, inner.getViewTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            int item = itemOf(position);
            return item >= 0 ? inner.getItemViewType(item) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = itemOf(position);
            if (item >= 0) {
                return inner.getView(item, convertView, parent);
            }
            int headerCells = headers.size() * columns;
            FullRow row;
            int column;
            if (position < headerCells) {
                row = headers.get(position / columns);
                column = position % columns;
            } else {
                int p = position - headerCells - itemCells();
                if (p < 0) {
                    // filler after the last item: as tall as the items' row
                    View blank = new View(parent.getContext());
                    blank.setVisibility(INVISIBLE);
                    return blank;
                }
                row = footers.get(p / columns);
                column = p % columns;
            }
            return column == 0 ? row.cellView() : new Filler(row);
        }
    }
}
