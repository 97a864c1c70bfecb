/*
 * Stand-in for okhttputils' PostRequest: a POST request whose body postJson sets.
 */
package com.lzy.okhttputils.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private RequestBody mBody = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest postJson(String json) {
        mBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        return this;
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.post(mBody);
    }
}
