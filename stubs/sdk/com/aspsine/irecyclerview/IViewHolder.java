// Stand-in for IRecyclerView (com.aspsine.irecyclerview.IViewHolder): the base of the view holders that an
// IRecyclerView's adapter creates.
package com.aspsine.irecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class IViewHolder extends RecyclerView.ViewHolder {

    public IViewHolder(View itemView) {
        super(itemView);
    }
}
