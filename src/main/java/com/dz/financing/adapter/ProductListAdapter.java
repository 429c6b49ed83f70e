/*
 * Shows ProductModel entries as rows of product_list_item. Each row shows the name, the interest
 * rate, the amount, the period, a tip and a rounded progress bar. getView reuses rows through a
 * ViewHolder kept in the view's tag. It then chooses one of two styles by sale state: FINISH and
 * SALE get red and black text with a progress bar at the sold percent, and every other state is
 * drawn in gray. Name, repay date and interest text are set after either branch.
 * showProgressAnimation and animate move a ProgressBar to a target value with an ObjectAnimator
 * kept in a field, so that a new run can cancel the old one.
 */
package com.dz.financing.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.ProductModel;
import com.dz.financing.utils.RotateTextView;
import com.dz.financing.utils.StringHandleHelper;
import com.dz.financing.view.RoundCornerProgressBar;

import java.util.List;
import java.util.Locale;

public class ProductListAdapter extends BaseAdapter {

	private List<ProductModel> mDatas;
	private Context mContext;
	/**
	 * Shared by every row and only written when a FINISH or SALE row is bound. It therefore holds
	 * the percent of the last such row.
	 */
	private int progress;

	public ProductListAdapter(Context mContext,List<ProductModel> mDatas){
		this.mDatas = mDatas;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ProductModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		TextView mtTvProductName;
		TextView mTvInterestString;
		TextView mTvInterest;
		TextView mTvRepayDate;
		TextView mTvAvaiableAmount;
		TextView mTvPeriod;
		RotateTextView mTvProjectType;
		TextView mTvTip;
		RoundCornerProgressBar mProgressView;
	}
	
	@SuppressLint({"InflateParams", "ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_item,null);
			viewHolder.mtTvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			viewHolder.mTvInterestString = (TextView) convertView.findViewById(R.id.tvInterestString);
			viewHolder.mTvInterest = (TextView) convertView.findViewById(R.id.tvInterest);
			viewHolder.mTvRepayDate = (TextView) convertView.findViewById(R.id.tvRepayDate);
			viewHolder.mTvAvaiableAmount = (TextView) convertView.findViewById(R.id.tvAvaiableAmount);
			viewHolder.mTvPeriod= (TextView) convertView.findViewById(R.id.tvPeriod);
			viewHolder.mTvProjectType = (RotateTextView) convertView.findViewById(R.id.tvProjectType);
			viewHolder.mTvTip = (TextView) convertView.findViewById(R.id.tvTip);
			viewHolder.mProgressView = (RoundCornerProgressBar) convertView.findViewById(R.id.ivProgress);
			convertView.setTag(viewHolder);
					
		}else{
			viewHolder = (ViewHolder) convertView.getTag() ;
		}
		
		ProductModel p = getItem(position);
		if(p!=null){
			
			// Sets the bar from the value left by an earlier row and uses 0 if that call throws.
			// Both branches below then set the bar again.
			try {
				viewHolder.mProgressView.setProgress(progress);
			} catch (Exception e) {
				viewHolder.mProgressView.setProgress(0);
			}
			viewHolder.mTvTip.setText(p.getTip());
			viewHolder.mTvTip.setTextColor(mContext.getResources().getColor(R.color.gray2));
			// Hidden first because rows are reused. Only a NEWER product on sale with a usable tip
			// shows it again.
			viewHolder.mTvProjectType.setVisibility(View.GONE);
			String interestStringPre;
			String interestStringSuff;
			// getSaleState must not be null. FINISH and SALE rows get the active style, and any
			// other state, including an unknown one, takes the gray branch.
			if (p.getSaleState().equals("FINISH")
					|| p.getSaleState().equals("SALE")) {
				
				viewHolder.mTvTip.setText(p.getPercent() + "%");
				viewHolder.mTvTip.setTextColor(mContext.getResources().getColor(R.color.red));
				
				// getPercent must be a whole-number string such as "45". A value like "45.5" makes
				// parseInt throw NumberFormatException, and nothing here catches it.
				progress = Integer.parseInt(p.getPercent());
				viewHolder.mProgressView.setProgress(progress);
				viewHolder.mProgressView.setSecondaryProgress(0);
				
				// The rate string is split at its last dot. For "12.50", the part "12" is wrapped
				// in two big tags and ".50%" follows at normal size in the same colour. A rate
				// with no dot gives lastIndexOf -1, and substring then throws.
				interestStringPre = 
						"<font color='#ff2d08'><big><big>"
						+ (p.getNhsy().substring(0,
						p.getNhsy().lastIndexOf(".")))
						+ "</big></big></font>";
				interestStringSuff = "<font color='#ff2d08'>"
						+p.getNhsy().substring(p.getNhsy().lastIndexOf("."))
						+"%</font>";
				viewHolder.mTvRepayDate.setVisibility(View.GONE);
				viewHolder.mtTvProductName.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				viewHolder.mTvInterestString.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				viewHolder.mTvAvaiableAmount.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				viewHolder.mTvAvaiableAmount.setText(p.getAvaiableAmount());
				
				viewHolder.mTvPeriod.setText(
						StringHandleHelper.buildSpanNumber(p.getPeriod(),
								mContext.getResources().getColor(R.color.colorRed)));
				if (p.getNtype().equals("NEWER")) {
					// An empty tip, or one equal to the text "null", leaves the badge hidden.
					if(!TextUtils.isEmpty(p.getTip())
							&&!p.getTip().equals("null")){
						viewHolder.mTvProjectType.setVisibility(View.VISIBLE);
						viewHolder.mTvProjectType.setText(p.getTip());
						
						if(!TextUtils.isEmpty(p.getTipColor())
								&&!p.getTipColor().equals("null")){
    						// Color.parseColor accepts forms such as #RRGGBB. Any value it rejects
    						// throws and the badge text turns white.
    						try {
    							int mColor=Color.parseColor(p.getTipColor());   
    							viewHolder.mTvProjectType.setTextColor(mColor);
							} catch (Exception e) {
								viewHolder.mTvProjectType.setTextColor(Color.WHITE);
							}
    						
						}
						
						if(!TextUtils.isEmpty(p.getTipImageColor())
								&&!p.getTipImageColor().equals("null")){
							// Lowercased with Locale.ENGLISH so the result is the same on every
							// device locale.
							viewHolder.mTvProjectType.setColor(p.getTipImageColor().toLowerCase(Locale.ENGLISH));
						}
					}else{
						viewHolder.mTvProjectType.setVisibility(View.GONE);
					}
					
				}

			} else {
				interestStringPre = "<font color='#dfdfdf'><big><big>"
						+ (p.getNhsy().substring(0,
						p.getNhsy().lastIndexOf(".")))
						+ "</big></big></font>";
				interestStringSuff = "<font color='#dfdfdf'>"
						+p.getNhsy().substring(p.getNhsy().lastIndexOf("."))
						+"%</font>";
				viewHolder.mTvRepayDate.setVisibility(View.VISIBLE);
				viewHolder.mtTvProductName.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				viewHolder.mTvInterestString.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				viewHolder.mTvInterest.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				viewHolder.mTvRepayDate.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				viewHolder.mTvAvaiableAmount.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				viewHolder.mTvPeriod.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				
				viewHolder.mTvPeriod.setText(p.getPeriod());
				
				// Primary progress at 0 and secondary at 100 fill the bar with the secondary
				// colour for products no longer on sale.
				viewHolder.mProgressView.setProgress(0);
				viewHolder.mProgressView.setSecondaryProgress(100);
				// Shows the total amount after the financing_amount2 label, followed by 元.
				viewHolder.mTvAvaiableAmount.setText(mContext.getResources().getString(R.string.financing_amount2) + p.getTotalAmount() + "元");
			}

			viewHolder.mtTvProductName.setText(p.getName());

			viewHolder.mTvRepayDate.setText(mContext.getResources().getString(
					R.string.recent_repay_date)
					+ " " + p.getRecRepayDate());
			
			// Html.fromHtml turns the font and big tags into styled text.
			viewHolder.mTvInterest.setText(Html.fromHtml(interestStringPre + interestStringSuff));

			
		}
		return convertView;
	}
	
	/**
	 * The running animator, kept so the next showProgressAnimation call can cancel it first.
	 */
	private ObjectAnimator mProgressBarAnimator;

	/**
	 * Resets the bar to 0, then animates toward percent over 1000 ms with no extra listener.
	 */
	private void showProgressAnimation(final int percent, ProgressBar mProgressBar) {
		if (mProgressBarAnimator != null) {
			mProgressBarAnimator.cancel();
		}
		mProgressBar.setProgress(0);
		animate(mProgressBar,null, percent, 1000);
	}

	private void animate(final ProgressBar progressBar, final Animator.AnimatorListener listener, final int progress,
			final int duration) {
		// Targets a float property named "percent" on the bar, with progress as the only end
		// value.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "percent",
				progress);
		
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When the animation ends, the bar is left at the target value.
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		// An optional caller listener is added after the internal one.
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame sets the bar to the target value, not to the animated value.
				progressBar.setProgress(progress);
			}
		});
		mProgressBarAnimator.start();
	}
}
