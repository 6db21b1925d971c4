// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr): a PtrHandler that allows a pull when the content is
// scrolled to its top; users implement onRefreshBegin(frame).
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content can't scroll up any more (or there is none). */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
