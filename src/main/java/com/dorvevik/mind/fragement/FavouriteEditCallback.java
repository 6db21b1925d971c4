package com.dorvevik.mind.fragement;

/**
 * Implemented by the host of the favourites lists: told whether every listed item is now
 * selected, so its "select all" box follows the list.
 */
public interface FavouriteEditCallback {

    void updateSelectAll(boolean all);
}
