// Stand-in for the obfuscated name com.culiu.mhvp.core.ai of MagicHeaderViewPager: the outer pager (with the
// shared header) that an inner list registers with, to hear how far that inner list is scrolled.
package com.culiu.mhvp.core;

public interface ai {
    /** The inner list at this page index is scrolled so that its first item's top is at -scrollY. */
    void a(int index, int scrollY);
}
