/*
 * Shows the details of one instalment application, received as the Serializable extra "detail":
 * purpose, creation time, amount, term and current period. The state string picks a state icon,
 * turns one progress label red and hides some of the other rows. A wheel of ten fixed period
 * labels enlarges and reddens whichever label is selected. A toggle shows or hides a layout, and a
 * dialog can place a phone call.
 */
package com.dz.financing.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.adapter.AbstractWheelTextAdapter;
import com.dz.financing.models.MineStageModel;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.LoadDialog;
import com.dz.financing.view.OnWheelChangedListener;
import com.dz.financing.view.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StagingDetailsActivity extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.iv_state)
	private ImageView iv_state;
	@ViewInject(R.id.iv_open_close)
	private ImageView iv_open_close;
	@ViewInject(R.id.tv_examineing)
	private TextView tv_examineing;
	@ViewInject(R.id.tv_reviewing)
	private TextView tv_reviewing;
	@ViewInject(R.id.tv_loaning)
	private TextView tv_loaning;
	@ViewInject(R.id.tv_loaned)
	private TextView tv_loaned;
	@ViewInject(R.id.tv_repaymenting)
	private TextView tv_repaymenting;
	@ViewInject(R.id.tv_repaymented)
	private TextView tv_repaymented;
	@ViewInject(R.id.tv_infoIncomplete)
	private TextView tv_infoIncomplete;
	@ViewInject(R.id.tv_examined)
	private TextView tv_examined;
	@ViewInject(R.id.tv_reviewed)
	private TextView tv_reviewed;
	@ViewInject(R.id.tv_estimateDays)
	private TextView tv_estimateDays;
	@ViewInject(R.id.tv_repayment)
	private TextView tv_repayment;
	@ViewInject(R.id.tv_overdue)
	private TextView tv_overdue;
	@ViewInject(R.id.tv_stage)
	private TextView tv_stage;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;		
	@ViewInject(R.id.tv_periods)
	private TextView tv_periods;
	@ViewInject(R.id.tv_now)
	private TextView tv_now;
	@ViewInject(R.id.tv_lookContract)
	private TextView tv_lookContract;
	@ViewInject(R.id.layout)
	private RelativeLayout layout;
	@ViewInject(R.id.tv_phone_contact)
	private TextView tv_phone_contact;
	/**
	 * These two are looked up inside the dialog each time it is shown, not injected with the rest.
	 */
	private TextView tv_remove;
	private TextView tv_callPhone;
	private LoadDialog loadDialog;
	/**
	 * Starts true, so the first tap hides the layout and shows the icon_open image.
	 */
	private boolean isOpen = true;
	
	/*********************************滚动期数*********************************/
	@ViewInject(R.id.myWheelView)
    private WheelView myWheelView;
	/**
	 * The wheel's labels; the adapter's item count is this array's length, ten.
	 */
	String[] datas={"第一期","第二期","第三期","第四期","第五期","第六期","第七期","第八期","第九期","第十期"};
	AddressTextAdapter provinceAdapter;
	//当前字体大小
	private int maxsize=24;
	//最小字体大小
	private int minsize=14;
	
	/**
	 * Called at the end of onCreate, after injection, so the views are not null; every tap goes to
	 * onClick.
	 */
	private void setView(){
		back.setOnClickListener(this);
		iv_open_close.setOnClickListener(this);
		tv_phone_contact.setOnClickListener(this);
		tv_lookContract.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staging_details);
		ViewUtils.inject(this);
		// Assumes the "detail" extra is present; the model is used without a null check.
		MineStageModel.MineStageItemModel mineStage=(MineStageModel.MineStageItemModel) getIntent().getSerializableExtra("detail");
		tv_stage.setText(mineStage.getLoanPurpose());
		// The creation value is cast to long and read as epoch milliseconds, then formatted with
		// Const.DATE_FORMAT1.
		tv_time.setText("申请时间："+new SimpleDateFormat(Const.DATE_FORMAT1).format(new Date((long) mineStage.getGmtCreated())));
		// ".00" is appended to the amount text as it comes, without any number formatting.
		tv_money.setText("申请金额："+mineStage.getLoanAmt()+".00");
		tv_periods.setText("分期期数："+mineStage.getLoanLimit()+"期");
		tv_now.setText("当前期数："+mineStage.getCurrentLoan()+"期");
		// Each state is tested with its own if against exact strings. A state matching none of the
		// six keeps every row visible and the layout's default icon. Each branch hides a different
		// set of rows.
		if (mineStage.getState().equals("待审核")) {
			iv_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_daishenhe_fenqi));
			tv_examineing.setTextColor(getResources().getColor(R.color.red));
			tv_infoIncomplete.setVisibility(View.GONE);
			tv_examined.setVisibility(View.GONE);
			tv_reviewed.setVisibility(View.GONE);
			tv_estimateDays.setVisibility(View.GONE);
			tv_repayment.setVisibility(View.GONE);
			tv_overdue.setVisibility(View.GONE);
		}
		if (mineStage.getState().equals("待复核")) {
			iv_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_daifuhe_fenqi));
			tv_reviewing.setTextColor(getResources().getColor(R.color.red));
			tv_reviewed.setVisibility(View.GONE);
			tv_estimateDays.setVisibility(View.GONE);
			tv_repayment.setVisibility(View.GONE);
			tv_overdue.setVisibility(View.GONE);
		}
		if (mineStage.getState().equals("待放款")) {
			iv_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_daifangkuan_fenqi));
			tv_loaning.setTextColor(getResources().getColor(R.color.red));
			tv_infoIncomplete.setVisibility(View.GONE);
			tv_estimateDays.setVisibility(View.GONE);
			tv_repayment.setVisibility(View.GONE);
			tv_overdue.setVisibility(View.GONE);
		}
		if (mineStage.getState().equals("已放款")) {
			iv_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_yifangkuan_fenqi));
			tv_loaned.setTextColor(getResources().getColor(R.color.red));
			tv_infoIncomplete.setVisibility(View.GONE);
			tv_repayment.setVisibility(View.GONE);
			tv_overdue.setVisibility(View.GONE);	
		}
		if (mineStage.getState().equals("待还款")) {
			iv_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_daihuankuan_fenqi));
			tv_repaymenting.setTextColor(getResources().getColor(R.color.red));
			tv_infoIncomplete.setVisibility(View.GONE);
			tv_estimateDays.setVisibility(View.GONE);
			tv_overdue.setVisibility(View.GONE);	
		}
		if (mineStage.getState().equals("已还款")) {
			iv_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_yihuankuan_fenqi));
			tv_repaymented.setTextColor(getResources().getColor(R.color.red));
			tv_infoIncomplete.setVisibility(View.GONE);
			tv_repayment.setVisibility(View.GONE);
			tv_overdue.setVisibility(View.GONE);	
		}
		
		/*********************************期数滚动*********************************/
		List<String> asList = Arrays.asList(datas);
        provinceAdapter = new AddressTextAdapter(StagingDetailsActivity.this,asList, 0, maxsize, minsize);
        // Three labels are visible at once, with the selected one in the middle.
        myWheelView.setVisibleItems(3);
        myWheelView.setViewAdapter(provinceAdapter);
        myWheelView.setCurrentItem(0);
        // On every change, all label views are restyled by matching the new item's text.
        myWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTextviewSize(provinceAdapter.getItemText(newValue).toString(), provinceAdapter);
            }
        });
        
		setView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.iv_open_close://开关
			if (isOpen) {
				iv_open_close.setImageDrawable(getResources().getDrawable(R.drawable.icon_open));
				layout.setVisibility(View.GONE);
			}else{
				iv_open_close.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
				layout.setVisibility(View.VISIBLE);
			}
			// The flag flips after the branch, so the branch reads the state from before this tap.
			isOpen =!isOpen;
			break;
		case R.id.tv_phone_contact://拨打电话
			// The shared dialog gets its content view again on each tap, and the two buttons are
			// looked up afresh.
			loadDialog = LoadDialog.getInstance(this);
			loadDialog.setContentView(R.layout.dialog_call_phone);
			loadDialog.show();
			tv_remove = (TextView) loadDialog.findViewById(R.id.tv_remove);
			tv_callPhone = (TextView) loadDialog.findViewById(R.id.tv_callPhone);
			//关闭
			tv_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDialog.dismiss();
				}
			});
			//确定拨打
			tv_callPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials straight away without opening the dialer, which Android
					// allows only with the CALL_PHONE permission.
					Intent intent=new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:13000000000"));
					startActivity(intent);
					loadDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}		
	}
	
	/**************************期数************************/
    private class AddressTextAdapter extends AbstractWheelTextAdapter {
        List<String> list;
        /**
         * Serves the given list to the wheel; currentItem, maxsize and minsize go to the base
         * class unchanged.
         */
        protected AddressTextAdapter(Context context,List<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_wheelview, R.id.tempValue, currentItem, maxsize, minsize);
            this.list = list;
        }
        @Override
        public int getItemsCount() {
            return list.size();
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" turns the list value into a String, including the text "null" for a
            // null entry.
            return list.get(index)+"";
        }
    }
    
	/**
	 * Walks the views the adapter created and compares their text with the selected label. A match
	 * gets the large red style, every other label the small black one, so two equal labels would
	 * both be highlighted.
	 */
	@SuppressLint("ResourceAsColor")
	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				// The literals 24 and 14 repeat maxsize and minsize; changing those fields does
				// not change the sizes set here.
				textvew.setTextSize(24);
				textvew.setTextColor(getResources().getColor(R.color.red));
			} else {
				textvew.setTextSize(14);
				textvew.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

}
