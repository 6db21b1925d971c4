package com.dorvevik.mind.widget.OverrideTextView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows only its first lines (with an ellipsis) until it is tapped; each tap, or
 * call of onClick, switches between the short and the full text.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	/** Lines shown while collapsed. */
	public static final int DEFAULT_MAX_COLLAPSED_LINES = 4;

	private int maxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
	private boolean collapsed = true;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setEllipsize(TextUtils.TruncateAt.END);
		applyState();
		setOnClickListener(this);
	}

	/** Toggles between collapsed and expanded; the view passed in is not used. */
	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		applyState();
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		applyState();
	}

	public void setMaxCollapsedLines(int lines) {
		this.maxCollapsedLines = lines;
		applyState();
	}

	private void applyState() {
		setMaxLines(collapsed ? maxCollapsedLines : Integer.MAX_VALUE);
	}
}
