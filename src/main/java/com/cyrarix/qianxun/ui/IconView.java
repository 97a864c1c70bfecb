/*
 * TextView with only the XML constructor, so it is made by layout inflation and adds no behavior
 * of its own.
 */
package com.cyrarix.qianxun.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Toolbar 上的图标，图标字符串作为文字显示
 */
public class IconView extends TextView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
