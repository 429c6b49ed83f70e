package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.MessageModel;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends BaseAdapter {

	private List<MessageModel> mDatas;
	private Context mContext;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public MessageAdapter(Context context, List<MessageModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public MessageModel getItem(int position) {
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
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.message_item, null);
			viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.mIvRead = (ImageView) convertView.findViewById(R.id.ivRead);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageModel model = getItem(position);
		viewHolder.mTvTitle.setText(model.getTitle());
		viewHolder.mTvDate.setText(model.getDate());
		viewHolder.mTvContent.setText(model.getContent());
		// State "3" is read; any other state shows the unread mark. Set on every bind for recycled rows.
		viewHolder.mIvRead.setVisibility("3".equals(model.getState()) ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView mTvTitle;
		TextView mTvDate;
		TextView mTvContent;
		ImageView mIvRead;
	}
}
