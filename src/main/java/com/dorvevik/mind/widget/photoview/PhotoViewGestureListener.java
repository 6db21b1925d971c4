/*
 * Makes an ImageView zoomable and pannable by keeping its image matrix as a fit-to-view base
 * matrix followed by a user zoom-and-pan matrix. PhotoAttacher takes the view's touches, feeds
 * them to a scale detector for pinch zoom and to a gesture detector for flings, long presses and,
 * through PhotoViewGestureListener, double and single taps; it pans single-finger drags itself.
 * Every change to the user matrix passes a bounds check that centres or clamps the image before
 * the ImageView gets the combined matrix. Animated zoom and fling run as runnables posted to the
 * view, one frame at a time.
 */
package com.dorvevik.mind.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

public class PhotoViewGestureListener implements GestureDetector.OnDoubleTapListener {

	/**
	 * May be null, in which case both tap callbacks return false without acting.
	 */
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

		if (attacher == null)
			return false;

		// An ArrayIndexOutOfBoundsException thrown while zooming is swallowed, and the double tap
		// still reports handled.
		try {
			float scale = attacher.getScale();
			float x = ev.getX();
			float y = ev.getY();

			// Cycles the zoom around the tap point: below medium goes to medium, medium up to
			// below maximum goes to maximum, anything else back to minimum; with the defaults 1 →
			// 1.75 → 3 → 1.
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
		// Only the completed double tap acts; the events within it are not consumed.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// True only when the photo tap listener got the tap; a view tap still returns false.
		boolean handled = false;

		if (attacher != null) {
			ImageView imageView = attacher.getImageView();

			if (attacher.getOnPhotoTapListener() != null) {
				RectF displayRect = attacher.getDisplayRect();

				if (null != displayRect) {
					final float x = e.getX(), y = e.getY();

					// Check to see if the user tapped on the photo
					if (displayRect.contains(x, y)) {
						// Fractions of the shown photo; e.g. left 100 and width 400 with x 300
						// give 0.5.
						float xResult = (x - displayRect.left) / displayRect.width();
						float yResult = (y - displayRect.top) / displayRect.height();
						attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
						return true;
					}
				}
			}
			// Reached when no photo listener is set or the tap missed the photo, so one tap fires
			// at most one of the two listeners.
			if (attacher.getOnViewTapListener() != null) {
				// Fire off the callback
				attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
			}
		}

		return handled;
	}


	/**
	 * Makes an ImageView zoomable: pinch to zoom between the minimum and maximum scale, drag to
	 * pan, fling, and double tap to step through minimum, medium and maximum scale (done by the
	 * PhotoViewGestureListener above). The image is first fitted centred into the view; the
	 * ImageView's scale type is set to MATRIX and its matrix is owned by the attacher.
	 */
	public static class PhotoAttacher implements View.OnTouchListener,
			ViewTreeObserver.OnGlobalLayoutListener {

		/** A tap on the photo itself, as fractions (0..1) of the shown photo's width and height. */
		public interface OnPhotoTapListener {
			void onPhotoTap(View view, float x, float y);
		}

		/** A tap anywhere on the view, in view pixels. */
		public interface OnViewTapListener {
			void onViewTap(View view, float x, float y);
		}

		public static final float DEFAULT_MAX_SCALE = 3.0f;
		public static final float DEFAULT_MID_SCALE = 1.75f;
		public static final float DEFAULT_MIN_SCALE = 1.0f;
		private static final int ZOOM_DURATION = 200;

		/**
		 * Weak, so the attacher does not keep the view alive; every method reads it anew and stops
		 * when it is null.
		 */
		private final WeakReference<ImageView> imageViewRef;
		/**
		 * baseMatrix holds the fit from updateBaseMatrix, suppMatrix the user zoom and pan, and
		 * drawMatrix is base followed by supp.
		 */
		private final Matrix baseMatrix = new Matrix();
		private final Matrix suppMatrix = new Matrix();
		private final Matrix drawMatrix = new Matrix();
		private final RectF displayRect = new RectF();
		/**
		 * Scratch space for getScale, reused on each call.
		 */
		private final float[] matrixValues = new float[9];
		private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

		private float minScale = DEFAULT_MIN_SCALE;
		private float midScale = DEFAULT_MID_SCALE;
		private float maxScale = DEFAULT_MAX_SCALE;

		private GestureDetector gestureDetector;
		private ScaleGestureDetector scaleDetector;
		private OnPhotoTapListener photoTapListener;
		private OnViewTapListener viewTapListener;
		private View.OnLongClickListener longClickListener;
		private FlingRunnable currentFling;
		private float lastTouchX;
		private float lastTouchY;
		/**
		 * Set once a single-finger move passes 2 pixels, so smaller jitter after ACTION_DOWN does
		 * not pan.
		 */
		private boolean dragging;
		/**
		 * Last seen view bounds; they start at 0 and onGlobalLayout refits only when they change.
		 */
		private int ivTop, ivRight, ivBottom, ivLeft;

		/**
		 * Takes over the view's touch listener and scale type, and listens for layouts so the
		 * image is fitted once the view has a size.
		 */
		public PhotoAttacher(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
			imageView.setOnTouchListener(this);
			ViewTreeObserver observer = imageView.getViewTreeObserver();
			if (observer != null) {
				observer.addOnGlobalLayoutListener(this);
			}
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			Context context = imageView.getContext();
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float factor = detector.getScaleFactor();
					if (Float.isNaN(factor) || Float.isInfinite(factor)) {
						return false;
					}
					float scale = getScale();
					// Zooms in only while below maxScale and out only while above minScale; the
					// check comes before the step, so one step can end a little past a limit.
					if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
					}
					return true;
				}
			});
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public void onLongPress(MotionEvent e) {
					if (longClickListener != null) {
						longClickListener.onLongClick(getImageView());
					}
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// No fling while a pinch is in progress.
					if (scaleDetector.isInProgress()) {
						return false;
					}
					ImageView iv = getImageView();
					if (iv == null) {
						return false;
					}
					// Each fling replaces currentFling, so cancelFling stops only the latest one.
					currentFling = new FlingRunnable(iv.getContext());
					currentFling.fling(getImageViewWidth(iv), getImageViewHeight(iv), (int) velocityX, (int) velocityY);
					iv.post(currentFling);
					return true;
				}
			});
			// Double taps and confirmed single taps go to PhotoViewGestureListener, which calls
			// back into this attacher.
			gestureDetector.setOnDoubleTapListener(new PhotoViewGestureListener(this));
		}

		public ImageView getImageView() {
			return imageViewRef.get();
		}

		/** Stops listening; the ImageView keeps its last matrix. */
		public void cleanup() {
			ImageView iv = imageViewRef.get();
			if (iv != null) {
				ViewTreeObserver observer = iv.getViewTreeObserver();
				if (observer != null && observer.isAlive()) {
					observer.removeGlobalOnLayoutListener(this);
				}
				iv.setOnTouchListener(null);
			}
			cancelFling();
		}

		public float getMinimumScale() {
			return minScale;
		}

		public float getMediumScale() {
			return midScale;
		}

		public float getMaximumScale() {
			return maxScale;
		}

		/** Sets the three zoom steps; they must grow: minimum &lt; medium &lt; maximum. */
		public void setScaleLevels(float minimum, float medium, float maximum) {
			// Equal levels are rejected as well.
			if (minimum >= medium || medium >= maximum) {
				throw new IllegalArgumentException("scale levels must grow: " + minimum + ", " + medium + ", " + maximum);
			}
			minScale = minimum;
			midScale = medium;
			maxScale = maximum;
		}

		/** The current zoom, 1 meaning the fitted image. */
		public float getScale() {
			// Reads only suppMatrix, so the base fit is excluded; sqrt(scaleX² + skewY²) stays
			// correct under rotation, e.g. a pure zoom of 2 gives sqrt(4 + 0) = 2.
			suppMatrix.getValues(matrixValues);
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float skewY = matrixValues[Matrix.MSKEW_Y];
			return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
		}

		public void setScale(float scale) {
			setScale(scale, false);
		}

		public void setScale(float scale, boolean animate) {
			ImageView iv = getImageView();
			if (iv != null) {
				setScale(scale, getImageViewWidth(iv) / 2f, getImageViewHeight(iv) / 2f, animate);
			}
		}

		/** Zooms to scale around the focal point (view pixels), optionally animated. */
		public void setScale(float scale, float focalX, float focalY, boolean animate) {
			ImageView iv = getImageView();
			// Targets outside minScale..maxScale are ignored without error.
			if (iv == null || scale < minScale || scale > maxScale) {
				return;
			}
			if (animate) {
				iv.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
			} else {
				// setScale replaces suppMatrix, dropping any pan, and the bounds check then places
				// the image again.
				suppMatrix.setScale(scale, scale, focalX, focalY);
				checkAndDisplayMatrix();
			}
		}

		/** Where the image is drawn, in view pixels; null when there is no image. */
		public RectF getDisplayRect() {
			// Corrects suppMatrix first so the rect matches what the view will show.
			checkMatrixBounds();
			return getDisplayRect(getDrawMatrix());
		}

		public OnPhotoTapListener getOnPhotoTapListener() {
			return photoTapListener;
		}

		public void setOnPhotoTapListener(OnPhotoTapListener listener) {
			photoTapListener = listener;
		}

		public OnViewTapListener getOnViewTapListener() {
			return viewTapListener;
		}

		public void setOnViewTapListener(OnViewTapListener listener) {
			viewTapListener = listener;
		}

		public void setOnLongClickListener(View.OnLongClickListener listener) {
			longClickListener = listener;
		}

		/** Refits the image; call after the drawable changed. */
		public void update() {
			ImageView iv = getImageView();
			if (iv != null) {
				iv.setScaleType(ImageView.ScaleType.MATRIX);
				updateBaseMatrix(iv.getDrawable());
			}
		}

		public Matrix getDrawMatrix() {
			// Base first, then the user changes, so zoom focal points are in view pixels; the
			// shared drawMatrix is rewritten on each call.
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			return drawMatrix;
		}

		@Override
		public void onGlobalLayout() {
			ImageView iv = getImageView();
			if (iv == null) {
				return;
			}
			int top = iv.getTop(), right = iv.getRight(), bottom = iv.getBottom(), left = iv.getLeft();
			// A change in bounds refits the image and so resets the zoom; since the stored bounds
			// start at 0, the first layout with a size fits it.
			if (top != ivTop || bottom != ivBottom || left != ivLeft || right != ivRight) {
				updateBaseMatrix(iv.getDrawable());
				ivTop = top;
				ivRight = right;
				ivBottom = bottom;
				ivLeft = left;
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			ImageView iv = getImageView();
			// Without a drawable no touch is consumed.
			if (iv == null || iv.getDrawable() == null) {
				return false;
			}
			ViewParent parent = v.getParent();
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A zoomed image keeps the gesture from a surrounding pager while it is panned.
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				cancelFling();
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// When a pinch ends below minScale, animates back to it around the image centre.
				if (getScale() < minScale) {
					RectF rect = getDisplayRect();
					if (rect != null) {
						v.post(new AnimatedZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
					}
				}
				break;
			default:
				break;
			}
			// The scale detector sees every event before the pan code asks whether a pinch is in
			// progress.
			scaleDetector.onTouchEvent(ev);
			if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1
					&& (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
				float dx = ev.getX() - lastTouchX;
				float dy = ev.getY() - lastTouchY;
				// Pans by the finger's move since the last event; the 2-pixel threshold applies
				// only until dragging starts.
				if (dragging || Math.abs(dx) > 2 || Math.abs(dy) > 2) {
					dragging = true;
					suppMatrix.postTranslate(dx, dy);
					checkAndDisplayMatrix();
					// At an edge of the image, the parent (a pager) may take the gesture over.
					RectF rect = getDisplayRect(getDrawMatrix());
					if (parent != null && rect != null) {
						int width = getImageViewWidth(iv);
						// 0.5 pixel of slack on the float edges.
						boolean atLeft = rect.left >= -0.5f && dx > 0;
						boolean atRight = rect.right <= width + 0.5f && dx < 0;
						if (atLeft || atRight) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
					}
				}
			}
			if (ev.getPointerCount() == 1) {
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
			} else {
				// With several pointers, stores pointer 1 when the action index is 0 and pointer 0
				// otherwise.
				lastTouchX = ev.getX(ev.getActionIndex() == 0 ? 1 : 0);
				lastTouchY = ev.getY(ev.getActionIndex() == 0 ? 1 : 0);
			}
			gestureDetector.onTouchEvent(ev);
			// Consumes every event once a drawable is present.
			return true;
		}

		private void cancelFling() {
			if (currentFling != null) {
				currentFling.cancel();
				currentFling = null;
			}
		}

		private void checkAndDisplayMatrix() {
			// The matrix is pushed only when the bounds check could run, that is with a view and a
			// drawable.
			if (checkMatrixBounds()) {
				ImageView iv = getImageView();
				if (iv != null) {
					iv.setImageMatrix(getDrawMatrix());
				}
			}
		}

		/** Keeps the image on screen: centred while smaller than the view, edge to edge otherwise. */
		private boolean checkMatrixBounds() {
			ImageView iv = getImageView();
			if (iv == null) {
				return false;
			}
			RectF rect = getDisplayRect(getDrawMatrix());
			if (rect == null) {
				return false;
			}
			float height = rect.height(), width = rect.width();
			float deltaX = 0, deltaY = 0;
			int viewHeight = getImageViewHeight(iv);
			// Each axis: an image no larger than the view is centred, a larger one has any gap at
			// its edges closed; e.g. view height 1000 and image height 600 at top 100 give deltaY
			// = 200 - 100 = 100.
			if (height <= viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			int viewWidth = getImageViewWidth(iv);
			if (width <= viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
			// Applied to suppMatrix, so later zoom and pan start from the corrected place.
			suppMatrix.postTranslate(deltaX, deltaY);
			return true;
		}

		private RectF getDisplayRect(Matrix matrix) {
			ImageView iv = getImageView();
			if (iv == null) {
				return null;
			}
			Drawable d = iv.getDrawable();
			if (d == null) {
				return null;
			}
			// Returns the shared displayRect, overwritten by the next call; callers that keep it
			// must copy it.
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(displayRect);
			return displayRect;
		}

		/** Fits the drawable centred into the view (FIT_CENTER) and resets the zoom. */
		private void updateBaseMatrix(Drawable d) {
			ImageView iv = getImageView();
			if (iv == null || d == null) {
				return;
			}
			float viewWidth = getImageViewWidth(iv);
			float viewHeight = getImageViewHeight(iv);
			int drawableWidth = d.getIntrinsicWidth();
			int drawableHeight = d.getIntrinsicHeight();
			baseMatrix.reset();
			// A zero size on either side leaves the base matrix as identity; e.g. a 2000×1000
			// drawable in a 1000×1000 view scales by 0.5 and is drawn 1000×500, 250 pixels down.
			if (drawableWidth > 0 && drawableHeight > 0 && viewWidth > 0 && viewHeight > 0) {
				RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
				RectF dst = new RectF(0, 0, viewWidth, viewHeight);
				baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			}
			// Drops any user zoom and pan.
			suppMatrix.reset();
			checkAndDisplayMatrix();
			// Pushed here whether or not the bounds check displayed it.
			iv.setImageMatrix(getDrawMatrix());
		}

		private static int getImageViewWidth(ImageView iv) {
			// Content size inside the padding, the space the image is fitted into.
			return iv.getWidth() - iv.getPaddingLeft() - iv.getPaddingRight();
		}

		private static int getImageViewHeight(ImageView iv) {
			return iv.getHeight() - iv.getPaddingTop() - iv.getPaddingBottom();
		}

		private class AnimatedZoomRunnable implements Runnable {
			private final float focalX, focalY;
			private final long startTime;
			private final float zoomStart, zoomEnd;

			AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
				this.focalX = focalX;
				this.focalY = focalY;
				this.startTime = System.currentTimeMillis();
				this.zoomStart = currentZoom;
				this.zoomEnd = targetZoom;
			}

			@Override
			public void run() {
				ImageView iv = getImageView();
				if (iv == null) {
					return;
				}
				// Elapsed fraction of 200 ms, capped at 1 and then eased.
				float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
				t = interpolator.getInterpolation(t);
				float scale = zoomStart + t * (zoomEnd - zoomStart);
				// Scales relative to the current zoom so the product lands on the wanted value;
				// e.g. from 1 to 3, eased t 0.5 wants 2, and at a current 1.6 the step is 1.25.
				float deltaScale = scale / getScale();
				suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
				checkAndDisplayMatrix();
				if (t < 1f) {
					// Reposts each frame until the eased t reaches 1.
					ViewCompat.postOnAnimation(iv, this);
				}
			}
		}

		private class FlingRunnable implements Runnable {
			private final OverScroller scroller;
			private int currentX, currentY;

			FlingRunnable(Context context) {
				scroller = new OverScroller(context);
			}

			void cancel() {
				scroller.forceFinished(true);
			}

			void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
				RectF rect = getDisplayRect();
				if (rect == null) {
					return;
				}
				// Scroller positions are the negated image left and top; e.g. left -200 with image
				// width 1500 in a 1000-wide view gives startX 200 within 0..500.
				int startX = Math.round(-rect.left);
				int minX, maxX, minY, maxY;
				if (viewWidth < rect.width()) {
					minX = 0;
					maxX = Math.round(rect.width() - viewWidth);
				} else {
					// An axis on which the image fits gets a zero range, so the fling does not
					// move along it.
					minX = maxX = startX;
				}
				int startY = Math.round(-rect.top);
				if (viewHeight < rect.height()) {
					minY = 0;
					maxY = Math.round(rect.height() - viewHeight);
				} else {
					minY = maxY = startY;
				}
				currentX = startX;
				currentY = startY;
				if (startX != maxX || startY != maxY) {
					// Velocities are negated because a finger moving right moves the image right,
					// which lowers the offset -rect.left.
					scroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0);
				}
			}

			@Override
			public void run() {
				// A cancelled or finished fling stops reposting.
				if (scroller.isFinished()) {
					return;
				}
				ImageView iv = getImageView();
				if (iv != null && scroller.computeScrollOffset()) {
					int newX = scroller.getCurrX();
					int newY = scroller.getCurrY();
					// Translates by the change in offset since the last frame, with the opposite
					// sign, and reposts while the scroller runs.
					suppMatrix.postTranslate(currentX - newX, currentY - newY);
					iv.setImageMatrix(getDrawMatrix());
					currentX = newX;
					currentY = newY;
					ViewCompat.postOnAnimation(iv, this);
				}
			}
		}
	}
}
