package com.dorvevik.mind.fragement;

/**
 * Implemented by the host of the order lists: told when the filter of the lists changes.
 */
public interface OrderListListener {

    void onFilterChanged(String filter);
}
