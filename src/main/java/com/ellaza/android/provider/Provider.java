package com.ellaza.android.provider;

import android.content.Context;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Base of the data providers: a request goes out through MyHttpHandler, the body is parsed by
 * the subclass's ResultParser and the listener gets onReadResponse, then onProviderResponse with
 * responseCode 0 on success (HTTP 200) or the HTTP status (-1: no response) on failure.
 */
public abstract class Provider {
	protected Context mContext;
	private OnProviderListener mListener;
	private HashMap<String, String> mHeaders;

	public Provider(Context context) {
		mContext = context;
	}

	public void setOnProviderListener(OnProviderListener listener) {
		mListener = listener;
	}

	/** Headers sent with the following requests. */
	public void setHeaders(HashMap<String, String> headers) {
		mHeaders = headers;
	}

	public abstract ResultParser createResultParser();

	protected MyHttpHandler getDataFromNet(HttpHandler.HttpRequestType type,
			final int requestCode, final int requestTaskId, String url) {
		MyHttpHandler handler = new MyHttpHandler(mContext);
		handler.setRequest(url, type);
		handler.setHeaders(mHeaders);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int httpCode, String errorMessage, byte[] body) {
				OnProviderListener listener = mListener;
				if (listener == null) {
					return;
				}
				listener.onReadResponse(requestCode, httpCode);
				if (httpCode == 200) {
					String data = body == null ? null : new String(body, StandardCharsets.UTF_8);
					ProviderResult result = createResultParser().parseResult(requestCode,
							requestTaskId, data);
					listener.onProviderResponse(requestCode, 0, result);
				} else {
					ProviderResult result = new ProviderResult();
					result.setResponseCode(httpCode);
					result.setReason(errorMessage);
					listener.onProviderResponse(requestCode, httpCode, result);
				}
			}
		});
		handler.execute();
		return handler;
	}
}
