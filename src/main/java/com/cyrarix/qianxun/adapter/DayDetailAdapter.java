/*
 * Lists DayDetail entries, one card each, showing a name, a time range and completed/uncompleted
 * markers. onBindViewHolder picks which marker icons to show from the entry's status string. It
 * wires the two marker areas to a CompleteDetailListener set through setCompleteDetailListener,
 * passing the bound DayDetail rather than its position. The adapter reads the caller's list
 * directly and uses a single view type.
 */
package com.cyrarix.qianxun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.adapter.listener.CompleteDetailListener;
import com.cyrarix.qianxun.constants.CompletedStatus;
import com.cyrarix.qianxun.entity.DayDetail;

import java.util.List;

public class DayDetailAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<DayDetail> mDayDetails;
    private LayoutInflater mInflater;
    private CompleteDetailListener mListener;

    public DayDetailAdapter(Context context, List<DayDetail> dayDetails) {
        mContext = context;
        mDayDetails = dayDetails;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_plan_day_detail, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        Log.d("qianxun", "viewHolder:" + viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.uncompletedFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final DayDetail dayDetail = mDayDetails.get(position);

        // The text is the name, a line break, then start~end; a null end time leaves the range
        // open, e.g. name Run starting 08:00 with no end gives Run, a newline, then 08:00~.
        String text = dayDetail.getName() + "\n";
        text += dayDetail.getStartTime();
        text += "~";
        if (dayDetail.getEndTime() != null) {
            text += dayDetail.getEndTime();
        }
        myViewHolder.nameTv.setText(text);
        // Both icons are reset to visible first because holders are recycled, and a previous bind
        // may have hidden either one.
        myViewHolder.completedIv.setVisibility(View.VISIBLE);
        myViewHolder.uncompletedIv.setVisibility(View.VISIBLE);

        // The status is matched against the CompletedStatus constant names: completed hides the
        // uncompleted icon, uncompleted hides the completed icon, and any other value hides both.
        if (dayDetail.getCompletedStatus().equals(CompletedStatus.completed.name())) {
            myViewHolder.uncompletedIv.setVisibility(View.GONE);
        } else if (dayDetail.getCompletedStatus().equals(CompletedStatus.uncompleted.name())) {
            myViewHolder.completedIv.setVisibility(View.GONE);
        } else {
            myViewHolder.completedIv.setVisibility(View.GONE);
            myViewHolder.uncompletedIv.setVisibility(View.GONE);
        }

        // Each click area forwards the DayDetail captured at bind time; mListener is read when the
        // click happens, so it must be set by then.
        myViewHolder.uncompletedFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.uncompleted(dayDetail);
            }
        });

        myViewHolder.completedFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.completed(dayDetail);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Exactly one card per entry, with no footer row in this list.
        return mDayDetails.size();
    }

    public void setCompleteDetailListener(CompleteDetailListener listener) {
        mListener = listener;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView completedIv;
        private ImageView uncompletedIv;
        private FrameLayout completedFl, uncompletedFl;
        public MyViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.item_day_name_tv);
            completedIv = (ImageView) itemView.findViewById(R.id.item_day_completed_iv);
            uncompletedIv = (ImageView) itemView.findViewById(R.id.item_day_uncompleted_iv);
            completedFl = (FrameLayout) itemView.findViewById(R.id.item_completed_fl);
            uncompletedFl = (FrameLayout) itemView.findViewById(R.id.item_uncompleted_fl);
        }
    }
}
