/*
 * Message dialog that binds its content text on each show, then lets the base class apply title,
 * buttons and window. showSimple builds one with a single confirm button that only dismisses.
 */
package com.cyrarix.qianxun.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cyrarix.qianxun.R;

/**
 * 提示对话框
 */
public class PromptDialog extends BaseDialog {
	private TextView mContentTv;
	private String mContent;

	/**
	 * 带有确定，取消，询问的弹出框
	 *
	 * @param context
	 * @param title   标题
	 * @param content 内容
	 */
	public PromptDialog(Context context, String title, String content) {
		super(context, title, R.layout.dialog_prompt);
		this.mContentTv = (TextView) findViewById(R.id.dialog_content);
		this.mContent = content;
	}

	@Override
	public void show() {
		// A null content only logs a warning and keeps the layout's text, while a null title hides
		// the title view.
		bindViewData(mContentTv, mContent);
		super.show();
	}

	/**
	 * 显示一个简单的Dialog
	 *
	 * @param context
	 * @param title   可选
	 * @param content 必选，若有标题则内容在标题下面，若无标题则内容在标题位置
	 */

	public static void showSimple(Context context, String title, String content) {
		PromptDialog promptDialog = new PromptDialog(context, title, content);
		promptDialog.setOnPositiveListener("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		promptDialog.show();
	}

	public static void showSimple(Context context, String content) {
		showSimple(context, null, content);
	}
}
