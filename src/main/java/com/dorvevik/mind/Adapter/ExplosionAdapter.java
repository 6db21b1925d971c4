/*
 * Pages through a JSONArray in a ViewPager, one page per element, each showing the element's "Img"
 * as a stretched picture and its "Start_time" as text. The array is fixed when the adapter is
 * constructed. instantiateItem builds a page and attaches it, destroyItem detaches it, and
 * isViewFromObject matches the two by identity. A listener set through setOnImageListener receives
 * taps on a page's image together with that page's position.
 */
package com.dorvevik.mind.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.util.ImageUtils;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplosionAdapter extends PagerAdapter {
	Activity activity;
	/**
	 * Each adapter instance keeps its own data, set when it is constructed.
	 */
	JSONArray jsonArray;
	private ArrayList<String> _imagePaths;
	/**
	 * Reassigned on every instantiateItem call.
	 */
	private LayoutInflater inflater;
	private OnClickListener onImageListener;

	public ExplosionAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.jsonArray = array;
	}

	/**
	 * A null argument is ignored, so once a listener is set this method cannot clear it.
	 */
	public void setOnImageListener(OnClickListener onImageListener) {
		if (onImageListener != null) {
			this.onImageListener = onImageListener;
		}
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their root view, so the object returned by instantiateItem must be
		// that same view. The cast assumes the layout root is a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the page is added to the pager explicitly further down.
		View viewLayout = inflater.inflate(R.layout.explosion_item, container,
				false);
		Tools.changeFont(container.getContext(), (ViewGroup) viewLayout);
		TextView textView = (TextView) viewLayout.findViewById(R.id.textView63);
		ImageView imgDisplay = (ImageView) viewLayout
				.findViewById(R.id.imageView19);
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			textView.setText(jsonObject.getString("Start_time"));
			imgDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(jsonObject.getString("Img"), imgDisplay, ImageUtils.getDisplayOptions());
			imgDisplay.setPadding(0, 0, 0, 0);
			// The listener field is read when the tap happens, so a listener set after the page
			// was built still receives taps.
			imgDisplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onImageListener != null) {
						// The pager itself is passed as the view, and the position is the one
						// captured when the page was built.
						onImageListener.onClick(container, position,
								new Object());
					}
				}
			});
		} catch (JSONException e) {
			// After a JSON error the page is still added and returned, showing only the fields
			// that were set before the failure.
			e.printStackTrace();
		}
		((ViewPager) container).addView(viewLayout);
		// This view is the key that isViewFromObject and destroyItem receive later.
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
