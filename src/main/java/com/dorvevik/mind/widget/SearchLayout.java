/*
 * A RelativeLayout that tells a registered listener, on each size change, whether its height
 * became smaller.
 */
package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SearchLayout extends RelativeLayout{

	
	public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public SearchLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		// Only height is compared. A width change or a height increase reports false, as does a
		// first layout where oldh is 0.
		boolean shrink = false;
		if (h < oldh) {
			shrink = true;
		}
		if (null!=resizeListener) {
			resizeListener.onResize(shrink);
		}
	}
	
	public interface OnResizeListener
	{
		public void onResize(boolean shrink);
	}
	
	OnResizeListener resizeListener = null;
	public void setOnResizeListener(OnResizeListener listener)
	{
		resizeListener = listener;
	}

}
