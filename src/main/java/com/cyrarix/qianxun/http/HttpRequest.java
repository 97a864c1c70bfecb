package com.cyrarix.qianxun.http;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class HttpRequest {

    /**
     * 版本检查
     *
     * @param currentVersionCode 当前版本号
     * @param tag                tag
     * @param callback           回调，拿到版本信息
     * @param <T>                版本对象
     */
    public static <T> void checkVersion(int currentVersionCode, Object tag, AbsCallback<T> callback) {
        // The tag lets requests with the same tag be cancelled together.
        GetRequest getRequest = OkHttpUtils.get(Urls.getCheckVersionUrl(currentVersionCode)).tag(tag);
        getRequest.execute(callback);
    }

    /**
     * 发送反馈
     *
     * @param email    邮箱
     * @param feedback 反馈
     * @param tag      tag
     * @param callback 回调，拿到成功或错误
     * @param <T>      随便的对象
     */
    public static <T> void sendFeedback(String email, String feedback, Object tag, AbsCallback<T> callback) {
        // put throws JSONException only on bad keys or values; in that case the request is never
        // sent and the callback is never called.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", feedback);
            jsonObject.put("email", email);
            // The body is sent as JSON with the content and email fields.
            PostRequest postRequest =
                    OkHttpUtils.post(Urls.FEEDBACK_URL).tag(tag).postJson(jsonObject.toString());
            postRequest.execute(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
