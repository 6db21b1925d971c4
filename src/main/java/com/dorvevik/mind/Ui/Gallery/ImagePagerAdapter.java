/*
 * Supplies a ViewPager with one full-screen zoomable PhotoView page per URL string. Each image
 * loads through the shared Picasso instance, with a default background shown while loading, on
 * failure, or when the URL is empty. Pages are built on demand in instantiateItem and removed in
 * destroyItem. setImages swaps the list, and every live page is rebuilt because getItemPosition
 * reports each page as gone.
 */
package com.dorvevik.mind.Ui.Gallery;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.widget.photoview.PhotoView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * Null until setImages is called; getCount treats null as zero pages.
	 */
	private ArrayList<String> imageUrls;

	public void setImages(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager discard and recreate each current page on
		// notifyDataSetChanged, so a new URL list replaces images already on screen.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView view = new PhotoView(container.getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		String url = imageUrls.get(position);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getPicasso().load(url).placeholder(R.drawable.ic_default_bg).error(R.drawable.ic_default_bg).into(view);
		} else {
			view.setImageResource(R.drawable.ic_default_bg);
		}
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so an identity check is
		// enough.
		return view == object;
	}
}
