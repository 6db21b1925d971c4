package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.network.PicassoCache;

import java.util.List;

/**
 * 轮播图适配器: one full-size image page per banner URL. Taps are handled by the pager's own
 * OnPageClickListener, so the pages carry no listener.
 */
public class AutoScrollViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> data;

    public AutoScrollViewPagerAdapter(Context context, List<String> data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebuild every page on notifyDataSetChanged, as the other banner adapters do.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PicassoCache.getPicasso().load(data.get(position)).placeholder(R.drawable.ic_default_bg)
                .error(R.drawable.ic_default_bg).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
