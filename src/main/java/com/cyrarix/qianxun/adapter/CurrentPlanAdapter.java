/*
 * Shows a list of CurrentPlan entries as cards, followed by one extra footer row that drives
 * paging. getItemCount reports one more than the list size, and getItemViewType marks that last
 * slot as the footer. onCreateViewHolder inflates the layout for each type, and onBindViewHolder
 * either fills a card or, for the footer, fires the load-more callback. The caller owns the list
 * and the isLoadMore flag; the footer requests more data only while that flag is true and a
 * listener is set.
 */
package com.cyrarix.qianxun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.adapter.listener.LoadMoreListener;
import com.cyrarix.qianxun.adapter.listener.MyItemClickListener;
import com.cyrarix.qianxun.entity.CurrentPlan;

import java.util.List;

public class CurrentPlanAdapter extends RecyclerView.Adapter {
    private static final int FOOTER_TYPE = 1;
    private static final int ITEM_TYPE = 2;
    private MyItemClickListener myItemClickListener;
    private LoadMoreListener loadMoreListener;

    private Context mContext;
    private List<CurrentPlan> mCurrentPlans;
    private LayoutInflater mInflater;
    /**
     * Gate for the footer, set through setIsLoadMore; while it is false, binding the footer hides
     * it and requests nothing.
     */
    private boolean isLoadMore;
    public CurrentPlanAdapter(Context context, List<CurrentPlan> currentPlans) {
        mContext = context;
        mCurrentPlans = currentPlans;
        mInflater = LayoutInflater.from(mContext);
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean loadMore) {
        this.isLoadMore = loadMore;
    }

    /**
     * The last adapter position is always the footer: with 3 plans getItemCount is 4, so positions
     * 0–2 are cards and 3 is the footer, while with an empty list position 0 is the footer.
     */
    public int getItemViewType(int position) {
        return (position == getItemCount() - 1) ? FOOTER_TYPE : ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only FOOTER_TYPE or ITEM_TYPE, so one of the branches below
        // always assigns the holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == FOOTER_TYPE) {
            View view = mInflater.inflate(R.layout.item_load_more, parent, false);
            holder = new LoadMoreHolder(view);
        } else if (viewType == ITEM_TYPE) {
            View view = mInflater.inflate(R.layout.item_current_plan_card, parent, false);
            holder = new MyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadMoreHolder) {
            // The footer is bound as it scrolls into view, so this is where the next page is
            // requested; it stays visible as a progress row only in that case.
            if (loadMoreListener != null && isLoadMore) {
                loadMoreListener.loadMore();
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            // Any holder that is not the footer was created for ITEM_TYPE, so this cast holds.
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The click is attached to the card's FrameLayout rather than the root view, and
            // reports the position passed to this bind.
            if (myItemClickListener != null) {
                myViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myItemClickListener.onItemClick(myViewHolder.itemView, position);
                    }

                });
            }

            CurrentPlan currentPlan = mCurrentPlans.get(position);
            // The title is the plan name followed by its current step name in parentheses, e.g.
            // plan A at step B shows A(B).
            myViewHolder.titleNameTv.setText(currentPlan.getName() + "(" + currentPlan.getCurrentPlanStep().getName() + ")");

            // The background is set in both branches so a recycled card never keeps the other
            // state's drawable; only a current-step status equal to this literal gets the
            // completed background.
            if (currentPlan.getCurrentPlanStep().getStatus().equals("已完成")) {
                myViewHolder.frameLayout.setBackground(mContext.getResources().getDrawable(R.drawable.plan_card_complete_bg_6));
            } else {
                myViewHolder.frameLayout.setBackground(mContext.getResources().getDrawable(R.drawable.plan_card_6));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, which exists even when the list is empty.
        return mCurrentPlans.size() + 1;
    }

    public void setOnItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleNameTv;
        public FrameLayout frameLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            titleNameTv = (TextView) itemView.findViewById(R.id.item_current_plan_title_name);

            frameLayout = (FrameLayout) itemView.findViewById(R.id.item_card);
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
