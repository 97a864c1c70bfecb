/*
 * List dialog that shows plain strings, one per row, through an adapter attached at show together
 * with any item click listener. No selection state is kept; the click listener receives the
 * position and decides what picking an item means.
 */
package com.cyrarix.qianxun.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarix.qianxun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选框 <br>
 * 注意：需要单选，需要手动控制单选
 */
public class SingleDialog extends BaseDialog {
	private AdapterView.OnItemClickListener listener;
	private ListView mLv;
	private List<String> mList;

	/**
	 * @param items 数据适配
	 */
	public SingleDialog(Context context, String title, String[] items) {
		super(context, title, R.layout.dialog_single);
		this.mLv = (ListView) findViewById(R.id.dialog_single_lv);
		// The array is copied into a new list, so later changes to the array are not seen. items
		// must not be null, or the loop throws.
		this.mList = new ArrayList<String>();
		for (String item : items) {
			this.mList.add(item);
		}
	}

	/**
	 * @param items 数据适配
	 */
	public SingleDialog(Context context, String title, List<String> items) {
		super(context, title, R.layout.dialog_single);
		// The caller's list is kept by reference, so changes to it appear once the adapter is told
		// to refresh.
		this.mList = items;
		this.mLv = (ListView) findViewById(R.id.dialog_single_lv);
	}

	@Override
	public void show() {
		mLv.setAdapter(adapter);
		if (listener != null) {
			mLv.setOnItemClickListener(listener);
		}
		super.show();
	}

	BaseAdapter adapter = new BaseAdapter() {

		private LayoutInflater mInflater = LayoutInflater.from(mContext);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_dialog_single, parent, false);
				holderView = new HolderView(convertView, parent);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Rows are recycled through the HolderView kept in each view's tag; a null string
			// shows as an empty row.
			holderView.itemTv.setText(mList.get(position));

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		class HolderView {
			public TextView itemTv;

			public HolderView(View convertView, ViewGroup parent) {
				itemTv = (TextView) convertView.findViewById(R.id.item_dialog_single_tv);
				convertView.setTag(this);
			}
		}
	};

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

}
