package com.dorvevik.mind;

/**
 * Answer of a tool request from page script (JavaScriptToolsActivity/JavaScriptToolsFragment
 * handleRequest): onStart when the check begins, onResult with whether the page may use the tool
 * (the user allowed it or it was allowed before), onError when the request was unreadable or the
 * tool configuration could not be had.
 */
public interface ResultCallback {

    void onStart();

    void onResult(boolean allowed);

    void onError();
}
