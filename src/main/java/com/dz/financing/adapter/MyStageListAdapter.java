/*
 * Fills installment-loan rows for MyBaseAdapter. For each position it looks up five text views
 * through the shared MyViewHolder and writes the loan purpose, amount, current loan value and
 * state, plus a fixed repayment-prompt label.
 */
package com.dz.financing.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.MineStageModel;

import java.util.List;

public class MyStageListAdapter extends MyBaseAdapter<MineStageModel.MineStageItemModel> {

    private Context context;
    /**
     * The same list passed to the superclass; fillData indexes it by position.
     */
    private List<MineStageModel.MineStageItemModel> list;

    public MyStageListAdapter(List<MineStageModel.MineStageItemModel> datas, int resId, Context con) {
        super(datas, resId, con);
        context = con;
        list = datas;
    }


    @Override
    protected void fillData(MyViewHolder myViewHolder, int position) {
        final TextView tv_stage = (TextView) myViewHolder.findView(R.id.tv_stage);
        final TextView tv_stage_money = (TextView) myViewHolder.findView(R.id.tv_stage_money);
        final TextView tv_stage_date = (TextView) myViewHolder.findView(R.id.tv_stage_date);
        final TextView state = (TextView) myViewHolder.findView(R.id.state);
        final TextView prompt = (TextView) myViewHolder.findView(R.id.prompt);

        tv_stage.setText(list.get(position).getLoanPurpose());
        // Appending an empty string makes the value a String, so setText takes the text overload
        // rather than treating an int as a resource id.
        tv_stage_money.setText(list.get(position).getLoanAmt() + "");
        tv_stage_date.setText(list.get(position).getCurrentLoan() + "");
        state.setText(list.get(position).getState());
        // The prompt label is the same fixed text on every row.
        prompt.setText("还款提示");
    }


}
