/*
 * Callback that reports the end of an animation with a state code.
 */
package com.dorvevik.mind.widget.ExpandListView;

/**
 * 用户自定义下拉与回弹动画的相对应动作
 *
 */
public interface AelvCustomAction {
	public void onEndAnimation(int nState);
}
