package com.dz.financing.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.MessageModel;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends MyBaseAdapter<MessageModel> {

	public MessageAdapter(Context context, List<MessageModel> datas) {
		super(datas, R.layout.message_item, context);
	}

	@Override
	protected void fillData(MyViewHolder myViewHolder, int position) {
		MessageModel model = getItem(position);
		((TextView) myViewHolder.findView(R.id.tvTitle)).setText(model.getTitle());
		((TextView) myViewHolder.findView(R.id.tvDate)).setText(model.getDate());
		((TextView) myViewHolder.findView(R.id.tvContent)).setText(model.getContent());
		// 状态"3"为已读，其余显示未读标记
		myViewHolder.findView(R.id.ivRead).setVisibility("3".equals(model.getState()) ? View.INVISIBLE : View.VISIBLE);
	}
}
