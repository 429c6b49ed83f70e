/*
 * Lists promotional events with a title and a poster image. The poster is fetched from its URL by
 * xUtils BitmapUtils into the row's ImageView, and rows reuse a ViewHolder kept in the view tag.
 */
package com.dz.financing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.EventModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 活动列表
 */
public class EventAdapter extends BaseAdapter {

	private List<EventModel> mDatas;
	private Context mContext;
	/**
	 * Created in the constructor with a 30000 ms read timeout. Posters are decoded with the
	 * ARGB_8888 config held in bitmapDisplayConfig.
	 */
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bitmapDisplayConfig;
	
	public EventAdapter(Context context, List<EventModel> datas) {
		this.mDatas = datas;
		this.mContext = context;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(mContext);
		}
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		bitmapUtils.configDefaultReadTimeout(30000);
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public EventModel getItem(int position) {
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
		// A new row is inflated and its title and image views are cached. A recycled row reuses
		// its tagged holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.event_item, null);
			viewHolder.mtvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.mIvEvent = (ImageView) convertView.findViewById(R.id.ivEvent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EventModel model = getItem(position);
		// A null entry leaves a recycled row showing whatever it last displayed.
		if(model != null){
			viewHolder.mtvTitle.setText(model.getActiveTitle());
			// Starts loading the poster URL into the row's image view with the ARGB_8888 display
			// config.
			bitmapUtils.display(viewHolder.mIvEvent, model.getActivePoster(), bitmapDisplayConfig);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mtvTitle;
		ImageView mIvEvent;
	}
}
