/*
 * Form dialog for an inventory plan, with a name field and start and end time fields, each
 * optionally prefilled. Taps on the two time fields are routed to this dialog's onClick. That
 * method first lets the base class handle the buttons, then calls the start or end listener.
 * Nothing here writes to the time fields after construction, so a listener has to fill them. show
 * picks the soft-keyboard mode from isShowInputMethod before the base class lays out the window.
 */
package com.cyrarix.qianxun.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.cyrarix.qianxun.R;

/**
 * 盘点计划dialog
 */
public class PlanInventoryDialog extends BaseDialog {
	private TextInputLayout mPlanInventoryNameLayout;
	private TextInputLayout mStartTimeLayout;
	private TextInputLayout mEndTimeLayout;
	private DialogInterface.OnClickListener mStartTimeListener;
	private DialogInterface.OnClickListener mEndTimeListener;
	/**
	 * Read only in show, so a change through setIsShowInputMethod applies at the next show.
	 */
	private boolean isShowInputMethod = false;// 是否显示输入法

	/**
	 * 盘点计划dialog
	 *
	 * @param context
	 * @param title        标题
	 * @param inventoryName 计划名称
	 * @param startTime        开始时间
	 * @param endTime         结束时间
	 */
	public PlanInventoryDialog(Context context, String title, String inventoryName, String startTime, String endTime, boolean isShowInputMethod) {
		// Each TextInputLayout must wrap an EditText, since getEditText is dereferenced here and
		// in onClick. Null texts leave the fields as the layout defines them.
		super(context, title, R.layout.dialog_plan_inventory);
		this.isShowInputMethod = isShowInputMethod;
		mPlanInventoryNameLayout = (TextInputLayout) findViewById(R.id.plan_inventory_name);
		if (inventoryName != null) {
			mPlanInventoryNameLayout.getEditText().setText(inventoryName);
		}
		mStartTimeLayout = (TextInputLayout) findViewById(R.id.plan_inventory_start_time);
		findViewById(R.id.plan_inventory_start_time_et).setOnClickListener(this);
		if (startTime != null) {
			mStartTimeLayout.getEditText().setText(startTime);
		}
		mEndTimeLayout = (TextInputLayout) findViewById(R.id.plan_inventory_end_time);
		findViewById(R.id.plan_inventory_end_time_et).setOnClickListener(this);
		if (endTime != null) {
			mEndTimeLayout.getEditText().setText(endTime);
		}
	}

	public boolean isShowInputMethod() {
		return isShowInputMethod;
	}

	public void setIsShowInputMethod(boolean isShowInputMethod) {
		this.isShowInputMethod = isShowInputMethod;
	}

	@Override
	public void show() {
		Window window = getWindow();
		if (isShowInputMethod) {
			window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		super.show();
	}

	/**
	 * 显示盘点计划dialog
	 *
	 * @param context
	 * @param title        标题
	 * @param inventoryName 计划名称
	 * @param startTime        开始时间
	 * @param endTime         结束时间
	 *                        点击确定监听器
	 */
	public static PlanInventoryDialog showDialog(Context context, String title, String inventoryName, String startTime,
	                                             String endTime, DialogInterface.OnClickListener OnPositiveClick, boolean isShowInputMethod) {
		PlanInventoryDialog dialog = new PlanInventoryDialog(context, title, inventoryName, startTime, endTime, isShowInputMethod);
		// The confirm listener does not dismiss by itself; the cancel listener does.
		dialog.setOnPositiveListener("确定", OnPositiveClick);
		dialog.setOnCancelListener("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 显示盘点计划dialog
	 *
	 * @param context
	 * @param title 标题
	 *              点击确定监听器
	 */
	public static PlanInventoryDialog showDialog(Context context, String title, DialogInterface.OnClickListener OnPositiveClick,
	                                             boolean isShowInputMethod) {
		return showDialog(context, title, null, null, null, OnPositiveClick, isShowInputMethod);
	}

	/**
	 * 点击日期触发事件
	 */
	public PlanInventoryDialog setOnClickStartTimeListener(DialogInterface.OnClickListener clickListener) {
		this.mStartTimeListener = clickListener;
		return this;
	}

	/**
	 * 点击日期触发事件
	 */
	public PlanInventoryDialog setOnClickEndTimeListener(DialogInterface.OnClickListener clickListener) {
		this.mEndTimeListener = clickListener;
		return this;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The tapped view is matched against the ids of the EditTexts inside the time layouts. The
		// time listeners are read at click time, so they may be set after showDialog has returned.
		// The which value is 1 for start and 2 for end; the BUTTON_* constants used by the base
		// class are negative, so the values do not clash.
		if (v.getId() == mStartTimeLayout.getEditText().getId()) {
			if (mStartTimeListener != null) {
				mStartTimeListener.onClick(PlanInventoryDialog.this, 1);
			}
		} else if (v.getId() == mEndTimeLayout.getEditText().getId()) {
			if (mEndTimeListener != null) {
				mEndTimeListener.onClick(PlanInventoryDialog.this, 2);
			}
		}
	}

	public String getPlanInventoryName() {
		// Returns the current field text, an empty string when nothing was typed.
		return mPlanInventoryNameLayout.getEditText().getText().toString();
	}
}
