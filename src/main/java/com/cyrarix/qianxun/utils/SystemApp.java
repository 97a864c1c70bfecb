/*
 * Singleton that keeps activity references in a stack so they can all be finished together.
 * Activities register through addStack and unregister through delActivity, and exitSystem finishes
 * each non-null entry.
 */
package com.cyrarix.qianxun.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 系统类,用于管理所有已经加载的Activity
 * 
 */
public class SystemApp {
	private Stack<Activity> stack = null;
	private static SystemApp mInstance;

	private SystemApp() {
		stack = new Stack<Activity>();
	}

	/**
	 * 获取单例
	 * 
	 * @return 系统对象
	 */
	public synchronized static SystemApp getInstance() {
		if (mInstance == null) {
			mInstance = new SystemApp();
		}
		return mInstance;
	}

	/**
	 * 将当前Activity加入堆栈
	 */
	public void addStack(Activity activity) {
		this.stack.add(activity);
	}

	/**
	 * 从当前堆栈中删除该Activity的引用
	 */
	public void delActivity(Activity activity) {
		this.stack.remove(activity);
	}

	/**
	 * 退出整个系统
	 */
	public void exitSystem() {
		// Entries are not removed here, so they remain until delActivity is called for each one.
		for (Activity activity : this.stack) {
			if (activity != null) {
				activity.finish();
			}
		}
	}
}
