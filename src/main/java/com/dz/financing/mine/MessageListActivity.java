/*
 * Shows a paged list of messages fetched by POST requests, with pull-down to reload from page 1
 * and pull-up to append the next page. The fields models, adapter, pageNum, totalPages and next
 * are shared state, and they are rewritten mainly in getMessgeData's success callback. The refresh
 * listeners and the first load in onCreate all go through getMessgeData. "Mark all read" sends a
 * separate request and then sets every loaded message's state to "3", and tapping one message does
 * the same for that message before opening its detail screen. Back, by key or button, goes to
 * MineActivity.
 */
package com.dz.financing.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.MessageAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.MessageModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.utils.InterfaceAddress;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;
	@ViewInject(R.id.tvRead)
	private ImageView mTvRead;
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;
	private MessageAdapter adapter;
	/**
	 * Holds every message loaded so far, across pages; the adapter is built on this same list
	 * object, so appended pages appear once notifyDataSetChanged is called.
	 */
	private List<MessageModel> models= new ArrayList<MessageModel>();
	private MessageModel model;
	/**
	 * Page to request next; overwritten with the server's value on success and stepped back by one
	 * on a failed append.
	 */
	private int pageNum = 1;
	private int totalPages;
	/**
	 * Server flag saying more pages exist; stays false until a successful response sets it, so
	 * pull-up does nothing before the first load.
	 */
	private boolean next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		ViewUtils.inject(this);
		mLv.setShowViewWhileRefreshing(true);
		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		mLv.setMode(PullToRefreshBase.Mode.BOTH);
		mLv.setOnItemClickListener(this);
		mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the time saved by the last successful load under the "MessageListTime" key
				// as the header subtitle.
				if (CommonMethod.getData("MessageListTime", null, MessageListActivity.this)!=null) {
					mLv.setSubText(getResources().getString(R.string.recent_update)+CommonMethod.getData("MessageListTime", null, MessageListActivity.this));
				}
				if (CommonMethod.isNetworkAvaliable(MessageListActivity.this)) {
					showLoadingDialog(R.string.loading, MessageListActivity.this);
					// A new list plus a null adapter makes the next success create a fresh
					// MessageAdapter bound to the new list instead of appending to the old rows.
					models = new ArrayList<>();
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
						adapter = null;
					}
					pageNum = 1;
					getMessgeData();
				}else {
					hideRefreshView(mLv);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up only requests when the server said next and the current page is below
				// totalPages, e.g. pageNum 2 of 3 requests page 3, while at 3 of 3 it just closes
				// the footer.
				if (models==null) {
					hideRefreshView(mLv);
				}else if (next) {
					if (pageNum<totalPages) {
						if (CommonMethod.isNetworkAvaliable(MessageListActivity.this)) {
							pageNum++;
							showLoadingDialog(R.string.loading, MessageListActivity.this);
							getMessgeData();
						}else {
							hideRefreshView(mLv);
						}
					}else {
						hideRefreshView(mLv);
					}
				}else {
					hideRefreshView(mLv);
				}
			}
		});

		// First load on open; offline shows the no-data image instead of the list.
		if (CommonMethod.isNetworkAvaliable(this)) {
			showLoadingDialog(R.string.loading, this);
			getMessgeData();
		}else {
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts MineActivity explicitly with a slide-right animation and finishes this screen rather
	 * than relying on the back stack.
	 */
	private void backEvent() {
		Intent intent = new Intent(MessageListActivity.this,MineActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it takes the same path as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({R.id.ivBack,R.id.tvRead})
	private void clickEvent(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		case R.id.tvRead:
			// Does nothing when no messages are loaded or the device is offline.
			if (models.size()!=0) {
				if (CommonMethod.isNetworkAvaliable(MessageListActivity.this)) {
					getMessgeRead();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 结束上拉/下拉刷新
	 */
	public void hideRefreshView(final PullToRefreshListView listView) {
		// The Handler is created on the calling thread's looper, so onRefreshComplete runs there
		// after a 500 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
	}

	private void getMessgeData(){
		HttpUtils utils = new HttpUtils();
		try {
			Map<String, String> paramsMap = new HashMap<>();
			// The page number is the only request-specific parameter; CommonMethod.getParams turns
			// the map into the request body.
			paramsMap.put("pageNum", String.valueOf(pageNum));
			RequestParams params = CommonMethod.getParams(paramsMap, this);
			utils.send(HttpRequest.HttpMethod.POST ,Const.ADDRESS + InterfaceAddress.MESSAGELIST,params,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String error) {
					hideRefreshView(mLv);
					hideLoadingDialog();
					// An empty list means a first load or reload failed, so the no-data image
					// replaces the list.
					if (models.size()==0) {
						mIvNoData.setVisibility(View.VISIBLE);
						mLv.setVisibility(View.GONE);
					}else {
						// Undoes the pull-up increment so the next pull-up retries the same page,
						// e.g. 2 becomes 3 on pull-up, then back to 2 on failure.
						pageNum--;
					}
					if (error !=null) {
						// Only a connect timeout produces a toast; other failures are silent.
						if (error.contains("ConnectTimeoutException")) {
							Toast.makeText(MessageListActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideRefreshView(mLv);
					hideLoadingDialog();
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String time = object.optString("time");
						// The time is saved before bizSucc is checked, so even a rejected response
						// updates the subtitle.
						CommonMethod.saveData("MessageListTime", time, MessageListActivity.this);
						if (CommonMethod.getData("MessageListTime", null, MessageListActivity.this)!=null) {
							mLv.setSubText(getResources().getString(R.string.recent_update)+CommonMethod.getData("MessageListTime", null, MessageListActivity.this));
						}
						if (object.optBoolean("bizSucc")) {
							totalPages = object.optInt("totalPages");
							// The server's page number replaces the local one, keeping later
							// pull-ups in step with it.
							pageNum = object.optInt("pageNum");
							next = object.optBoolean("next");
							JSONArray array = object.optJSONArray("infos");
							if (array!=null) {
								int len =array.length();
								for (int i = 0; i < len ; i++) {
									JSONObject obj = array.optJSONObject(i);
									// Null entries are skipped, and missing fields fall back to
									// the opt* defaults (0 or empty string).
									if (obj!=null) {
										model = new MessageModel();
										model.setId(obj.optInt("id"));
										model.setState(obj.optString("state"));
										model.setType(obj.optString("type"));
										model.setContent(obj.optString("content"));
										model.setDate(obj.optString("date"));
										model.setTitle(obj.optString("title"));
										models.add(model);
									}
								}
								// The size covers all pages loaded so far, so an empty later page
								// does not hide earlier rows.
								if (models.size()==0) {
									mIvNoData.setVisibility(View.VISIBLE);
									mLv.setVisibility(View.GONE);
								}else {
									// No adapter means this is the first page or the first page
									// after a pull-down reset.
									if (adapter==null) {
										adapter = new MessageAdapter(MessageListActivity.this, models);
										mLv.setAdapter(adapter);
									}else {
										adapter.notifyDataSetChanged();
									}
								}
							}else {
								mIvNoData.setVisibility(View.VISIBLE);
								mLv.setVisibility(View.GONE);
							}
						}else {
							mIvNoData.setVisibility(View.VISIBLE);
							mLv.setVisibility(View.GONE);
							// On FORCE_LOG_OUT both dialog buttons log out and go home, so the
							// user cannot stay on this screen.
							if (object.optString("errCode").equals("FORCE_LOG_OUT")) {
								DialogHelper.showTitleAndTwoButtonDialog(MessageListActivity.this,getResources().getString(R.string.dialog_title),getResources().getString(R.string.dialog_cancel),new NoDoubleClickListener() {

									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(MessageListActivity.this);
									}
								},getResources().getString(R.string.dialog_confim),new NoDoubleClickListener() {

									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(MessageListActivity.this);
									}
								});
							}else {
								// Any other business error shows the server's errMsg text.
								Toast.makeText(MessageListActivity.this,object.optString("errMsg"),Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						hideRefreshView(mLv);
						hideLoadingDialog();
						if (models.size()==0) {
							mIvNoData.setVisibility(View.VISIBLE);
							mLv.setVisibility(View.GONE);
						}else {
							pageNum--;
						}
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Failure while building or sending the request always shows the no-data image, even
			// if pages were already loaded.
			hideRefreshView(mLv);
			hideLoadingDialog();
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	private void getMessgeRead() {
		HttpUtils utils = new HttpUtils();
		try {
			// No extra fields are passed; only what CommonMethod.getParams adds for a null map is
			// sent.
			RequestParams params = CommonMethod.getParams(null, MessageListActivity.this);
			utils.send(HttpRequest.HttpMethod.POST ,Const.ADDRESS + InterfaceAddress.MESSAGEREAD,params,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String error) {
					if (error !=null) {
						if (error.contains("ConnectTimeoutException")) {
							Toast.makeText(MessageListActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						if (object.optBoolean("bizSucc")) {
							// State "3" is applied locally to loaded messages only after the
							// server confirms; pages not yet loaded are not touched.
							for (int i = 0; i < models.size(); i++) {
								models.get(i).setState("3");
							}
							adapter.notifyDataSetChanged();
						}else {
							Toast.makeText(MessageListActivity.this,object.optString("errMsg"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// Uses the ListView's own position lookup, which accounts for any header rows the
			// pull-to-refresh list adds, rather than indexing models directly.
			model = (MessageModel) ((ListView)parent).getItemAtPosition(position);
			// Marks the message read locally before the detail screen opens; the detail receives
			// the id as a String extra named "id".
			model.setState("3");
			adapter.notifyDataSetChanged();
			Intent intent  = new Intent(MessageListActivity.this,MessageDetailActivity.class);
			intent.putExtra("id", String.valueOf(model.getId()));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
