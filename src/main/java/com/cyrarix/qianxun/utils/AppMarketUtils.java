package com.cyrarix.qianxun.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 应用市场
 */
public class AppMarketUtils {

    /**
     * 已安装的应用市场的包名
     */
    public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
        ArrayList<String> pkgs = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            // One store can register several matching activities, so repeats are dropped; the
            // order follows the query result.
            if (!pkgs.contains(pkg)) {
                pkgs.add(pkg);
            }
        }
        return pkgs;
    }

    /**
     * 打开应用市场中 appPkg 的详情页
     *
     * @param marketPkg 应用市场的包名，为空时由系统选择市场
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        // Lets a context that is not an activity, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity matches, or marketPkg cannot handle the link, startActivity throws
        // ActivityNotFoundException, and nothing here catches it.
        context.startActivity(intent);
    }
}
