/*
 * Shows one investment's contract as a PDF. onCreate reads the investment and product codes from
 * the Intent extras and, only when the network is up, shows a loading dialog and calls
 * queryContract. That method posts both codes to the contract endpoint and takes the first entry
 * of the returned datas array. It clears a fixed cache file, downloads the entry's url into it and
 * hands the file to the PDFView. Server errors end in a toast or, for a forced logout, a dialog
 * that logs out; the back key and the back icon both leave through backEvent.
 */
package com.dz.financing.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.utils.InterfaceAddress;
import com.joanzapata.pdfview.PDFView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewContractActivity extends BaseActivity {
    // 投资编号
    private String investno;
    /**
     * Product code from the PRODCODE extra, sent as prodcode next to investno; it stays null when
     * the extra is missing.
     */
    private String prodcode;

    /**
     * Filled by ViewUtils.inject in onCreate from the view with id pdfView, and null before that
     * call, so nothing may touch it earlier.
     */
    @ViewInject(R.id.pdfView)
    private PDFView mPdfView;
    @ViewInject(R.id.wv)
    private WebView mWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_contract);
        // Must run after setContentView, because injection looks up the annotated views in the
        // layout that was just set.
        ViewUtils.inject(this);
        // Without extras both codes stay null, and the request below can still be sent with them.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            // The key is read exactly as INVESTnO with that casing; a sender using any other
            // spelling leaves investno null.
            investno = b.getString("INVESTnO", null);
            prodcode=b.getString("PRODCODE",null);
        }

        // With no network there is no dialog, no request and no message, so the screen stays
        // empty.
        if (CommonMethod.isNetworkAvaliable(ViewContractActivity.this)) {
            showLoadingDialog(R.string.loading, ViewContractActivity.this);
            queryContract();
        }
    }

    /**
     * 后退事件
     */
    private void backEvent() {
        // Sets the in_from_right and out_to_left transition for leaving, then finish closes the
        // screen.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over. It goes through backEvent and returns true so the
        // default back handling does not also run; every other key falls through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.ivBack})
    private void clickEvent(View v) {
        // Bound to ivBack by the @OnClick annotation once ViewUtils.inject has run, so the icon
        // leaves the same way as the hardware back key.
        switch (v.getId()) {
            case R.id.ivBack:
                backEvent();
                break;
        }
    }

    /**
     * Fetches the contract in two chained requests: a POST for its metadata, then, inside that
     * success callback, a download of the file into the cache directory. Each path that ends the
     * first request hides the loading dialog shown in onCreate.
     */
    private void queryContract() {
        HttpUtils http = new HttpUtils();
        try {
            UserModel userModel = CommonMethod
                    .getUserModel(ViewContractActivity.this);
            // With no saved user there is no session to send, so the dialog is closed and no
            // request goes out.
            if (userModel == null)
                hideLoadingDialog();
            else {


                Map<String, String> map = new HashMap<String, String>();
                map.put("prodcode", prodcode);
                map.put("investno", investno);

                RequestParams params = CommonMethod.getParams(map,
                        ViewContractActivity.this);
                http.send(HttpRequest.HttpMethod.POST,
                        Const.ADDRESS + InterfaceAddress.VIEWCONTRACT,
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0,
                                                  String msg) {
                                hideLoadingDialog();
                                // Only a connection timeout, recognised by the exception name
                                // inside msg, gets a toast. For example a msg mentioning
                                // ConnectTimeoutException shows net_timeout, while any other
                                // failure or a null msg just closes the dialog.
                                if (msg != null
                                        && msg.contains("ConnectTimeoutException")) {
                                    Toast.makeText(ViewContractActivity.this,
                                            getResources().getString(R.string.net_timeout),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                hideLoadingDialog();
                                try {
                                    JSONObject object = new JSONObject(
                                            arg0.result);
                                    // optBoolean reads a missing bizSucc as false, so such a
                                    // response takes the error branch below.
                                    if (object.optBoolean("bizSucc")) {
                                        JSONArray array = object
                                                .optJSONArray("datas");
                                        // Only the first element is used; a missing array, an
                                        // empty one or a non-object first element leaves the
                                        // screen blank with no message.
                                        if (array != null) {
                                            JSONObject jsonobject = array
                                                    .optJSONObject(0);
                                            if (jsonobject != null) {
                                                // optString returns a non-null string even when url
                                                // is absent, so the download below is started
                                                // regardless.
                                                final String url = jsonobject
                                                        .optString("url");
                                                String filename = jsonobject.optString("name");
                                                // Every contract goes to the same cache file name,
                                                // so a new one replaces the last one viewed and
                                                // files do not pile up.
                                                String file = new File(ViewContractActivity.this.getCacheDir(), "hetong.pdf").getAbsolutePath();
                                                try {
                                                    File f = new File(file);
                                                    // Removing the old file first keeps an earlier
                                                    // contract from being shown in place of the new one;
                                                    // any exception here is only logged and the download
                                                    // still proceeds.
                                                    if (f.isFile() && f.exists()) {
                                                        f.delete();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                HttpUtils httpUtils = new HttpUtils();
                                                // The loading dialog is already closed by now, so
                                                // this step runs without a dialog of its own.
                                                httpUtils.download(url, file, true, true, new RequestCallBack<File>() {
                                                    @Override
                                                    public void onFailure(HttpException e, String s) {
                                                        // Any download failure shows the same generic retry
                                                        // toast, whatever the cause.
                                                        Toast.makeText(getApplicationContext(), "请稍后重试", Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onSuccess(ResponseInfo<File> listResponseInfo) {
                                                        mPdfView.fromFile(listResponseInfo.result).defaultPage(0).load();
                                                    }
                                                });

                                            }
                                        }
                                    } else {
                                        hideLoadingDialog();
                                        // FORCE_LOG_OUT opens a two-button dialog whose buttons
                                        // both dismiss it and call logoutAndToHome, so either
                                        // choice ends the session.
                                        if (object.optString("errCode").equals(
                                                "FORCE_LOG_OUT")) {
                                            DialogHelper
                                                    .showTitleAndTwoButtonDialog(
                                                            ViewContractActivity.this,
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
                                                                    logoutAndToHome(ViewContractActivity.this);
                                                                }
                                                            },
                                                            getResources()
                                                                    .getString(
                                                                            R.string.dialog_confim),
                                                            new NoDoubleClickListener() {

                                                                @Override
                                                                public void onNoDoubleClick(
                                                                        View v) {
                                                                    DialogHelper
                                                                            .dismissTitleAndTwoButtonDialog();
                                                                    logoutAndToHome(ViewContractActivity.this);
                                                                }
                                                            });

                                        } else {
                                            String errorMsg = object
                                                    .optString("errMsg");
                                            Toast.makeText(
                                                    ViewContractActivity.this,
                                                    errorMsg, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Malformed JSON or any other exception while handling the
                                    // reply only closes the dialog and logs the trace, so the user
                                    // gets no message.
                                    hideLoadingDialog();
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        } catch (Exception e) {
            // Catches exceptions raised while reading the user or building and sending the
            // request, and closes the dialog so it does not stay up.
            hideLoadingDialog();
            e.printStackTrace();
        }
    }
}
