package com.dorvevik.mind.sns.base;

/**
 * Told how a friend list request of the ask-a-friend screen ended.
 */
public interface RenrenListener extends com.dorvevik.mind.sns.api.RenrenListener {
}
