package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF with android.graphics.Movie. The movie comes from setMovieResource or
 * setMovie; the view starts paused and draws nothing until a movie is set. It is drawn centred
 * and scaled down to fit.
 */
public class GifView extends View {

	private Movie movie;
	private long movieStart;
	private int currentAnimationTime;
	private boolean paused = true;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Movie does not draw on a hardware canvas before API 18.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** Loads the GIF from a raw or drawable resource. */
	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			setMovie(Movie.decodeStream(is));
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		movieStart = 0;
		currentAnimationTime = 0;
		requestLayout();
		invalidate();
	}

	public Movie getMovie() {
		return movie;
	}

	/**
	 * Pausing keeps the current frame on screen; resuming carries on from it.
	 */
	public void setPaused(boolean paused) {
		if (this.paused && !paused) {
			movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
		}
		this.paused = paused;
		invalidate();
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int w = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			currentAnimationTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(currentAnimationTime);
		int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = 1f;
		if (movie.width() > 0 && movie.height() > 0) {
			scale = Math.min(1f, Math.min((float) availableW / movie.width(), (float) availableH / movie.height()));
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + (availableW - movie.width() * scale) / 2f,
				getPaddingTop() + (availableH - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused && getVisibility() == View.VISIBLE) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			invalidate();
		}
	}
}
