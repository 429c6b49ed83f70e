/*
 * Shows recharge or withdrawal records as rows of record_item. Rows are reused through a
 * ViewHolder kept in the view's tag. Each record fills four text fields, and the flag given to the
 * constructor picks the colour of the state text.
 */
package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.RechargeRecordModel;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private List<RechargeRecordModel> mDatas;
	private Context mContext;
	/**
	 * Fixed for the adapter's lifetime. Every row's state text is black2 when true and colorGreen
	 * when false.
	 */
	private boolean isRecharge;
	public RecordAdapter(Context mContext,List<RechargeRecordModel> mDatas,boolean isRecharge){
		this.mDatas = mDatas;
		this.mContext = mContext;
		this.isRecharge = isRecharge;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public RechargeRecordModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		TextView mTvAction;
		TextView mTvDate;
		TextView mTvState;
		TextView mTvAmount;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item,null);
			viewHolder.mTvAction=(TextView) convertView.findViewById(R.id.tvAction);
			viewHolder.mTvDate=(TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.mTvState=(TextView) convertView.findViewById(R.id.tvState);
			viewHolder.mTvAmount=(TextView) convertView.findViewById(R.id.tvAmount);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag() ;
		}
		
		RechargeRecordModel record = getItem(position);
		if(record!=null){
			viewHolder.mTvAction.setText(record.getAction());
			viewHolder.mTvDate.setText(record.getDate());
			viewHolder.mTvAmount.setText(record.getAmount());
			viewHolder.mTvState.setText(record.getState());
			// Both branches set the colour, so a reused row never keeps a colour left from
			// earlier.
			if(isRecharge){
				viewHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.black2));
			}else{
				viewHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
			}
			
		}
		return convertView;
	}
	
}
