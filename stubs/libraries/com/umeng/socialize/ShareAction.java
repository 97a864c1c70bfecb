/*
 * Stand-in for the Umeng share SDK's ShareAction. The platforms' own SDKs are not here, so
 * open() hands the title, text and target URL to Android's share sheet (an ACTION_SEND chooser)
 * and reports onResult for the first listed platform, or onError when no app can take it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mPlatforms = SHARE_MEDIA.values();
    private String mTitle;
    private String mText;
    private UMImage mMedia;
    private String mTargetUrl;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, mText + (mTargetUrl == null ? "" : "\n" + mTargetUrl));
        SHARE_MEDIA platform = mPlatforms.length > 0 ? mPlatforms[0] : null;
        if (send.resolveActivity(mActivity.getPackageManager()) == null) {
            if (mListener != null) {
                mListener.onError(platform, new ActivityNotFoundException("No app can share text"));
            }
            return;
        }
        // onResult fires as soon as the chooser opens, whether or not anything is shared. onCancel
        // never fires, and the withMedia image is not sent. The Umeng SDK reports the platform's
        // own outcome.
        mActivity.startActivity(Intent.createChooser(send, mTitle));
        if (mListener != null) {
            mListener.onResult(platform);
        }
    }
}
