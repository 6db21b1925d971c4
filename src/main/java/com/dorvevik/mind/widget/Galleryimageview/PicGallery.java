package com.dorvevik.mind.widget.Galleryimageview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The picture gallery of PictureViewFragment: a Gallery of PictureViewFragment.MyImageView
 * pages. While the current picture is zoomed in, a drag pans it, and only once its edge is reached
 * does the gallery move on to the neighbouring picture; a fling turns exactly one page. Touches
 * are also given to the detector set with setDetector (double tap to zoom).
 * <p>
 * It is a class of its own, not nested in the fragment, because layouts name it.
 */
public class PicGallery extends Gallery {

	private GestureDetector detector;
	private int screenWidth;
	private int screenHeight;

	public PicGallery(Context context) {
		super(context);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	/** Size of the screen in pixels, used as the page size before the first layout. */
	public void setScreenWidthAndHeight(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	public int getScreenWidth() {
		return screenWidth > 0 ? screenWidth : getWidth();
	}

	public int getScreenHeight() {
		return screenHeight > 0 ? screenHeight : getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View view = getSelectedView();
		if (view instanceof PictureViewFragment.MyImageView) {
			PictureViewFragment.MyImageView image = (PictureViewFragment.MyImageView) view;
			RectF rect = image.getDisplayRect();
			if (rect != null && image.getScale() > image.getMiniZoom()) {
				boolean canPanRight = rect.left < 0 && distanceX < 0;
				boolean canPanLeft = rect.right > image.getWidth() && distanceX > 0;
				if (canPanLeft || canPanRight || Math.abs(distanceY) > Math.abs(distanceX)) {
					image.panBy(-distanceX, -distanceY);
					return true;
				}
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One page per fling, like a pager, instead of the Gallery's free flinging.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		View view = getSelectedView();
		if (view instanceof PictureViewFragment.MyImageView) {
			PictureViewFragment.MyImageView image = (PictureViewFragment.MyImageView) view;
			RectF rect = image.getDisplayRect();
			if (rect != null && image.getScale() > image.getMiniZoom()) {
				boolean atEdge = velocityX > 0 ? rect.left >= -1 : rect.right <= image.getWidth() + 1;
				if (!atEdge) {
					return true;
				}
			}
		}
		onKeyDown(keyCode, null);
		return true;
	}
}
