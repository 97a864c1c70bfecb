/*
 * Registers each activity with the SystemApp singleton's stack in onCreate and removes it in
 * onDestroy, sets mContext to the activity itself, and reports resume and pause with the class
 * name to UmengUtils.
 */
package com.cyrarix.qianxun.act.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyrarix.qianxun.utils.SystemApp;
import com.cyrarix.qianxun.utils.UmengUtils;

public class BaseActivity extends Activity {
	/**
	 * Set in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	public Context mContext;

	public SystemApp mSystemApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSystemApp = SystemApp.getInstance();
		mSystemApp.addStack(this);

		mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSystemApp.delActivity(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(mContext, getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(mContext, getClass().getName());
	}

}
