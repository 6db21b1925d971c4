// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr): a PtrHandler that allows a pull when the content is
// scrolled to its top. The app's handlers implement either onRefreshBegin(frame) or its obfuscated name
// a(frame) (both occur); each hands on to the other, so a handler implements exactly one of them.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content can't scroll up any more (or there is none). */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        a(frame);
    }

    /** Obfuscated name of onRefreshBegin(frame). */
    public void a(PtrFrameLayout frame) {
        onRefreshBegin(frame);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
