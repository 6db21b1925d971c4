// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr.PtrClassicFrameLayout): the PtrFrameLayout with a
// plain text header ("下拉刷新" while pulling, "释放立即刷新" past the threshold, "正在刷新…" while refreshing).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        TextView header = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setGravity(Gravity.CENTER);
        setHeaderView(header);
    }

    @Override
    protected void onPullChanged(View header, float offset, boolean overThreshold, boolean refreshing) {
        ((TextView) header).setText(refreshing ? "正在刷新…" : overThreshold ? "释放立即刷新" : "下拉刷新");
    }
}
