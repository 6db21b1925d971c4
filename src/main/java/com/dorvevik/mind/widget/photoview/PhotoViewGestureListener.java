package com.dorvevik.mind.widget.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewGestureListener implements GestureDetector.OnDoubleTapListener {

	private PhotoAttacher attacher;

	public PhotoViewGestureListener(PhotoAttacher attacher) {
		this.setAttacher(attacher);
	}

	public void setAttacher(PhotoAttacher newAttacher) {
		attacher = newAttacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		boolean handled = true;

		// Without an attacher the double tap is not consumed.
		if (attacher == null)
			return false;

		// An ArrayIndexOutOfBoundsException from the scale calls is ignored, and the tap is still
		// reported as handled.
		try {
			float scale = attacher.getScale();
			float x = ev.getX();
			float y = ev.getY();

			// Each double tap steps the zoom from minimum to medium to maximum and back to
			// minimum, centred on the tap point.
			if (scale < attacher.getMediumScale()) {
				attacher.setScale(attacher.getMediumScale(), x, y, true);
			} else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
			} else {
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return handled;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean handled = false;

		if (attacher != null) {
			ImageView imageView = attacher.getImageView();

			if (attacher.getOnPhotoTapListener() != null) {
				RectF displayRect = attacher.getDisplayRect();

				if (null != displayRect) {
					final float x = e.getX(), y = e.getY();

					// Check to see if the user tapped on the photo
					if (displayRect.contains(x, y)) {
						// This gives the tap position as a fraction of the shown photo. With left
						// 100, width 400 and x 300, the result is 0.5.
						float xResult = (x - displayRect.left) / displayRect.width();
						float yResult = (y - displayRect.top) / displayRect.height();
						attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
						// A tap on the photo skips the view tap listener.
						return true;
					}
				}
			}
			if (attacher.getOnViewTapListener() != null) {
				// Fire off the callback
				attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
			}
		}

		// This stays false even when the view tap listener fires.
		return handled;
	}

}
