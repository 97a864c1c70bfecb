/*
 * Turns each response body into T with Gson, using the Type given at construction. The Type
 * constructor allows generic targets such as lists.
 */
package com.cyrarix.qianxun.http.callback;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 用 Gson 把返回的 JSON 解析成 T
 */
public abstract class JsonCallback<T> extends CommonCallback<T> {
    private final Type type;

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.type = clazz;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        // string() reads and closes the body, so the response cannot be read again. A new Gson is
        // made for each response.
        return new Gson().fromJson(response.body().string(), type);
    }
}
