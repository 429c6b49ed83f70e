/*
 * Shows a list of AttachmentModel entries as rows of the product_detail_item layout. The
 * constructor builds one BitmapUtils loader and one ARGB_8888 display config, and every row shares
 * both. getView inflates a row only when no recycled view is given, keeps its child views in a
 * ViewHolder stored as the view's tag, and then fills the row from the item at that position.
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
import com.dz.financing.models.AttachmentModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class ProductDetailAdapter extends BaseAdapter {

	/**
	 * Held by reference and read directly by getCount and getItem, so it must not be null.
	 */
	private List<AttachmentModel> mDatas;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bitmapDisplayConfig;
	public ProductDetailAdapter(Context mContext,List<AttachmentModel> mDatas){
		this.mDatas = mDatas;
		this.mContext = mContext;
		
		if(bitmapUtils==null){
			bitmapUtils= new BitmapUtils(mContext);
		}
		bitmapDisplayConfig=new BitmapDisplayConfig();
  		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
  		bitmapUtils.configDefaultReadTimeout(30000);
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public AttachmentModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		TextView mTvTitle;
		TextView mTvContent;
		TextView mTvNumber;
		ImageView mIvIcon;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// children are looked up once. Reused rows get the holder back from the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_detail_item,null);
			viewHolder.mTvContent=(TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.mTvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.mIvIcon=(ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.mTvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag() ;
		}
		AttachmentModel atta = getItem(position);
		if(atta!=null){
			viewHolder.mTvTitle.setText(atta.getTitle());
			viewHolder.mTvContent.setText(atta.getDesc());
			
			// Only the last position shows the number with 人 appended. Every other row is cleared,
			// because a reused row may still hold that text. With three items, position 2 shows it
			// and positions 0 and 1 stay empty.
			if(position==mDatas.size()-1){
				viewHolder.mTvNumber.setText(atta.getNumber()+"人");
			}else{
				viewHolder.mTvNumber.setText("");
			}
			
			// Hands the icon URL to the shared loader, which fills the reused ImageView using the
			// ARGB_8888 config.
			bitmapUtils.display(viewHolder.mIvIcon, atta.getIconUrl(),bitmapDisplayConfig);
		}
		return convertView;
	}
	
}
