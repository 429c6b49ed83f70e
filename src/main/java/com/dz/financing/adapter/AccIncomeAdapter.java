/*
 * Shows the cumulative-income rows of a list. Each row is inflated once from acc_income_item, and
 * its date, income and root views are kept in a ViewHolder stored as the view's tag, so recycled
 * rows skip the lookups. The first row is drawn white text on red and every other row black on the
 * background color, which sets the top entry apart.
 */
package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.AccIncomeModel;

import java.util.List;

/**
 * 累计收益列表
 */
public class AccIncomeAdapter extends BaseAdapter {

	/**
	 * Rows are read straight from the caller's list, so changes made to that list show only after
	 * the list view is told the data changed.
	 */
	private List<AccIncomeModel> mDatas;
	private Context mContext;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public AccIncomeAdapter(Context context, List<AccIncomeModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public AccIncomeModel getItem(int position) {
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
		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// its child views are looked up once. Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.acc_income_item, null);
			viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.mTvIncome = (TextView) convertView.findViewById(R.id.tvIncome);
			viewHolder.mLlRoot = (RelativeLayout) convertView.findViewById(R.id.llRoot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AccIncomeModel accIncomeModel = getItem(position);
		if(accIncomeModel != null){
			// Colors are set in both branches because a recycled view keeps its old colors;
			// without the else branch, the view that showed row 0 would stay red when reused
			// further down.
			if(position == 0){
				viewHolder.mTvDate.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.mTvIncome.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.mLlRoot.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			}else{
				viewHolder.mTvDate.setTextColor(mContext.getResources().getColor(R.color.black));
				viewHolder.mTvIncome.setTextColor(mContext.getResources().getColor(R.color.black));
				viewHolder.mLlRoot.setBackgroundColor(mContext.getResources().getColor(R.color.background_color));
			}
			// Date and income text are written on every bind, so a recycled row never shows the
			// values of the row it held before.
			viewHolder.mTvDate.setText(accIncomeModel.getProfitDate());
			viewHolder.mTvIncome.setText(accIncomeModel.getProfit());
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mTvDate;
		TextView mTvIncome;
		RelativeLayout mLlRoot;
	}
}
