package com.dorvevik.mind.utils;

/**
 * Told when a share went through.
 */
public abstract class ShareResultListener {

    public abstract void onShareResult();
}
