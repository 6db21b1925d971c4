package com.dorvevik.mind.widget.Galleryimageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.goods.Gallery;
import com.dorvevik.mind.util.Tools;

import java.util.List;

/**
 * Gallery over the URLs passed under "gallery_image_url". A tap toggles the "n/total" caption, and
 * a double-tap toggles zoom.
 */
@SuppressLint("NewApi")
public class PictureViewFragment extends Fragment implements
		AdapterView.OnItemClickListener, ViewGroup.OnHierarchyChangeListener {
	private Activity mainActivity;
	private View mView;
	private PicGallery gallery;
	private TextView mSummaryText;
	private List<String> imageUrls;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.picture_view, null);
		// The caption total is this list's size, so the arguments must carry it under this key.
		imageUrls = getArguments().getStringArrayList("gallery_image_url");
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Wiring happens in onStart, so every restart rebuilds the adapter and listeners.
		gallery = (PicGallery) mView.findViewById(R.id.pic_gallery);
		gallery.setScreenWidthAndHeight(Gallery.screenWidth,
				Gallery.screenHeight);

		mSummaryText = (TextView) mView.findViewById(R.id.pic_summary_txt);
		mSummaryText.setTypeface(Tools.getTextFont(getActivity()));
		
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(),
				new MySimpleGesture()));

		GalleryAdapter mAdapter = new GalleryAdapter(mainActivity);
		mAdapter.setData(imageUrls);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemClickListener(this);
		// The caption is refreshed on child add and remove, as the gallery lays out views while
		// scrolling.
		gallery.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		int flag = mSummaryText.getVisibility();

		if (flag == View.GONE)// 表示隐藏的，现在就要显示出来
		{
			mSummaryText.setVisibility(View.VISIBLE);
		} else {
			mSummaryText.setVisibility(View.GONE);
		}

	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// The selected position is 0-based; the third of ten images shows "3/10".
		String summary = String.format("%d/%d",
				gallery.getSelectedItemPosition() + 1, imageUrls.size());

		mSummaryText.setText(summary);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		String summary = String.format("%d/%d",
				gallery.getSelectedItemPosition() + 1, imageUrls.size());

		mSummaryText.setText(summary);
	}
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		// 按两下的第二下Touch down时触发
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View v = gallery.getSelectedView();
			// Only MyImageView pages zoom, but the double-tap is consumed either way.
			if (v instanceof MyImageView) {
				MyImageView image = (MyImageView) v;
				// Check what scale our image is at. If it is greater than our
				// original size, then scale it to original size, else scale it
				// more.
				if (image.getScale() > image.getMiniZoom()) {
					image.zoomTo(image.getMiniZoom());
				} else {
					image.zoomTo(image.getMaxZoom());
				}
			}
			return true;
		}

	}
}
