/*
 * List dialog that shows each MultipleDialogModel as a row with its text and a check box
 * reflecting isChecked. The adapter reads mList directly and is attached at show, together with
 * any item click listener. The dialog never changes isChecked itself, so a click listener has to
 * update the model and refresh the adapter for the check to change.
 */
package com.cyrarix.qianxun.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.entity.MultipleDialogModel;

import java.util.List;

public class MultipleDialog extends BaseDialog {
	private AdapterView.OnItemClickListener listener;
	private ListView mLv;
	List<MultipleDialogModel> mList;

	/**
	 * @param items 数据适配
	 */
	public MultipleDialog(Context context, String title, List<MultipleDialogModel> items) {
		super(context, title, R.layout.dialog_single);
		this.mList = items;
		mLv = (ListView) findViewById(R.id.dialog_single_lv);
	}

	@Override
	public void show() {
		// The adapter and listener are set on each show, so setOnItemClickListener must be called
		// before show.
		mLv.setAdapter(adapter);
		if (listener != null) {
			mLv.setOnItemClickListener(listener);
		}
		super.show();
	}

	public BaseAdapter adapter = new BaseAdapter() {

		private LayoutInflater mInflater = LayoutInflater.from(mContext);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A recycled row already carries its HolderView in its tag, set by the HolderView
			// constructor, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_dialog_multiple, parent, false);
				holderView = new HolderView(convertView, parent);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			MultipleDialogModel itemModel = mList.get(position);
			// A null entry leaves the row showing whatever a recycled view held before.
			if (itemModel != null) {
				holderView.itemTv.setText(itemModel.getItem());
				holderView.itemCb.setChecked(itemModel.isChecked());
			}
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
			public CheckBox itemCb;

			public HolderView(View convertView, ViewGroup parent) {
				itemTv = (TextView) convertView.findViewById(R.id.item_dialog_multiple_tv);
				itemCb = (CheckBox) convertView.findViewById(R.id.item_dialog_multiple_cb);
				convertView.setTag(this);
			}
		}
	};

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

}
