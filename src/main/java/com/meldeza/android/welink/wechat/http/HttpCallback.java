package com.meldeza.android.welink.wechat.http;

/**
 * Result of one HTTP request. The web WeChat requests report failures through onFail(Exception),
 * the device server requests through onFail(int, String); each caller overrides the one it gets.
 * Called on a worker thread.
 */
public interface HttpCallback<T> {

	void onSuccess(T data);

	default void onFail(Exception exception) {
	}

	default void onFail(int status, String info) {
	}
}
