package com.dorvevik.mind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.irecyclerview.e;

class AddOnItemActivity$mAdapter$mViewHolder extends e {
    @BindView(R.id.goods_image)
    ImageView img;
    @BindView(R.id.goods_name)
    TextView nameTv;
    @BindView(R.id.goods_price)
    TextView priceTv;
    @BindView(R.id.sku_attr)
    TextView skuDesc;
    @BindView(R.id.goods_label)
    TextView labelTv;
    @BindView(R.id.add_2_cart)
    ImageView addToMarket;
    @BindView(R.id.goods_original_price)
    TextView priceOri;
    final AddOnItemActivity$mAdapter adapter;

    /**
     * Binding happens after super so the view fields are set before any use.
     */
    public AddOnItemActivity$mAdapter$mViewHolder(AddOnItemActivity$mAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        ButterKnife.bind(this, itemView);
    }
}
