/*
 * Shows text as a long-duration toast, one call instead of makeText followed by show.
 */
package com.cyrarix.qianxun.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
