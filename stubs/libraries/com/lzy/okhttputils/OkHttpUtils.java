/*
 * Stand-in for okhttputils (com.lzy.net:okhttputils), which no reachable registry serves.
 * Only the members this app calls, handing the work on to OkHttp 3: one shared client with the
 * set timeouts, cookie store, common headers and common parameters; get and post start requests.
 */
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static Application sContext;
    private static OkHttpUtils sInstance;

    private final OkHttpClient.Builder mClientBuilder = new OkHttpClient.Builder();
    private OkHttpClient mClient;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final HttpHeaders mCommonHeaders = new HttpHeaders();
    private final HttpParams mCommonParams = new HttpParams();

    public static void init(Application app) {
        sContext = app;
        sInstance = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpUtils debug(final String tag) {
        mClientBuilder.addInterceptor(chain -> {
            Log.d(tag, chain.request().method() + " " + chain.request().url());
            return chain.proceed(chain.request());
        });
        mClient = null;
        return this;
    }

    public OkHttpUtils setConnectTimeout(int milliseconds) {
        mClientBuilder.connectTimeout(milliseconds, TimeUnit.MILLISECONDS);
        mClient = null;
        return this;
    }

    public OkHttpUtils setReadTimeOut(int milliseconds) {
        mClientBuilder.readTimeout(milliseconds, TimeUnit.MILLISECONDS);
        mClient = null;
        return this;
    }

    public OkHttpUtils setWriteTimeOut(int milliseconds) {
        mClientBuilder.writeTimeout(milliseconds, TimeUnit.MILLISECONDS);
        mClient = null;
        return this;
    }

    public OkHttpUtils setCookieStore(PersistentCookieStore cookieStore) {
        mClientBuilder.cookieJar(cookieStore);
        mClient = null;
        return this;
    }

    public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
        mCommonHeaders.putAll(headers);
        return this;
    }

    public OkHttpUtils addCommonParams(HttpParams params) {
        mCommonParams.putAll(params);
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            mClient = mClientBuilder.build();
        }
        return mClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }

    public HttpParams getCommonParams() {
        return mCommonParams;
    }
}
