package com.dorvevik.mind.sns.api;

/**
 * Told how a page of a friend list request ended.
 */
public interface RenrenListener extends com.dorvevik.mind.sns.listener.RenrenListener {
}
