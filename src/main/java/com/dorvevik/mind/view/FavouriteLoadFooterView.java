package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of the recycler lists: a spinner while loading, a retry text on error, an
 * end text when there is nothing more. New pages may be asked for only while it is GONE.
 */
public class FavouriteLoadFooterView extends FrameLayout {

    private LoadMoreStatus status = LoadMoreStatus.GONE;
    private ProgressBar progressBar;
    private TextView textView;

    public FavouriteLoadFooterView(Context context) {
        this(context, null);
    }

    public FavouriteLoadFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouriteLoadFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(0xff959595);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the error text goes back to GONE, so the next scroll asks again.
                if (status == LoadMoreStatus.ERROR) {
                    setStatus(LoadMoreStatus.GONE);
                }
            }
        });
        setStatus(LoadMoreStatus.GONE);
    }

    public LoadMoreStatus getStatus() {
        return status;
    }

    public void setStatus(LoadFooterStatus status) {
        setStatus(status.toLoadMoreStatus());
    }

    public void setStatus(LoadMoreStatus status) {
        this.status = status;
        switch (status) {
            case LOADING:
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(GONE);
                break;
            case ERROR:
                progressBar.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText("加载失败，点击重试");
                break;
            case THE_END:
                progressBar.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText("没有更多了");
                break;
            default:
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
        }
    }

    /** True while no page is loading and the list has not reached its end or failed. */
    public boolean canLoadMore() {
        return status == LoadMoreStatus.GONE;
    }
}
