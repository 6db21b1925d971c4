package com.dorvevik.mind;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.irecyclerview.e;
import com.bumptech.glide.Glide;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;

/**
 * Holds the listed items only, separate from the activity's picked cart list.
 */
class AddOnItemActivity$mAdapter extends RecyclerView.Adapter {
    final AddOnItemActivity activity;

    ArrayList items = new ArrayList();

    /**
     * Appends to the list. A new sort or first page needs clearItems first, or rows from both end
     * up mixed.
     */
    public void addItems(ArrayList cis) {
        items.addAll(cis);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    AddOnItemActivity$mAdapter(final AddOnItemActivity a) {
        activity = a;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder only ever creates
        // AddOnItemActivity$mAdapter$mViewHolder.
        bindItem((e) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public e inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.item_addonitem_txt1, parent, false);
        return new AddOnItemActivity$mAdapter$mViewHolder(this, view);
    }

    private String getLabel(CartItem3 item) {
        return item.getLabel();
    }

    public void bindItem(e baseHolder, final int i) {
        final CartItem3 item = (CartItem3) items.get(i);
        AddOnItemActivity$mAdapter$mViewHolder holder = ((AddOnItemActivity$mAdapter$mViewHolder) baseHolder);
        Glide.with(activity.getApplicationContext())
                .load(item.getImageUrl())
                .placeholder(R.drawable.default_image).into(holder.img);
        holder.nameTv.setText(item.getName());
        holder.skuDesc.setText("规格" + item.getSpec());
        holder.priceTv.setText(AddOnItemActivity.accessFormatPrice(activity, item.getPrice()));
        String oriPrice = "¥" + StringUtils.formatMoney(item.getOriginalPrice());
        holder.priceOri.setText(activity.strikeThrough(oriPrice));
        // Compares the string forms of the two doubles. For example 9.9 against 9.9 hides the
        // struck-through original price, and 9.9 against 12.0 shows it.
        holder.priceOri.setVisibility(
                (item.getOriginalPrice() + "").equals(item.getPrice() + "")
                        ? View.GONE : View.VISIBLE
        );
        holder.labelTv.setText(getLabel(item));
        // A new listener on every bind captures this row's item, so recycled holders act on the
        // item they currently show.
        holder.addToMarket.setOnClickListener(new AddToMarketListener(this, item));
        holder.img.setOnClickListener(new ImageClickListener(this, item.getGoodsId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Adds the row's item to the cart on the server. */
    static class AddToMarketListener implements View.OnClickListener {
        final AddOnItemActivity$mAdapter adapter;
        final CartItem3 item;

        AddToMarketListener(AddOnItemActivity$mAdapter adapter, CartItem3 item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            adapter.activity.submitCart(item);
        }
    }

    /** Opens the row's goods. */
    static class ImageClickListener implements View.OnClickListener {
        final AddOnItemActivity$mAdapter adapter;
        final String goodsId;

        ImageClickListener(AddOnItemActivity$mAdapter adapter, String goodsId) {
            this.adapter = adapter;
            this.goodsId = goodsId;
        }

        @Override
        public void onClick(View v) {
            if (!StringUtils.isNumber(goodsId)) {
                return;
            }
            adapter.activity.startActivity(new android.content.Intent(adapter.activity, ShopItemDetailActivity.class)
                    .putExtra("itemId", Integer.parseInt(goodsId)).putExtra("r", "addOnItem"));
        }
    }
}
