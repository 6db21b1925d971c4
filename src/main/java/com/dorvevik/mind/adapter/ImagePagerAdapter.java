/*
 * Pages through image URLs, building one stretched ImageView per page on demand. instantiateItem
 * adds the view to the container and returns that same view as the page key. isViewFromObject
 * matches by identity, and destroyItem removes the view again, so each view exists only while the
 * pager keeps its page.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<String> images;
    public ImagePagerAdapter(){

    }
    public ImagePagerAdapter(Context context,List<String> images){
        this.images = images;
    }
    public void setImages(List<String> images){
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.displayScaled(images.get(position),image);
        container.addView(image);
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
