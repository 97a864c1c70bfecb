/*
 * Sets up process-wide state when the app starts. It configures the shared OkHttpUtils client with
 * 10-second connect, read and write timeouts and a persistent cookie store, then initialises Umeng
 * analytics and registers QQ and WeChat share keys. The two static fields hold the logged-in user
 * and the version info for every screen to read.
 */
package com.cyrarix.qianxun;

import android.app.Application;

import com.cyrarix.qianxun.entity.User;
import com.cyrarix.qianxun.http.response.SoftVersion;
import com.cyrarix.qianxun.utils.UmengUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.socialize.PlatformConfig;

public class MyApplication extends Application
{
	/**
	 * Static, so every screen in the process shares these values; nothing in this class assigns
	 * them.
	 */
	public static User mUser;//当前登陆用户
	public static SoftVersion mSoftVersion;//当前版本

	@Override
	public void onCreate()
	{
		super.onCreate();
		initOkHttpUtils();
		UmengUtils.init(false);
		initUMengShare();
	}


	private void initOkHttpUtils()
	{
		// Both are empty here, so the common-header and common-param calls below add nothing until
		// entries are put in them.
		HttpHeaders headers = new HttpHeaders();
		HttpParams params = new HttpParams();

		// The library gets the application context through init before getInstance is configured
		// with the global settings.
		OkHttpUtils.init(this);
		OkHttpUtils.getInstance()
				.debug("OkHttpUtils")                                              //是否打开调试
				.setConnectTimeout(10 * 1000)                                      //全局的连接超时时间
				.setReadTimeOut(10 * 1000)                                         //全局的读取超时时间
				.setWriteTimeOut(10 * 1000)                                        //全局的写入超时时间
				.setCookieStore(new PersistentCookieStore())                       //cookie持久化保存
				.addCommonHeaders(headers)                                         //设置全局公共头
				.addCommonParams(params);                                          //设置全局公共参数
	}


	private void initUMengShare()
	{
		//Umeng友盟分享
		//QQ和Qzone appid appkey
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		//微信 appid appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
	}

}
