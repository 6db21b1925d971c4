package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.adapter.GuidePagerAdapter;

import java.util.ArrayList;

/**
 * The goods' pictures ("imgUrls") one a page, swiped through; a tap closes the viewer.
 */
public class CakeImageRotationViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("商品图片");
		ArrayList<String> urls = getIntent().getStringArrayListExtra("imgUrls");
		ArrayList<View> pages = new ArrayList<View>();
		for (String url : urls != null ? urls : new ArrayList<String>()) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Glide.with(this).load(url).placeholder(R.drawable.default_image).into(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			pages.add(image);
		}
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.pager);
		pager.setAdapter(new GuidePagerAdapter(pages));
		setContentView(pager);
	}
}
