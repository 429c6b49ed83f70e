/*
 * Shows the "more" tab of the bottom navigation bar, sends taps to its sub-pages or to the other
 * tabs, and checks on open whether a newer app version exists. When a network is available,
 * onCreate shows a loading dialog and posts the current version to the update endpoint. A
 * successful reply fills update, forceUpdate, content and url, which a tap on the version row
 * later reads to build the update dialog. Each navigation starts the target activity with a slide
 * animation and finishes this one, and the back key opens an exit dialog instead of closing the
 * screen directly.
 */
package com.dz.financing.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.mine.MineActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	@ViewInject(R.id.ivHome)
	private ImageView mIvHome;
	@ViewInject(R.id.tvHome)
	private TextView mTvHome;

	@ViewInject(R.id.ivProductList)
	private ImageView mIvProductList;
	@ViewInject(R.id.tvProductList)
	private TextView mTvProductList;

	@ViewInject(R.id.ivMine)
	private ImageView mIvMine;
	@ViewInject(R.id.tvMine)
	private TextView mTvMine;

	@ViewInject(R.id.ivMore)
	private ImageView mIvMore;
	@ViewInject(R.id.tvMore)
	private TextView mTvMore;

	/**
	 * Indicator image that becomes visible only when the last successful version check reported
	 * update as true.
	 */
	@ViewInject(R.id.ivUpdate)
	private ImageView mIvUpdate;

	/**
	 * Stays false until a successful check sets it, so with no network or a failed request the
	 * version row does nothing.
	 */
	private boolean update;

	/**
	 * When true, the update dialog cannot be cancelled and shows only the single force-update
	 * button.
	 */
	private boolean forceUpdate;
	private String content;
	/**
	 * Address opened by the dialog buttons; only the force-update button adds a missing scheme to
	 * it.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		ViewUtils.inject(this);

		initView();
		// With no network neither the loading dialog nor the version check runs, and update keeps
		// its false default.
		if (CommonMethod.isNetworkAvaliable(this)) {
			showLoadingDialog(R.string.loading, this);
			andversion();
		}
	}

	/**
	 * Puts every tab icon and label into its unselected black state, then marks only the more tab
	 * with its selected icon and red text.
	 */
	private void initView() {
		mIvHome.setImageDrawable(getResources().getDrawable(R.drawable.home));
		mTvHome.setTextColor(getResources().getColor(R.color.black));

		mIvProductList.setImageDrawable(getResources().getDrawable(
				R.drawable.product_list));
		mTvProductList.setTextColor(getResources().getColor(R.color.black));

		mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.mine));
		mTvMine.setTextColor(getResources().getColor(R.color.black));

		mIvMore.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_bar_icon_more_select));
		mTvMore.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * 返回事件
	 */
	private void backEvent() {
		showExitDialog(this);
	}

	/**
	 * Consuming the back key with true stops the system from finishing the activity; the exit
	 * dialog decides instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One handler serves all the injected click targets. Each navigation case finishes this
	 * activity after starting the next one, so tab screens do not pile up on the back stack.
	 * Sub-pages slide in from the right, and the other tabs slide in from the left.
	 */
	@OnClick({ R.id.rlEventCenter, R.id.rlHelpCenter, R.id.rlFeedback,
			R.id.rlAbout, R.id.rlCurrentVersion, R.id.llMainPage,
			R.id.llProductList, R.id.llMine })
	private void clickEvent(View v) {

		switch (v.getId()) {
		case R.id.rlEventCenter:
			startActivity(new Intent(this, EventCenterActivity.class));
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.rlHelpCenter:
			startActivity(new Intent(this, HelpCenterActivity.class));
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.rlFeedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.rlAbout:
			startActivity(new Intent(this, AboutActivity.class));
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.rlCurrentVersion:
			// The dialog opens only when a successful check reported an update; otherwise the tap
			// is ignored.
			if (update) {
				showUpdateDialog();
			}
			break;
		case R.id.llMainPage:// 首页
			startActivity(new Intent(this, MainActivity.class));
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;
		case R.id.llProductList:// 产品列表
			startActivity(new Intent(this, ProductListActivity.class));
			MoreActivity.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;
		case R.id.llMine:// 我的
			// The user counts as logged out when there is no stored model, the id is empty, or the
			// id is the literal text "null".
			UserModel userModel = CommonMethod.getUserModel(MoreActivity.this);
			if (null == userModel || TextUtils.isEmpty(userModel.getUserId())
					|| userModel.getUserId().equals("null")) { // 用户ID为空，用户需要登录
				// A stored "phoneno" value means the user has logged in before, so the phone step
				// is skipped and the password screen opens; otherwise login starts at phone entry.
				Object phone = CommonMethod.getData("phoneno", null,
						MoreActivity.this);
				if (null != phone) { // 登录过则直接输入密码
					startActivity(new Intent(MoreActivity.this,
							InputLoginPwdActivity.class));
				} else {
					startActivity(new Intent(MoreActivity.this,
							InputPhoneActivity.class));
				}
				MoreActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				finish();
			} else {
				startActivity(new Intent(this, MineActivity.class));
				MoreActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				finish();
			}
			break;
		}
	}

	/**
	 * 显示更新的dialog
	 */
	private void showUpdateDialog() {
		// The dialog is shown first so that its window exists; the custom layout then replaces the
		// window content, and all buttons are looked up in that window.
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.update_dialog);

		Button mBtnForceUpdate = (Button) mDialog.getWindow().findViewById(
				R.id.btnForceUpdate);

		Button mBtnCancel = (Button) mDialog.getWindow().findViewById(
				R.id.btnCancel);

		Button mBtnOK = (Button) mDialog.getWindow().findViewById(R.id.btnOK);

		RelativeLayout mRlButton = (RelativeLayout) mDialog.getWindow()
				.findViewById(R.id.rlButton);

		TextView mTvContent = (TextView) mDialog.getWindow().findViewById(
				R.id.tvContent);
		mTvContent.setText(content);

		// Forced mode blocks back and outside-touch cancelling, hides the two-button row and shows
		// only the force button; normal mode does the opposite.
		if (forceUpdate) {
			// 强制更新
			mDialog.setCancelable(false);
			mRlButton.setVisibility(View.GONE);
			mBtnForceUpdate.setVisibility(View.VISIBLE);
		} else {
			mDialog.setCancelable(true);
			mRlButton.setVisibility(View.VISIBLE);
			mBtnForceUpdate.setVisibility(View.GONE);
		}

		mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		// Opens url with ACTION_VIEW. Any exception from parsing or from a missing handler is
		// swallowed, and the dialog is dismissed either way.
		mBtnOK.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {

				}
				mDialog.dismiss();
			}
		});

		mBtnForceUpdate.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "https://"
									+ url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 版本更新
	 */
	private void andversion() {
		// Both the socket and the connection timeout are 5000 ms.
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The current version goes under the key "verison", and getParams turns the map into
			// the request parameters.
			map.put("verison", CommonMethod.getVersionInfo(MoreActivity.this));
			RequestParams params = CommonMethod.getParams(map, MoreActivity.this);
			http.send(HttpRequest.HttpMethod.POST,
					Const.ADDRESS + InterfaceAddress.FORCEUPDATE, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							hideLoadingDialog();
							if (null != arg1
									&& (arg1.contains("ConnectTimeoutException")
											|| arg1.contains("SocketTimeoutException") || arg1
												.contains("HttpHostConnectException"))) {
								Toast.makeText(
										MoreActivity.this,
										getResources().getString(
												R.string.net_timeout),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							hideLoadingDialog();

							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								// The opt getters return false or an empty string for missing
								// keys, so a reply without bizSucc takes the error branch.
								if (jsonObject.optBoolean("bizSucc")) {
									update = jsonObject.optBoolean("update");
									forceUpdate = jsonObject
											.optBoolean("forceUpdate");
									content = jsonObject.optString("msg");
									url = jsonObject.optString("url");

									if (update) {
										mIvUpdate.setVisibility(View.VISIBLE);
									} else {
										mIvUpdate.setVisibility(View.GONE);
									}
								} else {
									if (jsonObject.optString("errCode").equals(
											"FORCE_LOG_OUT")) {
										// Both buttons do the same thing, dismissing the dialog
										// and calling logoutAndToHome, so either choice logs the
										// user out.
										DialogHelper
												.showTitleAndTwoButtonDialog(
														MoreActivity.this,
														getResources()
																.getString(
																		R.string.dialog_title),
														getResources()
																.getString(
																		R.string.dialog_cancel),
														new NoDoubleClickListener() {

															@Override
															public void onNoDoubleClick(
																	View v) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(MoreActivity.this);
															}
														}, getResources()
																.getString(
																		R.string.dialog_confim),
														new NoDoubleClickListener() {

															@Override
															public void onNoDoubleClick(
																	View v) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(MoreActivity.this);
															}
														});
									} else {
										Toast.makeText(
												MoreActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {

								// A reply that is not valid JSON is only logged, and the update
								// fields keep their previous values.
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
