/*
 * Abstract callback that signs each request: onBefore rebuilds the APICloud headers with a fresh
 * timestamp-based signature, while result handling is left to subclasses.
 */
package com.cyrarix.qianxun.http.callback;

import com.cyrarix.qianxun.utils.SHA1;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.BaseRequest;

/**
 * 通用的回调
 */
public abstract class CommonCallback<T> extends AbsCallback<T> {

    String appId = "YOUR_APP_ID";
    String appKey = "YOUR_APP_KEY";

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        //重新生成请求头参数
        long ts = System.currentTimeMillis();
        // For a ts of 1000, the digest input ends in UZ1000 and the sign ends in .1000; both
        // change on every request.
        String sourceStr = appId + "UZ" + appKey + "UZ" + ts;
        String sha1Str = SHA1.SHA1(sourceStr);
        String sign = sha1Str + "." + ts;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("X-APICloud-AppId", appId);
        // This header carries the sign rather than the raw appKey.
        httpHeaders.put("X-APICloud-AppKey", sign);

        //对所有的请求生效
        request.headers(httpHeaders);
    }
}
