// Stand-in for the obfuscated name com.aspsine.irecyclerview.e of IRecyclerView: the base of the view holders
// that an IRecyclerView's adapter creates.
package com.aspsine.irecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class e extends RecyclerView.ViewHolder {

    public e(View itemView) {
        super(itemView);
    }
}
