/*
 * Builds a dialog from R.layout.dialog_layout. It has a title bar with previous and next controls,
 * a content panel and a slot for a custom view, and it is set up through chained setters that each
 * return the dialog. The constructor inflates and wires the views. On each show, the listener
 * reveals the parent panel and animates the main layout, using Fall when no style was set and
 * offset as the duration. onCreate sizes the window from setSize, so sizes must be set before the
 * first show. Tapping the main layout dismisses the dialog while cancelable is true, unless
 * setMainClickListener replaces that handler.
 */
package com.dorvevik.mind.widget.WheelView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.animation.AnimationController;
import com.dorvevik.mind.util.animation.AnimationStyle;

public class TitleDialog extends Dialog implements DialogInterface {

	private static int defaultMode = 1;

	// --UI
	private LinearLayout parentPanel;
	private RelativeLayout mainLayout;
	private LinearLayout topPanel;
	private LinearLayout contentPanel;

	private FrameLayout customPanel;
	private FrameLayout nextLayout;

	private TextView titleView;
	private TextView messageView;

	private FrameLayout previousLayout;
	private ImageView iconView;
	private TextView previousText;

	private FrameLayout nextButtonLayout;
	private ImageView nextIcon;
	private TextView nextText;

	private View titleDivider;

	private Button button1;

	private Button button2;

	// --Animation
	private AnimationStyle animation = null;
	/**
	 * -1 keeps the controller's own duration. Any other value is used as an absolute duration, so
	 * -300 gives 300.
	 */
	private int offset = -1;

	/**
	 * Read only by the default main-layout click handler installed in initViews.
	 */
	private boolean cancelable = true;

	// --size
	private int width = 0;
	/**
	 * onCreate applies width and height only when both are non-zero. Otherwise the window wraps
	 * its content.
	 */
	private int height = 0;

	private Context context;

	public TitleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context) {
		// -- layout
		View v = View.inflate(context, R.layout.dialog_layout, null);
		AppUtils.applyTypeface(context, (ViewGroup) v);
		parentPanel = (LinearLayout) v.findViewById(R.id.parentPanel);
		mainLayout = (RelativeLayout) v.findViewById(R.id.main);
		topPanel = (LinearLayout) v.findViewById(R.id.topPanel);
		contentPanel = (LinearLayout) v.findViewById(R.id.contentPanel);
		customPanel = (FrameLayout) v.findViewById(R.id.customPanel);
		nextLayout = (FrameLayout) v.findViewById(R.id.fl_custom_next_layout);
		// The custom next slot starts hidden, and setNextText hides it again when it shows text.
		nextLayout.setVisibility(View.GONE);

		titleView = (TextView) v.findViewById(R.id.alertTitle);
		messageView = (TextView) v.findViewById(R.id.message);

		previousLayout = (FrameLayout) v
				.findViewById(R.id.fl_dialog_title_previous);
		iconView = (ImageView) v.findViewById(R.id.icon);
		previousText = (TextView) v
				.findViewById(R.id.tv_dialog_title_previous_text);

		nextButtonLayout = (FrameLayout) v
				.findViewById(R.id.fl_dialog_title_next);
		nextButtonLayout.setVisibility(View.VISIBLE);
		nextIcon = (ImageView) v.findViewById(R.id.iv_dialog_title_next_img);
		nextText = (TextView) v.findViewById(R.id.tv_dialog_title_next_text);

		titleDivider = v.findViewById(R.id.titleDivider);
		button1 = (Button) v.findViewById(R.id.button1);
		button2 = (Button) v.findViewById(R.id.button2);

		setContentView(v);

		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				parentPanel.setVisibility(View.VISIBLE);

				// The style is resolved on every show, so a later setAnimation call takes effect
				// on the next show.
				if (animation == null) {
					animation = AnimationStyle.Fall;
				}

				applyAnimation(animation);
			}
		});

		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelable) {
					// This dismiss is the overridden one, so it also hides both buttons.
					dismiss();
				}
			}
		});
	}

	/**
	 * Only null hides the view. An empty string still makes it visible.
	 */
	private void setVisibleIfNotNull(View view, Object content) {
		if (content == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void applyAnimation(AnimationStyle style) {
		AnimationController controller = style.getController();

		if (offset != -1) {
			// The controller's duration is changed before start so that the run uses it. An offset
			// of 250 or -250 both give 250.
			controller.setDuration(Math.abs(offset));
		}

		controller.start(mainLayout);
	}

	public TitleDialog setContentVisibility(int visibility) {
		contentPanel.setVisibility(visibility);
		return this;
	}

	public TitleDialog setSize(int w, int h){
		this.width = w;
		this.height = h;
		return this;
	}

	/**
	 * set back pressed listener.
	 **/
	public TitleDialog setPreviousClickListener(View.OnClickListener listener) {
		previousLayout.setOnClickListener(listener);
		return this;
	}

	/**
	 * set custom layout
	 */
	public TitleDialog setCustomView(View layout, Context context) {

		// Clearing first keeps at most one custom view in the slot, so a second call replaces the
		// first view.
		if (customPanel.getChildCount() > 0) {
			customPanel.removeAllViews();
		}

		customPanel.addView(layout);
		return this;
	}

	/**
	 * set the dialog animation. default anim is AnimationStyle.Fall
	 */
	public TitleDialog setAnimation(AnimationStyle animstyle) {
		animation = animstyle;
		return this;
	}

	/**
	 * set title.<br>
	 * the title panel is hidden when text is null, visible otherwise.
	 */
	public TitleDialog setTitleText(CharSequence text) {
		// Visibility is set from the text before it is assigned, so a null title collapses the
		// whole top panel.
		setVisibleIfNotNull(topPanel, text);
		titleView.setText(text);
		return this;
	}


	public TitleDialog setTitleColor(String colorStr) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		titleView.setTextColor(Color.parseColor(colorStr));
		return this;
	}

	public TitleDialog setOffset(int offset) {
		this.offset = offset;
		return this;

	}

	/**
	 * 右侧点击事件
	 */
	public TitleDialog setNextClickListener(View.OnClickListener nextListener) {
		nextButtonLayout.setOnClickListener(nextListener);
		return this;
	}

	/**
	 * 修改左侧上一步的显示文字
	 */
	public TitleDialog setPreviousText(String text) {
		// The text is forced visible whatever its state in the layout.
		previousText.setVisibility(View.VISIBLE);
		previousText.setText(text);
		return this;
	}

	/**
	 * 主背景点击事件，设置后框外点击没用了
	 */
	public TitleDialog setMainClickListener(View.OnClickListener mListener) {
		// This replaces the cancelable-dismiss handler from initViews, so taps on the main layout
		// stop dismissing the dialog.
		mainLayout.setOnClickListener(mListener);
		return this;
	}

	/**
	 * 修改左侧文字颜色
	 */
	public TitleDialog setPreviousTextColor(String colorStr) {
		previousText.setTextColor(Color.parseColor(colorStr));
		return this;
	}

	/**
	 * 修改右侧显示文字
	 */
	public TitleDialog setNextText(String text) {
		nextButtonLayout.setVisibility(View.VISIBLE);

		// The custom next slot and the next text are made mutually exclusive, with the text
		// winning.
		nextLayout.setVisibility(View.GONE);
		nextText.setVisibility(View.VISIBLE);

		nextText.setText(text);
		return this;
	}

	/**
	 * 重写dismiss方法 销毁
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// The buttons are hidden after dismissing, so a reused dialog shows them gone unless
		// something shows them again.
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
	}

	/**
	 * 重写show方法
	 */
	@Override
	public void show() {
		super.show();
	}

	public TitleDialog setNextTextColor(String colorStr) {
		nextText.setTextColor(Color.parseColor(colorStr));
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Both must be non-zero: setSize(600, 0) falls through to WRAP_CONTENT in both directions.
		if (width != 0 && height != 0) {
			params.width = width;
			params.height = height;
		} else {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		}

		this.getWindow().setAttributes(params);

		// A transparent window background leaves only the inflated layout's own drawing visible.
		getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);

	}

}
