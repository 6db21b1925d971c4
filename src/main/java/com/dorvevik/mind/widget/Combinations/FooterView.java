/*
 * A list footer that shows one of three children (a progress bar, a reload button or an
 * end-of-list text) according to a state constant, or hides itself. It starts hidden, and reload
 * taps go to an optional listener.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorvevik.mind.R;

public class FooterView extends FrameLayout {
	/**
	 * The four values accepted by setState; 0 hides the footer and the other three each show one
	 * child.
	 */
	public static final int STATE_GONE = 0;// 不显示
	public static final int STATE_LOADING = 1;// 正在载入
	public static final int STATE_RELOAD = 2;// 下一页加载出错
	public static final int STATE_OVER = 3;// 已经到达最后一页
	private ProgressBar progressBar;
	private Button reloadBtn;
	private View textLayout;
	private OnReloadButtonClicked onReloadButtonClicked;

	public FooterView(Context context) {
		super(context);
		initView();
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * Every child and the footer itself start GONE, so nothing shows until setState is called with
	 * a visible state.
	 */
	private void initView() {
		inflate(getContext(), R.layout.item_load_footer, this);

		progressBar = (ProgressBar) findViewById(R.id.load_footer_progress);
		reloadBtn = (Button) findViewById(R.id.load_footer_reload);
		textLayout = findViewById(R.id.load_footer_over);

		progressBar.setVisibility(GONE);
		reloadBtn.setVisibility(GONE);
		textLayout.setVisibility(GONE);

		setVisibility(GONE);

		reloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps with no listener set are ignored.
				if (onReloadButtonClicked != null) {
					onReloadButtonClicked.onClick();
				}
			}
		});
	}

	/**
	 * 出错的改变事件
	 */
	public void setOnReloadButtonClicked(OnReloadButtonClicked onReloadButtonClicked) {
		this.onReloadButtonClicked = onReloadButtonClicked;
	}

	/**
	 * 参数：FooterView.STATE
	 */
	public void setState(int state) {
		// An unknown value changes nothing. STATE_GONE hides only the container and leaves child
		// visibility as it was, since each visible state sets all three children anyway.
		switch (state) {
		case STATE_GONE:
			setVisibility(GONE);
			break;
		case STATE_LOADING:
			setVisibility(VISIBLE);
			progressBar.setVisibility(VISIBLE);
			reloadBtn.setVisibility(GONE);
			textLayout.setVisibility(GONE);
			break;
		case STATE_RELOAD:
			setVisibility(VISIBLE);
			reloadBtn.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			textLayout.setVisibility(GONE);
			break;
		case STATE_OVER:
			setVisibility(VISIBLE);
			textLayout.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			reloadBtn.setVisibility(GONE);
			break;
		}
	}

	// 当前的footer加载出错，点击重新加载的回调方法
	public interface OnReloadButtonClicked {
		/**
		 * Called on the main thread from the reload button's click handler, with no arguments.
		 */
		void onClick();
	}
}
