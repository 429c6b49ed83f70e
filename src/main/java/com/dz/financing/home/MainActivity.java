/*
 * Home screen activity: it sets up the tab bar and loads three pieces of home data, namely the
 * banner list, the recommended product and the repayment categories. When the network is available
 * they come from HTTP POST requests; when offline they are replayed from ACache. Each request
 * hands its JSON to a parse method that fills the views and also writes that JSON back under a
 * cache key, so every online load refreshes what the offline path reads next time. Screens that
 * need an account check the stored user model, and a user with no id is sent into the phone-number
 * or login-password flow instead. Most navigation calls finish(), so this activity is not kept
 * behind the screen it opens.
 */
package com.dz.financing.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.adapter.AdvertImagePagerAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.mine.MineActivity;
import com.dz.financing.models.BannerModel;
import com.dz.financing.models.ProductModel;
import com.dz.financing.models.StageCategoryModel.StageItemModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.more.MoreActivity;
import com.dz.financing.productlist.ProductDetailActivity;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.ACache;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.CustomSwipeRefreshLayout;
import com.dz.financing.utils.DpAndPx;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.PentagonProgressView;
import com.dz.financing.utils.ResizableImageView;
import com.dz.financing.utils.RotateTextView;
import com.dz.financing.utils.StringHandleHelper;
import com.dz.financing.viewflow.CircleFlowIndicator;
import com.dz.financing.viewflow.ViewFlow;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Cache keys for the raw recommend, banner and stage-category responses. onCreate reads the same
   * keys when offline, so renaming one leaves entries written under the old name unread.
   */
  private static final String HOMEMODEL = "HOMEMODEL";
  private static final String HOMEBANNER = "HOMEBANNER";
  private static final String HOMESTAGE = "HOMESTAGE";
  @ViewInject(R.id.tvProjectName)
  private TextView mTvProjectName;

  /**
   * Recommended product built by parseRecommend. It stays null until a recommend response or its
   * cached copy has been parsed, which is why the invest click checks it before adding extras.
   */
  private ProductModel projectModel;
  /**
   * Stage items from the last parsed category response. onClick reads index 0 to 3 by tapped
   * layout, so the order here must match mLayout1 to mLayout4.
   */
  private ArrayList<StageItemModel> mListStageItemModels = new ArrayList<StageItemModel>();
  
  @ViewInject(R.id.layout1)
  private LinearLayout mLayout1;

  @ViewInject(R.id.layout2)
  private LinearLayout mLayout2;

  @ViewInject(R.id.layout3)
  private LinearLayout mLayout3;

  @ViewInject(R.id.layout4)
  private LinearLayout mLayout4;

  @ViewInject(R.id.tv_home_stage_title1)
  private TextView mTvTitle1;
  
  @ViewInject(R.id.tv_home_stage_title2)
  private TextView mTvTitle2;
  
  @ViewInject(R.id.tv_home_stage_title3)
  private TextView mTvTitle3;
  
  @ViewInject(R.id.tv_home_stage_title4)
  private TextView mTvTitle4;
  
  @ViewInject(R.id.tv_home_stage_desc1)
  private TextView mTvDesc1;
  
  @ViewInject(R.id.tv_home_stage_desc2)
  private TextView mTvDesc2;
  
  @ViewInject(R.id.tv_home_stage_desc3)
  private TextView mTvDesc3;
  
  @ViewInject(R.id.tv_home_stage_desc4)
  private TextView mTvDesc4;
  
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
   * These banner views are static, so they are shared by every instance of this class;
   * ViewUtils.inject reassigns them in each onCreate to the views of the newest instance.
   */
  @ViewInject(R.id.ivDefaultBanner)
  public static ResizableImageView mIvDefaultBanner;

  @ViewInject(R.id.viewflow)
  public static ViewFlow mViewFlow;

  @ViewInject(R.id.viewflowindic)
  public static CircleFlowIndicator mFlowIndicator;
  
  @ViewInject(R.id.tvProjectType)
  private RotateTextView mTvProjectType;
  
  
  @ViewInject(R.id.tv_home_recommend_limt_title)
  private TextView mTvRecommentLimitTitle;
  
  @ViewInject(R.id.tvPercent)
  private TextView mTvPercent;
  
  @ViewInject(R.id.tvExpectedInterestRate)
  private TextView mTvExpectedInterestRate;
  
  @ViewInject(R.id.tvSubjectRule)
  private TextView mTvSubjectRule;
  
  @ViewInject(R.id.tvGuarantee)
  private TextView mTvGuarantee;
  
  @ViewInject(R.id.btnInvest)
  private TextView mBtnInvest;
  
  @ViewInject(R.id.progressBar)
  private PentagonProgressView progressBar;

  @ViewInject(R.id.refreshLayout)
  private CustomSwipeRefreshLayout mRefreshLayout;
  
  @ViewInject(R.id.progressBar2)
  private PentagonProgressView mProgressBar;
  /**
   * Animator currently driving mProgressBar. It is kept in a field so the next
   * showProgressAnimation call can cancel it before starting another.
   */
  private ObjectAnimator mProgressBarAnimator;
  
  private void setView()
  {
    mLayout1.setOnClickListener(this);
    mLayout2.setOnClickListener(this);
    mLayout3.setOnClickListener(this);
    mLayout4.setOnClickListener(this);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, and ViewUtils.inject must come after
    // it so the @ViewInject fields are found in the inflated layout; initView and setView depend
    // on those fields.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_home);
    ViewUtils.inject(this);
    new DpAndPx(this);
    ACache mCache = ACache.get(this);
    initView();
    setView();
    // The three requests run in parallel. The banner and recommend callbacks hide the loading
    // dialog on both success and failure, while the stage-category callback hides it only on
    // failure, so the first banner or recommend reply dismisses it.
    if (CommonMethod.isNetworkAvaliable(this)) {
      showLoadingDialog(R.string.loading, this);
      getBanner();
      getRecommend();
      getStageCategory();
    }  else {
      // offline: show the cached home data
      JSONObject cachedRecommend = mCache.getAsJSONObject(HOMEMODEL);
      // Each section is restored on its own. A missing cache entry gives null, and that section
      // keeps its layout defaults.
      if (cachedRecommend != null) {
        parseRecommend(cachedRecommend);
      }
      JSONObject cachedBanner = mCache.getAsJSONObject(HOMEBANNER);
      if (cachedBanner != null) {
        parseBanner(cachedBanner);
      }
      JSONObject cachedStage = mCache.getAsJSONObject(HOMESTAGE);
      if (cachedStage != null) {
        parseStageCategory(cachedStage);
      }
    }
    // Pull-to-refresh repeats the online load. When offline it only ends the refresh indicator, so
    // the spinner does not keep turning with no request pending.
    mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh() {
        if (CommonMethod.isNetworkAvaliable(MainActivity.this)) {
          showLoadingDialog(R.string.loading, MainActivity.this);
          getBanner();
          getRecommend();
          getStageCategory();
        } else {
          mRefreshLayout.refreshComplete();
        }
      } 
    });
  }

  /**
   * Marks the home tab as selected: its icon uses the selected drawable with red text, while the
   * other three tabs get their plain drawables and black text.
   */
  private void initView() {
    mIvHome.setImageDrawable(getResources().getDrawable(R.drawable.tab_bar_icon_home_select));
    mTvHome.setTextColor(getResources().getColor(R.color.red));
    mIvProductList.setImageDrawable(getResources().getDrawable(R.drawable.product_list));
    mTvProductList.setTextColor(getResources().getColor(R.color.black));
    mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.mine));
    mTvMine.setTextColor(getResources().getColor(R.color.black));
    mIvMore.setImageDrawable(getResources().getDrawable(R.drawable.more));
    mTvMore.setTextColor(getResources().getColor(R.color.black));
  }

  

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed and shows the exit dialog instead of closing the activity; all
    // other keys get the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showExitDialog(this);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @OnClick({R.id.btnInvest, R.id.llMainPage, R.id.llProductList, R.id.llMine, R.id.llMore})
  private void clickEvent(View v) {
    switch (v.getId()) {
      case R.id.btnInvest:
        Intent intent3 = new Intent(this, ProductDetailActivity.class);
        // CLASSNAME is always sent. percent and PRODUCTCODE are added only once a recommended
        // product has been parsed; before that, the detail screen gets CLASSNAME alone.
        intent3.putExtra("CLASSNAME", getClass().getName());
        if (projectModel != null) {
          intent3.putExtra("percent", projectModel.getPercent());
          intent3.putExtra("PRODUCTCODE", projectModel.getCode());
        }
        startActivity(intent3);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
        break;
      case R.id.llProductList:
        Intent intent2 = new Intent(this, ProductListActivity.class);
        startActivity(intent2);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
        break;
      case R.id.llMine:
        UserModel userModel = CommonMethod.getUserModel(this);
        // A user counts as logged in only when the stored model exists and its user id is neither
        // empty nor the literal text "null".
        if (userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null")) {
          Intent intent = new Intent(this, MineActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          finish();
        } else {
          // Not logged in: with a stored phoneno, the isSetLoginPwd flag picks the screen, false
          // going to InputPhoneActivity and true to InputLoginPwdActivity. With no stored phoneno
          // it is always InputPhoneActivity.
          if (CommonMethod.getData("phoneno", null, this) != null) {
            if (!CommonMethod.getBoolData("isSetLoginPwd", false, this)) {
              Intent intent1 = new Intent(this, InputPhoneActivity.class);
              startActivity(intent1);
            } else {
              Intent intent1 = new Intent(this, InputLoginPwdActivity.class);
              startActivity(intent1);
            }
          } else {
            Intent intent1 = new Intent(this, InputPhoneActivity.class);
            startActivity(intent1);
          }
          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          finish();
        }
        break;
      case R.id.llMore:
        Intent intent1 = new Intent(this, MoreActivity.class);
        startActivity(intent1);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Shows the dot indicator, binds a new adapter over the given banners and starts auto-advance
   * with a time span of 3000. It runs on every banner parse that yields at least one item,
   * replacing the previous adapter.
   */
  private void initViewPager(List<BannerModel> bannerModels) {
    mFlowIndicator.setVisibility(View.VISIBLE);
    mViewFlow.setAdapter(new AdvertImagePagerAdapter(bannerModels, this));
    mViewFlow.setFlowIndicator(mFlowIndicator);
    mViewFlow.setTimeSpan(3000);
    mViewFlow.startAutoFlowTimer();
  }
  
  private void showProgressAnimation(int percent)
  {
    // Cancelling fires the old animator's end listener, which sets the bar to the old target;
    // resetting to 0 afterwards undoes that. Example: a bar animating to 60 is cancelled, jumps to
    // 60, is reset to 0, then animates to the new percent over 1000 ms.
    if(null!=mProgressBarAnimator)
    {
      mProgressBarAnimator.cancel();
    }
    mProgressBar.setProgress(0.0f);
    animate(mProgressBar,null, percent, 1000);
  }
  
  
  /**
   * http post request,获得还款方式
   */
  private void getStageCategory() {
    // Each request gets its own HttpUtils with 5000 ms connect and socket timeouts, so a stalled
    // server turns into a timeout failure after about five seconds.
    HttpUtils http = new HttpUtils();
    http.configSoTimeout(5000);
    http.configTimeout(5000);
    try {
      RequestParams params = CommonMethod.getParams(null, this);
      http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.QUERYREPAYMENTCATEGORY, params, new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException exception, String msg) {
          mRefreshLayout.refreshComplete();
          hideLoadingDialog();
          // A toast appears only when msg names a connect or socket timeout or a refused host
          // connection; other failures stay silent.
          if (msg != null && (msg.contains("ConnectTimeoutException") || msg.contains("SocketTimeoutException") || msg.contains("HttpHostConnectException"))) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
          }
          // The four stage layouts are disabled, so taps can no longer reach onClick, which
          // indexes into mListStageItemModels.
          mLayout1.setClickable(false);
          mLayout2.setClickable(false);
          mLayout3.setClickable(false);
          mLayout4.setClickable(false);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
          mRefreshLayout.refreshComplete();
          Log.i("Tag", responseInfo.result);
          try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            // Only bizSucc responses are parsed. A body that is not valid JSON is caught below,
            // and the previously shown stage data stays on screen.
            if (jsonObject.optBoolean("bizSucc")) {
              parseStageCategory(jsonObject);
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

  /**
   * Builds StageItemModels from repaymentCategorysList. The opt getters turn a missing field into
   * "", 0 or NaN instead of throwing, and array entries that are not objects are skipped.
   */
  private void parseStageCategory(JSONObject jsonObject) {
    JSONArray jsonArray = jsonObject.optJSONArray("repaymentCategorysList");
    if (jsonArray != null) {
      List<StageItemModel> stageItemModels = new ArrayList<StageItemModel>();
      for (int i = 0; i < jsonArray.length(); i++) {
        StageItemModel stageItemModel = new StageItemModel();
        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
        if (tempJsonObject != null) {
          stageItemModel.setTempletCode(tempJsonObject.optString("templetCode"));
          stageItemModel.setTempletName(tempJsonObject.optString("templetName"));
          stageItemModel.setTempletDes(tempJsonObject.optString("templetDes"));
          stageItemModel.setIconImg(tempJsonObject.optString("iconImg"));
          stageItemModel.setAmountMinimum(tempJsonObject.optInt("amountMinimum"));
          stageItemModel.setAmountLimit(tempJsonObject.optInt("amountLimit"));
          stageItemModel.setServiceRate(tempJsonObject.optDouble("serviceRate"));
          stageItemModel.setRepayType(tempJsonObject.optString("repayType") );
          stageItemModels.add(stageItemModel);
          // After each entry, the field list is replaced with the items built so far, so at loop
          // end it holds every parsed item in response order.
          mListStageItemModels.clear();
          mListStageItemModels.addAll(stageItemModels);
        }
      }
      if(stageItemModels!=null && stageItemModels.size()>0)
      {
        // The first four items fill the four titles, in the same index order onClick uses for
        // layouts 1 to 4.
        mTvTitle1.setText(stageItemModels.get(0).templetName);
        mTvTitle2.setText(stageItemModels.get(1).templetName);
        mTvTitle3.setText(stageItemModels.get(2).templetName);
        mTvTitle4.setText(stageItemModels.get(3).templetName);
      } 
    } else if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
      logout(this);
    } else {
      Toast.makeText(this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
    }
    // The response is cached under HOMESTAGE in every branch, including responses without a
    // category list.
    ACache.get(this).put(HOMESTAGE, jsonObject);
  }

  /**
   * Same request pattern as getStageCategory, sent to the BANNER address. Any failure disables the
   * invest button. A reply with bizSucc false and errCode FORCE_LOG_OUT logs the user out; any
   * other unsuccessful reply shows errMsg.
   */
  private void getBanner() {
    HttpUtils http = new HttpUtils();
    http.configSoTimeout(5000);
    http.configTimeout(5000);
    try {
      RequestParams params = CommonMethod.getParams(null, this);
      http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.BANNER, params, new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException exception, String msg) {
          mRefreshLayout.refreshComplete();
          hideLoadingDialog();
          if (msg != null && (msg.contains("ConnectTimeoutException") || msg.contains("SocketTimeoutException") || msg.contains("HttpHostConnectException"))) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
          }
          mBtnInvest.setClickable(false);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
          mRefreshLayout.refreshComplete();
          hideLoadingDialog();
          try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            if (jsonObject.optBoolean("bizSucc")) {
              parseBanner(jsonObject);
            } else if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
              logout(MainActivity.this);
            } else {
              Toast.makeText(MainActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
   * Reads listObject into BannerModels, skipping entries that are not objects. The response is
   * cached under HOMEBANNER only when listObject exists. The pager is rebuilt only when at least
   * one banner was parsed, so an empty list leaves the current pager untouched.
   */
  private void parseBanner(JSONObject jsonObject) {
    JSONArray jsonArray = jsonObject.optJSONArray("listObject");
    if (jsonArray != null) {
      List<BannerModel> bannerModels = new ArrayList<BannerModel>();
      int count = jsonArray.length();
      for (int i = 0; i < count; i++) {
        BannerModel bannerModel = new BannerModel();
        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
        if (tempJsonObject != null) {
          bannerModel.setTitle(tempJsonObject.optString("title"));
          bannerModel.setOrderNum(tempJsonObject.optString("orderNum"));
          bannerModel.setContentUrl(tempJsonObject.optString("contentUrl"));
          bannerModel.setImageUrl(tempJsonObject.optString("imageUrl"));
          bannerModels.add(bannerModel);
        }
      }
      ACache.get(this).put(HOMEBANNER, jsonObject);
      if (bannerModels != null && bannerModels.size() > 0) {
        initViewPager(bannerModels);
      }
    } 
    
  }

  /**
   * Same request pattern against PRODRECOMMEND. Unlike the other two requests, both catch blocks
   * here also hide the dialog and end the refresh, covering errors during parsing and errors
   * thrown while sending.
   */
  private void getRecommend() {
    HttpUtils http = new HttpUtils();
    http.configSoTimeout(5000);
    http.configTimeout(5000);
    try {
      RequestParams params = CommonMethod.getParams(null, this);
      http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PRODRECOMMEND, params, new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException exception, String msg) {
          mRefreshLayout.refreshComplete();
          hideLoadingDialog();
          if (msg != null && (msg.contains("ConnectTimeoutException") || msg.contains("SocketTimeoutException") || msg.contains("HttpHostConnectException"))) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
          }
          mBtnInvest.setClickable(false);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
          mRefreshLayout.refreshComplete();
          hideLoadingDialog();
          try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            if (jsonObject.optBoolean("bizSucc")) {
              Log.i("main", responseInfo.result);
              parseRecommend(jsonObject);
            } else if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
              logout(MainActivity.this);
            } else {
              Toast.makeText(MainActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
            }

          } catch (Exception e) {
            hideLoadingDialog();
            mRefreshLayout.refreshComplete();
            e.printStackTrace();
          }

        }
      });
    } catch (Exception e) {
      hideLoadingDialog();
      mRefreshLayout.refreshComplete();
      e.printStackTrace();
    }

  }

  /**
   * Each call replaces projectModel with a fresh object. The views are filled before the JSON is
   * cached under HOMEMODEL, so an exception thrown in initHomeView skips the cache write.
   */
  private void parseRecommend(JSONObject jsonObject) {
    projectModel = new ProductModel();
    projectModel.setLimitAmountText(jsonObject.optString("limitAmountText"));
    projectModel.setNhsyText(jsonObject.optString("nhsyText"));
    projectModel.setDateText(jsonObject.optString("dateText"));
    projectModel.setAmountText(jsonObject.optString("amountText"));
    projectModel.setName(jsonObject.optString("name"));
    projectModel.setState(jsonObject.optString("state"));
    String percent = jsonObject.optString("percent");
    // All percent signs are removed so initHomeView can parse the value as an int; for example
    // "80%" becomes "80", and the bar animates to 80.
    if(percent.contains("%"))
    {
      percent = percent.replace("%", "");
    }
    projectModel.setPercent(percent);
    projectModel.setCode(jsonObject.optString("code"));
    projectModel.setSgbz(jsonObject.optString("sgbz"));
    projectModel.setNhsy(jsonObject.optString("nhsy"));
    projectModel.setTip(jsonObject.optString("tip"));
    projectModel.setNtype(jsonObject.optString("ntype"));
    projectModel.setPeriod(jsonObject.optString("period"));
    projectModel.setMinAmount(jsonObject.optString("minAmount"));
    projectModel.setTipColor(jsonObject.optString("tipColor"));
    projectModel.setDescValue(jsonObject.optString("descValue"));
    projectModel.setSecurityDesc(jsonObject.optString("securityDesc"));
    projectModel.setPeriodUnit(jsonObject.optString("periodUnit"));
    projectModel.setTipImageColor(jsonObject.optString("tipImageColor"));
    initHomeView();
    ACache.get(this).put(HOMEMODEL, jsonObject);
  }

  /**
   * Fills the recommend card. The rate, rule and limit texts pass through StringHandleHelper with
   * colorRed so their numbers are highlighted, and the rule text is dateText and amountText joined
   * by a space.
   */
  private void initHomeView() {
    mTvProjectName.setText(projectModel.getName());
    mTvPercent.setText(projectModel.getPercent());
    mTvExpectedInterestRate.setText(StringHandleHelper.buildSpanPercent(projectModel.getNhsyText(), this.getResources().getColor(R.color.colorRed)));
    mTvSubjectRule.setText(StringHandleHelper.buildSpanNumber(projectModel.getDateText()+" "+projectModel.getAmountText(), this.getResources().getColor(R.color.colorRed)));
    // The type tag is handled only for ntype NEWER. For any other type its visibility and text are
    // left as they were.
    if (projectModel.getNtype().equals("NEWER")) {
      if(!TextUtils.isEmpty(projectModel.getTip())&&!projectModel.getTip().equals("null")){
        mTvProjectType.setVisibility(View.VISIBLE);
        mTvProjectType.setText(projectModel.getTip());
        if (!TextUtils.isEmpty(projectModel.getTipColor()) && !projectModel.getTipColor().equals("null")) {
          // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
          // for a value it does not recognise.
          mTvProjectType.setTextColor(Color.parseColor(projectModel.getTipColor()));
        }
      }else{
        mTvProjectType.setVisibility(View.GONE);
      }
      
    }
    
    // An empty or "null" securityDesc hides the guarantee view; nothing here makes it visible
    // again.
    if(TextUtils.isEmpty(projectModel.getSecurityDesc())||projectModel.getSecurityDesc().equals("null")){
      mTvGuarantee.setVisibility(View.GONE);
    }
    
    
    // A percent that is not a whole number, such as "35.5", makes parseInt throw. The catch then
    // leaves the bar without animation while the rest of the card is still filled.
    try {
      showProgressAnimation(Integer.parseInt(projectModel.getPercent()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // The limit title is shown only when limitAmountText has real content; otherwise it is hidden,
    // so a card refresh can both show and hide it.
    if(TextUtils.isEmpty(projectModel.getLimitAmountText())||projectModel.getLimitAmountText().equals("null")){
      mTvRecommentLimitTitle.setVisibility(View.GONE);
    }else{
      mTvRecommentLimitTitle.setVisibility(View.VISIBLE);
      mTvRecommentLimitTitle.setText(StringHandleHelper.buildSpanNumber(projectModel.getLimitAmountText(), this.getResources().getColor(R.color.colorRed)));
    }
    
  }
  
 
  private void animate(final PentagonProgressView progressBar, final Animator.AnimatorListener listener, final int progress,final int duration)
  {
    // ObjectAnimator.ofInt drives the "progress" property through a setProgress(int) setter on the
    // view, reflectively, animating from the current value to progress.
    mProgressBarAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);
    mProgressBarAnimator.setDuration(duration);
    mProgressBarAnimator.addListener(new Animator.AnimatorListener()
    {

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Runs on normal end and also after cancel, because Android calls onAnimationEnd after
        // onAnimationCancel; either way the bar is left at the target value.
        progressBar.setProgress(progress);
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationStart(Animator animation) {
      }
    });
    // The only caller passes null, so only the end and update listeners defined here are attached.
    if (listener != null) {
      mProgressBarAnimator.addListener(listener);
    }
    mProgressBarAnimator.reverse();
    mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame's animated int is copied into the bar as well, so the view redraws on every
        // step, not only at the end.
        Integer value = (Integer) animation.getAnimatedValue();
        progressBar.setProgress(value);
      }

    });
    mProgressBarAnimator.start(); 
  }

  @Override
  public void onClick(View v) {
    // The stage layouts react only when the network is available; offline taps are ignored
    // silently.
    UserModel userModel = CommonMethod.getUserModel(this);
    if (CommonMethod.isNetworkAvaliable(MainActivity.this)) {
      switch (v.getId()) {
        case R.id.layout1:
          // Logged-in users open StageActivity with TYPE, SERTYPE and REPTYPE taken from the item
          // at this layout's index, and this activity stays open. Other users go through the same
          // login routing as the Mine tab, and this activity finishes.
          if (userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null")) {
            Intent intent = new Intent(this, StageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", mListStageItemModels.get(0).templetCode);
            bundle.putDouble("SERTYPE", mListStageItemModels.get(0).serviceRate);
            bundle.putString("REPTYPE", mListStageItemModels.get(0).repayType);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          } else {
            if (CommonMethod.getData("phoneno", null, this) != null) {
              if (!CommonMethod.getBoolData("isSetLoginPwd", false, this)) {
                Intent intent1 = new Intent(this, InputPhoneActivity.class);
                startActivity(intent1);
              } else {
                Intent intent1 = new Intent(this, InputLoginPwdActivity.class);
                startActivity(intent1);
              }
            } else {
              Intent intent1 = new Intent(this, InputPhoneActivity.class);
              startActivity(intent1);
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
          }

          break;
        case R.id.layout2:
          if (userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null")) {
            Intent intent = new Intent(this, StageActivity.class);
            Bundle bundle = new Bundle();
            // layout2 uses index 1, just as layout1 uses 0, layout3 uses 2 and layout4 uses 3,
            // matching the title order set in parseStageCategory.
            bundle.putString("TYPE", mListStageItemModels.get(1).templetCode);
            bundle.putDouble("SERTYPE", mListStageItemModels.get(1).serviceRate);
            bundle.putString("REPTYPE", mListStageItemModels.get(1).repayType);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          } else {
            if (CommonMethod.getData("phoneno", null, this) != null) {
              if (!CommonMethod.getBoolData("isSetLoginPwd", false, this)) {
                Intent intent1 = new Intent(this, InputPhoneActivity.class);
                startActivity(intent1);
              } else {
                Intent intent1 = new Intent(this, InputLoginPwdActivity.class);
                startActivity(intent1);
              }
            } else {
              Intent intent1 = new Intent(this, InputPhoneActivity.class);
              startActivity(intent1);
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
          }

          break;
        case R.id.layout3:
          if (userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null")) {
            Intent intent = new Intent(this, StageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", mListStageItemModels.get(2).templetCode);
            bundle.putDouble("SERTYPE", mListStageItemModels.get(2).serviceRate);
            bundle.putString("REPTYPE", mListStageItemModels.get(2).repayType);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          } else {
            if (CommonMethod.getData("phoneno", null, this) != null) {
              if (!CommonMethod.getBoolData("isSetLoginPwd", false, this)) {
                Intent intent1 = new Intent(this, InputPhoneActivity.class);
                startActivity(intent1);
              } else {
                Intent intent1 = new Intent(this, InputLoginPwdActivity.class);
                startActivity(intent1);
              }
            } else {
              Intent intent1 = new Intent(this, InputPhoneActivity.class);
              startActivity(intent1);
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
          }

          break;
        case R.id.layout4:
          if (userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null")) {
            Intent intent = new Intent(this, StageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", mListStageItemModels.get(3).templetCode);
            bundle.putDouble("SERTYPE", mListStageItemModels.get(3).serviceRate);
            bundle.putString("REPTYPE", mListStageItemModels.get(3).repayType);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          } else {
            if (CommonMethod.getData("phoneno", null, this) != null) {
              if (!CommonMethod.getBoolData("isSetLoginPwd", false, this)) {
                Intent intent1 = new Intent(this, InputPhoneActivity.class);
                startActivity(intent1);
              } else {
                Intent intent1 = new Intent(this, InputLoginPwdActivity.class);
                startActivity(intent1);
              }
            } else {
              Intent intent1 = new Intent(this, InputPhoneActivity.class);
              startActivity(intent1);
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
          }

          break;
        default:
          break;
      }
    }
  }

}
