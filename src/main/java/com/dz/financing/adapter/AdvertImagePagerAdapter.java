/*
 * Supplies banner images to the main screen's flow view. Each call builds a new
 * ResizableImageView, loads the banner's image URL through xUtils BitmapUtils, and wires a click
 * that opens BannerDetailsActivity with the banner's content URL. The load callbacks toggle the
 * static banner views of MainActivity: a success shows the flow and hides the default image, and a
 * failure does the reverse.
 */
package com.dz.financing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dz.financing.home.BannerDetailsActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.BannerModel;
import com.dz.financing.utils.ResizableImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

/**
 * Banner图片适配器
 */
public class AdvertImagePagerAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * One BitmapUtils per adapter, created in the constructor and given a 30000 ms (30 second)
	 * read timeout there.
	 */
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bigPicDisplayConfig;
	private List<BannerModel> bannerModels;
	private Context mContext;

	public AdvertImagePagerAdapter(List<BannerModel> bannerModels, Context context) {
		super();
		this.bannerModels = bannerModels;
		this.mContext = context;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(mContext);
		}
		// ARGB_8888 keeps full color and alpha at 4 bytes per pixel for the banner bitmaps.
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		bitmapUtils.configDefaultReadTimeout(30000);
	}

	@Override
	public int getCount() {
		return bannerModels.size();
	}

	@Override
	public Object getItem(int position) {
		return bannerModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are unique only within the current list order.
		return position;
	}

	/**
	 * Returns the position unchanged, so getView reads the banners in list order.
	 */
	private int getPosition(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		try {
			position = getPosition(position);
			final BannerModel bannerModel = bannerModels.get(position);
			// A new image view is built on every call and the passed-in view is replaced, so
			// banner views are never recycled.
			ResizableImageView imageView = new ResizableImageView(mContext);
			bitmapUtils.display(imageView, bannerModel.getImageUrl(), bigPicDisplayConfig, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					((ResizableImageView) container).setImageBitmap(bitmap);
					// Every successful load, from any banner, shows the flow and hides the
					// fallback image, and any failure does the reverse. Whichever callback arrives
					// last decides what is visible.
					MainActivity.mViewFlow.setVisibility(View.VISIBLE);
					MainActivity.mIvDefaultBanner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(View view, String uri, Drawable drawable) {
					MainActivity.mIvDefaultBanner.setVisibility(View.VISIBLE);
					MainActivity.mViewFlow.setVisibility(View.GONE);
				}
			});
			// The content URL is put in the tag only when it is non-empty.
			if (!TextUtils.isEmpty(bannerModel.getContentUrl())) {
				imageView.setTag(bannerModel.getContentUrl());
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click checks for a non-null, non-empty URL itself, so a banner without a
					// content URL can be tapped but does nothing.
					if (bannerModel.getContentUrl() != null && bannerModel.getContentUrl().length() > 0) {
						Intent intent = new Intent(mContext, BannerDetailsActivity.class);
						intent.putExtra("banner_url", bannerModel.getContentUrl());
						mContext.startActivity(intent);
					}
				}
			});
			view = imageView;
		} catch (Exception e) {
			// If anything above throws, the stack trace is printed and the view passed in is
			// returned as is.
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}
}
