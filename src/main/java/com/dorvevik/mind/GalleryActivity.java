/*
 * Full-screen image gallery: the tapped picture, sized from the scales extra, slides toward the
 * screen center, and when that animation ends or is cancelled a ViewPager of ImageDetailFragment
 * pages replaces it at the same position. A counter shows the current page out of the URL count
 * and follows swipes; tapping the pager or pressing back closes the screen, and page start and end
 * are reported to analytics.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {
	int position;
	/**
	 * urls and scales must be in the intent; scales holds the picture's width and height in
	 * pixels, and suffix is appended to each URL.
	 */
	ArrayList urls;
	int[] locations;
	int[] scales;
	String suffix;
	String watermark;
	String pageName = "GalleryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		getActionBar().hide();
	
		Intent intent = getIntent();
		urls = intent.getStringArrayListExtra("urls");
		position = intent.getIntExtra("position", 0);
		locations = intent.getIntArrayExtra("locations");
		scales = intent.getIntArrayExtra("scales");
		suffix = intent.getStringExtra("suffix");
		watermark = intent.getStringExtra("watermark");
		
		DisplayMetrics disMetrics = getResources().getDisplayMetrics();

		int width = disMetrics.widthPixels;
		int height = disMetrics.heightPixels;
		
		// The status bar height is taken as a fixed 25 dp, not measured.
		int statusBarHeight = AppUtils.dpToPx(getApplicationContext(), 25.0F);
		
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final ImageView animImage = (ImageView) findViewById(R.id.picture_zoom);
		// The first picture loads at once, so something shows while the pager is not yet built.
		Glide.with(GalleryActivity.this).load(urls.get(position)+suffix).into(animImage);
		animImage.setLayoutParams(new FrameLayout.LayoutParams(scales[0], scales[1]));
		if(StringUtils.isNotEmpty(watermark)){
		}
		
		// Centers the picture from its top-left start: a 1080-pixel-wide screen and a 540-pixel
		// picture give dx (1080 - 540) / 2 = 270; dy also subtracts the status bar height.
		int dx = (width - scales[0])/2;
		int dy = (height - scales[1])/2 - statusBarHeight;
		// The animation starts by itself without a start call; after 200 ms the listener builds
		// the pager.
		ViewCompat.animate(animImage).translationX(dx).translationY(dy)
		.setDuration(200).setListener(new GalleryAnimationListener(GalleryActivity.this, animImage, pager));
		// Up to three pages on each side of the current one stay loaded.
		pager.setOffscreenPageLimit(3);
		final TextView page = (TextView) findViewById(R.id.page);
		// Shown 1-based: position 0 of 5 URLs reads 1 / 5.
		page.setText(String.format("%d / %d", position+1, urls.size()));
		pager.setOnPageChangeListener(new PageChangeListener(this, page));
		pager.setOnClickListener(new GalleryClickListener(this));
	}
	
	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Once the picture has flown to the middle, the pager with all pictures takes its place. */
	static class GalleryAnimationListener implements android.support.v4.view.ViewPropertyAnimatorListener {
		final GalleryActivity a;
		final ImageView animImage;
		final ViewPager pager;

		GalleryAnimationListener(GalleryActivity a, ImageView animImage, ViewPager pager) {
			this.a = a;
			this.animImage = animImage;
			this.pager = pager;
		}

		@Override
		public void onAnimationStart(android.view.View view) {
		}

		@Override
		public void onAnimationEnd(android.view.View view) {
			// The adapter is set only here, so no page fragment is created before the animation
			// finishes.
			pager.setAdapter(new android.support.v4.app.FragmentStatePagerAdapter(a.getSupportFragmentManager()) {
				@Override
				public android.support.v4.app.Fragment getItem(int i) {
					return com.dorvevik.mind.fragement.ImageDetailFragment.newInstance((String) a.urls.get(i), a.suffix,
							a.watermark);
				}

				@Override
				public int getCount() {
					return a.urls.size();
				}
			});
			pager.setCurrentItem(a.position);
			pager.setVisibility(android.view.View.VISIBLE);
			animImage.setVisibility(android.view.View.GONE);
		}

		@Override
		public void onAnimationCancel(android.view.View view) {
			// A cancelled animation still swaps in the pager at the saved position.
			onAnimationEnd(view);
		}
	}

	/** Keeps the "n / total" counter with the page shown. */
	static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		final GalleryActivity a;
		final TextView page;

		PageChangeListener(GalleryActivity a, TextView page) {
			this.a = a;
			this.page = page;
		}

		@Override
		public void onPageSelected(int position) {
			a.position = position;
			page.setText(String.format("%d / %d", position + 1, a.urls.size()));
		}
	}

	static class GalleryClickListener implements android.view.View.OnClickListener {
		final GalleryActivity a;

		GalleryClickListener(GalleryActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.finish();
		}
	}
}
