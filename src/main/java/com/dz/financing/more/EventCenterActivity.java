/*
 * Shows events from the server in a pull-to-refresh list, and opens a tapped event's page in a
 * WebView on the same screen. The list and the WebView swap visibility, and back first returns
 * from the page to the list before leaving for MoreActivity. activeInfoQuery appends parsed
 * entries to the shared models list, so every refresh path replaces that list before calling it to
 * keep results from piling up. Links clicked inside an event page can jump to the product list or
 * to the phone or password screens, depending on the URL and the stored login state.
 */
package com.dz.financing.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.adapter.EventAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.EventModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set to pull from the start only, so the pull-up callback never fires.
	 */
	@ViewInject(R.id.lv)
    private PullToRefreshListView mLv;
	private EventAdapter adapter;
	/**
	 * Filled only by activeInfoQuery. It is swapped for a new list, not cleared, so the adapter
	 * already on screen keeps its old rows until a new adapter is set.
	 */
	private List<EventModel> models = new ArrayList<EventModel>();
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;	
	@ViewInject(R.id.tv_event_center_title)
	private TextView mTvTitle;
	/**
	 * Shares the screen with the list; onItemClick and backEvent each show one and hide the other.
	 */
	@ViewInject(R.id.wv)
	private WebView mWv;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_center);		
		ViewUtils.inject(this);		
        //设置是否显示刷新等待提示
        mLv.setShowViewWhileRefreshing(true);
        mLv.setOnItemClickListener(this);
        //设置当滑动到ListView顶部时才能下拉刷新
        mLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //设置刷新监听器
        mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When offline, a pull sends no request; it only ends the refresh indicator after
				// the delay in hideRefreshView.
				if(CommonMethod.isNetworkAvaliable(EventCenterActivity.this)){
					showLoadingDialog(R.string.loading,EventCenterActivity.this);
					// The list is reset before the query because onSuccess adds to models. Without
					// the reset, each refresh would repeat every event.
					models = new ArrayList<EventModel>();
					if(adapter!=null){
						adapter = null;
					}					
					activeInfoQuery();
				}else{
					hideRefreshView(mLv);
				}
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });
        // The first load happens only when online. Otherwise the no-data image replaces the list,
        // and nothing retries until the user pulls or taps refresh.
        if(CommonMethod.isNetworkAvaliable(EventCenterActivity.this)){
			showLoadingDialog(R.string.loading,EventCenterActivity.this);					
			activeInfoQuery();
		}else{
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
    	}
	}
	
	private void backEvent() {
		// While a page is open, back only closes the WebView and restores the list and its fixed
		// title; a second back leaves the screen.
		if(mWv.getVisibility() == View.VISIBLE){
			mWv.setVisibility(View.GONE);
			mLv.setVisibility(View.VISIBLE);
			mTvTitle.setText("活动中心");
		}else{
			startActivity(new Intent(EventCenterActivity.this,	MoreActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				backEvent();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@OnClick({R.id.btnDone, R.id.tvFeedback2, R.id.llBack, R.id.tvRefresh})
	private void clickEvent(View v) {
		switch(v.getId()){ 
			case R.id.llBack:
				backEvent();
				break;		
			case R.id.tvRefresh:
				// Uses the same reset-then-query steps as a pull. When offline the tap is ignored
				// and nothing is shown.
				if(CommonMethod.isNetworkAvaliable(EventCenterActivity.this)){
					showLoadingDialog(R.string.loading,EventCenterActivity.this);
					models = new ArrayList<EventModel>();
					if(adapter!=null){
						adapter = null;
					}					
					activeInfoQuery();
				}
				break;	
		}
	}

    /**
     * 隐藏刷新的Progress
     * @param listView
     */
    public void hideRefreshView(final PullToRefreshListView listView) {

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The refresh indicator ends 500 ms later rather than at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	listView.onRefreshComplete();
            }
        }, 500);
    }
	
	/**
	 * @Description: 活动中心接口
	 */
	private void activeInfoQuery() {
		HttpUtils http = new HttpUtils();
    	//配置请求超时的参数,每次请求设置为5秒
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		try {
			RequestParams params = CommonMethod.getParams(null, EventCenterActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.EVENTCENTER, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					hideLoadingDialog();
					hideRefreshView(mLv);
					mIvNoData.setVisibility(View.VISIBLE);
					mLv.setVisibility(View.GONE);
					// Any of the three exception names in the message triggers the timeout toast.
					// The list is hidden in every failure case, whether or not a toast appears.
					if(msg!=null&&(msg.contains("ConnectTimeoutException")||
							msg.contains("SocketTimeoutException")||
							msg.contains("HttpHostConnectException"))){
						Toast.makeText(EventCenterActivity.this,getResources().getString(R.string.net_timeout),
								Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					hideLoadingDialog();
					hideRefreshView(mLv);
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						if (jsonObject.optBoolean("bizSucc")) {							
							JSONArray array = jsonObject.optJSONArray("datas");
							// If datas is missing or not an array, nothing on screen changes: the
							// old adapter stays and the no-data image is not shown, even though
							// models was already reset.
							if(array != null){
								int len = array.length();
								for(int i=0; i<len; i++){
									JSONObject json = array.optJSONObject(i);
									// Null entries are skipped. Missing keys become empty strings,
									// and orderNum becomes 0.
									if(json != null){
										EventModel model = new EventModel();
										model.setState(json.optString("state"));
										model.setActiveTitle(json.optString("activeTitle"));
										model.setActiveUrl(json.optString("activeUrl"));
										model.setPlanIco(json.optString("planIco"));
										model.setActiveType(json.optString("activeType"));
										model.setActivePoster(json.optString("activePoster"));
										model.setActiveDesc(json.optString("activeDesc"));
										model.setOrderNum(json.optInt("orderNum"));
										models.add(model);
									}
								}
								// A new adapter is built each time. An empty array still hides the
								// no-data image and shows a list with no rows.
								adapter = new EventAdapter(EventCenterActivity.this, models);
								mLv.setAdapter(adapter);
								mIvNoData.setVisibility(View.GONE);
								mLv.setVisibility(View.VISIBLE);
							}
						}else {
							hideLoadingDialog();
							// Both buttons dismiss the dialog and log out, just as in the other
							// screens that use this dialog.
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								//弹出对话框
                    			DialogHelper.showTitleAndTwoButtonDialog(EventCenterActivity.this, 
                    					getResources().getString(R.string.dialog_title),
                    					getResources().getString(R.string.dialog_cancel),
                    					new NoDoubleClickListener() {
                    						@Override
                    						public void onNoDoubleClick(View view) {
                    							//执行登出操作 
                    							DialogHelper.dismissTitleAndTwoButtonDialog();                              
                 								logoutAndToHome(EventCenterActivity.this);
                 							}
                    					},
                    					getResources().getString(R.string.dialog_confim),
                    					new NoDoubleClickListener() {
                    						@Override
                    						public void onNoDoubleClick(View view) {
                    							//点击跳转至登录页
                    							DialogHelper.dismissTitleAndTwoButtonDialog();		                                
		                                        logoutAndToHome(EventCenterActivity.this); 

                    						}
                    					});
							}else{
								Toast.makeText(EventCenterActivity.this, jsonObject.optString("errMsg"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// A parse error shows the no-data image, just as a network failure does.
						hideLoadingDialog();
						hideRefreshView(mLv);
						mIvNoData.setVisibility(View.VISIBLE);
						mLv.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			hideLoadingDialog();
			hideRefreshView(mLv);
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through the list's own adapter, so header views of the
		// pull-to-refresh list are counted when mapping the position.
		EventModel model = (EventModel) ((ListView)parent).getItemAtPosition(position);
		// An event with a null or empty URL ignores the tap, and the list stays in place.
		if(model.getActiveUrl() !=null && model.getActiveUrl().length()>0){
			mWv.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			mTvTitle.setText(model.getActiveTitle());
			//启用JavaScript支持
			mWv.getSettings().setJavaScriptEnabled(true);
			// A new client is set on every tap; it inspects each link the page navigates to.
			mWv.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A URL containing this marker opens the product list and finishes this
					// screen.
					if(url.contains("youmi&activity1_touzi")){
						//代表跳转的是投资页面
						startActivity(new Intent(EventCenterActivity.this, ProductListActivity.class));
						EventCenterActivity.this.finish();
					}else if(url.contains("youmi&activity1_register")){
						//代表跳转的是注册页面
						UserModel userInfo = CommonMethod.getUserModel(EventCenterActivity.this); 
						// The user counts as logged in only when the stored userId is non-empty
						// and is not the literal text "null".
						if(userInfo != null && !TextUtils.isEmpty(userInfo.getUserId()) && !userInfo.getUserId().equals("null")){
							//已有账号登录 跳转到产品列表
							startActivity(new Intent(EventCenterActivity.this, ProductListActivity.class));
							EventCenterActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							EventCenterActivity.this.finish();
						}else{
							//无账号 注册 
							if(CommonMethod.getData("phoneno",null,EventCenterActivity.this) != null){
								//账号已存在
								if(!CommonMethod.getBoolData("isSetLoginPwd", false,EventCenterActivity.this)){
									startActivity(new Intent(EventCenterActivity.this, InputPhoneActivity.class));
								}else{
									startActivity(new Intent(EventCenterActivity.this, InputLoginPwdActivity.class));
								}						
							}else{
								//平台无此账户 跳转到填写手机号码页面 开始注册
								startActivity(new Intent(EventCenterActivity.this, InputPhoneActivity.class));
							}
							EventCenterActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							EventCenterActivity.this.finish();
						}
					}
					// Returns false for every URL, so the WebView still loads the link even after
					// another activity has been started.
					return false;
				}				
			});
			// Loads the event's page after the client is set, so the first navigation also goes
			// through the URL checks.
			mWv.loadUrl(model.getActiveUrl());
		}
	}
}
