/*
 * Shows a bottom popup for a service information layout, with a confirm button that callers wire
 * up through getConfirmButton. showAtLocation slides the panel in and dismiss slides it out,
 * calling the real dismiss only when the out animation ends. The animating flag stops one
 * animation from starting while another runs, and taps above serviceLayout close the popup.
 */
package com.dorvevik.mind.Ui.goods.AttrPop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorvevik.mind.R;

public class GoodsServicePopup extends PopupWindow {
	private Context context;

	private LinearLayout serviceLayout;

	private Button confirmButton;

	private Animation inAnimation, outAnimation;

	/**
	 * True while either animation runs; a show or dismiss requested during that time starts no
	 * animation.
	 */
	private boolean animating = false;

	
	public GoodsServicePopup(Context context) {
		super(context);
		this.context = context;
		inAnimation = AnimationUtils.loadAnimation(context,
				R.anim.in_bottomtop);
		outAnimation = AnimationUtils.loadAnimation(context,
				R.anim.out_topbottom);
		initView();
	}


	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.popwindow_goods_serviceinfo, null);

		serviceLayout = (LinearLayout) view.findViewById(R.id.service_layout);
		confirmButton=(Button) view.findViewById(R.id.btn_confirm);
		
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

		// Consumes every touch; only an ACTION_UP above the panel's top dismisses.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = serviceLayout.getTop();

				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top)
						dismiss();
				}

				return true;
			}
		});
	}
	/**
	 * Callers attach their own listener; the popup sets none on this button.
	 */
	public Button getConfirmButton(){
		return confirmButton;
	}

	@Override
	public void dismiss() {
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				serviceLayout.clearAnimation();
				// Unlike the buy popup, the window is removed directly inside the animation
				// callback.
				GoodsServicePopup.super.dismiss();
			}
		});

		if (!animating) {
			serviceLayout.startAnimation(outAnimation);
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				serviceLayout.clearAnimation();
			}
		});

		if (!animating) {
			serviceLayout.startAnimation(inAnimation);
		}
	}
}
