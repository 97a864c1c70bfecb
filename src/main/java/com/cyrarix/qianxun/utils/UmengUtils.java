package com.cyrarix.qianxun.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {

    /**
     * 友盟统计模块
     * @param debug 是否在Debug下
     */
    public static void init(boolean debug){
        // 打开调试模式
        MobclickAgent.setDebugMode(debug);
        // 关闭默认的页面统计方式,改为手动方式统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 开始统计页面和Activity
     * @param context 不为空时统计Activity
     * @param pageStr 不为空时统计页面
     */
    public static void onResume(Context context, String pageStr) {
        // The page starts before the session resumes, which mirrors onPause where the page ends
        // before the session pauses.
        if(pageStr != null)	MobclickAgent.onPageStart(pageStr); // 统计页面
        if(context != null)	MobclickAgent.onResume (context);
    }
    /** 暂停 */
    public static void onPause(Context context, String pageStr) {
        if(pageStr != null)	MobclickAgent.onPageEnd(pageStr); //保证 onPageEnd 在 onPause 之前调用
        if(context != null)	MobclickAgent.onPause(context);
    }

}
