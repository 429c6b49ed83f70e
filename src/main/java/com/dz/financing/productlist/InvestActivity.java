/*
 * Collects a purchase amount for the product named by the PRODUCTCODE extra and runs a chain of
 * server calls before leaving for the next screen. onCreate wires the amount field and the
 * protocol checkbox so that Next is enabled only when the amount is non-empty and the box is
 * checked, then calls initUserOrder to fill the labels, the amount hint and the protocol title and
 * URL. Pressing Next saves the typed amount and calls orderPreCheck, and on success that call goes
 * on to tradeDispatch, keeping the loading dialog open across both requests. The pageCode in the
 * tradeDispatch response picks the next activity or shows the contact dialog. Back returns to
 * ProductDetailActivity with the same product code unless the protocol WebView is showing.
 */
package com.dz.financing.productlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.AddBankActivity;
import com.dz.financing.account.NameAuthActivity;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.base.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestActivity extends BaseActivity {
    /**
     * Static, so its value stays after this activity finishes; it is assigned only when
     * tradeDispatch succeeds, and before its pageCode is examined.
     */
    public static String investAmount; //交易金额

    @ViewInject(R.id.btnNext)
    private Button mBtnNext;
    @ViewInject(R.id.cbProtocol)
    private CheckBox mCbProtocol;
    @ViewInject(R.id.etAmount)
    private EditText mEtAmount;
    @ViewInject(R.id.svContent)
    private ScrollView mSvContent;
    @ViewInject(R.id.tvFee)
    private TextView mTvFee;
    @ViewInject(R.id.tvMinInvestAmount)
    private TextView mTvMinInvestAmount;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvPeriod)
    private TextView mTvPeriod;
    @ViewInject(R.id.tvProtocol)
    private TextView mTvProtocol;
    @ViewInject(R.id.tvTip)
    private TextView mTvTip;
    @ViewInject(R.id.wvProtocol)
    private WebView mWvProtocol;
    /**
     * Sent by tradeDispatch only when non-empty; it is set from a pageCode "7" response just
     * before this activity finishes.
     */
    private String orderKey;
    /**
     * Raw text of the amount field, captured when Next is clicked, so orderPreCheck and
     * tradeDispatch both send the same value even if the field is edited while the requests run.
     */
    private String amount;
    /**
     * Product code from the PRODUCTCODE extra, or null when absent; with no code, every request
     * method only hides the loading dialog and sends nothing.
     */
    private String code;
    private int amounts;
    /**
     * Both come from the first entry of the "protocols" array and stay null until initUserOrder
     * succeeds; the tvProtocol click passes them on as they are.
     */
    private String protocolUrl;
    private String protocolTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest);
        // Must run before the listeners below are attached, because it assigns the view fields
        // they use.
        ViewUtils.inject(this);
        // Next is enabled and shown red only when the amount is non-empty and the protocol box is
        // checked; this watcher covers text changes and the checkbox listener below covers checks,
        // so the two together keep that rule.
        mEtAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // An empty field always disables Next, whatever the checkbox state.
                if (!TextUtils.isEmpty(temp)) {
                    if(mCbProtocol.isChecked()){
                        mBtnNext.setEnabled(true);
                        mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                    }else{
                        mBtnNext.setEnabled(false);
                        mBtnNext.setBackgroundColor(getResources().getColor(R.color.second_text_color));
                    }
                } else {
                    mBtnNext.setEnabled(false);
                    mBtnNext.setBackgroundColor(getResources().getColor(R.color.second_text_color));
                }
            }

        });
        // Mirrors the text watcher: checking the box with an empty amount still leaves Next
        // disabled, and unchecking always disables it.
        mCbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if (TextUtils.isEmpty(mEtAmount.getText().toString())) {
                        mBtnNext.setEnabled(false);
                        mBtnNext.setBackgroundColor(getResources().getColor(R.color.second_text_color));
                    } else {
                        mBtnNext.setEnabled(true);
                        mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                }else{
                    mBtnNext.setEnabled(false);
                    mBtnNext.setBackgroundColor(getResources().getColor(R.color.second_text_color));
                }
            }
        });
        // getExtras() can be null when the activity is started with no extras, so both checks
        // guard the lookup.
        if (getIntent() != null && getIntent().getExtras() != null) {
            code = getIntent().getExtras().getString("PRODUCTCODE",null);
        }
        // When offline, no loading dialog is shown and no request is sent, so the labels keep
        // their layout defaults.
        if (CommonMethod.isNetworkAvaliable(this)) {
            showLoadingDialog(R.string.loading, this);
            initUserOrder();
        }
    }

    private void backEvent() {
        // While the protocol WebView is shown, back only swaps it out for the scroll content and
        // stays on this screen.
        if (mWvProtocol.getVisibility() == View.VISIBLE) {
            mWvProtocol.setVisibility(View.GONE);
            mSvContent.setVisibility(View.VISIBLE);
        } else {
            // Otherwise it opens ProductDetailActivity again with the same code and finishes,
            // rather than just popping the back stack.
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("PRODUCTCODE", code);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
    }

    /**
     * Bound by ViewUtils.inject for the three view ids listed; other ids fall through to default.
     */
    @OnClick({R.id.ivBack, R.id.btnNext,R.id.tvProtocol})
    @SuppressLint("SetJavaScriptEnabled")
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                backEvent();
                break;
            case R.id.btnNext:
                // With no network the tap does nothing and no message is shown.
                if (CommonMethod.isNetworkAvaliable(this)) {
                    // The amount is read here, not later in orderPreCheck, so the value sent
                    // matches what was shown at the moment of the click.
                    amount = mEtAmount.getText().toString();
                    showLoadingDialog(R.string.loading, this);
                    orderPreCheck();
                }
                break;
            case R.id.tvProtocol:
                // If initUserOrder has not succeeded yet, the title and URL passed here are still
                // null.
                startActivity(InvestProtocalActivity.getIntent(getApplicationContext(), protocolTitle, protocolUrl));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through backEvent so it behaves the same as the on-screen
        // back icon; returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads order details for the product and fills the screen from the response; the loading
     * dialog shown by onCreate is hidden on every path.
     */
    private void initUserOrder() {
        if (TextUtils.isEmpty(code)) {
            hideLoadingDialog();
        } else {
            final HttpUtils http = new HttpUtils();
            // Both the socket read timeout and the connect timeout are 5000 ms.
            http.configSoTimeout(5000);
            http.configTimeout(5000);
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("prodCode", code);
                map.put("action", "PURCHASE");
                RequestParams params = CommonMethod.getParams(map, this);
                http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.INITUSERORDER, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        hideLoadingDialog();
                        // Only connect and read timeouts or a refused host produce a toast; any
                        // other failure just hides the dialog.
                        if (null != arg1 && (arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))) {
                            Toast.makeText(InvestActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        hideLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            // bizSucc missing or false counts as failure, because optBoolean
                            // defaults to false.
                            if (jsonObject.optBoolean("bizSucc")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("items");
                                if (jsonArray != null) {
                                    try {
                                        // Shows the first item's name as the tip; if that entry
                                        // can't be read, for example when the array is empty, the
                                        // tip view is hidden instead.
                                        mTvTip.setText(jsonArray.getJSONObject(0).optString("name"));
                                    } catch (Exception e) {
                                        mTvTip.setVisibility(View.GONE);
                                    }
                                }
                                jsonArray = jsonObject.optJSONArray("protocols");
                                if (jsonArray != null) {
                                    try {
                                        // Errors here are ignored, so on a bad entry the protocol
                                        // title and URL keep whatever they already held.
                                        protocolTitle = jsonArray.getJSONObject(0).optString("name");
                                        mTvProtocol.setText("《" + jsonArray.getJSONObject(0).optString("name") + "》");
                                        protocolUrl = jsonArray.getJSONObject(0).optString("url");
                                    } catch (Exception e) {
                                    }
                                }
                                mEtAmount.setHint(jsonObject.optString("tip"));
                                // jsonObject now points at the fundInfo object; if it is absent
                                // the next line throws, the outer catch only logs it, and the four
                                // labels keep their old text.
                                jsonObject = jsonObject.optJSONObject("fundInfo");
                                mTvName.setText(jsonObject.optString("prodName"));
                                mTvMinInvestAmount.setText(jsonObject.optString("amountText"));
                                mTvFee.setText(jsonObject.optString("chargeText"));
                                mTvPeriod.setText(jsonObject.optString("dateText"));
                            } else {
                                // A forced logout shows a two-button dialog in which both buttons
                                // log out and go home; any other error code shows errMsg as a
                                // toast.
                                if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
                                    DialogHelper.showTitleAndTwoButtonDialog(InvestActivity.this,
                                            getResources().getString(R.string.dialog_title),
                                            getResources().getString(R.string.dialog_cancel),
                                            new NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                    DialogHelper.dismissTitleAndTwoButtonDialog();
                                                    logoutAndToHome(InvestActivity.this);
                                                }
                                            }, getResources().getString(R.string.dialog_confim),
                                            new NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                    DialogHelper.dismissTitleAndTwoButtonDialog();
                                                    logoutAndToHome(InvestActivity.this);
                                                }
                                            });
                                } else {
                                    Toast.makeText(InvestActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                hideLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * First step after Next: asks the server to validate code, action and amount before any trade
     * is dispatched.
     */
    private void orderPreCheck() {
        if (TextUtils.isEmpty(code)) {
            hideLoadingDialog();
        } else {
            final HttpUtils http = new HttpUtils();
            http.configSoTimeout(5000);
            http.configTimeout(5000);
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("prodCode", code);
                map.put("action", "PURCHASE");
                map.put("amount", amount);
                RequestParams params = CommonMethod.getParams(map, this);
                http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.ORDERPRECHECK, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        hideLoadingDialog();
                        // Same failure rule as in initUserOrder: only timeout or connection errors
                        // produce a toast.
                        if (null != arg1 && (arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))) {
                            Toast.makeText(InvestActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // The loading dialog is left open on success because tradeDispatch
                        // continues the same flow and hides it when its own request ends.
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            if (jsonObject.optBoolean("bizSucc")) {
                                tradeDispatch();
                            } else {
                                hideLoadingDialog();
                                Toast.makeText(InvestActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            hideLoadingDialog();
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                hideLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * 交易分派
     */
    private void tradeDispatch() {
        // Builds the trade request from the same code and amount as orderPreCheck, plus a fixed
        // buildFlag of "0" and, if one is held, the orderKey.
        if (TextUtils.isEmpty(code)) {
            hideLoadingDialog();
        } else {
            final HttpUtils http = new HttpUtils();
            http.configSoTimeout(5000);
            http.configTimeout(5000);
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("prodCode", code);
                map.put("action", "PURCHASE");
                map.put("amount", amount);
                map.put("buildFlag", "0");
                // The key is added only once a previous "7" response has stored one, so the first
                // dispatch sends none.
                if (!TextUtils.isEmpty(orderKey)) {
                    map.put("orderKey", orderKey);
                }
                RequestParams params = CommonMethod.getParams(map, this);
                http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.TRADEDISPATCH, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        hideLoadingDialog();
                        if (null != arg1 && (arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))) {
                            Toast.makeText(InvestActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        hideLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            if (jsonObject.optBoolean("bizSucc")) {
                                // 设置交易金额
                                investAmount = amount;
                                // optString returns "" when pageCode is missing, so no branch runs
                                // and the screen stays as it is with the dialog already hidden.
                                String pageCode = jsonObject.optString("pageCode");
                                // For "7" the orderKey, code and amount are all passed on; for
                                // example, an amount of 1000 reaches InvestSecondActivity as the
                                // string "1000".
                                if (pageCode.equals("7")) {
                                    orderKey = jsonObject.optString("orderKey");
                                    Intent intent1 = new Intent(InvestActivity.this, InvestSecondActivity.class);
                                    intent1.putExtra("orderKey", orderKey);
                                    intent1.putExtra("PRODUCTCODE", code);
                                    intent1.putExtra("amount", amount);
                                    startActivity(intent1);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    finish();
                                } else if (pageCode.equals("2")) {
                                    Intent intent = new Intent(InvestActivity.this, NameAuthActivity.class);
                                    intent.putExtra("CLASSNAME", InvestActivity.this.getClass().getName());
                                    intent.putExtra("PRODUCTCODE", code);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    finish();
                                } else if (pageCode.equals("5")) {
                                    Intent intent = new Intent(InvestActivity.this, AddBankActivity.class);
                                    intent.putExtra("CLASSNAME", InvestActivity.this.getClass().getName());
                                    intent.putExtra("PRODUCTCODE", code);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    finish();
                                } else if (pageCode.equals("3")) {
                                    showAuthDialog();
                                } else if (pageCode.equals("6")) {
                                    Intent intent = new Intent(InvestActivity.this, PayPwdActivity.class);
                                    intent.putExtra("CLASSNAME", InvestActivity.this.getClass().getName());
                                    intent.putExtra("PRODUCTCODE", code);
                                    // PayPwdActivity also receives a flag extra with the integer
                                    // 2.
                                    intent.putExtra("flag", 2);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    finish();
                                }
                            } else {
                                Toast.makeText(InvestActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                hideLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a custom dialog offering a later or immediate call to the number in
     * Const.CUSTOMERSERVICEPHONE.
     */
    private void showAuthDialog() {
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        // setContentView on the window is called after show(), once the window exists, and both
        // buttons are then looked up in that layout.
        mDialog.getWindow().setContentView(R.layout.bank_auth_dialog);
        mDialog.getWindow().findViewById(R.id.btnContactLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.getWindow().findViewById(R.id.btnContactNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_CALL places the call directly instead of opening the dialer; an
                    // exception here, such as a refused call permission, is logged and the dialog
                    // is still dismissed.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Const.CUSTOMERSERVICEPHONE));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDialog.dismiss();
            }
        });
    }
}
