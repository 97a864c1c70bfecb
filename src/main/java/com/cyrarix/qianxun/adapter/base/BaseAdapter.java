/*
 * Base RecyclerView adapter that can append a load-more footer row. While isLoadMore is true,
 * getItemViewType marks the last position as FOOTER_TYPE, and onCreateViewHolder inflates the
 * footer layout for that type. onBindViewHolder then shows the footer and calls the registered
 * LoadMoreListener, or hides it when loading more is off. The count returned here is zero, and
 * mContext is never assigned in this class.
 */
package com.cyrarix.qianxun.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.adapter.listener.LoadMoreListener;

/**
 * 适配器基类
 */
public class BaseAdapter extends RecyclerView.Adapter {
    /**
     * Differs from 0, the type RecyclerView.Adapter returns by default, so the footer never
     * collides with ordinary rows.
     */
    protected static final int FOOTER_TYPE = 0x100;//footer类型
    protected boolean isLoadMore = false;//是否显示加载更多
    protected Context mContext;//上下文
    private LoadMoreListener loadMoreListener;

    public BaseAdapter() {
    }

    @Override
    public int getItemViewType(int position) {
        if (!isLoadMore) {
            return super.getItemViewType(position);
        }
        // The footer takes the last slot, so the item count must include that extra row; with 10
        // items plus the footer, position 10 is the footer.
        if (position == getItemCount() - 1) {
            return FOOTER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int size = 0;

        return size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == FOOTER_TYPE) {
            // mContext is read here, so it must be non-null before the first footer is created.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more, parent, false);
            holder = new LoadMoreHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {//底部加载更多控件
            if (null != loadMoreListener && isLoadMore) {
                // Runs on every bind of the footer, so each time the footer is bound again,
                // another load is requested.
                loadMoreListener.loadMore();
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 底部加载更多
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadPb;
        public TextView loadTv;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadPb = (ProgressBar) itemView.findViewById(R.id.item_load_more_pb);
            loadTv = (TextView) itemView.findViewById(R.id.item_load_more_tv);
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

}
