/*
 * Shows gift items as checkable text rows in a RecyclerView and keeps at most one of them checked.
 * The checked flag lives on each item object, so setItemChecked and clearSelection change the
 * items themselves and then redraw the whole list, while bindHolder copies each item's name and
 * flag into its row. A tap on a row only reports the row's layout position to the registered
 * listener; the adapter never changes the selection on its own.
 */
package com.dorvevik.mind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.R;

import java.util.List;

public class ChooseGiftAdapter2 extends RecyclerView.Adapter<ChooseGiftAdapter2.GiftViewHolder> {

    /**
     * Null until setItems is called; getItemCount then reports 0, so no row is bound.
     */
    private List<ChooseGiftItems.Items> items;
    private OnGiftClickListener listener;

    public ChooseGiftItems.Items getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder giftViewHolder, int i) {
        bindHolder(giftViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public void setItems(List<ChooseGiftItems.Items> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public void bindHolder(GiftViewHolder holder, int position) {

        ChooseGiftItems.Items item = getItemAt(position);
        holder.nameView.setText(item.getName());
        holder.nameView.setChecked(item.isChecked());
    }

    public void setOnItemClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example: with items A (checked) and B, setItemChecked(1, true) checks B and the loop
     * unchecks A. Passing false leaves no item checked, because the loop also clears every other
     * item.
     */
    public void setItemChecked(int position, boolean checked) {
        getItemAt(position).setChecked(checked);
        //单选：取消其他项的选中
        for (int i = 0; i < getItemCount(); i++)
            if (i != position && getItemAt(i).isChecked())
                getItemAt(i).setChecked(false);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (int i = 0; i < getItemCount(); i++)
            if (getItemAt(i).isChecked())
                getItemAt(i).setChecked(false);
        notifyDataSetChanged();
    }

    public GiftViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosegift_decade, null);
        return new GiftViewHolder(view);
    }

    class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CheckedTextView nameView;

        public GiftViewHolder(View view) {
            super(view);
            // The whole row is the click target, not just the text view.
            view.setOnClickListener(this);
            nameView = (CheckedTextView) view.findViewById(R.id.tv_decadeName);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(getLayoutPosition());
        }
    }


    public interface OnGiftClickListener {
        void onItemClick(int position);
    }
}
