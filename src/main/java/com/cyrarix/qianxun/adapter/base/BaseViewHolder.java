/*
 * Plain RecyclerView holder that only hands the item view to the superclass and adds no state.
 */
package com.cyrarix.qianxun.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder基类
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
