/*
 * Click callback that receives the clicked view and its position in the list.
 */
package com.cyrarix.qianxun.adapter.listener;

import android.view.View;

/**
 * Item监听器
 */
public interface MyItemClickListener {
    void onItemClick(View view, int position);
}
