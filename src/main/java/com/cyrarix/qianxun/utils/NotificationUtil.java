/*
 * Builds and posts Android notifications through one NotificationCompat.Builder per instance,
 * seeded with placeholder title, text, ticker and an empty click intent. Each show call overwrites
 * fields on that builder and posts it under an ID. The ID counter is static and shared by all
 * instances: each constructor increments it, and each plain show call increments it again when the
 * static single-notify flag is false. Sound and vibration are chosen from the "mute" and
 * "vibration" preferences on every post except ongoing progress updates.
 */
package com.cyrarix.qianxun.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {
	private Context mContext;
	private NotificationManager mNm;
	private NotificationCompat.Builder mBuilder;

	/**
	 * Shared by all instances, so each new NotificationUtil starts from a higher ID than the
	 * previous one.
	 */
	private static int mFlagId = 0;
	private SPUtil spUtil;
	// 为true时所有通知共用同一个ID
	private static boolean isSingleNotify = true;

	public NotificationUtil(Context context) {
		mFlagId++;
		mContext = context;
		mNm =  (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setContentTitle("测试标题")//设置通知栏标题
				.setContentText("测试内容") //设置通知栏显示内容
				.setContentIntent(getDefaultIntent(0)) //设置通知栏点击意图
				.setTicker("测试通知来啦") //通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
				.setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
				.setAutoCancel(true)
				.setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_SOUND)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
				.setSmallIcon(mContext.getApplicationInfo().icon);
	}
	/**
	 * The flag is static, so changing it here affects every instance.
	 */
	public void setIsSingleNotify(boolean is){
		isSingleNotify = is;
	}
	/**
	 * 显示通知栏信息
	 */
	public int showNotification(String setTickerTitle, String title, String content) {
		// The ticker stays set on the builder for later calls on this instance.
		mBuilder.setTicker(setTickerTitle);
		return showNotification(title, content);
	}
	/**
	 * 显示通知栏信息
	 */
	public int showNotification(String setTickerTitle, String title, String content, PendingIntent intent) {
		mBuilder.setTicker(setTickerTitle);
		if (intent != null) {
			// When the intent is null, the builder keeps whatever intent it already has.
			mBuilder.setContentIntent(intent);
		}
		return showNotification(title, content);
	}
	/**
	 * 显示通知栏信息
	 */
	public int showNotification(String title, String content) {
		// While single-notify is true the ID stays the same, so each post replaces the previous
		// notification.
		if (!isSingleNotify) {
			mFlagId++;
		}
		mBuilder.setContentTitle(title)
				.setContentText(content);
		int defaults = 0;
		spUtil = SPUtil.getSharedPreferences(mContext);
		// Sound is added only when "mute" is stored as false, because a missing key reads as true.
		// For example, mute=false and vibration=true give defaults = DEFAULT_SOUND.
		if (!spUtil.getBoolean("mute", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}

		if (!spUtil.getBoolean("vibration", true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		mBuilder.setDefaults(defaults);
		mNm.notify(mFlagId, mBuilder.build());
		return mFlagId;
	}
	public int showProgressNotify(int maxProgress, int currentProgress, String setTickerTitle,
								  String title, String content, PendingIntent intent) {
		// Reaching or passing the maximum counts as finished. The notification is cancelled and
		// reposted as auto-cancelling and not ongoing, with preference-based sound and vibration.
		if(maxProgress <= currentProgress){
			mNm.cancel(mFlagId);
			mBuilder.setContentTitle(title)
					.setContentText(content)
					.setTicker(setTickerTitle)
					.setAutoCancel(true)
					.setOngoing(false)
					.setProgress(maxProgress, currentProgress, false );
			if(intent != null){
				mBuilder.setContentIntent(intent);
			}
			int defaults = 0;
			spUtil = SPUtil.getSharedPreferences(mContext);
			if (!spUtil.getBoolean("mute", true)) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (!spUtil.getBoolean("vibration", true)) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			mBuilder.setDefaults(defaults);
		}else{
			// An in-progress notification is ongoing, not auto-cancelled, and silent, so repeated
			// updates make no sound.
			mBuilder.setContentTitle(title)
					.setContentText(content)
					.setTicker(setTickerTitle)
					.setAutoCancel(false)
					.setOngoing(true)
					.setDefaults(0)
					.setProgress(maxProgress, currentProgress, false );
			if(intent != null){
				mBuilder.setContentIntent(intent);
			}
		}
		// The ID is not incremented here, so every progress update replaces the same entry.
		mNm.notify(mFlagId,  mBuilder.build());
		return mFlagId;
	}
	/**
	 * 取消通知栏信息
	 */
	public void cancelNotify(int notifyId) {
		mNm.cancel(notifyId);
	}

	private PendingIntent getDefaultIntent(int flags){
		// Uses request code 1 and an empty Intent.
		return PendingIntent.getActivity(mContext, 1, new Intent(), flags);
	}
	
	
}
