package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.HelpModel;

import java.util.List;

/**
 * 帮助中心列表
 */
public class HelpAdapter extends BaseAdapter {

	private List<HelpModel> mDatas;
	private Context mContext;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public HelpAdapter(Context context, List<HelpModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public HelpModel getItem(int position) {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.help_item, null);
			viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTvTitle.setText(getItem(position).getTitle());
		return convertView;
	}

	private static class ViewHolder {
		TextView mTvTitle;
	}
}
