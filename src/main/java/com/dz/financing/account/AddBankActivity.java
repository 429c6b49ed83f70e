/*
 * Lets the user add a bank card by typing its number, a phone number and an SMS code, then
 * submitting them to the server. As the card number is typed, a text watcher splits it into
 * four-digit groups. Once enough characters are present, it asks the server which bank issued the
 * card; a successful answer fills cardBinModel, shows the bank's name and logo and enables the
 * Next button. Next sends the card, bank code, phone and code for binding, and on success either
 * opens the payment-password screen or returns to the screen named in the launching intent. The
 * fields className and code, read from the intent in onCreate, decide every exit route.
 */
package com.dz.financing.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.CardBinModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.AppSafeHelper;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.view.TimeButton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankActivity extends BaseActivity {

    /**
     * Annotated views are filled by ViewUtils.inject in onCreate, so they stay null until that
     * call has run.
     */
    @ViewInject(R.id.etBankNumber)
    private EditText mEtBankNumber;
    @ViewInject(R.id.btnNext)
    private Button mBtnNext;
    @ViewInject(R.id.ivBankLogo)
    private ImageView mIvBankLogo;
    @ViewInject(R.id.tvBankName)
    private TextView mTvBankName;
    /**
     * These three views are found with findViewById in initViews rather than by annotation.
     */
    private EditText mEtInputTel;
    private EditText mEtAuthCode;
    private TimeButton mBtnTime;

    /**
     * Result of the last successful card-bin lookup. While it is non-null no new lookup starts,
     * and it supplies the bank code for binding; it is reset only when the card field is emptied.
     */
    private CardBinModel cardBinModel = null;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapDisplayConfig;
    /**
     * Separator inserted between four-digit groups of the card number.
     */
    private static final char space = ' ';
    /**
     * Name of the screen that launched this one, and the product code it passed; both null means
     * the user came from the account center.
     */
    private String className;
    private String code;
    /**
     * True while a card-bin request is in flight, so repeated keystrokes do not start overlapping
     * requests; the callbacks and error paths set it back to false.
     */
    private boolean isGetBin = false;
    /**
     * Card number as it appears in the field, spaces included, captured when Next is tapped.
     */
    private String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        // Must run before initViews and the listener setup below, which use the injected fields.
        ViewUtils.inject(this);
        initViews();

        // Extras are optional; without them className and code stay null and backEvent goes to the
        // account center.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            className = bundle.getString("CLASSNAME", null);
            code = bundle.getString("PRODUCTCODE", null);
        }

        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
        }
        // Bank logos are decoded as ARGB_8888, and image downloads get a 30000 ms (30 s) read
        // timeout.
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configDefaultReadTimeout(30000);

        mEtBankNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp is read before the spacing edits below, so the text sent for lookup may
                // contain spaces, and its length counts them.
                String temp = s.toString();

                // Clearing the field forgets the identified bank and restores the default logo,
                // default name and grey, disabled Next button; this only happens if a bank had
                // been found.
                if (s != null && s.length() == 0) {
                    if (cardBinModel != null) {
                        cardBinModel = null;
                        isGetBin = false;
                        mIvBankLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_bank));
                        mTvBankName.setText(getResources().getString(R.string.default_bank_name));
                        mBtnNext.setEnabled(false);
                        mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray2));
                    }
                }

                // 8位以上才开始查询
                if (temp.length() >= Const.CARDBINLENGTH && cardBinModel == null) {
                    // A lookup only starts when the network is up; isGetBin is raised before the
                    // request so the next keystroke skips this block.
                    if (!isGetBin) {
                        if (CommonMethod.isNetworkAvaliable(AddBankActivity.this)) {
                            isGetBin = true;
                            cardBinVerify(temp);
                        }
                    }
                }


                // Handles deleting: lengths 5, 10, 15 and so on end where a separator belongs, so
                // a trailing space at such a length is removed. Example: backspacing "1234 5"
                // leaves "1234 ", length 5 ending in a space, which is cut to "1234".
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert char where needed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    // When a digit lands at a multiple-of-five length, a space is inserted before
                    // it. Example: typing 5 after "1234" gives "12345", which splits into one
                    // group, so it becomes "1234 5". At "1234 5678 9012 3456" the next digit gives
                    // four groups, above the limit of three, so no space is added and the last
                    // group grows. Each insert or delete re-enters afterTextChanged, but the new
                    // length is then not a multiple of five, so the recursion stops.
                    char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
    }

    private void initViews() {
        mEtInputTel = (EditText) findViewById(R.id.et_add_bank_input_tel);
        // Re-checks the SMS-code button on every edit of the phone field.
        mEtInputTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeTimeButtonState();
            }
        });

        mBtnTime = (TimeButton) findViewById(R.id.btn_add_bank_time);
        // Sends whatever the phone field holds; the button is only enabled by
        // changeTimeButtonState when that text is 11 characters long.
        mBtnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode(mEtInputTel.getText().toString());
            }
        });

        mEtAuthCode = (EditText) findViewById(R.id.et_add_bank_auth_code);
    }

    /**
     * 更改获取校验码按钮状态
     */
    private void changeTimeButtonState() {
        // Enabled only at exactly 11 characters; no check is made that they are digits.
        if (mEtInputTel.getText().toString() != null
                && mEtInputTel.getText().toString().length() == 11) {
            mBtnTime.setEnabled(true);
        } else {
            mBtnTime.setEnabled(false);
        }
    }

    /**
     * Leaves the screen by starting a target activity with a left-to-right animation and finishing
     * this one. With no caller info it opens AccountCenterActivity. Otherwise it resolves the
     * caller's class from className through CommonMethod.getClass and hands the product code back
     * to it.
     */
    private void backEvent() {
        Intent intent;
        if (className == null && code == null) {
            intent = new Intent(this,
                    AccountCenterActivity.class);
        } else {
            intent = new Intent(this, CommonMethod.getClass(className));
            if (code != null) {
                intent.putExtra("PRODUCTCODE", code);
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and routed through backEvent, so the system's default
        // finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.ivBack, R.id.rlBankName, R.id.btnNext})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.ivBack: // 返回
                backEvent();
                break;
            case R.id.btnNext: // 下一步
                // When offline, nothing is sent and no loading dialog appears; once shown, the
                // dialog is hidden by bindCard's callbacks.
                cardNumber = mEtBankNumber.getText().toString();
                if (CommonMethod.isNetworkAvaliable(this)) {
                    showLoadingDialog(R.string.loading,this);
                    bindCard(cardNumber);
                }
                break;
        }
    }

    /**
     * 卡bin验证(添加银行卡之前的校验)
     **/
    private void cardBinVerify(String bin) {
        // Posts the partial card number, passed through AppSafeHelper.encode, to the card-bin
        // address to learn the issuing bank. A logged-in user model is required; without one
        // isGetBin is cleared so a later keystroke can retry.
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            UserModel userModel = CommonMethod.getUserModel(this);
            if (userModel == null) {
                isGetBin = false;
                return;
            }
            map.put("bankAcc", AppSafeHelper.encode(bin));
            RequestParams params = CommonMethod.getParams(map,this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.CARDBINVERIFY,
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error,
                                              String message) {
                            isGetBin = false;
                            // Only a connect timeout produces a message; other failures just clear
                            // isGetBin without telling the user.
                            if (message != null && message.contains("ConnectTimeoutException")) {
                                Toast.makeText(AddBankActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hideLoadingDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // On bizSucc a CardBinModel is created even if resData is absent,
                                // which stops further lookups until the field is emptied. The
                                // logo, name and red, enabled Next button appear only when resData
                                // is present.
                                if (jsonObject.optBoolean("bizSucc")) {
                                    cardBinModel = new CardBinModel();
                                    cardBinModel.setCredit(jsonObject.optBoolean("credit"));
                                    cardBinModel.setCardBinSwitch(jsonObject.optBoolean("cardBinSwitch"));
                                    jsonObject = jsonObject.optJSONObject("resData");
                                    if (jsonObject != null) {
                                        cardBinModel.setBankCode(jsonObject.optString("bankCode"));
                                        cardBinModel.setBankName(jsonObject.optString("bankName"));
                                        cardBinModel.setBankIconUrl(jsonObject.optString("bankIconUrl"));
                                        cardBinModel.setNeedProvince(jsonObject.optBoolean("needProvince"));
                                        cardBinModel.setNeedCity(jsonObject.optBoolean("needCity"));
                                        cardBinModel.setNeedSubBank(jsonObject.optBoolean("needSubBank"));
                                        bitmapUtils.display(mIvBankLogo, cardBinModel.getBankIconUrl(), bitmapDisplayConfig);
                                        mTvBankName.setText(cardBinModel.getBankName());
                                        mBtnNext.setEnabled(true);
                                        mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                                    }
                                    isGetBin = false;
                                } else {
                                    isGetBin = false;
                                    // A FORCE_LOG_OUT error shows a two-button dialog, and either
                                    // button dismisses it and logs the user out; other errors show
                                    // the server's errMsg.
                                    if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
                                        DialogHelper.showTitleAndTwoButtonDialog(AddBankActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                DialogHelper.dismissTitleAndTwoButtonDialog();
                                                logoutAndToHome(AddBankActivity.this);
                                            }
                                        }, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                DialogHelper.dismissTitleAndTwoButtonDialog();
                                                logoutAndToHome(AddBankActivity.this);
                                            }
                                        });
                                    } else {
                                        Toast.makeText(AddBankActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                // An unparseable response clears isGetBin so the lookup can be
                                // retried on the next edit.
                                isGetBin = false;
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            isGetBin = false;
            e.printStackTrace();
        }
    }

    /**
     * Submits the card number, the bank code from the card-bin lookup, the phone number and the
     * SMS code for binding. It relies on cardBinModel being set, which holds because Next is only
     * enabled after a lookup that returned resData. That bank code stays from the first lookup
     * unless the field was emptied in between.
     */
    private void bindCard(String cardNumber) {
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            UserModel userModel = CommonMethod.getUserModel(this);
            if (userModel == null) {
                return;
            }
            map.put("bankAcc", AppSafeHelper.encode(cardNumber));
            map.put("bankCode", cardBinModel.getBankCode());
            map.put("cell",mEtInputTel.getText().toString());
            map.put("code",mEtAuthCode.getText().toString());
            RequestParams params = CommonMethod.getParams(map,this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.BINDCARD,
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error,
                                              String message) {
                            // Every failure hides the loading dialog, but only a connect timeout
                            // is reported to the user.
                            hideLoadingDialog();
                            if (message != null && message.contains("ConnectTimeoutException")) {
                                Toast.makeText(AddBankActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hideLoadingDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        responseInfo.result);
                                if (jsonObject.optBoolean("bizSucc")) {
                                    jsonObject.optString("url");

                                    // Success opens PayPwdActivity only when the launching
                                    // screen's name contains "InvestActivity" and a product code
                                    // was passed; it forwards both along with flag 2. Every other
                                    // success returns through backEvent.
                                    if (code != null && className != null && className.contains("InvestActivity")) {
                                        Intent intent = new Intent(
                                                AddBankActivity.this, PayPwdActivity.class);
                                        intent.putExtra("CLASSNAME", className);
                                        intent.putExtra("PRODUCTCODE", code);
                                        intent.putExtra("flag", 2);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                R.anim.in_from_right,
                                                R.anim.out_to_left);
                                        finish();
                                    } else {
                                        backEvent();
                                    }
                                } else {
                                    // Same forced-logout handling as in cardBinVerify; other
                                    // errors show errMsg and leave the user on this screen to
                                    // correct the input.
                                    if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
                                        DialogHelper.showTitleAndTwoButtonDialog(AddBankActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                DialogHelper.dismissTitleAndTwoButtonDialog();
                                                logoutAndToHome(AddBankActivity.this);
                                            }
                                        }, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                DialogHelper.dismissTitleAndTwoButtonDialog();
                                                logoutAndToHome(AddBankActivity.this);
                                            }
                                        });
                                    } else {
                                        Toast.makeText(AddBankActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
     * Asks the server to text a verification code to the given phone number. The reply body is not
     * inspected, and only a connect timeout is reported on failure.
     */
    private void sendVerifyCode(String tel) {
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("cell", tel);
            RequestParams params = CommonMethod.getParams(map,this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.SMSBANDCARD,
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error,
                                              String message) {
                            if (message != null && message.contains("ConnectTimeoutException")) {
                                Toast.makeText(AddBankActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hideLoadingDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
