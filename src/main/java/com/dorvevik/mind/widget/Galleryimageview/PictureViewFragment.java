/*
 * Shows a list of pictures from URLs, one per gallery page, with a "current/total" caption. The
 * URLs come from the fragment arguments; GalleryAdapter copies them and builds a MyImageView for
 * each page, which fits the picture to the view. A tap on an item toggles the caption, and a
 * double tap zooms the selected picture between its fitted size and MyImageView's maximum. The
 * caption is rewritten each time the gallery adds or removes a child view.
 */
package com.dorvevik.mind.widget.Galleryimageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.goods.Gallery;
import com.dorvevik.mind.util.Tools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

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
		// Kept so the adapter can be built with the host activity in onStart.
		mainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.picture_view, null);
		// The URL list is read from the "gallery_image_url" argument; the adapter takes a copy,
		// while this field is also used for the caption total.
		imageUrls = getArguments().getStringArrayList("gallery_image_url");
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The views are looked up and the adapter is rebuilt on every onStart, so the pictures
		// reload each time the fragment becomes visible.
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
		gallery.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each tap flips the caption between GONE and VISIBLE.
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
		// The position is 0-based, so selected position 0 of 5 URLs shows "1/5".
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
			// Returns true to mark the double tap as handled.
			return true;
		}

	}

	/**
	 * One full-screen picture per URL, each a MyImageView loaded with Picasso.
	 */
	static class GalleryAdapter extends BaseAdapter {
		private final Context context;
		private final List<String> urls = new ArrayList<String>();

		GalleryAdapter(Activity activity) {
			this.context = activity;
		}

		/** Shows these URLs; null shows nothing. */
		public void setData(List<String> data) {
			// The list is copied, so later changes to the caller's list do not alter the pages
			// until setData is called again.
			urls.clear();
			if (data != null) {
				urls.addAll(data);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public String getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled MyImageView is reused; any other convertView is ignored and a new one is
			// made.
			MyImageView view = convertView instanceof MyImageView ? (MyImageView) convertView
					: new MyImageView(context);
			view.setLayoutParams(new android.widget.Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String url = urls.get(position);
			// A null or empty URL clears the image; because setImageDrawable is overridden, this
			// also resets the zoom.
			if (url == null || url.length() == 0) {
				view.setImageDrawable(null);
			} else {
				Picasso.with(context).load(url).into(view);
			}
			return view;
		}
	}

	/**
	 * An ImageView that shows its picture fitted and centred and can be zoomed between getMiniZoom
	 * (the fitted size, scale 1) and getMaxZoom, and panned while zoomed (by PicGallery).
	 */
	public static class MyImageView extends ImageView {
		private static final float MAX_ZOOM = 3.0f;

		/**
		 * baseMatrix fits the picture into the view; suppMatrix holds the zoom and pan added on
		 * top.
		 */
		private final Matrix baseMatrix = new Matrix();
		private final Matrix suppMatrix = new Matrix();
		private final Matrix displayMatrix = new Matrix();
		/**
		 * Scratch array for reading matrix values; reused so getScale does not allocate.
		 */
		private final float[] values = new float[9];

		public MyImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			fit();
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			fit();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// The fit depends on the view size, so it is redone whenever layout changes the
			// bounds.
			if (changed) {
				fit();
			}
		}

		/** Fits the picture into the view and resets the zoom. */
		private void fit() {
			Drawable d = getDrawable();
			baseMatrix.reset();
			suppMatrix.reset();
			// Without a picture, or with no size yet, the base matrix stays identity; a later
			// layout or image change refits it.
			if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0
					&& d.getIntrinsicHeight() > 0) {
				// CENTER keeps the aspect ratio; a 1000x500 picture in a 500x800 view scales by
				// 0.5 to 500x250 and sits 275 px from the top.
				baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
						new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			}
			setImageMatrix(getImageViewMatrix());
		}

		private Matrix getImageViewMatrix() {
			displayMatrix.set(baseMatrix);
			// postConcat applies the zoom and pan after the fit, so they act in view pixels.
			displayMatrix.postConcat(suppMatrix);
			return displayMatrix;
		}

		/** The zoom; 1 is the fitted picture. */
		public float getScale() {
			suppMatrix.getValues(values);
			// Only the zoom matrix is read, so the fitted picture reports 1 whatever its pixel
			// scale; both axes scale by the same amount.
			return values[Matrix.MSCALE_X];
		}

		public float getMiniZoom() {
			return 1.0f;
		}

		public float getMaxZoom() {
			return MAX_ZOOM;
		}

		/** Zooms around the centre of the view, then keeps the picture on screen. */
		public void zoomTo(float scale) {
			// The target is clamped to the range 1 to 3; delta is the ratio from the current zoom,
			// so going from 1 to 3 scales by 3 around the view centre.
			scale = Math.max(getMiniZoom(), Math.min(getMaxZoom(), scale));
			float delta = scale / getScale();
			suppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
			// Zooming about the centre can leave gaps at the edges, so center() corrects the
			// position before the matrix is applied.
			center();
			setImageMatrix(getImageViewMatrix());
		}

		/** Where the picture is drawn, in view pixels; null without picture. */
		public RectF getDisplayRect() {
			Drawable d = getDrawable();
			if (d == null) {
				return null;
			}
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getImageViewMatrix().mapRect(rect);
			return rect;
		}

		/** Moves the zoomed picture by dx, dy pixels, never past its edges. */
		public void panBy(float dx, float dy) {
			// center() runs after the move, so a pan that would expose an edge is pulled back.
			suppMatrix.postTranslate(dx, dy);
			center();
			setImageMatrix(getImageViewMatrix());
		}

		/** Centres the picture where it is smaller than the view and closes gaps at its edges. */
		private void center() {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			float deltaX = 0;
			float deltaY = 0;
			// On each axis, a picture smaller than the view is centred; otherwise a gap at either
			// edge is closed. For example, a rect with top 20 is moved up by 20.
			if (rect.height() < getHeight()) {
				deltaY = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < getHeight()) {
				deltaY = getHeight() - rect.bottom;
			}
			if (rect.width() < getWidth()) {
				deltaX = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < getWidth()) {
				deltaX = getWidth() - rect.right;
			}
			// The correction is added to the zoom matrix, so it persists through later zooms and
			// pans.
			suppMatrix.postTranslate(deltaX, deltaY);
		}
	}
}
