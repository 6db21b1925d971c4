/*
 * Shows a title text that, when tapped, builds a full-screen popup holding a close icon and an
 * image. The image is fetched through the shared Picasso instance, and the popup is shown below
 * the title bar only after that fetch succeeds. Tapping the image opens a fixed web page through
 * nativeActivity, and the close icon dismisses the popup.
 */
package com.dorvevik.mind.Ui.Fragment.Utils;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.network.PicassoCache;

public class CouponPopupWindow extends BaseFragmentActivity implements
		View.OnClickListener {
	TextView text;
	PopupWindow window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_holiday_info);
		text = (TextView) findViewById(R.id.sel_title);
		text.setText(Html
				.fromHtml(""));
		text.setOnClickListener(this);
	}

	/**
	 * Each call inflates a fresh popup view and replaces the window field, so the field always
	 * refers to the most recently built popup.
	 */
	private void CreatePopup(String imgUrl) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.index_coupon_popupwindo, null);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == close) {
					window.dismiss();
				}
				if (v == img) {
					nativeActivity(CouponPopupWindow.this,
							"http://test.shop.example/static/web");
				}
			}

		};
		close.setOnClickListener(onclick);
		img.setOnClickListener(onclick);
		window.setFocusable(true);
		// Gives the focusable popup a non-null background, which older platform versions need
		// before outside touches and the back key can dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		final RequestCreator requestCreator = PicassoCache.getPicasso().load(
				imgUrl);
		// show the popup only once the image has been loaded
		requestCreator.fetch(new Callback() {
			@Override
			public void onSuccess() {
				// The fetch has already cached the image, so into() binds it from cache; on error
				// the popup is never shown.
				requestCreator.into(img);
				window.showAsDropDown(findViewById(R.id.title_bar));
			}

			@Override
			public void onError() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title text opens the popup.
		if (v == text) {
			CreatePopup("http://img.shop.example/distribute_coupon_1.png");
		}
	}
}
