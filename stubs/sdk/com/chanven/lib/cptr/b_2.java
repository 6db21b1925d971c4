// Stand-in for the obfuscated name com.chanven.lib.cptr.b_2 of CommonPullToRefresh = PtrHandler:
// a(frame) = onRefreshBegin(frame); b(frame, content, header) = checkCanDoRefresh(frame, content, header).
package com.chanven.lib.cptr;

import android.view.View;

public interface b_2 {
    void a(PtrFrameLayout frame);

    boolean b(PtrFrameLayout frame, View content, View header);
}
