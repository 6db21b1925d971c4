package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours the text of the tabs of a ScrollIndicatorView: the selected tab in one colour, the
 * others in another, blending the two while the pager is being swiped. The tab's text is the tab
 * view itself when it is a TextView, otherwise the first TextView inside it.
 */
public class OnTransitionTextListener implements ScrollIndicatorView.OnTransitionListener {

	private int selectColor = 0xFF333333;
	private int unSelectColor = 0xFF999999;

	public OnTransitionTextListener() {
	}

	public OnTransitionTextListener(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
	}

	/** Colours given as resource ids. */
	public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
		selectColor = ContextCompat.getColor(context, selectColorId);
		unSelectColor = ContextCompat.getColor(context, unSelectColorId);
		return this;
	}

	/** Colours given as colour values. */
	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	@Override
	public void onTransition(View tabView, int position, float selectPercent) {
		TextView text = findTextView(tabView);
		if (text != null) {
			text.setTextColor(blend(unSelectColor, selectColor, selectPercent));
		}
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Mixes two ARGB colours; fraction 0 gives from, 1 gives to. */
	static int blend(int from, int to, float fraction) {
		fraction = Math.max(0f, Math.min(1f, fraction));
		int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction);
		int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
		int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
		int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
