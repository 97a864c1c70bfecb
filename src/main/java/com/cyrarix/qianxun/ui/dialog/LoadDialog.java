package com.cyrarix.qianxun.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrarix.qianxun.R;

public class LoadDialog extends BaseDialog {

    private TextView mContentTv;
    private String mContent;

    /**
     * 带加载进度的弹出框
     *
     * @param context
     * @param title   标题
     * @param message 消息
     */
    public LoadDialog(Context context, String title, String message) {
        super(context, title, R.layout.dialog_load);
        mContentTv = (TextView) findViewById(R.id.dialog_content);
        this.mContent = message;
    }

    @Override
    public void show() {
        bindViewData(mContentTv, mContent);
        // Set on every show before BaseDialog applies the window width.
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    /**
     * 获得一个加载进度框
     *
     * @param context  上下文
     * @param title    标题
     * @param message  消息
     * @return LoadDialog
     */
    public static LoadDialog show(Context context, String title, String message) {
        return show(context, title, message, false, false, null);
    }

    /**
     * 获得一个加载进度框
     *
     * @param context       上下文
     * @param title       标题
     * @param message       消息
     * @param indeterminate 当前未使用
     * @return LoadDialog
     */
    public static LoadDialog show(Context context, String title, String message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * 获得一个加载进度框
     *
     * @param context       上下文
     * @param title       标题
     * @param message       消息
     * @param indeterminate 当前未使用
     * @param cancelable    是否可以通过返回键取消
     * @return LoadDialog
     */
    public static LoadDialog show(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * 获得一个加载进度框，点击外部不会取消
     *
     * @param context               上下文
     * @param title               标题
     * @param message               消息
     * @param indeterminate         当前未使用
     * @param cancelable      是否可以通过返回键取消
     * @param cancelListener 回调对话框在取消时使用
     * @return LoadDialog
     */
    public static LoadDialog show(Context context, String title, String message, boolean indeterminate,
                                  boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        LoadDialog loadDialog = new LoadDialog(context, title, message);
        loadDialog.setCancelable(cancelable);
        loadDialog.setCanceledOnTouchOutside(false);
        // This is Dialog.setOnCancelListener, not the two-argument BaseDialog button setter, so no
        // cancel button appears.
        loadDialog.setOnCancelListener(cancelListener);
        loadDialog.show();
        return loadDialog;
    }
}
