/*
 * Lists PlanStep entries as one card per step, showing the step's name, its date and a status
 * icon. onBindViewHolder picks the icon from the status text. When a MyItemClickListener is set,
 * it reports clicks on the whole card with the bound position. There is one view type and no
 * footer, so the item count equals the list size.
 */
package com.cyrarix.qianxun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.adapter.listener.MyItemClickListener;
import com.cyrarix.qianxun.entity.PlanStep;

import java.util.List;

public class PlanStepAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<PlanStep> mPlanSteps;
    private LayoutInflater mInflater;
    private MyItemClickListener myItemClickListener;
    public PlanStepAdapter(Context context, List<PlanStep> planSteps) {
        mContext = context;
        mPlanSteps = planSteps;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_plan_everday_card, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        // The listener is checked at bind time, so one set after cards are bound takes effect only
        // when they are bound again.
        if (myItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myItemClickListener.onItemClick(myViewHolder.itemView, position);
                }
            });
        }

        PlanStep planStep = mPlanSteps.get(position);
        myViewHolder.dayForPlanTv.setText(planStep.getName());
        myViewHolder.dateTv.setText(planStep.getDate());

        // Visibility is reset before the branch because a recycled holder may have been hidden by
        // a previous bind.
        myViewHolder.statusIv.setVisibility(View.VISIBLE);
        // Two status literals map to the completed3 and uncompleted3 drawables; any other status
        // hides the icon.
        if (planStep.getStatus().equals("已完成")) {
            myViewHolder.statusIv.setImageResource(R.drawable.completed3);
        } else if (planStep.getStatus().equals("未完成")) {
            myViewHolder.statusIv.setImageResource(R.drawable.uncompleted3);
        } else {
            myViewHolder.statusIv.setVisibility(View.GONE);

        }


    }

    @Override
    public int getItemCount() {
        // One card per step, with no extra footer row.
        return mPlanSteps.size();
    }

    public void setOnItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayForPlanTv, dateTv;
        private ImageView statusIv;
        public MyViewHolder(View itemView) {
            super(itemView);
            dayForPlanTv = (TextView) itemView.findViewById(R.id.item_day_for_plan);
            dateTv = (TextView) itemView.findViewById(R.id.item_date);
            statusIv = (ImageView) itemView.findViewById(R.id.item_status);
        }
    }
}
