/*
 * Shows gift choices, each with a name and a remotely loaded image, and optionally plays a
 * staggered entrance animation. setGifts replaces the list and refreshes the view. setAnimate only
 * changes a flag that getView reads, so it takes effect on the following binds.
 */
package com.dorvevik.mind.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class ChooseGiftAdapter extends BaseAdapter {
    List<ChooseGiftItems.ShenFen> gifts;
    /**
     * Starts true, so every bind animates, including rebinds while scrolling, until
     * setAnimate(false) is called.
     */
    boolean animate = true;
    public ChooseGiftItems.ShenFen getGift(int position){
        return gifts.get(position);
    }
    public void setGifts(List<ChooseGiftItems.ShenFen> gifts){
        this.gifts = gifts;
        notifyDataSetChanged();
    }
    public void setAnimate(boolean animate){
        this.animate = animate;
    }
    @Override
    public int getCount() {
        // A null list counts as empty; getGift and getItem read the list directly.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class GiftViewHolder{
        ImageView image;
        TextView name;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosegift,null);
            holder = new GiftViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else {
            holder = (GiftViewHolder)convertView.getTag();
        }
        if(animate) {
            Animation anim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.item_choosegift_gridview);
            // Each item starts 100 ms after the one before it, so position 4 waits 400 ms.
            anim.setStartOffset(position * 100);
            convertView.startAnimation(anim);
        }
        ChooseGiftItems.ShenFen item = getGift(position);
        holder.name.setText(item.getName());
        // The same bundled icon serves as the placeholder while loading and as the fallback when
        // loading fails.
        ImageLoader.getPicasso().load(item.getImg()+"?imageView2/2/w/300/h/300").placeholder(R.mipmap.choosegift_icon).error(R.mipmap.choosegift_icon).into(holder.image);
        return convertView;
    }
}
