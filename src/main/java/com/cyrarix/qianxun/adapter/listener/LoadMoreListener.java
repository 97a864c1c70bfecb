/*
 * Single callback that BaseAdapter invokes when its load-more footer is bound.
 */
package com.cyrarix.qianxun.adapter.listener;

/**
 * 加载更多监听器
 */
public interface LoadMoreListener {
    void loadMore();
}
