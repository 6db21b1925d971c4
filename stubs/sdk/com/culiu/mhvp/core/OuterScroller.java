// Stand-in for MagicHeaderViewPager's OuterScroller (com.culiu.mhvp.core): the outer pager (with the shared
// header) that an inner list registers with, to hear how far that inner list is scrolled.
package com.culiu.mhvp.core;

public interface OuterScroller {
    /** The inner list at this page index is scrolled so that its first item's top is at -scrollY. */
    void onInnerScroll(int pageIndex, int scrollY);
}
