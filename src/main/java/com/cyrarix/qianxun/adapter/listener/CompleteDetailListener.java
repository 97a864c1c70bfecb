/*
 * Callback pair reporting that a DayDetail was switched to completed or back to uncompleted.
 */
package com.cyrarix.qianxun.adapter.listener;

import com.cyrarix.qianxun.entity.DayDetail;

/**
 * 切换完成状态监听器
 */
public interface CompleteDetailListener {
    void completed(DayDetail dayDetail);
    void uncompleted(DayDetail dayDetail);
}
