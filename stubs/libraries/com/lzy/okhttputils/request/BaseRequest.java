/*
 * Stand-in for okhttputils' BaseRequest: builds an OkHttp request from the url, tag, common and
 * own headers and common parameters, and runs it for an AbsCallback. onBefore runs on the
 * caller's thread before sending, parseNetworkResponse off the main thread; onResponse or
 * onError, then onAfter, on the main thread. A non-2xx answer is an error.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return (R) this;
    }

    /** Sets the method and body of the request being built. */
    protected abstract void method(Request.Builder builder);

    /**
     * Every delivery passes isFromCache as false: this stub never answers from a cache, unlike
     * okhttputils with a cache mode set.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request.Builder builder = new Request.Builder().tag(tag);
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : utils.getCommonParams().urlParamsMap.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(urlBuilder.build());
        } catch (IllegalArgumentException e) {
            deliverError(callback, null, null, e);
            return;
        }
        HttpHeaders all = new HttpHeaders();
        all.putAll(utils.getCommonHeaders());
        all.putAll(headers);
        for (Map.Entry<String, String> header : all.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        method(builder);
        final Request request = builder.build();
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                final T data;
                try {
                    data = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(false, data, request, response);
                        callback.onAfter(false, data, call, response, null);
                    }
                });
            }
        });
    }

    private static <T> void deliverError(final AbsCallback<T> callback, final Call call, final Response response,
                                         final Exception e) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
                callback.onAfter(false, null, call, response, e);
            }
        });
    }
}
