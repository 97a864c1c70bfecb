/*
 * Stand-in for okhttputils' GetRequest: a GET request.
 */
package com.lzy.okhttputils.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.get();
    }
}
