package com.dz.financing.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉选择框：显示选中项的文字，点击在下方弹出列表，选中一项后显示它并通知OnItemSelectedListener
 */
public class NiceSpinner extends TextView {

    private ListPopupWindow mPopup;

    private AdapterView.OnItemSelectedListener mListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(parent.getItemAtPosition(position).toString());
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.setWidth(getWidth());
                mPopup.show();
            }
        });
    }

    /**
     * 设置候选项（显示各项的toString），并显示第一项
     */
    public <T> void attachDataSource(List<T> dataset) {
        mPopup.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, dataset));
        setText(dataset.isEmpty() ? "" : dataset.get(0).toString());
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }
}
