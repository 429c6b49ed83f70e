/*
 * Shows one financing product's details, fetched by the product code passed in the launching
 * Intent, and routes the user on to investing, logging in, attachments or bid records. onCreate
 * reads the extras, disables investing for a fully sold product and calls getProduceDetail, which
 * posts the code and fills every view inside the success callback; pull-to-refresh reruns the same
 * request. The attachment list built by that callback is kept in a field that the list's click
 * handler reads. The back button and the hardware back key both run backEvent, which opens the
 * screen named by the CLASSNAME extra, or the product list, and finishes this one.
 */
package com.dz.financing.productlist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.adapter.ProductDetailAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.AttachmentModel;
import com.dz.financing.models.ProductModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CircularSeekBar;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.CustomSwipeRefreshLayout;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.webview.WebViewActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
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
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mtvTitle;
    @ViewInject(R.id.progressBar)
    private CircularSeekBar mProgressBar;
    @ViewInject(R.id.tvFinancingAmount)
    private TextView mTvFinancingAmount;
    @ViewInject(R.id.tvRemainAmount)
    private TextView mTvRemainAmount;
    @ViewInject(R.id.tvInterest)
    private TextView mTvInterest;
    @ViewInject(R.id.tvPeriod)
    private TextView mTvPeriod;
    @ViewInject(R.id.tvInvestAmount)
    private TextView mTvInvestAmount;
    @ViewInject(R.id.btnInvest)
    private Button mBtnInvest;
    @ViewInject(R.id.ivRepayType)
    private ImageView mIvRepayType;
    @ViewInject(R.id.tvRepayType)
    private TextView mTvRepayType;
    @ViewInject(R.id.ivProfitDate)
    private ImageView mIvProfitDate;
    @ViewInject(R.id.tvProfitDate)
    private TextView mTvProfitDate;
    @ViewInject(R.id.ivRepayDate)
    private ImageView mIvRepayDate;
    @ViewInject(R.id.tvRepayDate)
    private TextView mTvRepayDate;
    @ViewInject(R.id.lv)
    private ListView mLv;

    @ViewInject(R.id.ivBidState)
    private ImageView mIvBidState;
    @ViewInject(R.id.tvBidState)
    private TextView mTvBidState;

    @ViewInject(R.id.refreshLayout)
    private CustomSwipeRefreshLayout mRefreshLayout;

    /**
     * Created on the first successful response and reused on later refreshes; the display config
     * beside it is rebuilt on every response.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapDisplayConfig;
    /**
     * Kept so that a new progress animation can cancel one still running from an earlier refresh.
     */
    private ObjectAnimator mProgressBarAnimator;

    /**
     * Stays null until a response with an "attachment" array arrives, and is replaced by each such
     * response; the item click handler compares row positions against its size.
     */
    private List<AttachmentModel> attachmentModels;

    /**
     * Product code from the extras; it is sent as prodCode and passed on to every screen opened
     * from here, and a null or empty code makes getProduceDetail return without a request.
     */
    private String code = null;
    /**
     * Fully qualified name of the screen to return to; null makes backEvent fall back to the
     * product list.
     */
    private String className = null;
    /**
     * Only the exact value "100" has an effect, graying out the invest button; the percent parsed
     * from the response is a separate local and never updates this field.
     */
    private String percent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Must follow setContentView so the annotated fields resolve against this layout and the
        // OnClick method gets bound; any view access before it would find null fields.
        ViewUtils.inject(this);

        // The ring is display only: touches cannot move it, and it draws its percentage text.
        mProgressBar.setIsTouchEnabled(false);
        mProgressBar.setIsDrawText(true);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            code = bundle.getString("PRODUCTCODE", null);
            className = bundle.getString("CLASSNAME", null);
            percent = bundle.getString("percent");
        }

        // Matching is exact, so "100" disables the button but "100%" or "99" leaves it enabled;
        // nothing in this class enables it again.
        if (percent != null && percent.equals("100")) {
            mBtnInvest.setBackgroundColor(Color.GRAY);
            mBtnInvest.setEnabled(false);
        }

        // With no network, no request is sent and no loading dialog is shown; the views keep their
        // layout defaults until a pull-to-refresh succeeds.
        if (CommonMethod.isNetworkAvaliable(this)) {
            showLoadingDialog(R.string.loading, this);
            getProduceDetail();
        }

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at position attachmentModels.size() - 1 opens the bid records instead of
                // a web page; with 4 attachments, position 3 opens BidRecordActivity and positions
                // 0 to 2 open their contentUrl.
                if (position == attachmentModels.size() - 1) {
                    Intent intent = new Intent(ProductDetailActivity.this, BidRecordActivity.class);
                    intent.putExtra("PRODUCTCODE", code);
    				startActivity(intent);
    				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    AttachmentModel attachmentModel = (AttachmentModel)parent.getItemAtPosition(position);

                    Intent intent = new Intent(ProductDetailActivity.this, WebViewActivity.class);
                    // Sends this activity's class name under CLASSNAME, the same key this screen
                    // reads to pick its back target.
                    intent.putExtra("CLASSNAME", ProductDetailActivity.this.getClass().getName());
                    intent.putExtra("url", attachmentModel.getContentUrl());
                    intent.putExtra("PRODUCTCODE", code);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        // A refresh reruns the request without the loading dialog; both callbacks call
        // refreshComplete, so the spinner stops on success and on failure.
        mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProduceDetail();
            }
        });
    }

    /**
     * Cancels any running animation and resets the ring to 0 before animating to the target over
     * 1500 ms, so each load sweeps up from empty even though the caller has just set the final
     * value.
     */
    private void showProgressAnimation(int percent) {
        if (mProgressBarAnimator != null) {
            mProgressBarAnimator.cancel();
        }
        mProgressBar.setProgress(0);

        animate(mProgressBar, null, percent, 1500);
    }

    /**
     * Opens the return target with the reverse slide animation and finishes this activity, so it
     * is not left underneath the screen it returns to; the class for className comes from
     * CommonMethod.getClass.
     */
    private void backEvent() {
        Intent intent = null;
        if (className == null) {
            intent = new Intent(this, ProductListActivity.class);
        } else {
            intent = new Intent(this, CommonMethod.getClass(className));
        }

        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the hardware key takes the same explicit
        // route as the on-screen back button instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bound through the OnClick annotation when ViewUtils.inject runs in onCreate.
     */
    @OnClick({ R.id.llBack, R.id.btnInvest })
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;

            case R.id.btnInvest:
            {
                UserModel userModel = CommonMethod.getUserModel(ProductDetailActivity.this);
                // The user counts as logged in only when a model exists and its userId is neither
                // empty nor the literal text "null"; in that case the user goes straight to
                // investing and this screen closes.
                if (userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null")) {
                    Intent intent = new Intent(ProductDetailActivity.this, InvestActivity.class);
                    intent.putExtra("PRODUCTCODE", code);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                    return;
                }

                // Not logged in: a stored phone number together with a true isSetLoginPwd flag
                // leads to the password login, and every other combination leads to phone entry;
                // each path passes the product code.
                if (CommonMethod.getData("phoneno", null, ProductDetailActivity.this) != null) {
                    if (CommonMethod.getBoolData("isSetLoginPwd", false, ProductDetailActivity.this)) {
                        Intent intent = new Intent(ProductDetailActivity.this, InputLoginPwdActivity.class);
                        intent.putExtra("PRODUCTCODE", code);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ProductDetailActivity.this, InputPhoneActivity.class);
                        intent.putExtra("PRODUCTCODE", code);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ProductDetailActivity.this, InputPhoneActivity.class);
                    intent.putExtra("PRODUCTCODE", code);
                    startActivity(intent);
                }

                // Runs for both login paths, so this screen always closes once the invest button
                // leads to a login screen.
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
                break;

            default:
                break;
        }
    }

    private void getProduceDetail() {
        if (TextUtils.isEmpty(code)) {
            hideLoadingDialog();
            return;
        }

        HttpUtils http = new HttpUtils();
        // Both the socket read timeout and the connect timeout are 5000 ms; a timeout reaches
        // onFailure, whose message the toast check below inspects.
        http.configSoTimeout(5 * 1000);
        http.configTimeout(5 * 1000);
    	try {
    		Map<String, String> map = new HashMap<String, String>();
            map.put("prodCode", code);

    		// The request body comes from CommonMethod.getParams, built from the single prodCode
    		// entry.
    		RequestParams params = CommonMethod.getParams(map, this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PRODUCTDETAIL, 
					params, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException arg0,
								String arg1) {
							// Hides the dialog and stops the refresh spinner first, whatever the
							// cause; only messages naming a connect, socket or host-connect
							// exception show the timeout toast, and other failures stay silent.
							hideLoadingDialog();
							mRefreshLayout.refreshComplete();
							if (arg1 != null && (arg1.contains("ConnectTimeoutException") || 
									arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))) {
				    			Toast.makeText(ProductDetailActivity.this, ProductDetailActivity.this.getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
				    		}
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> arg0) {
							hideLoadingDialog();
							mRefreshLayout.refreshComplete();
							try {
								// Any exception while parsing or filling views is caught at the
								// end of this callback, so views already updated keep their new
								// values and the rest keep their old ones.
								JSONObject jsonObject = new JSONObject(arg0.result);
								if (jsonObject.optBoolean("bizSucc")) {
									ProductModel productModel = new ProductModel();	
									productModel.setName(jsonObject.optString("name"));
									mtvTitle.setText(productModel.getName());
									// Strips percent signs, so "45%" becomes "45"; this local
									// hides the field of the same name.
									String percent = jsonObject.optString("percent");
									if (percent.contains("%")) {
										productModel.setPercent(percent.replace("%", ""));
									} else {
										productModel.setPercent(percent);
									}									
									productModel.setCode(jsonObject.optString("code"));
									productModel.setTotalAmount(jsonObject.optString("totalAmount"));
									productModel.setAvaiableAmount(jsonObject.optString("avaiableAmount"));
									productModel.setNhsy(jsonObject.optString("nhsy"));
									productModel.setPeriod(jsonObject.optString("period"));
									productModel.setPeriodUnit(jsonObject.optString("periodUnit"));
									productModel.setMinAmount(jsonObject.optString("minAmount"));
									productModel.setSaleState(jsonObject.optString("saleState"));
									productModel.setRepayType(jsonObject.optString("repayType"));
									productModel.setRepayTypeUrl(jsonObject.optString("repayTypeUrl"));
									productModel.setProfitDate(jsonObject.optString("profitDate"));
									productModel.setProfitDateUrl(jsonObject.optString("profitDateUrl"));
									productModel.setRepayDate(jsonObject.optString("repayDate"));
									productModel.setRepayDateUrl(jsonObject.optString("repayDateUrl"));

									// In the repaying ("BACKING") and repaid ("BACKED") states the
									// pointer, halo and text are made transparent and a state icon
									// and label are shown without animation; saleState comes from
									// optString, which yields "" for a missing key, so equals
									// cannot fail on null.
									if (productModel.getSaleState().equals("BACKING")) {
										mProgressBar.setPointerColor(Color.TRANSPARENT);
										mProgressBar.setPointerHaloColor(Color.TRANSPARENT);
										mProgressBar.setTextColor(Color.TRANSPARENT);
										mIvBidState.setImageResource(R.drawable.product_being_repayment_icon);
										mTvBidState.setText(getResources().getString(R.string.being_repayment));										
									} else if (productModel.getSaleState().equals("BACKED")) {
										mProgressBar.setTextColor(Color.TRANSPARENT);
										mProgressBar.setPointerColor(Color.TRANSPARENT);
										mProgressBar.setPointerHaloColor(Color.TRANSPARENT);
										mIvBidState.setImageResource(R.drawable.product_already_repayment);
										mTvBidState.setText(getResources().getString(R.string.already_repayment));										
									} else {
										// Any other state animates the ring; a non-integer percent
										// such as "45.5" throws NumberFormatException, which is
										// caught here, so the ring stays as it was while the state
										// icon and label are still hidden.
										try {
											mProgressBar.setTextColor(Color.WHITE);
											mProgressBar.setPointerColor(getResources().getColor(R.color.red));
											mProgressBar.setProgress(Integer.parseInt(productModel.getPercent()));
											showProgressAnimation(Integer.parseInt(productModel.getPercent()));
										} catch (Exception e) {
											e.printStackTrace();
										}
										mIvBidState.setVisibility(View.GONE);
										mTvBidState.setVisibility(View.GONE);										
									}

									mTvFinancingAmount.setText(productModel.getAvaiableAmount());
									mTvRemainAmount.setText(String.format(getResources().getString(R.string.remain_amount), productModel.getTotalAmount()));
									mTvInterest.setText(productModel.getNhsy() + "%");
									// Unit "M" appends the month suffix and "D" the day suffix, so
									// period "6" with "M" shows as six months; any other unit
									// leaves the period text unchanged.
									if (productModel.getPeriodUnit().equals("M")) {
										mTvPeriod.setText(productModel.getPeriod() + "个月");
									} else if (productModel.getPeriodUnit().equals("D")) {
										mTvPeriod.setText(productModel.getPeriod() + "天");
									}
									mTvInvestAmount.setText(productModel.getMinAmount() + "元");
									// The 30-second read timeout and ARGB_8888 full-colour config
									// apply to the three icon downloads that follow.
									if (bitmapUtils == null) {
										bitmapUtils = new BitmapUtils(ProductDetailActivity.this);								
									}							
									bitmapDisplayConfig = new BitmapDisplayConfig();
									bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
									bitmapUtils.configDefaultReadTimeout(30 * 1000);
									bitmapUtils.display(mIvRepayType, productModel.getRepayTypeUrl(), bitmapDisplayConfig);
									bitmapUtils.display(mIvProfitDate, productModel.getProfitDateUrl(), bitmapDisplayConfig);
									bitmapUtils.display(mIvRepayDate, productModel.getRepayDateUrl(), bitmapDisplayConfig);
									mTvRepayType.setText(productModel.getRepayType());
									mTvProfitDate.setText(productModel.getProfitDate());
									mTvRepayDate.setText(productModel.getRepayDate());
									// Without an "attachment" array the previous list and adapter
									// remain; null array entries are skipped, and every
									// attachment's number is taken from the top-level
									// investAmount, so all carry the same value.
									JSONArray jsonArray = jsonObject.optJSONArray("attachment");
									if (jsonArray != null) {
										attachmentModels = new ArrayList<AttachmentModel>();
										for (int i = 0, l = jsonArray.length(); i < l; i ++) {
											JSONObject tempJsonObject = jsonArray.optJSONObject(i);
											if (tempJsonObject != null) {
												AttachmentModel attachmentModel = new AttachmentModel();
												attachmentModel.setDesc(tempJsonObject.optString("desc"));
												attachmentModel.setOrder(tempJsonObject.optInt("order"));
												attachmentModel.setTitle(tempJsonObject.optString("title"));
												attachmentModel.setIconUrl(tempJsonObject.optString("iconUrl"));
												attachmentModel.setContentUrl(tempJsonObject.optString("contentUrl"));
												attachmentModel.setNumber(jsonObject.optString("investAmount"));
												attachmentModels.add(attachmentModel);
											}
										}
										// Runs before the list is stored on the product model; the
										// adapter is replaced only when the new list is non-empty.
										initAttachmentView(attachmentModels);
										productModel.setAttachmentModels(attachmentModels);
									}
								} else {
									// For a forced logout, both dialog buttons dismiss the dialog
									// and log out to the home screen, so the dialog offers no way
									// to stay; any other error shows the server's errMsg as a
									// toast.
									if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
						    			DialogHelper.showTitleAndTwoButtonDialog(ProductDetailActivity.this, 
						    				ProductDetailActivity.this.getResources().getString(R.string.dialog_title), 
						    				ProductDetailActivity.this.getResources().getString(R.string.dialog_cancel), 
						    				new NoDoubleClickListener(){
												@Override
												public void onNoDoubleClick(View view) {
													DialogHelper.dismissTitleAndTwoButtonDialog();
													ProductDetailActivity.this.logoutAndToHome(ProductDetailActivity.this);
												}
								    		}, 
						    				ProductDetailActivity.this.getResources().getString(R.string.dialog_confim), 
						    				new NoDoubleClickListener(){
												@Override
												public void onNoDoubleClick(View view) {
													DialogHelper.dismissTitleAndTwoButtonDialog();
													ProductDetailActivity.this.logoutAndToHome(ProductDetailActivity.this);
												}
								    		});
						    		} else {				    			
						    			Toast.makeText(ProductDetailActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
						    		}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * A null or empty list leaves the current adapter in place; otherwise a new adapter is set and
     * the list is resized to fit all its rows.
     */
    private void initAttachmentView(List<AttachmentModel> attachmentModels) {
    	if (attachmentModels != null && attachmentModels.size() > 0) {
    		ProductDetailAdapter adapter = new ProductDetailAdapter(ProductDetailActivity.this, attachmentModels);
            mLv.setAdapter(adapter);
            CommonMethod.setListViewHeightBasedOnChildren(mLv);
		}
    }

    /**
     * Animates the ring's "progress" property toward the target; given only one value,
     * ObjectAnimator reads the current progress as the start value.
     */
    private void animate(final CircularSeekBar progressBar, final Animator.AnimatorListener listener, final int progress, final int duration) {
        mProgressBarAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Forces the exact target at the end, so the ring settles on the requested value
                // whatever the final frame produced.
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Pushes each animated integer into setProgress, alongside the animator's own
                // property updates.
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });

        mProgressBarAnimator.start();
    }
}
