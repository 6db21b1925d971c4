/*
 * Compound view that inflates the couponempty_view layout into itself. It exposes the layout's
 * text, image, action button and pull-to-refresh layout as public fields for the caller to fill
 * in. All three constructors run the same inflation, so the fields are set whichever constructor
 * code or the layout inflater uses.
 */
package com.dorvevik.mind.Ui.BaseUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.dorvevik.mind.R;

public class CouponEmptyView extends RelativeLayout {

	public TextView emptyTextView;
	public ImageView emptyImageView;
	public Button actionButton;
	public PtrClassicFrameLayout refreshLayout;

	public CouponEmptyView(Context context) {
		super(context);
		initViews();
	}

	public CouponEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CouponEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// The casts below assume the layout holds these ids with these view types. A missing id
		// leaves its field null, and a different type throws ClassCastException during
		// construction.
		inflate(getContext(), R.layout.couponempty_view, this);
		emptyTextView = (TextView) findViewById(R.id.empty_view_text_view);
		emptyImageView = (ImageView) findViewById(R.id.empty_view_cry_imageview);
		actionButton = (Button) findViewById(R.id.empty_view_action_button);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.empty_view_refersh_layout_ptrClassicFrameLayout);
	}

}
