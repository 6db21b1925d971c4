package com.dorvevik.mind.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed (pinch, double tap) and panned; the work is done by a
 * PhotoViewGestureListener.PhotoAttacher. The image is shown fitted and centred at scale 1.
 */
public class PhotoView extends ImageView {

	private PhotoViewGestureListener.PhotoAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewGestureListener.PhotoAttacher(this);
	}

	public PhotoViewGestureListener.PhotoAttacher getAttacher() {
		return attacher;
	}

	/** The only scale type is MATRIX; other values are ignored. */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed && attacher != null) {
			attacher.update();
		}
		return changed;
	}

	public float getScale() {
		return attacher.getScale();
	}

	public void setScale(float scale) {
		attacher.setScale(scale);
	}

	public RectF getDisplayRect() {
		return attacher.getDisplayRect();
	}

	public void setOnPhotoTapListener(PhotoViewGestureListener.PhotoAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewGestureListener.PhotoAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
