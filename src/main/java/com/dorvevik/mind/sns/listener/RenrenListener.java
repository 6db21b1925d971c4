package com.dorvevik.mind.sns.listener;

/**
 * Told how a request to a social network ended.
 */
public interface RenrenListener {

    void onComplete(Object result);

    void onError(String message);
}
