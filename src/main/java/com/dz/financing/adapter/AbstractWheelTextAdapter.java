package com.dz.financing.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮文字适配器：每项加载itemResource布局，把getItemText的文字设到itemTextResource控件上；
 * currentItem项用maxsize字号，其余用minsize
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private Context context;
    private int itemResource;
    private int itemTextResource;
    private int currentItem;
    private int maxsize;
    private int minsize;
    // 已创建的文字控件，调用方据此调整选中项字号
    private ArrayList<View> testViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
            int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    // 返回第index项的文字
    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public ArrayList<View> getTestViews() {
        return testViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        convertView = getView(convertView, parent);
        TextView textView = (TextView) convertView.findViewById(itemTextResource);
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentItem ? maxsize : minsize);
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        convertView = getView(convertView, parent);
        ((TextView) convertView.findViewById(itemTextResource)).setText("");
        return convertView;
    }

    // 复用或新建一项，新建的文字控件记入testViews
    private View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
            testViews.add(convertView.findViewById(itemTextResource));
        }
        return convertView;
    }

    // 数据不会在适配器内变化（换数据时调用方新建适配器），无需通知观察者
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
