/*
 * Walks the user through setting, changing or recovering a login password on an Android screen,
 * with every server call made as an xUtils HTTP POST whose JSON reply is checked for "bizSucc".
 * When the launch flag is 1 or 3, nextPage first asks the server for the account's phone and
 * whether real-name checking is needed, then shows one of two SMS layouts; btnSend calls
 * smsPwdSend and starts a 60-second TimeCount, and btnNext calls smsVerify, which on success swaps
 * in the password layout. With any other flag the password layout is shown at once. btnDone then
 * calls setLoginPwd, which routes onward and marks the saved user model as having a login
 * password. The fields verify, phoneNo, type and code are shared state that every request builder
 * reads.
 */
package com.dz.financing.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductDetailActivity;
import com.dz.financing.utils.AppSafeHelper;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.LoadDialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * setting login pwd
 *
 */
public class LoginPwdActivity extends BaseActivity {

    @ViewInject(value = R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(value = R.id.etVerifyCode)
    private EditText mEtVerifyCode;
    @ViewInject(value = R.id.btnNext)
    private Button mBtnNext;
    @ViewInject(value = R.id.etLoginPwd)
    private EditText mEtLoginPwd;
    @ViewInject(value = R.id.etLoginPwdConfirm)
    private EditText mEtLoginPwdConfirm;
    @ViewInject(value = R.id.btnDone)
    private Button mBtnDone;
    @ViewInject(value = R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(value = R.id.etRealName)
    private EditText mEtRealName;
    @ViewInject(value = R.id.etID)
    private EditText mEtID;
    @ViewInject(value = R.id.btnSend)
    private Button mBtnSend;
    @ViewInject(value = R.id.tvNoMessageCode)
    private TextView mTvNoMessageCode;

    /**
     * Read from the "CLASSNAME" extra; only its null or non-null state is used, to pick between
     * the main screen and the account center when leaving.
     */
    private String className = null;

    /**
     * Built fresh through LoadDialog.getInstance on each tap of tvNoMessageCode; the dialog's own
     * button dismisses it.
     */
    private LoadDialog loadDialog;// no sms code dialog

    private Button mBtnKnow;// knew button

    /**
     * Stays false until nextPage copies the server's "verify" flag; it picks the SMS layout, gates
     * btnNext and btnSend on real name and ID, and picks the reqType codes in smsVerify and
     * smsPwdSend.
     */
    private boolean verify;// if need validate

    /**
     * Created lazily on the first successful SMS send and reused for later sends; backEvent
     * cancels it so ticks stop touching views once the screen is left.
     */
    private TimeCount time;//countdown timer

    /**
     * Read from the "PRODUCTCODE" extra; when non-null, leaving the screen or finishing the flow
     * goes to ProductDetailActivity with this code passed back.
     */
    private String code;//product code

    /**
     * Set from the "phone" extra only for type 3, then replaced by the server's "cell" value in
     * nextPage, and sent as "cell" in every request.
     */
    private String phoneNo;// phone number

    /**
     * Filled from the trimmed text only when btnDone is tapped, just before setLoginPwd runs.
     */
    private String password = null;// login password

    private String confirmPassword = null; // confirm login password

    /**
     * Read from the "flag" extra, with -1 when the extra is missing; it drives the first screen in
     * onCreate and the reqType codes sent by all four request methods.
     */
    private int type = -1;// type 1 modify login pwd, 3 find back login pwd, otherwise set login pwd

    /**
     * Reads the extras, then branches. For type 1 or 3 no layout is set here: the layout arrives
     * later from nextPage's reply, and without a network backEvent leaves at once. Any other type
     * shows the password layout straight away, so the SMS step is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null & getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            className = bundle.getString("CLASSNAME", null);
            type = bundle.getInt("flag", -1);
            code = bundle.getString("PRODUCTCODE", null);
            // Only the recovery flow takes the phone from the caller; the other flows learn it
            // from nextPage.
            if (type == 3)
                phoneNo = bundle.getString("phone");
        }
        Log.i("ttttttt", type + "");
        if (type == 1 || type == 3) {
            if (CommonMethod.isNetworkAvaliable(this)) {// if net work open
                showLoadingDialog(R.string.loading, this);// show loading
                nextPage();//net work request
            } else {
                backEvent();// no layout without the status check
            }
        } else {
            setContentView(R.layout.activity_login_pwd);
            ViewUtils.inject(this);
            mTvTitle.setText(getResources().getString(R.string.set_Login_pwd));
            initEditTextView();
        }
    }

    /**
     * login pwd edittext content monitor
     */
    private void initEditTextView() {
        // The two watchers below test the same rule, each from its own field's side, so Done
        // reflects both fields whichever one was edited last. Example: password length 8 and
        // confirmation length 5 gives disabled; raise the confirmation to 8 and it becomes
        // enabled. Only lengths are checked here; the texts are compared on tap.
        mEtLoginPwd.addTextChangedListener(new TextWatcher() {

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
                // Lengths are taken from the untrimmed text, while btnDone compares the trimmed
                // strings.
                String temp = s.toString();
                // if password and confirm pwd are both 6-18 characters set done button available
                if (!TextUtils.isEmpty(temp) && temp.length() >= Const.PASSSWORD_MIN_LENGTH
                        && temp.length() <= Const.PASSSWORD_MAX_LENGTH
                        && mEtLoginPwdConfirm.getText().length() >= Const.PASSSWORD_MIN_LENGTH
                        && mEtLoginPwdConfirm.getText().length() <= Const.PASSSWORD_MAX_LENGTH) {
                    mBtnDone.setEnabled(true);
                    mBtnDone.setBackgroundColor(getResources().getColor(R.color.red));
                } else {
                    mBtnDone.setEnabled(false);
                    mBtnDone.setBackgroundColor(getResources().getColor(R.color.gray2));
                }
            }
        });
        // Mirror of the watcher above, with the roles of the two fields swapped.
        mEtLoginPwdConfirm.addTextChangedListener(new TextWatcher() {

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
                String temp = s.toString();
                if (!TextUtils.isEmpty(temp) && temp.length() >= Const.PASSSWORD_MIN_LENGTH
                        && temp.length() <= Const.PASSSWORD_MAX_LENGTH
                        && mEtLoginPwd.getText().length() >= Const.PASSSWORD_MIN_LENGTH
                        && mEtLoginPwd.getText().length() <= Const.PASSSWORD_MAX_LENGTH) {
                    mBtnDone.setEnabled(true);
                    mBtnDone.setBackgroundColor(getResources().getColor(R.color.red));
                } else {
                    mBtnDone.setEnabled(false);
                    mBtnDone.setBackgroundColor(getResources().getColor(R.color.gray2));
                }
            }
        });
    }

    /**
     * called by onKeyDown backEvent
     */
    private void backEvent() {
        // to different activity depending on type
        if (time != null)
            time.cancel();
        if (type == 3) {// type 3 just closes
            finish();
            return;
        }
        if (code != null) {// product code is not empty return to product detail page
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("PRODUCTCODE", code);
            startActivity(intent);
        } else {
            if (className == null) {
                Intent intent = new Intent(this, AccountCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            } else {
                // If starting MainActivity throws, the account center is opened instead, so the
                // user always lands somewhere before finish.
                try {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } catch (Exception e) {
                    Intent intent = new Intent(this, AccountCenterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }

            }

        }
        // Reached by every branch except type 3, which has already finished and returned above.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through backEvent, so the system's default back
        // handling never runs on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// system back button
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.ivBack, R.id.btnNext, R.id.btnDone, R.id.btnSend,
            R.id.tvBack, R.id.tvNoMessageCode})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.ivBack:// return button
                backEvent();
                break;
            case R.id.btnNext:// next button
                // Passes when no real-name check is required, or when both the real name and the
                // ID are filled in; otherwise the tap is ignored silently.
                if ((!verify) || !(TextUtils.isEmpty(mEtRealName.getText().toString()) || TextUtils.isEmpty(mEtID
                        .getText().toString()))) {
                    String encodedName = null;
                    // This check runs before the loading dialog is shown, so an empty code leaves
                    // no spinner behind.
                    if (TextUtils.isEmpty(mEtVerifyCode.getText().toString()))//  verify code empty return
                        return;
                    if (CommonMethod.isNetworkAvaliable(this)) {// if net work open
                        showLoadingDialog(R.string.loading, this);// show loading
                        if (verify) {// realname verify
                            try {
                                // The name is URL-encoded as UTF-8 before sending; if encoding
                                // throws, encodedName stays null and the request still goes out.
                                encodedName = URLEncoder.encode(mEtRealName.getText().toString(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            smsVerify(encodedName, mEtID.getText().toString(),
                                    mEtVerifyCode.getText().toString());// net work request
                        } else {
                            // Without real-name checking, the name and ID sent to smsVerify are
                            // null.
                            smsVerify(null, null, mEtVerifyCode.getText().toString());// net work request
                        }
                    }

                }
                break;
            case R.id.btnDone://done button
                // Both texts are trimmed before comparing, so trailing spaces on only one field
                // still count as a match.
                this.password = mEtLoginPwd.getText().toString().trim();
                this.confirmPassword = mEtLoginPwdConfirm.getText().toString()
                        .trim();
                if (!this.password.equals(this.confirmPassword)) {// confirm pwd check
                    Toast.makeText(this, getResources().getString(R.string.pwd_not_match), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CommonMethod.isNetworkAvaliable(this))// check network
                    setLoginPwd();// net work request
                break;
            // Uses the same real-name and ID gate as btnNext, but an empty verify code does not
            // block it, because this requests a new SMS code.
            case R.id.btnSend:// resend
                if ((!verify) || !(TextUtils.isEmpty(mEtRealName.getText().toString()) || TextUtils.isEmpty(mEtID
                        .getText().toString()))) {
                    String encodedName = null;
                    if (CommonMethod.isNetworkAvaliable(this)) {// if network open
                        showLoadingDialog(R.string.loading, this);// show loading
                        if (verify) {// real name verify
                            try {
                                encodedName = URLEncoder.encode(mEtRealName.getText().toString(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            smsPwdSend(encodedName, mEtID.getText().toString(),
                                    mEtVerifyCode.getText().toString());// net work request
                        } else {
                            smsPwdSend(null, null, mEtVerifyCode.getText().toString());// net work request
                        }
                    }
                }
                break;
            case R.id.tvBack:// title back
                // Unlike backEvent, this ignores className and type and picks only between the
                // product detail and the main screen.
                Intent intent;
                if (code == null) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(this, ProductDetailActivity.class);
                    intent.putExtra("PRODUCTCODE", code);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;
            case R.id.tvNoMessageCode:// no receive sms code
                loadDialog = LoadDialog.getInstance(this);// create dialog
                loadDialog.setContentView(R.layout.dialog_no_message_code);// set view
                loadDialog.getWindow().setGravity(Gravity.CENTER);//set dialog location
                loadDialog.show();// show dialog
                // The button belongs to the dialog's layout, so it is looked up on the dialog
                // after setContentView rather than injected.
                mBtnKnow = (Button) loadDialog.findViewById(R.id.btnKnow);
                mBtnKnow.setOnClickListener(new View.OnClickListener() {// knew button

                    @Override
                    public void onClick(View v) {
                        loadDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * setting login pwd request
     */
    private void setLoginPwd() {
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("passwd", AppSafeHelper.encode(this.password));
            map.put("repasswd", AppSafeHelper.encode(this.password));
            map.put("cell", this.phoneNo);
            if (type == 1) {
                map.put("reqType", String.valueOf(2));
            } else if (type == 3) {
                map.put("reqType", String.valueOf(3));
            } else {
                map.put("reqType", String.valueOf(1));
            }
            RequestParams params = CommonMethod.getParams(map, this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.LOGINPWDSET, params,
                    new RequestCallBack<String>() {

                // Only a failure whose message mentions ConnectTimeoutException shows a toast;
                // other failures just hide the loading dialog.
                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoadingDialog();
                    if (msg != null) {
                        if (msg.contains("ConnectTimeoutException")) {
                            Toast.makeText(LoginPwdActivity.this,
                                    getResources().getString(R.string.net_timeout),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    hideLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(
                                responseInfo.result);
                        // On success the first matching route wins: product code, then className,
                        // then any type other than 3. Type 3 with neither a code nor a className
                        // opens nothing and just finishes.
                        if (jsonObject.optBoolean("bizSucc")) {// if success
                            if (code != null) {// if products id is not null jump to product detail page
                                Intent intent = new Intent(LoginPwdActivity.this, ProductDetailActivity.class);
                                intent.putExtra("PRODUCTCODE", code);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_left,
                                        R.anim.out_to_right);
                            } else if (className != null) {
                                try {
                                    Intent intent = new Intent(LoginPwdActivity.this,
                                            MainActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(
                                            R.anim.in_from_left,
                                            R.anim.out_to_right);
                                } catch (Exception e) {
                                    Intent intent = new Intent(LoginPwdActivity.this,
                                            AccountCenterActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(
                                            R.anim.in_from_left,
                                            R.anim.out_to_right);
                                }
                            } else if (type != 3) {
                                // jump to personal account
                                Intent intent = new Intent(LoginPwdActivity.this,
                                        AccountCenterActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            }
                            // Whatever the route, the stored user model is marked as having a
                            // login password and saved back under "USERMODEL" before the screen
                            // closes.
                            UserModel userModel = CommonMethod
                                    .getUserModel(LoginPwdActivity.this);
                            if (userModel != null) {
                                userModel.setLoginPwd(true);
                                CommonMethod.saveObject(LoginPwdActivity.this, userModel, "USERMODEL");
                            }
                            finish();
                        } else if (jsonObject.optString("errCode").equals(
                                "FORCE_LOG_OUT")) {
                            DialogHelper.showTitleAndTwoButtonDialog(
                                    LoginPwdActivity.this,
                                    getResources().getString(R.string.dialog_title),
                                    getResources().getString(R.string.dialog_cancel),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    },
                                    getResources()
                                            .getString(R.string.dialog_confim),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    });
                        } else {
                            // Any other server error shows the reply's "errMsg" text as a toast.
                            Toast.makeText(LoginPwdActivity.this,
                                    jsonObject.optString("errMsg"), Toast.LENGTH_SHORT)
                                    .show();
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

    /**
     * verify sms code request
     *
     * @param name  real name
     * @param id    ID code
     * @param code  sms code
     */
    private void smsVerify(String name, String id, String code) {
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("certNo", id);
            map.put("checkCode", code);
            map.put("cell", this.phoneNo);
            if (type == 3) {
                if (verify) {
                    map.put("reqType", String.valueOf(4));
                    map.put("userName", name);
                } else {
                    map.put("reqType", String.valueOf(6));
                }
            } else {
                if (verify) {
                    map.put("reqType", String.valueOf(1));
                    map.put("userName", name);
                } else {
                    map.put("reqType", String.valueOf(5));
                }
            }
            RequestParams params = CommonMethod.getParams(map, this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.SMSVERIFY, params,
                    new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoadingDialog();
                    if (msg != null) {
                        if (msg.contains("ConnectTimeoutException")) {
                            Toast.makeText(LoginPwdActivity.this,
                                    getResources().getString(R.string.net_timeout),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    hideLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(
                                responseInfo.result);
                        // A verified code replaces the SMS layout with the password layout.
                        // Injection is then redone so the fields point at the new views, and the
                        // password watchers are attached to them.
                        if (jsonObject.optBoolean("bizSucc")) {
                            setContentView(R.layout.activity_login_pwd);
                            ViewUtils.inject(LoginPwdActivity.this);
                            // Type 1 gets the "modify" title; type 3, the only other type that
                            // reaches this step, gets the "set" title.
                            if (type == 1) {
                                mTvTitle.setText(getResources().getString(R.string.modify_login_pwd));// modify login pwd hint
                            } else {
                                mTvTitle.setText(getResources().getString(R.string.set_Login_pwd));
                            }
                            initEditTextView();
                        } else if (jsonObject.optString("errCode").equals(
                                "FORCE_LOG_OUT")) {
                            DialogHelper.showTitleAndTwoButtonDialog(
                                    LoginPwdActivity.this,
                                    getResources().getString(R.string.dialog_title),
                                    getResources().getString(R.string.dialog_cancel),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    },
                                    getResources()
                                            .getString(R.string.dialog_confim),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    });
                        } else {
                            Toast.makeText(LoginPwdActivity.this,
                                    jsonObject.optString("errMsg"), Toast.LENGTH_SHORT)
                                    .show();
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

    /**
     * status check before setting login pwd
     */
    private void nextPage() {
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            if (type == 3) {
                map.put("cell", phoneNo);
                map.put("reqType", String.valueOf(3));
            } else {
                map.put("reqType", String.valueOf(1));
            }
            RequestParams params = CommonMethod.getParams(map, this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.NEXTPAGE, params,
                    new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoadingDialog();
                    if (msg != null) {
                        if (msg.contains("ConnectTimeoutException")) {
                            Toast.makeText(LoginPwdActivity.this,
                                    getResources().getString(R.string.net_timeout),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    hideLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(
                                responseInfo.result);
                        if (jsonObject.optBoolean("bizSucc")) {
                            // Both values are stored in fields, and smsPwdSend, smsVerify and
                            // setLoginPwd read them later.
                            verify = jsonObject.optBoolean("verify");
                            phoneNo = jsonObject.optString("cell");
                            // With real-name checking, the modify_pwd layout is used and three
                            // watchers keep the send and next buttons in step with the real name,
                            // ID, phone and code fields.
                            if (verify) {
                                setContentView(R.layout.modify_pwd);
                                ViewUtils.inject(LoginPwdActivity.this);
                                mEtRealName.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s,
                                                              int start, int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(
                                            CharSequence s, int start, int count,
                                            int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        String temp = s.toString();
                                        // set  send button available
                                        if (!TextUtils.isEmpty(temp)
                                                && !TextUtils.isEmpty(mEtID.getText().toString())
                                                && !TextUtils.isEmpty(mEtPhone.getText().toString())) {
                                            mBtnSend.setEnabled(true);
                                            mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
                                        } else {
                                            mBtnSend.setEnabled(false);
                                            mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
                                        }
                                        // set  next button available
                                        if (!TextUtils.isEmpty(temp)
                                                && !TextUtils.isEmpty(mEtID.getText().toString())
                                                && !TextUtils.isEmpty(mEtPhone.getText().toString())
                                                && !TextUtils.isEmpty(mEtVerifyCode.getText().toString())) {
                                            mBtnNext.setEnabled(true);
                                            mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                                        } else {
                                            mBtnNext.setEnabled(false);
                                            mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray));
                                        }
                                    }
                                });
                                mEtID.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s,
                                                              int start, int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(
                                            CharSequence s, int start, int count,
                                            int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        String temp = s.toString();
                                        if (!TextUtils.isEmpty(temp)
                                                && !TextUtils.isEmpty(mEtRealName
                                                .getText().toString())
                                                && !TextUtils.isEmpty(mEtPhone
                                                .getText().toString())) {
                                            mBtnSend.setEnabled(true);
                                            mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
                                        } else {
                                            mBtnSend.setEnabled(false);
                                            mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
                                        }
                                        if (!TextUtils.isEmpty(temp)
                                                && !TextUtils.isEmpty(mEtRealName
                                                .getText().toString())
                                                && !TextUtils.isEmpty(mEtPhone
                                                .getText().toString())
                                                && !TextUtils.isEmpty(mEtVerifyCode
                                                .getText().toString())) {
                                            mBtnNext.setEnabled(true);
                                            mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                                        } else {
                                            mBtnNext.setEnabled(false);
                                            mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray));
                                        }
                                    }
                                });
                                // The code field only affects Next, because sending an SMS does
                                // not need a code.
                                mEtVerifyCode
                                        .addTextChangedListener(new TextWatcher() {

                                            @Override
                                            public void onTextChanged(
                                                    CharSequence s, int start,
                                                    int before, int count) {

                                            }

                                            @Override
                                            public void beforeTextChanged(
                                                    CharSequence s, int start,
                                                    int count, int after) {

                                            }

                                            @Override
                                            public void afterTextChanged(
                                                    Editable s) {
                                                String temp = s.toString();

                                                if (!TextUtils.isEmpty(temp)
                                                        && !TextUtils.isEmpty(mEtRealName
                                                        .getText().toString())
                                                        && !TextUtils.isEmpty(mEtID
                                                        .getText().toString())
                                                        && !TextUtils.isEmpty(mEtPhone
                                                        .getText().toString())) {
                                                    mBtnNext.setEnabled(true);
                                                    mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                                                } else {
                                                    mBtnNext.setEnabled(false);
                                                    mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray));
                                                }
                                            }
                                        });

                            } else {
                                // Without real-name checking, the modify_pwd_no_auth layout only
                                // ties Next to the phone and code fields; no send-button state is
                                // managed here.
                                setContentView(R.layout.modify_pwd_no_auth);
                                ViewUtils.inject(LoginPwdActivity.this);
                                mEtPhone.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s,
                                                              int start, int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(
                                            CharSequence s, int start, int count,
                                            int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        String temp = s.toString();
                                        if (!TextUtils.isEmpty(temp)
                                                && !TextUtils.isEmpty(mEtVerifyCode
                                                .getText().toString())) {
                                            mBtnNext.setEnabled(true);
                                            mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                                        } else {
                                            mBtnNext.setEnabled(false);
                                            mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray));
                                        }

                                    }
                                });
                                mEtVerifyCode
                                        .addTextChangedListener(new TextWatcher() {

                                            @Override
                                            public void onTextChanged(
                                                    CharSequence s, int start,
                                                    int before, int count) {

                                            }

                                            @Override
                                            public void beforeTextChanged(
                                                    CharSequence s, int start,
                                                    int count, int after) {

                                            }

                                            @Override
                                            public void afterTextChanged(
                                                    Editable s) {
                                                String temp = s.toString();
                                                if (!TextUtils.isEmpty(temp)
                                                        && !TextUtils.isEmpty(mEtPhone
                                                        .getText()
                                                        .toString())) {
                                                    mBtnNext.setEnabled(true);
                                                    mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
                                                } else {
                                                    mBtnNext.setEnabled(false);
                                                    mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray));
                                                }
                                            }
                                        });
                            }
                            // Masks the middle four digits, so an 11-digit value like 12300001111
                            // becomes 123****1111. A phone shorter than 7 characters throws here,
                            // and the exception is caught and printed below, which skips the title
                            // update.
                            String phoneNumber = phoneNo.substring(0, 3)
                                    + "****" + phoneNo.substring(7);
                            mEtPhone.setText(phoneNumber);
                            // Type 1 shows the "modify" title; type 3 shows the "find" title.
                            if (type == 1) {
                                mTvTitle.setText(getResources().getString(R.string.modify_login_pwd));
                            } else {
                                mTvTitle.setText(getResources().getString(R.string.find_login_pwd));
                            }
                        } else if (jsonObject.optString("errCode").equals(
                                "FORCE_LOG_OUT")) {
                            DialogHelper.showTitleAndTwoButtonDialog(
                                    LoginPwdActivity.this,
                                    getResources().getString(R.string.dialog_title),
                                    getResources().getString(R.string.dialog_cancel),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    },
                                    getResources()
                                            .getString(R.string.dialog_confim),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    });
                        } else {
                            Toast.makeText(LoginPwdActivity.this,
                                    jsonObject.optString("errMsg"), Toast.LENGTH_SHORT)
                                    .show();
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

    /**
     * sms send
     *
     * @param name realname
     * @param id   ID code
     * @param code sms code
     */
    private void smsPwdSend(String name, String id, String code) {
        HttpUtils http = new HttpUtils();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("certNo", id);
            map.put("cell", phoneNo);
            if (type == 3) {
                if (verify) {
                    map.put("userName", name);
                    map.put("reqType", String.valueOf(4));
                } else {
                    map.put("reqType", String.valueOf(6));
                }
            } else {
                if (!verify) {
                    map.put("reqType", String.valueOf(5));
                } else {
                    map.put("userName", name);
                    map.put("reqType", String.valueOf(1));
                }
            }
            RequestParams params = CommonMethod.getParams(map, this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.SMSPWDSEND, params,
                    new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoadingDialog();
                    if (msg != null) {
                        if (msg.contains("ConnectTimeoutException")) {
                            Toast.makeText(LoginPwdActivity.this,
                                    getResources().getString(R.string.net_timeout),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    hideLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(
                                responseInfo.result);
                        // After a successful send the countdown runs for 60 seconds in 1-second
                        // ticks. Calling start on the reused timer begins a new full countdown.
                        if (jsonObject.optBoolean("bizSucc")) {// send request success countdown 60 seconds
                            if (time == null) {
                                time = new TimeCount(60 * 1000, 1000);
                            }
                            time.start();
                        } else if (jsonObject.optString("errCode").equals(
                                "FORCE_LOG_OUT")) {
                            DialogHelper.showTitleAndTwoButtonDialog(
                                    LoginPwdActivity.this,
                                    getResources().getString(R.string.dialog_title),
                                    getResources().getString(R.string.dialog_cancel),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    },
                                    getResources()
                                            .getString(R.string.dialog_confim),
                                    new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            DialogHelper.dismissTitleAndTwoButtonDialog();
                                            logoutAndToHome(LoginPwdActivity.this);
                                        }
                                    });
                        } else {
                            Toast.makeText(LoginPwdActivity.this,
                                    jsonObject.optString("errMsg"), Toast.LENGTH_SHORT)
                                    .show();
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

    /**
     * countdown timer
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the button turns red, shows the plain resend label and can be
         * tapped again.
         */
        @Override
        public void onFinish() {// finish method
            mBtnSend.setTextColor(getResources().getColor(R.color.white));
            mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
            mBtnSend.setText(getResources().getString(R.string.resend));
            mBtnSend.setEnabled(true);

        }

        /**
         * The button stays disabled on every tick. Whole seconds are found by integer division:
         * 45300 ms left shows "(45s)" after the resend label.
         */
        @Override
        public void onTick(long millisUntilFinished) {// ticking method
            mBtnSend.setEnabled(false);
            mBtnSend.setTextColor(getResources().getColor(R.color.white));
            mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
            mBtnSend.setText(getResources().getString(R.string.resend) + "("
                    + millisUntilFinished / 1000 + "s)");
        }
    }

}
