/*
 * Adds a shared toolbar to BaseActivity: initToolbar finds the toolbar views in the inflated
 * layout and hides the title, subtitle and both option slots, and the setters then reveal only the
 * parts a screen asks for. initToolbar must be called after setContentView and before any setter.
 */
package com.cyrarix.qianxun.act.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.ui.IconView;

/**
 * 带Toolbar的Activity（统一了Toolbar，减少代码量）
 * 
 */
public class ToolbarBaseActivity extends BaseActivity {
	public View mToolbar;
	private TextView mToolbarTitleTv;
	private TextView mToolbarSubTitleTv;
	
	private FrameLayout mLeftOptionFl;
	private FrameLayout mRightOption1Fl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 初始化 Toolbar */
	public void initToolbar() {
		// The null check makes repeated calls harmless and keeps a second call from hiding parts
		// already shown.
		if (null == mToolbar) {
			mToolbar = findViewById(R.id.toolbar);
			mToolbarTitleTv = (TextView) mToolbar
					.findViewById(R.id.toolbar_title);
			mToolbarSubTitleTv = (TextView) mToolbar
					.findViewById(R.id.toolbar_sub_title);
			mLeftOptionFl = (FrameLayout)mToolbar.findViewById(R.id.toolbar_left_option);
			mRightOption1Fl = (FrameLayout)mToolbar.findViewById(R.id.toolbar_right_option1);

			mToolbarTitleTv.setVisibility(View.GONE);
			mToolbarSubTitleTv.setVisibility(View.GONE);
			mLeftOptionFl.setVisibility(View.GONE);
			mRightOption1Fl.setVisibility(View.GONE);
		}
	}

	/** 设置Toolbar的标题 */
	public void setToolbarTitle(int titleRes) {
		String titleName = getResources().getString(titleRes);
		setToolbarTitle(titleName);
	}

	/** 设置Toolbar的标题 */
	public void setToolbarTitle(String title) {
		// setToolbarTitle, setToolbarSubTitle and setOptionOnListener use fields set by
		// initToolbar, so calling them earlier throws NullPointerException.
		mToolbarTitleTv.setVisibility(View.VISIBLE);
		mToolbarTitleTv.setText(title);
		// Long titles stay on one line and end with an ellipsis.
		mToolbarTitleTv.setSingleLine();
		mToolbarTitleTv.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	/** 设置Toolbar的副标题 */
	public void setToolbarSubTitle(String subTitle) {
		mToolbarSubTitleTv.setVisibility(View.VISIBLE);
		mToolbarSubTitleTv.setText(subTitle);
		mToolbarSubTitleTv.setSingleLine();
		mToolbarSubTitleTv.setEllipsize(TextUtils.TruncateAt.END);
	}

	/** 设置 Toolbar 的点击事件 */
	public void setOptionOnListener(int iconRes, ToolbarOption option, View.OnClickListener l) {
		// Any other option value changes nothing.
		if (option == ToolbarOption.LEFT_OPTION) {
			mLeftOptionFl.setVisibility(View.VISIBLE);
			mLeftOptionFl.setOnClickListener(l);
			
			// The cast requires the option's first child to be an IconView; its text, taken from
			// iconRes, forms the icon.
			IconView iconView = (IconView)mLeftOptionFl.getChildAt(0);
			iconView.setText(getString(iconRes));
		} else if (option == ToolbarOption.RIGHT_OPTION_1) {
			mRightOption1Fl.setVisibility(View.VISIBLE);
			mRightOption1Fl.setOnClickListener(l);
			
			IconView iconView = (IconView)mRightOption1Fl.getChildAt(0);
			iconView.setText(getString(iconRes));
		}			
	}
}
