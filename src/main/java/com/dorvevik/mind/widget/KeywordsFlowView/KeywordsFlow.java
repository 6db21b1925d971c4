package com.dorvevik.mind.widget.KeywordsFlowView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A tag cloud: the added keywords are scattered over the view in random sizes and colours and
 * fly in (or out) with a scale, move and fade animation. Each keyword is a TextView whose text is
 * the keyword, so a click listener reads it with ((TextView) v).getText().
 */
public class KeywordsFlow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

	/** Keywords fly in from the centre. */
	public static final int ANIMATION_IN = 1;
	/** Keywords fly in from outside the view. */
	public static final int ANIMATION_OUT = 2;

	/** At most this many keywords are shown at once. */
	public static final int MAX = 12;
	public static final long DEFAULT_DURATION = 800L;

	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 22;
	private static final int[] COLORS = { 0xFFE8505B, 0xFFF9A11B, 0xFF56BFB8, 0xFF4A90E2,
			0xFF9B59B6, 0xFF7ED321, 0xFF666666 };

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private OnClickListener itemClickListener;
	private long duration = DEFAULT_DURATION;
	private int pendingAnimType = -1;

	public KeywordsFlow(Context context) {
		super(context);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver observer = getViewTreeObserver();
		observer.removeGlobalOnLayoutListener(this);
		observer.addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** Tapped keyword views are passed to this listener. */
	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	/** Queues a keyword for the next showKeywords; returns false once MAX are queued. */
	public boolean addKeyword(String keyword) {
		if (keywords.size() >= MAX || keyword == null) {
			return false;
		}
		keywords.add(keyword);
		return true;
	}

	public void rubKeywords() {
		keywords.clear();
	}

	/**
	 * Replaces the shown keywords by the queued ones, animated as ANIMATION_IN or ANIMATION_OUT.
	 * Before the view has a size the call is kept and run after the first layout.
	 */
	public void showKeywords(int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return;
		}
		pendingAnimType = -1;
		removeAllViews();
		int width = getWidth();
		int height = getHeight();
		int count = keywords.size();
		if (count == 0) {
			return;
		}
		// The area is cut into a grid with one cell per keyword; each keyword sits at a random
		// point of its cell, so they spread out without piling up.
		int columns = (int) Math.ceil(Math.sqrt(count));
		int rows = (int) Math.ceil((double) count / columns);
		int cellW = width / columns;
		int cellH = height / rows;
		for (int i = 0; i < count; i++) {
			TextView text = new TextView(getContext());
			text.setText(keywords.get(i));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			text.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			text.setSingleLine(true);
			text.setGravity(Gravity.CENTER);
			text.setBackgroundColor(Color.TRANSPARENT);
			text.setOnClickListener(itemClickListener);
			text.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int tw = text.getMeasuredWidth();
			int th = text.getMeasuredHeight();
			int col = i % columns;
			int row = i / columns;
			int x = col * cellW + (cellW > tw ? random.nextInt(cellW - tw + 1) : 0);
			int y = row * cellH + (cellH > th ? random.nextInt(cellH - th + 1) : 0);
			x = Math.max(0, Math.min(x, width - tw));
			y = Math.max(0, Math.min(y, height - th));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = x;
			lp.topMargin = y;
			addView(text, lp);
			text.startAnimation(createAnimation(animType, x + tw / 2, y + th / 2, width, height));
		}
	}

	private Animation createAnimation(int animType, int cx, int cy, int width, int height) {
		AnimationSet set = new AnimationSet(true);
		float fromX;
		float fromY;
		float fromScale;
		if (animType == ANIMATION_OUT) {
			// From outside: start further out along the line from the centre, large.
			fromX = (cx - width / 2f);
			fromY = (cy - height / 2f);
			fromScale = 2f;
		} else {
			// From the centre: start at the middle of the view, small.
			fromX = width / 2f - cx;
			fromY = height / 2f - cy;
			fromScale = 0f;
		}
		set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
		set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		return set;
	}

	@Override
	public void onGlobalLayout() {
		if (pendingAnimType != -1 && getWidth() > 0 && getHeight() > 0) {
			final int type = pendingAnimType;
			post(new Runnable() {
				@Override
				public void run() {
					showKeywords(type);
				}
			});
			pendingAnimType = -1;
		}
	}
}
