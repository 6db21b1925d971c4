/*
 * Builds a module of two image columns from a JSON node, scaling every size against a
 * 960-unit-wide design to fit the screen width. setData drives the flow. initEvent sizes this view
 * with setWH, which also computes scaleW, then fills the left and right LinearLayouts with one
 * ImageView per child entry. Each image is sized and spaced by scaleW and opens its href when
 * clicked. Any exception while parsing is caught in setData, which then hides the view.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日一送的模块
 *
 */
public class CountDownLayout extends FrameLayout {
	LinearLayout leftLayout;
	LinearLayout rightLayout;
	/**
	 * Screen pixels per design unit, shared by setWH and setImageWHLTRB. It must be set before
	 * images are laid out, or their sizes come out as 0.
	 */
	private float scaleW;

	public CountDownLayout(Context context) {
		super(context);
		initView();
	}

	public CountDownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CountDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CountDownLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * Clears the column before refilling so repeated setData calls do not stack images. A null
	 * array throws here and is caught by setData.
	 */
	private void addImage(JSONArray array, LinearLayout layout, int imageHeight) {
		JSONObject object;
		ImageView image;
		layout.removeAllViews();
		for (int i = 0; i < array.length(); i++) {
			object = array.optJSONObject(i);
			image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			setImageWHLTRB(image, object);
			final JSONObject item = object;
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks do nothing unless the context is a BaseFragmentActivity. When it is,
					// the href is opened and an analytics event records the same url.
					if (getContext() instanceof BaseFragmentActivity) {
						((BaseFragmentActivity) getContext()).nativeActivity(getContext(), item.optString("href"));
						Map<String, String> map = new HashMap<>();
						map.put("url", item.optString("href"));
						MobclickAgent.onEvent(getContext(), "home_area_click",
								map);
					}
				}
			});
			layout.addView(image);
			// Loaded after the view is added, using params already scaled by setImageWHLTRB.
			ImageLoader.displayScaled(object.optString("src"), image);
		}
	}

	/**
	 * 添加点击事件，并跳转activity
	 *
	 * @param object
	 */
	private void initEvent(JSONObject object) {

		// A missing attributes object throws a NullPointerException on the next line, which
		// setData turns into a hidden view.
		JSONObject attributes = object.optJSONObject("attributes");
		int attrHeight = attributes.optInt("height");
		int attrWidth = attributes.optInt("width");
		// Must run before addImage, because it sets the scaleW that every image size and margin
		// depends on.
		setWH(attrWidth, attrHeight);
		JSONArray leftArray = object.optJSONArray("left_children");
		JSONArray rightArray = object.optJSONArray("right_children");

		int screenWidth = AppUtils.getScreenWidth(getContext());
		// If the screen width is unknown (0 or less), no images are built and the columns keep
		// their old children.
		if (screenWidth > 0) {
			int imageHeight = (int) ((double) attrHeight * ((double) screenWidth * 1.0f / attrWidth));
			addImage(leftArray, leftLayout, imageHeight);
			addImage(rightArray, rightLayout, imageHeight);

		}

	}

	private void initView() {
		inflate(getContext(), R.layout.view_count_down_layout, this);
		leftLayout = find(R.id.left_layout);
		rightLayout = find(R.id.right_layout);
	}

	protected <T extends View> T find(int id) {
		return (T) findViewById(id);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 使用json数据 解析 绑定数据到View上
	 *
	 * @param data
	 */
	public void setData(JSONObject data) {
		// Null data does not return here. initEvent then throws on it, and the catch below hides
		// the view again.
		if (data == null) {
			setVisibility(View.GONE);
		}

		try {
			initEvent(data);
			setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e("mind", "dailyGift parse json data error[HomeFra]");
			setVisibility(View.GONE);
			return;
		}

	}

	// 设置控件的宽高间距
	public void setImageWHLTRB(ImageView image, JSONObject obj) {

		int w = obj.optInt("width");
		int h = obj.optInt("height");
		int l = obj.optInt("left");
		int t = obj.optInt("top");
		int r = obj.optInt("right");
		int b = obj.optInt("bottom");

		// Each value is the design value times scaleW, truncated. With scaleW 1.125, a width of
		// 400 becomes 450 and a margin of 15 becomes 16.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (w * scaleW),
				(int) (h * scaleW));

		layoutParams.leftMargin = (int) (l * scaleW);
		layoutParams.topMargin = (int) (t * scaleW);
		layoutParams.rightMargin = (int) (r * scaleW);
		layoutParams.bottomMargin = (int) (b * scaleW);
		image.setLayoutParams(layoutParams);

	}

	/**
	 * 按屏幕宽度计算缩放比例 scaleW，并设置高度和左右间距
	 * @param w
	 * @param h
	 */
	public void setWH(int w, int h) {
		// A design width of exactly 960 spans the screen. Any other width still scales by
		// screen/960, and the leftover width becomes equal side margins. For example, screen 1080,
		// w=900, h=200 gives scaleW 1.125, margin 67, 33 on each side, and height 225.
		int screenWidth = AppUtils.getScreenWidth(getContext());
		ViewGroup.LayoutParams layoutParams = null;
		ViewGroup.MarginLayoutParams layoutParamsMargin = null;
		if (screenWidth > 0) {
			if (w == 960) {
				layoutParams = getLayoutParams();
				scaleW = 1.0f * screenWidth / w;
			} else {
				// Needs parent params that are MarginLayoutParams. Any other kind throws here,
				// which setData catches when called through initEvent.
				layoutParamsMargin =(ViewGroup.MarginLayoutParams)getLayoutParams();
				scaleW = 1.0f * screenWidth / 960;

				// setMargin
				int margin = (int) ((960 - w) * scaleW);
				layoutParamsMargin.leftMargin = margin / 2;
				layoutParamsMargin.rightMargin = margin / 2;
			}

			int height = (int) (scaleW * h);

			if (layoutParams != null) {// 有父布局
				layoutParams.height = height;
				setLayoutParams(layoutParams);
			} else {
				layoutParamsMargin.height=height;
				setLayoutParams(layoutParamsMargin);
			}
		}
	}


}
