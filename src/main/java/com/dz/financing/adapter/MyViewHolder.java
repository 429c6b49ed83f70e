/*
 * Generic row holder. It inflates a layout once, tags the root view with itself, and is handed
 * back by getHolder when a recycled view returns. findView then searches that cached root.
 */
package com.dz.financing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 描述：共用的ViewHolder，持有convertView，可对item中的所有控件进行操作
 */
public class MyViewHolder {
    private Context context;
    private int resId;
    private View mConvertView;//加载进来的item根布局，返回给getView

    // 加载item布局，并将Holder保存在tag中
    public MyViewHolder(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        mConvertView = LayoutInflater.from(context).inflate(resId, null);//item的布局文件的根容器
        mConvertView.setTag(this);
    }

    public View getmConvertView() {
        return mConvertView;
    }


    // convertView为空时新建Holder，否则复用tag中保存的Holder
    public static MyViewHolder getHolder(View convertView, int resId, Context context) {
        MyViewHolder holder = null;
        if (convertView == null) {
            holder = new MyViewHolder(context, resId);
        } else {
            // The recycled view's tag is cast to MyViewHolder, so it must come from this class.
            // resId is not used on this path.
            holder = (MyViewHolder) convertView.getTag();
        }
        return holder;
    }

    // 通过 R.id 查找item中的控件
    public View findView(int Id) {
        // Not cached: each call searches the row's view tree again.
        return mConvertView.findViewById(Id);
    }


}
