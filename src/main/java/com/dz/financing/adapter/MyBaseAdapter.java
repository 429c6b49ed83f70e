package com.dz.financing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 描述：通用Adapter，每行用MyViewHolder加载resId布局，子类在fillData中填充数据
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    private List<T> datas;
    private int resId;
    private Context context;

    public MyBaseAdapter(List<T> datas, int resId, Context context) {
        this.datas = datas;
        this.resId = resId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = MyViewHolder.getHolder(convertView, resId, context);
        fillData(holder, position);
        return holder.getmConvertView();
    }

    // 填充第position行的控件
    protected abstract void fillData(MyViewHolder myViewHolder, int position);
}
