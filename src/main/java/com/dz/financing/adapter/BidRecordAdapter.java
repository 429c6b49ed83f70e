/*
 * Lists investment (bid) records. Each row shows the phone, date and amount, with 元 appended, on a
 * white background. A ViewHolder kept in the view tag lets recycled rows skip the lookups.
 */
package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.BidRecordModel;

import java.util.List;

/**
 * 投资记录
 */
public class BidRecordAdapter extends BaseAdapter {

	private List<BidRecordModel> mDatas;
	private Context mContext;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public BidRecordAdapter(Context context, List<BidRecordModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public BidRecordModel getItem(int position) {
		return this.mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflate and look up the views only for a new row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.bid_record_item,null);
			viewHolder.mTvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.mTvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			viewHolder.mRlRoot = (RelativeLayout) convertView.findViewById(R.id.rlRoot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BidRecordModel model = getItem(position);
		viewHolder.mTvPhone.setText(model.getPhone());
		viewHolder.mTvDate.setText(model.getDate());
		// Appends 元 to the model's amount, so an amount of 1000 shows as 1000元.
		viewHolder.mTvAmount.setText(model.getAmount()+"元");
		// The background is reset to white on each bind, so every row looks the same whatever view
		// it reuses.
		viewHolder.mRlRoot.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	private static class ViewHolder {
		TextView mTvPhone;
		TextView mTvDate;
		TextView mTvAmount;
		RelativeLayout mRlRoot;
	}
}
