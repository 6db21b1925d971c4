/*
 * Pages a list of image URLs in a ViewPager. Each page is a full-size, center-cropped ImageView
 * that is created when the pager asks for it and removed when the pager destroys it. The page view
 * itself serves as the key object, and getItemPosition makes every data change rebuild all pages.
 * Taps report the page position to the optional ImagePageClickListener.
 */
package com.dorvevik.mind.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevik.mind.net.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter2 extends PagerAdapter {
    private List<String> imageUrls;
    private ImagePageClickListener listener;

    public interface ImagePageClickListener {
        void onImageClick(int i);
    }

    /**
     * The cast succeeds only if setImageUrls was given an ArrayList or null; any other List type
     * throws ClassCastException.
     */
    public ArrayList<String> getImageUrls() {
        return (ArrayList) this.imageUrls;
    }

    public void setOnPageClickListener(ImagePageClickListener listener) {
        this.listener = listener;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing the drawable before removal drops the page's reference to its image.
        if (object instanceof ImageView) {
            ((ImageView) object).setImageDrawable(null);
        }
        container.removeView((View) object);
    }

    public int getCount() {
        return this.imageUrls == null ? 0 : this.imageUrls.size();
    }

    // POSITION_NONE: pages are recreated on every data change
    public int getItemPosition(Object object) {
        return -2;
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(container.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ImageLoader.displayScaled fills the view from the URL at this position.
        ImageLoader.displayScaled(this.imageUrls.get(position), image);
        container.addView(image);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ImagePagerAdapter2.this.listener != null) {
                    // The position is captured when the page is created; it stays current because
                    // every data change recreates the pages.
                    ImagePagerAdapter2.this.listener.onImageClick(position);
                }
            }
        });
        return image;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
