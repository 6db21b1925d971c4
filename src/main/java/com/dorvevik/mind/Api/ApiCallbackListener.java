/*
 * Receives the outcome of an Api call: the typed result through onSuccess or an Error through
 * onFalure.
 */
package com.dorvevik.mind.Api;

import com.dorvevik.mind.Api.model.Error;

public interface ApiCallbackListener<T> {
    void onSuccess(T t);
    void onFalure(Error error);
}
