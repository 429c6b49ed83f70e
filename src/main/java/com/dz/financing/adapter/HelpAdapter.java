package com.dz.financing.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.HelpModel;

import java.util.List;

/**
 * 帮助中心列表
 */
public class HelpAdapter extends MyBaseAdapter<HelpModel> {

	public HelpAdapter(Context context, List<HelpModel> datas) {
		super(datas, R.layout.help_item, context);
	}

	@Override
	protected void fillData(MyViewHolder myViewHolder, int position) {
		((TextView) myViewHolder.findView(R.id.tvTitle)).setText(getItem(position).getTitle());
	}
}
