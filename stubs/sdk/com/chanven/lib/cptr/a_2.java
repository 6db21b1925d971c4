// Stand-in for the obfuscated name com.chanven.lib.cptr.a_2 of CommonPullToRefresh = PtrDefaultHandler: users
// implement a(frame) (= onRefreshBegin); b(...) allows a pull when the content is scrolled to its top.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class a_2 implements b_2 {

    @Override
    public boolean b(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
