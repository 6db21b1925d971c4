/*
 * Full-screen image preview that lets the user swipe through image URLs passed in the launching
 * Intent, with a "current/total" counter. onCreate first wires the header, pager and page
 * listener, then dealIntent reads the "images" and "position" extras, gives the list to the
 * adapter and jumps to the start page. imageData is still null when the adapter is first set up,
 * so the pager has no pages until dealIntent runs. The page listener and dealIntent both read
 * imageData to build the counter text.
 */
package com.dorvevik.mind.Ui.Gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseFragmentActivity {

	public static final String VIEW_PAGER = "pager";

	private ViewPager viewPager;
	private TextView indicator;
	private ImagePagerAdapter adapter;
	private ArrayList<String> imageData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);

		initTitle();
		initViews();
		initData();
		initListener();

		dealIntent();
	}

	private void initViews() {
		viewPager = (ViewPager) find(R.id.photo_preview_view_pager);
		// Giving the pager the VIEW_PAGER transition name lets a shared-element transition started
		// by the caller target it.
		ViewCompat.setTransitionName(viewPager, VIEW_PAGER);

		adapter = new ImagePagerAdapter();
		adapter.setImages(imageData);
		viewPager.setAdapter(adapter);

		indicator = (TextView) find(R.id.photo_preview_indicator);
	}

	/**
	 * 获取初始数据
	 */
	private void initData() {

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int count = imageData.size();
				if (count == 0) {
					indicator.setText("");
				} else {
					// The counter is 1-based, so selecting position 2 of 5 images shows "3/5"; the
					// modulo keeps the index inside the list size.
					int index = position % imageData.size();
					indicator.setText(index + 1 + "/" + count);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 处理传递进来的intent
	 */
	private void dealIntent() {
		if (getIntent() != null) {
			Intent intent = getIntent();
			// This is null when the extra is absent, and the adapter then reports zero pages.
			imageData = intent.getStringArrayListExtra("images");
			adapter.setImages(imageData);
			adapter.notifyDataSetChanged();

			// Defaults to -1 when no "position" extra is present; the check below then leaves the
			// counter blank.
			int position = intent.getIntExtra("position", -1);
			viewPager.setCurrentItem(position);
			if (imageData == null || imageData.size() == 0 || -1 == position) {
				indicator.setText("");
			} else {
				// For example, position 0 with 3 images shows "1/3".
				indicator.setText(position + 1 + "/" + imageData.size());
			}
		}
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		find(R.id.header_bar_leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPreviewActivity.this.finish();
			}
		});
		// Hides the right-hand header controls, leaving only the left button, which finishes the
		// activity.
		find(R.id.header_bar_rightBtn).setVisibility(View.GONE);
		find(R.id.iv_header_title_bar_right).setVisibility(View.GONE);
	}
}
