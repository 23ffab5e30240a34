/*
 * Generic two-outcome callback that receives either a typed result on success or an error string.
 */
package com.ellaza.meldeza.launcher.view.weather.models.api;

public interface IOnResultListener<T> {
    void onSuccess(T result);

    void onError(String result);
}
