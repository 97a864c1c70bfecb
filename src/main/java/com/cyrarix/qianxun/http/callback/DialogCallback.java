/*
 * Wraps a JSON request in a LoadDialog. onBefore shows the dialog on the given activity with the
 * given message, after the parent's setup. onAfter receives the result or the exception and
 * dismisses the dialog after the parent's handling.
 */
package com.cyrarix.qianxun.http.callback;

import android.app.Activity;

import com.cyrarix.qianxun.ui.dialog.LoadDialog;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求期间显示带消息的加载框
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    private final Activity activity;
    private final String message;
    private LoadDialog dialog;

    public DialogCallback(Activity activity, String message, Class<T> clazz) {
        super(clazz);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        dialog = LoadDialog.show(activity, null, message);
    }

    @Override
    public void onAfter(boolean isFromCache, T t, Call call, Response response, Exception e) {
        super.onAfter(isFromCache, t, call, response, e);
        // dialog is null if onBefore never ran, and a dialog that is already closed is not
        // dismissed again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
