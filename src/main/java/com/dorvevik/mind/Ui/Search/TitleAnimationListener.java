/*
 * Callback carrying an int title state; SearchActivity forwards it to animationTitle.
 */
package com.dorvevik.mind.Ui.Search;

public interface TitleAnimationListener {
    void onTitleAnimate(int state);
}
