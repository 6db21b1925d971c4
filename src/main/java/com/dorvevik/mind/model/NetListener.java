/*
 * Callback pair through which request results or RequestError failures reach callers.
 */
package com.dorvevik.mind.model;

import com.dorvevik.mind.net.RequestError;

/**
 * 请求回调
 */
public interface NetListener {

	public void onSuccess(Object data);

	public void onError(RequestError error);

}
