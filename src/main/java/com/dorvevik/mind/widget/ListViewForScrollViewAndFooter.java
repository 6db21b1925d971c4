/*
 * A ListView that sizes itself to fit all its rows instead of scrolling internally. It also
 * inflates a load-more footer and keeps its reload button, progress bar and end-of-list layout in
 * fields.
 */
package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorvevik.mind.R;

public class ListViewForScrollViewAndFooter extends ListView {

	LinearLayout overLayout;
	ProgressBar progressBar;
	Button reloadButton;
	View footerView = null;

	public ListViewForScrollViewAndFooter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	public ListViewForScrollViewAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public ListViewForScrollViewAndFooter(Context context) {
		super(context);
		initFooter(context);
	}

	/**
	 * Inflates with no parent and stores the footer's three child views; the null check makes a
	 * second call a no-op.
	 */
	private void initFooter(Context context) {
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(
					R.layout.item_load_footer, null);
			reloadButton = (Button) footerView
					.findViewById(R.id.load_footer_reload);
			progressBar = (ProgressBar) footerView
					.findViewById(R.id.load_footer_progress);
			overLayout = (LinearLayout) footerView
					.findViewById(R.id.load_footer_over);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within MeasureSpec's 30-bit size field. With AT_MOST this
		// lets the list measure every row, so its height covers all of them.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
