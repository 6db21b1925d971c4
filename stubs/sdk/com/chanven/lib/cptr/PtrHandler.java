// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr): what a pull-to-refresh frame asks and tells its user.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    /** A refresh started (pulled far enough, or autoRefresh): load, then call frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);

    /** Whether a downward pull may start now (content: the frame's content view; header: its header). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
