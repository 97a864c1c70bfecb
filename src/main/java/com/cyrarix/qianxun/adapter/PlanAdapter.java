/*
 * Shows Plan entries as cards followed by a trailing footer row used for paging. getItemCount adds
 * one slot, getItemViewType marks the last slot as the footer, and binding that footer calls the
 * load-more listener when the isLoadMore flag allows. Each card fills its name, period, creation
 * time, progress and status texts. Through MyItemClickListener a card can report two kinds of
 * click: one on the whole card and one on its operation area.
 */
package com.cyrarix.qianxun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.adapter.listener.LoadMoreListener;
import com.cyrarix.qianxun.adapter.listener.MyItemClickListener;
import com.cyrarix.qianxun.entity.Plan;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter {
    private static final int FOOTER_TYPE = 1;
    private static final int ITEM_TYPE = 2;
    private MyItemClickListener myItemClickListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Listener for a card's operation area; both listener fields share the MyItemClickListener
     * type and differ only in the view they are attached to.
     */
    private MyItemClickListener mOperationClickListener;

    private Context mContext;
    private List<Plan> mPlans;
    private LayoutInflater mInflater;
    /**
     * Set by the caller through setIsLoadMore; while it is false the footer is hidden and no page
     * is requested.
     */
    private boolean isLoadMore;
    public PlanAdapter(Context context, List<Plan> plans) {
        mContext = context;
        mPlans = plans;
        mInflater = LayoutInflater.from(mContext);
        // plans is dereferenced here, so the constructor needs a non-null list.
        Log.d("qianxun", "plans size:" + plans.size());
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean loadMore) {
        this.isLoadMore = loadMore;
    }

    /**
     * The last position is the footer: with 5 plans the count is 6, positions 0–4 are cards and 5
     * is the footer.
     */
    public int getItemViewType(int position) {
        return (position == getItemCount() - 1) ? FOOTER_TYPE : ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType reach here, so the holder is always assigned.
        RecyclerView.ViewHolder holder = null;
        if (viewType == FOOTER_TYPE) {
            View view = mInflater.inflate(R.layout.item_load_more, parent, false);
            holder = new LoadMoreHolder(view);
        } else if (viewType == ITEM_TYPE) {
            View view = mInflater.inflate(R.layout.item_plan_card, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadMoreHolder) {
            // The footer is bound as it comes into view; only then, with a listener set and the
            // flag on, is loadMore called and the footer shown.
            if (loadMoreListener != null && isLoadMore) {
                loadMoreListener.loadMore();
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            if (myItemClickListener != null) {
                // Whole-card clicks go on the root item view and report the position passed to
                // this bind.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myItemClickListener.onItemClick(myViewHolder.itemView, position);
                    }

                });
            }

            // Without an operation listener the operation area becomes INVISIBLE rather than GONE,
            // so it keeps its space and the card layout does not shift.
            if (mOperationClickListener != null) {
                myViewHolder.operationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOperationClickListener.onItemClick(myViewHolder.operationView, position);
                    }

                });
            } else {
                myViewHolder.operationView.setVisibility(View.INVISIBLE);
            }

            Plan plan = mPlans.get(position);
            myViewHolder.titleNameTv.setText(plan.getName());
            // Each label prefix is added in code, so a line reads as the fixed prefix followed by
            // the value, e.g. the period shows start~end.
            myViewHolder.periodTv.setText("周期:" + plan.getStartDate() + "~" + plan.getEndDate());
            myViewHolder.createTimeTv.setText("创建时间:" + plan.getCreateTime());
            myViewHolder.progressTv.setText("详情:" + plan.getProgress());
            myViewHolder.statusTv.setText("状态:" + plan.getStatus());

        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is 1 even for an empty list.
        return mPlans.size() + 1;
    }

    public void setOnItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    public void setOnClickOperationListener(MyItemClickListener mOperationClickListener) {
        this.mOperationClickListener = mOperationClickListener;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleNameTv, periodTv, createTimeTv, statusTv, progressTv;
        private FrameLayout operationView;
        public MyViewHolder(View itemView) {
            super(itemView);
            titleNameTv = (TextView) itemView.findViewById(R.id.plan_title_name);
            periodTv = (TextView) itemView.findViewById(R.id.plan_period);
            createTimeTv = (TextView) itemView.findViewById(R.id.plan_create_time);
            statusTv = (TextView) itemView.findViewById(R.id.plan_status);
            progressTv = (TextView) itemView.findViewById(R.id.plan_progress);
            operationView = (FrameLayout) itemView.findViewById(R.id.plan_operation);

        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadPb;
        public TextView loadTv;
        public LoadMoreHolder(View itemView) {
            super(itemView);

            loadPb = (ProgressBar) itemView.findViewById(R.id.item_load_more_pb);
            loadTv = (TextView) itemView.findViewById(R.id.item_load_more_tv);
        }
    }
}
