package com.dorvevik.mind.widget.OverrideiRangeSeekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two cursors over a row of labelled marks (by default the price steps
 * 0, 200, 500, 1000, 2000 and 不限). Either cursor can be dragged; on release it snaps to the
 * nearest mark, the left one always stays left of the right one, and the listener hears the new
 * mark index and its label.
 */
public class RangeSeekbar extends View {

	public interface OnCursorChangeListener {
		void onMinCursorChanged(int index, String text);

		void onMaxCursorChanged(int index, String text);
	}

	private static final CharSequence[] DEFAULT_TEXTS = { "0", "200", "500", "1000", "2000", "不限" };

	private static final int COLOR_TRACK = 0xFFDDDDDD;
	private static final int COLOR_SELECTED = 0xFFE8505B;
	private static final int COLOR_TEXT = 0xFF999999;
	private static final int COLOR_TEXT_SELECTED = 0xFF333333;

	private CharSequence[] textArray = DEFAULT_TEXTS;
	private int leftIndex = 0;
	private int rightIndex = DEFAULT_TEXTS.length - 1;
	/** Cursor centres in pixels while dragging. */
	private float leftX;
	private float rightX;
	/** 0 none, 1 left, 2 right. */
	private int dragging;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float cursorRadius;
	private float trackHeight;
	private float markRadius;
	private OnCursorChangeListener listener;

	public RangeSeekbar(Context context) {
		super(context);
		init();
	}

	public RangeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		cursorRadius = dp(11);
		trackHeight = dp(3);
		markRadius = dp(3);
		trackPaint.setStrokeWidth(trackHeight);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		cursorPaint.setColor(Color.WHITE);
		cursorBorderPaint.setColor(COLOR_SELECTED);
		cursorBorderPaint.setStyle(Paint.Style.STROKE);
		cursorBorderPaint.setStrokeWidth(dp(2));
	}

	public void setOnCursorChangeListener(OnCursorChangeListener listener) {
		this.listener = listener;
	}

	/** The mark labels; at least two. Resets the cursors to the two ends. */
	public void setTextArray(CharSequence[] texts) {
		if (texts == null || texts.length < 2) {
			return;
		}
		textArray = texts;
		leftIndex = 0;
		rightIndex = texts.length - 1;
		requestLayout();
		invalidate();
	}

	public CharSequence[] getTextArray() {
		return textArray;
	}

	public int getLeftCursorIndex() {
		return leftIndex;
	}

	public int getRightCursorIndex() {
		return rightIndex;
	}

	/** Moves the left cursor to a mark; kept left of the right cursor and inside the marks. */
	public void setLeftSelection(int index) {
		leftIndex = Math.max(0, Math.min(index, rightIndex - 1));
		invalidate();
	}

	/** Moves the right cursor to a mark; kept right of the left cursor and inside the marks. */
	public void setRightSelection(int index) {
		rightIndex = Math.min(textArray.length - 1, Math.max(index, leftIndex + 1));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int desiredHeight = (int) (cursorRadius * 2 + dp(8) + (fm.bottom - fm.top)) + getPaddingTop()
				+ getPaddingBottom();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
	}

	private float startX() {
		return getPaddingLeft() + Math.max(cursorRadius, textPaint.measureText(String.valueOf(textArray[0])) / 2);
	}

	private float endX() {
		return getWidth() - getPaddingRight()
				- Math.max(cursorRadius, textPaint.measureText(String.valueOf(textArray[textArray.length - 1])) / 2);
	}

	private float markX(int index) {
		return startX() + (endX() - startX()) * index / (textArray.length - 1);
	}

	private float trackY() {
		return getPaddingTop() + cursorRadius + dp(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = trackY();
		float lx = dragging == 1 ? leftX : markX(leftIndex);
		float rx = dragging == 2 ? rightX : markX(rightIndex);

		trackPaint.setColor(COLOR_TRACK);
		canvas.drawLine(startX(), y, endX(), y, trackPaint);
		trackPaint.setColor(COLOR_SELECTED);
		canvas.drawLine(lx, y, rx, y, trackPaint);

		float textY = y + cursorRadius + dp(6) - textPaint.getFontMetrics().top;
		for (int i = 0; i < textArray.length; i++) {
			float x = markX(i);
			boolean inside = x >= lx - 1 && x <= rx + 1;
			trackPaint.setColor(inside ? COLOR_SELECTED : COLOR_TRACK);
			canvas.drawCircle(x, y, markRadius, trackPaint);
			textPaint.setColor(i == leftIndex || i == rightIndex ? COLOR_TEXT_SELECTED : COLOR_TEXT);
			canvas.drawText(String.valueOf(textArray[i]), x, textY, textPaint);
		}

		canvas.drawCircle(lx, y, cursorRadius, cursorPaint);
		canvas.drawCircle(lx, y, cursorRadius - dp(1), cursorBorderPaint);
		canvas.drawCircle(rx, y, cursorRadius, cursorPaint);
		canvas.drawCircle(rx, y, cursorRadius - dp(1), cursorBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			float lx = markX(leftIndex);
			float rx = markX(rightIndex);
			// The nearer cursor is taken; on a tie, the side of the touch decides.
			if (Math.abs(x - lx) < Math.abs(x - rx) || (Math.abs(x - lx) == Math.abs(x - rx) && x < lx)) {
				dragging = 1;
				leftX = clamp(x, startX(), markX(rightIndex - 1));
			} else {
				dragging = 2;
				rightX = clamp(x, markX(leftIndex + 1), endX());
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_MOVE:
			if (dragging == 1) {
				leftX = clamp(x, startX(), markX(rightIndex - 1));
			} else if (dragging == 2) {
				rightX = clamp(x, markX(leftIndex + 1), endX());
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging == 1) {
				int index = Math.min(nearestIndex(leftX), rightIndex - 1);
				boolean changed = index != leftIndex;
				leftIndex = index;
				dragging = 0;
				if (changed && listener != null) {
					listener.onMinCursorChanged(leftIndex, String.valueOf(textArray[leftIndex]));
				}
			} else if (dragging == 2) {
				int index = Math.max(nearestIndex(rightX), leftIndex + 1);
				boolean changed = index != rightIndex;
				rightIndex = index;
				dragging = 0;
				if (changed && listener != null) {
					listener.onMaxCursorChanged(rightIndex, String.valueOf(textArray[rightIndex]));
				}
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private int nearestIndex(float x) {
		float step = (endX() - startX()) / (textArray.length - 1);
		if (step <= 0) {
			return 0;
		}
		int index = Math.round((x - startX()) / step);
		return Math.max(0, Math.min(textArray.length - 1, index));
	}

	private static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
