/*
 * Stand-in for the Umeng share SDK's WXCallbackActivity, the activity WeChat answers a share to;
 * without WeChat's SDK it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
