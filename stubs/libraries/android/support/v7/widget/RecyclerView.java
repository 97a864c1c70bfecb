/*
 * Stand-in for the Android support library's RecyclerView (com.android.support:recyclerview-v7),
 * which no reachable registry serves. Only the members this app calls: it shows the adapter's
 * rows in an inner ListView, span columns to a row as the layout manager says, making a holder
 * per view type and binding it per position, and rebinds whenever the adapter notifies.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Shows rows of span holders inside a ListView, each row a LinearLayout, and rebuilds a row's
 * holders when the span or a view type changes; the real RecyclerView extends ViewGroup and lays
 * out its children through its LayoutManager.
 */
public class RecyclerView extends FrameLayout {
    private final ListView mList;
    private final Rows mRows = new Rows();
    private Adapter mAdapter;
    private LayoutManager mLayout = new LinearLayoutManager(null);

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        mList.setDivider(null);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        mRows.notifyDataSetChanged();
    }

    /** Rows are rebound in place, without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** The inner ListView sizes itself to this view whatever the adapter holds. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * A null adapter throws here, while the real RecyclerView accepts null to clear its contents.
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        mList.setAdapter(mRows);
        mRows.notifyDataSetChanged();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void scrollToPosition(int position) {
        mList.setSelection(position / mLayout.mSpan);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mList.canScrollVertically(direction);
    }

    /** One list row: up to span holders side by side; the item count is read on each notify. */
    private class Rows extends BaseAdapter {
        private int mItemCount;

        @Override
        public void notifyDataSetChanged() {
            mItemCount = mAdapter == null ? 0 : mAdapter.getItemCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (mItemCount + mLayout.mSpan - 1) / mLayout.mSpan;
        }

        @Override
        public Object getItem(int row) {
            return row;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = (LinearLayout) convertView;
            ViewHolder[] holders;
            if (rowView == null || ((ViewHolder[]) rowView.getTag()).length != mLayout.mSpan) {
                rowView = new LinearLayout(getContext());
                holders = new ViewHolder[mLayout.mSpan];
                rowView.setTag(holders);
            } else {
                holders = (ViewHolder[]) rowView.getTag();
            }
            for (int column = 0; column < holders.length; column++) {
                int position = row * holders.length + column;
                if (position >= mItemCount) {
                    if (holders[column] != null) {
                        holders[column].itemView.setVisibility(INVISIBLE);
                    }
                    continue;
                }
                int viewType = mAdapter.getItemViewType(position);
                if (holders[column] == null || holders[column].mViewType != viewType) {
                    ViewHolder holder = mAdapter.onCreateViewHolder(rowView, viewType);
                    holder.mViewType = viewType;
                    LinearLayout.LayoutParams params = holders.length == 1
                            ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                            : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                    if (holders[column] != null) {
                        rowView.removeView(holders[column].itemView);
                    }
                    rowView.addView(holder.itemView, column, params);
                    holders[column] = holder;
                }
                holders[column].itemView.setVisibility(VISIBLE);
                mAdapter.onBindViewHolder(holders[column], position);
            }
            return rowView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.mRows.notifyDataSetChanged();
            }
        }

        /**
         * Rebinds every row; the real adapter reports just this removal, so other items keep their
         * views and the change can animate.
         */
        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        /**
         * Also rebinds every row rather than only the given range.
         */
        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        final int mSpan;

        LayoutManager(int span) {
            mSpan = span;
        }
    }

    public abstract static class ItemAnimator {
    }
}
