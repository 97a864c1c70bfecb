/*
 * Dialog with up to three text inputs from the dialog_input layout, all hidden at first and
 * revealed by count in the constructor. show forces the soft keyboard visible before the base
 * class binds title and buttons. The confirm listener receives this dialog as its DialogInterface,
 * so it can cast it back and read the fields through getInputEditText.
 */
package com.cyrarix.qianxun.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cyrarix.qianxun.R;

/**
 * 带输入款的弹出框
 */
public class InputDialog extends BaseDialog {
    private EditText mInputEt1, mInputEt2, mInputEt3;


    /**
     * 带有输入框的弹出框，当输入框数量最大为3.<br>
     * 暂未提供控制输入性质，放在控件属性就好<br>
     *
     * @param context
     * @param title
     * @param showEtCount 需要显示的Et数
     */
    public InputDialog(Context context, String title, int showEtCount) {
        super(context, title, R.layout.dialog_input);
        mInputEt1 = (EditText) findViewById(R.id.dialog_et1);
        mInputEt2 = (EditText) findViewById(R.id.dialog_et2);
        mInputEt3 = (EditText) findViewById(R.id.dialog_et3);
        mInputEt1.setVisibility(View.GONE);
        mInputEt2.setVisibility(View.GONE);
        mInputEt3.setVisibility(View.GONE);
        // The first showEtCount fields become visible: 2 shows et1 and et2, zero or less shows
        // none, and any count above 3 shows all three.
        if (showEtCount > 0) {
            mInputEt1.setVisibility(View.VISIBLE);
        }
        if (showEtCount > 1) {
            mInputEt2.setVisibility(View.VISIBLE);
        }
        if (showEtCount > 2) {
            mInputEt3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    /**
     * 获取EditText
     *
     * @param indexEt 1,2,3
     * @return 为null时说明索引越界
     */
    public EditText getInputEditText(int indexEt) {
        // Returns the field even when it is hidden; only indices outside 1 to 3 give null.
        return indexEt == 1 ? mInputEt1 : indexEt == 2 ? mInputEt2 : indexEt == 3 ? mInputEt3 : null;
    }

    /**
     * 显示一个简单的Dialog
     *
     * @param context
     * @param title        可选
     * @param showEtCount  需要显示的Et数
     * @param clickConfirm 确认按钮监听
     */

    public static void showSimple(Context context, String title, int showEtCount, DialogInterface.OnClickListener clickConfirm) {
        InputDialog inputDialog = new InputDialog(context, title, showEtCount);
        inputDialog.setOnPositiveListener("确定", clickConfirm);
        // Only the cancel button dismisses by itself; clickConfirm must call dismiss to close the
        // dialog.
        inputDialog.setOnCancelListener("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }

    public static void showSimple(Context context, int showEtCount, DialogInterface.OnClickListener clickConfirm) {
        showSimple(context, null, showEtCount, clickConfirm);
    }

}
