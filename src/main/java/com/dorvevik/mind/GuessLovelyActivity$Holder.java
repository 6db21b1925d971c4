package com.dorvevik.mind;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * View holder stored as a card view's tag. onItemClick uses llCard's bounds to decide whether a
 * tap hits the card.
 */
class GuessLovelyActivity$Holder {
    @BindView(R.id.iv_shop)
    ImageView ivShop;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.ll_card)
    LinearLayout llCard;

    /**
     * Binding runs in the constructor, so every id below must exist in the card layout.
     */
    GuessLovelyActivity$Holder(View view) {
        ButterKnife.bind(this, view);
    }
}
