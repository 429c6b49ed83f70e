/*
 * Feeds installment-option choices to MyBaseAdapter, writing each option's name into the row's
 * tv_stage_ways text view.
 */
package com.dz.financing.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.StageWaysModel;

import java.util.List;

public class MyStageSelectAdapter extends MyBaseAdapter<StageWaysModel.StageWaysItem> {

    private Context context;
    private List<StageWaysModel.StageWaysItem> list;

    public MyStageSelectAdapter(List<StageWaysModel.StageWaysItem> datas, int resId, Context con) {
        super(datas, resId, con);
        context = con;
        list = datas;
    }


    @Override
    protected void fillData(MyViewHolder myViewHolder, int position) {
        final TextView tv_stage_ways = (TextView) myViewHolder.findView(R.id.tv_stage_ways);
        // Reads the option from this adapter's own reference to the list given to the superclass.
        tv_stage_ways.setText(list.get(position).getInstalmentsName());
    }


}
