/*
 * Lists the user's held assets and opens detail screens from each row. getView fills a cached
 * ViewHolder, stores the row's HoldAssetsModel in the tags of its payment-plan and contract
 * buttons, and registers the adapter itself as their click listener. onClick reads the model back
 * from the tag and starts PaymentPlanActivity or ViewContractActivity with the fund code and
 * invest number. Rows in state "ENABLED" show only name, rate, amount and state; all others also
 * show dates, unsettled income, pending principal and both buttons.
 */
package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.mine.PaymentPlanActivity;
import com.dz.financing.mine.ViewContractActivity;
import com.dz.financing.models.HoldAssetsModel;

import java.util.List;

/**
 * 持有资产列表
 */
public class HoldAssetsAdapter extends BaseAdapter implements View.OnClickListener{

	private List<HoldAssetsModel> mDatas;
	private Context mContext;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public HoldAssetsAdapter(Context context, List<HoldAssetsModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public HoldAssetsModel getItem(int position) {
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
		// Twelve child views are looked up once per inflated row and reused through the holder in
		// the tag afterwards.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.hold_assets_item, null);
			viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.mTvProfitDate = (TextView) convertView.findViewById(R.id.tvProfitDate);
			viewHolder.mTvRepayDate = (TextView) convertView.findViewById(R.id.tvRepayDate);
			viewHolder.mTvExpectedAnnual = (TextView) convertView.findViewById(R.id.tvExpectedAnnual);
			viewHolder.mTvInvestAmout = (TextView) convertView.findViewById(R.id.tvInvestAmout);
			viewHolder.mTvIncomeNotSettled = (TextView) convertView.findViewById(R.id.tvIncomeNotSettled);
			viewHolder.mTvWaitPrincipal = (TextView) convertView.findViewById(R.id.tvWaitPrincipal);
			viewHolder.mTvState = (TextView) convertView.findViewById(R.id.tvState);
			viewHolder.mTvIncomeNotSettledString = (TextView) convertView.findViewById(R.id.tvIncomeNotSettledString);
			viewHolder.mTvWaitPrincipalString = (TextView) convertView.findViewById(R.id.tvWaitPrincipalString);
			viewHolder.mBtnPaymentPlan = (Button) convertView.findViewById(R.id.btnPaymentPlan);
			viewHolder.mBtnViewContract = (Button) convertView.findViewById(R.id.btnViewContract);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HoldAssetsModel model = getItem(position);
		if(model != null){
			viewHolder.mTvName.setText(model.getProdTitle());
			// The rate has a percent sign appended, so 8.5 is shown as 8.5%.
			viewHolder.mTvExpectedAnnual.setText(model.getProdYearRate()+"%");
			viewHolder.mTvInvestAmout.setText(model.getAmount());
			viewHolder.mTvState.setText(model.getStateStr());
			// The adapter itself is the listener, so onClick tells the two buttons apart by view
			// id and finds the row through the tag set next.
			viewHolder.mBtnPaymentPlan.setOnClickListener(this);
			viewHolder.mBtnViewContract.setOnClickListener(this);
			// The tag carries the row's model to onClick. It is set on every bind, so a recycled
			// button always points at the row it now shows.
			viewHolder.mBtnPaymentPlan.setTag(model);
			viewHolder.mBtnViewContract.setTag(model);
			// ENABLED rows hide every date, pending-amount and button view. The else branch turns
			// each of them back on, which is needed because a recycled row keeps the visibility of
			// the row it last showed.
			if("ENABLED".equals(model.getState())){
				viewHolder.mBtnPaymentPlan.setVisibility(View.GONE);
				viewHolder.mBtnViewContract .setVisibility(View.GONE);
				viewHolder.mTvProfitDate.setVisibility(View.GONE);
				viewHolder.mTvRepayDate .setVisibility(View.GONE);
				viewHolder.mTvIncomeNotSettledString.setVisibility(View.GONE);
				viewHolder.mTvWaitPrincipalString.setVisibility(View.GONE);
				viewHolder.mTvIncomeNotSettled.setVisibility(View.GONE);
				viewHolder.mTvWaitPrincipal.setVisibility(View.GONE);
			}else{
				viewHolder.mTvProfitDate.setVisibility(View.VISIBLE);
				viewHolder.mTvRepayDate.setVisibility(View.VISIBLE);
				viewHolder.mTvIncomeNotSettledString.setVisibility(View.VISIBLE);
				viewHolder.mTvWaitPrincipalString.setVisibility(View.VISIBLE);
				viewHolder.mTvIncomeNotSettled.setVisibility(View.VISIBLE);
				viewHolder.mTvWaitPrincipal.setVisibility(View.VISIBLE);
				// Each date gets a label from the string resources as a prefix: the profit_date
				// label followed by the effect start time, and recent_repay_date2 followed by the
				// most recent return date.
				viewHolder.mTvProfitDate.setText(mContext.getResources().getString(R.string.profit_date)+model.getEffectStartTime());
				viewHolder.mTvRepayDate.setText(mContext.getResources().getString(R.string.recent_repay_date2)+model.getRecentReturnDate());
				viewHolder.mTvIncomeNotSettled.setText(model.getUnSettlementProfit());
				viewHolder.mTvWaitPrincipal.setText(model.getWaitReturn());
				viewHolder.mBtnPaymentPlan.setVisibility(View.VISIBLE);
				viewHolder.mBtnViewContract.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mTvName;
		TextView mTvProfitDate;
		TextView mTvRepayDate;
		TextView mTvExpectedAnnual;
		TextView mTvInvestAmout;
		TextView mTvIncomeNotSettled;
		TextView mTvWaitPrincipal;
		TextView mTvState;
		TextView mTvIncomeNotSettledString;
		TextView mTvWaitPrincipalString;
		Button mBtnPaymentPlan;
		Button mBtnViewContract;
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids are handled; clicks from any other view fall through the switch
		// with no effect.
		switch (v.getId()) {
		case R.id.btnPaymentPlan:
			try {
				// The tag holds the model set in getView. Any exception while building or starting
				// the intent is caught and its stack trace printed.
				HoldAssetsModel model = (HoldAssetsModel) v.getTag();
				Intent intent = new Intent(mContext, PaymentPlanActivity.class);
				intent.putExtra("FUNDCODE", model.getFundCode());
				intent.putExtra("INVESTNO", model.getInvestNo());
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnViewContract:
			try {
				HoldAssetsModel model = (HoldAssetsModel) v.getTag();
				Intent intent = new Intent(mContext, ViewContractActivity.class);
				// The contract screen receives the fund code under the PRODCODE key, alongside the
				// invest number.
				intent.putExtra("PRODCODE", model.getFundCode());
				intent.putExtra("INVESTnO", model.getInvestNo());
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
