package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Replacement for okhttputils' callback. parseNetworkResponse runs on the request's worker
 * thread; onResponse, onError and inProgress are delivered on the main thread.
 */
public abstract class Callback<T> {

    /**
     * This stub has no onBefore or onAfter hooks, unlike the okhttputils Callback.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Upload progress of a request body, from 0 to 1.
     */
    public void inProgress(float progress) {
    }
}
