/*
 * Stand-in for okhttputils' AbsCallback: what a request reports to, in the order BaseRequest
 * calls it.
 */
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** Before sending, on the caller's thread. */
    public void onBefore(BaseRequest request) {
    }

    /** Off the main thread: turns a successful answer into the result. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /** After onResponse or onError. */
    public void onAfter(boolean isFromCache, T t, Call call, Response response, Exception e) {
    }
}
