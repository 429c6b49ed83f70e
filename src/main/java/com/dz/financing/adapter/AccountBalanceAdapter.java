/*
 * Shows account transactions in a list: the transaction name, memo, date, amount and resulting
 * balance of each row. Views are cached in a ViewHolder kept in the row's tag. The amount's color
 * follows the row's type code: "O" is green, while "I" and any other value are red2.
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
import com.dz.financing.models.AccountBalanceListModel;

import java.util.List;

/**
 * 账户余额列表
 */
public class AccountBalanceAdapter extends BaseAdapter {

	private List<AccountBalanceListModel> mDatas;
	private Context mContext;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public AccountBalanceAdapter(Context context, List<AccountBalanceListModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public AccountBalanceListModel getItem(int position) {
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
		// Without a recycled view, the layout is inflated and all five text views are looked up
		// once. With one, the holder in its tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.account_balance_item, null);
			viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.mTvProdName = (TextView) convertView.findViewById(R.id.tvProdName);
			viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.mTvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			viewHolder.mTvBalanceAmt = (TextView) convertView.findViewById(R.id.tvBalanceAmt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AccountBalanceListModel model = getItem(position);
		viewHolder.mTvName.setText(model.getTransName());
		viewHolder.mTvProdName.setText(model.getMemo());
		viewHolder.mTvDate.setText(model.getDate());
		viewHolder.mTvAmount.setText(model.getAmount());
		viewHolder.mTvBalanceAmt.setText(model.getBalanceAmt());
		// The color is set on every call, including the fallback branch, so a recycled row that
		// was green does not carry its color over. A null type falls into the last branch because
		// equals is called on the literal.
		if("I".equals(model.getType())){
			viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.red2));
		}else if("O".equals(model.getType())){
			viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.green));
		}else{
			viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.red2));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mTvName;
		TextView mTvProdName;
		TextView mTvDate;
		TextView mTvAmount;
		TextView mTvBalanceAmt;
	}
}
