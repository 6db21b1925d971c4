/*
 * Shows an image gallery: the URL list from the launching intent's "goods_detail_gallery" extra is
 * passed to a PictureViewFragment as its "gallery_image_url" argument, and that fragment is placed
 * in the pic_content container. The left header button closes the screen, and the right header
 * controls are hidden.
 */
package com.dorvevik.mind.Ui.goods;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.widget.Galleryimageview.PictureViewFragment;

/**
 * 图片画廊
 */
public class Gallery extends BaseFragmentActivity {

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		PushAgent.getInstance(this).onAppStart();
		hideTitleBar();

		findViewById(R.id.header_bar_leftBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		findViewById(R.id.header_bar_rightBtn).setVisibility(View.GONE);
        findViewById(R.id.iv_header_title_bar_right).setVisibility(View.GONE);

		Point outSize = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
		screenWidth = outSize.x;
		screenHeight = outSize.y;
		FragmentManager mFrgementMag = getSupportFragmentManager();
		FragmentTransaction ft = mFrgementMag.beginTransaction();

		Intent intent = getIntent();
		PictureViewFragment pf = new PictureViewFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("gallery_image_url", intent.getStringArrayListExtra("goods_detail_gallery"));
		pf.setArguments(args);
		// After a configuration change the fragment manager restores the fragment tagged "pic" by
		// itself, so the new one is added only when none exists; otherwise the commit is empty.
		if (mFrgementMag.findFragmentByTag("pic") == null) {
			ft.add(R.id.pic_content, pf, "pic");
		}
		ft.commit();
	}

	/**
	 * Overwritten with the display size in pixels on each onCreate, and 0 until a Gallery has been
	 * created.
	 */
	public static int screenWidth;
	public static int screenHeight;
}
