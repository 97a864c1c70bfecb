/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms this app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
