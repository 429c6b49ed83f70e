/*
 * Shows a paged list of products with pull-to-refresh, loading pages by POST and falling back to
 * the last cached response when there is no network. Pull-down replaces the shared productModels
 * list and reloads page 1. Pull-up increments curPageNum and asks for the next page while the
 * server reports more. Every successful response goes through parseProduct, which overwrites the
 * paging state, appends items to productModels and stores the response for offline starts. The
 * bottom tab bar opens the other main screens and finishes this one.
 */
package com.dz.financing.productlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.adapter.ProductListAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.mine.MineActivity;
import com.dz.financing.models.ProductModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.more.MoreActivity;
import com.dz.financing.utils.ACache;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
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
import org.json.JSONObject;

/**
 * Screen controller and item-click listener for the product list; items open
 * ProductDetailActivity, and this screen finishes afterwards.
 */
public class ProductListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    @ViewInject(R.id.ivProductList)
    private ImageView mIvProductList;// 产品列表图标

    @ViewInject(R.id.tvProductList)
    private TextView mTvProductList;// 产品列表

    @ViewInject(R.id.ivHome)
    private ImageView mIvHome;// 首页图标

    @ViewInject(R.id.tvHome)
    private TextView mTvHome;// 首页

    @ViewInject(R.id.ivMine)
    private ImageView mIvMine;// 我的图标

    @ViewInject(R.id.tvMine)
    private TextView mTvMine;// 我的

    @ViewInject(R.id.ivMore)
    private ImageView mIvMore;// 更多图标

    @ViewInject(R.id.tvMore)
    private TextView mTvMore;// 更多

    /**
     * List that supports both pull directions, set up in onCreate; it is hidden whenever mIvNoData
     * is shown.
     */
    @ViewInject(R.id.lvProductList)
    private PullToRefreshListView mLvProductList;

    /**
     * Placeholder image shown instead of the list when there is nothing to display.
     */
    @ViewInject(R.id.ivNoData)
    private ImageView mIvNoData;
    
    /**
     * Built once by initListView over the current productModels; set to null on pull-down so a new
     * one is built around the replacement list.
     */
    private ProductListAdapter adapter;
    /**
     * Shared item list: parseProduct appends to it, and pull-down swaps in a new empty instance.
     */
    private List<ProductModel> productModels = new ArrayList<ProductModel>();
    /**
     * Total page count from the response's "totalPages"; it stays 0 until the first parse, so a
     * pull-up before any data only collapses the header.
     */
    private int totalPageSize = 0;
    /**
     * Page number sent as "pageNum"; pull-up raises it before the request, a failure lowers it
     * again, and parseProduct overwrites it with the response's value.
     */
    private int curPageNum = 1;
    /**
     * Server's "next" flag; when false, pull-up stops without a request, even if curPageNum is
     * below totalPageSize.
     */
    private boolean next = true;
    /**
     * Cache key under which parseProduct stores the raw response and onCreate reads it back
     * offline.
     */
    private static final String PRODUCTMODEL = "PRODUCTMODEL";// json数据存储的key

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        ViewUtils.inject(this);
        initView();
        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        mLvProductList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvProductList.setOnItemClickListener(this);
        mLvProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Shows the time saved by the last successful response as the header's subtext
                // before reloading.
                if (CommonMethod.getData("ProductListTime", null, ProductListActivity.this) != null)
                {
                    mLvProductList.setSubText(getResources().getString(R.string.recent_update)
                            + CommonMethod.getData("ProductListTime", null, ProductListActivity.this));
                }
                // Offline pull-down leaves current items in place and only collapses the header.
                if (CommonMethod.isNetworkAvaliable(ProductListActivity.this))
                {
                    showLoadingDialog(R.string.loading, ProductListActivity.this);
                    // Fresh list plus a null adapter means the next parseProduct builds a new
                    // adapter instead of appending page 1 onto old items.
                    productModels = new ArrayList<ProductModel>();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                        adapter = null;
                    }
                    // Reset before the request so page 1 is sent.
                    curPageNum = 1;
                    getProduceListData(1);
                }
                else
                {
                    hideRefreshView(mLvProductList);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The server's "next" flag is checked before the page count.
                if(productModels == null || !next)
                {
                    hideRefreshView(mLvProductList);
                    return;
                }
                // Example: totalPageSize 3 and curPageNum 3 means no request; with curPageNum 2 it
                // becomes 3 and page 3 is fetched.
                if (curPageNum < totalPageSize)
                {
                    if (CommonMethod.isNetworkAvaliable(ProductListActivity.this))
                    {
                        // Incremented before the request because getProduceListData reads
                        // curPageNum for the pageNum field; onFailure rolls it back.
                        curPageNum++;
                        showLoadingDialog(R.string.loading, ProductListActivity.this);
                        getProduceListData(2);
                    }
                    else
                    {
                        hideRefreshView(mLvProductList);
                    }
                }
                else
                {
                    hideRefreshView(mLvProductList);
                }
            }
        });
        // At startup, the network decides between a live page-1 request and rebuilding the list
        // from the cached response.
        if (CommonMethod.isNetworkAvaliable(this))
        {
            showLoadingDialog(R.string.loading, this);
            getProduceListData(1);
        }
        else
        {
            JSONObject jsonObject = ACache.get(ProductListActivity.this).getAsJSONObject(PRODUCTMODEL);
            if (jsonObject != null)
            {
                // The cached response restores paging state too, so pull-up continues from the
                // stored page.
                parseProduct(jsonObject);
            }
            else
            {
                // No network and no cache: only the placeholder is shown.
                mIvNoData.setVisibility(View.VISIBLE);
                mLvProductList.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Draws the tab bar with this screen's tab in red and the other three in black.
     */
    private void initView()
    {
        mIvHome.setImageDrawable(getResources().getDrawable(R.drawable.home));
        mTvHome.setTextColor(getResources().getColor(R.color.black));
        mIvProductList.setImageDrawable(getResources().getDrawable(R.drawable.tab_bar_icon_product_list_select));
        mTvProductList.setTextColor(getResources().getColor(R.color.red));
        mIvMine.setImageDrawable(getResources().getDrawable(R.drawable.mine));
        mTvMine.setTextColor(getResources().getColor(R.color.black));
        mIvMore.setImageDrawable(getResources().getDrawable(R.drawable.more));
        mTvMore.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 刷新完成之后收起刷新栏
     * 
     * @param listView
     */
    public void hideRefreshView(final PullToRefreshListView listView)
    {
        // Collapses the pull header 500 ms later on the Handler of the calling thread instead of
        // at once; every request path and every refused pull ends with this call.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                listView.onRefreshComplete();
            }
        }, 500L);
    }

    // 控制返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and opens the exit dialog instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog(ProductListActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each tab finishes this activity after starting its target, so the main screens replace each
     * other instead of stacking.
     */
    @OnClick({ R.id.llMainPage, R.id.llProductList, R.id.llMine, R.id.llMore })
    private void clickEvent(View v)
    {
        switch (v.getId())
        {
        case R.id.llMainPage:// 首页
        {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
            break;
        // Tapping the current tab does nothing.
        case R.id.llProductList:// 产品列表
        {
            
        }
            break;
        case R.id.llMine:// 我的
        {
            UserModel userModel = CommonMethod.getUserModel(ProductListActivity.this);
            // A missing user, an empty id or the literal text "null" all count as logged out.
            if(userModel != null && !TextUtils.isEmpty(userModel.getUserId()) && !userModel.getUserId().equals("null"))
            {
                startActivity(new Intent(ProductListActivity.this, MineActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
            else
            {
                // A saved phone number goes to the password step; otherwise phone entry comes
                // first.
                if(CommonMethod.getData("phoneno", null, ProductListActivity.this) != null)
                {
                    startActivity(new Intent(ProductListActivity.this, InputLoginPwdActivity.class));
                }
                else
                {
                    startActivity(new Intent(ProductListActivity.this, InputPhoneActivity.class));
                }
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        }
            break;
        case R.id.llMore:// 更多
        {
            startActivity(new Intent(ProductListActivity.this, MoreActivity.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }
            break;
        }
    }
    
    /**
     * Does nothing for an empty list, so the placeholder or the previous state stays; otherwise
     * builds the adapter once and later only notifies it.
     */
    private void initListView()
    {
        if (productModels != null && productModels.size() > 0)
        {
            if (adapter == null)
            {
                adapter = new ProductListAdapter(this, productModels);
                mLvProductList.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 查询产品列表
     */
    private void getProduceListData(final int flag)
    {
        // A new client per request, with 5-second connect and read timeouts.
        HttpUtils http = new HttpUtils();
        http.configSoTimeout(5000);
        http.configTimeout(5000);
        try
        {
            Map<String, String> map = new HashMap<String, String>();
            // Only the page number is supplied here; CommonMethod.getParams turns the map into the
            // request parameters.
            map.put("pageNum", String.valueOf(curPageNum));
            RequestParams params = CommonMethod.getParams(map, ProductListActivity.this);
            http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PRODUCTLIST, params, new RequestCallBack<String>()
            {
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    // Both callbacks first collapse the header and close the loading dialog, so
                    // neither stays open whatever the outcome.
                    hideRefreshView(mLvProductList);
                    hideLoadingDialog();
                    // With no items yet the placeholder is shown; otherwise the pull-up increment
                    // is undone, e.g. 2 raised to 3 falls back to 2 so the same page is asked for
                    // again.
                    if (productModels.isEmpty())
                    {
                        mIvNoData.setVisibility(View.VISIBLE);
                        mLvProductList.setVisibility(View.GONE);
                    }
                    else
                    {
                        curPageNum--;
                    }
                    // Only connect and timeout failures, found by text in the message, show a
                    // toast; other failures are silent.
                    if (msg != null && (msg.contains("ConnectTimeoutException") || msg.contains("SocketTimeoutException") || msg.contains("HttpHostConnectException")))
                    {
                        Toast.makeText(ProductListActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    hideRefreshView(mLvProductList);
                    hideLoadingDialog();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // The time is saved before bizSucc is checked, so the subtext also changes
                        // on a rejected request.
                        String time = jsonObject.optString("time");
                        CommonMethod.saveData("ProductListTime", time, ProductListActivity.this);
                        if (CommonMethod.getData("ProductListTime", null, ProductListActivity.this) != null)
                        {
                            mLvProductList.setSubText(getResources().getString(R.string.recent_update)
                                    + CommonMethod.getData("ProductListTime", null, ProductListActivity.this));
                        }
                        // A rejected request hides the list even when earlier pages are loaded,
                        // and shows the server's errMsg.
                        if (jsonObject.optBoolean("bizSucc"))
                        {
                            parseProduct(jsonObject);
                        }
                        else
                        {
                            mIvNoData.setVisibility(View.VISIBLE);
                            mLvProductList.setVisibility(View.GONE);
                            Toast.makeText(ProductListActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        hideLoadingDialog();
                        hideRefreshView(mLvProductList);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingDialog();
            hideRefreshView(mLvProductList);
            mIvNoData.setVisibility(View.VISIBLE);
            mLvProductList.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
    
    /**
     * 解析产品列表数据
     * @param jsonObject
     */
    private void parseProduct(JSONObject jsonObject)
    {
        // Paging state is taken from the response as given; optInt yields 0 when a key is absent,
        // which also stops pull-up.
        totalPageSize = jsonObject.optInt("totalPages");
        curPageNum = jsonObject.optInt("pageNum");
        next = jsonObject.optBoolean("next");
        JSONArray jsonArray = jsonObject.optJSONArray("listObject");
        // Without "listObject" nothing else changes: no items, no cache write and no visibility
        // change.
        if (jsonArray != null)
        {
            int l = jsonArray.length();
            // Items are appended to productModels; a pull-down has already swapped in an empty
            // list beforehand.
            for (int i = 0; i < l; i++)
            {
                ProductModel productModel = new ProductModel();
                JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped without adding an item.
                if (tempJsonObject != null)
                {
                    productModel.setName(tempJsonObject.optString("name"));
                    String percent = tempJsonObject.optString("percent");
                    // Removes every percent sign, e.g. "8.5%" becomes "8.5", and this stripped
                    // value is what onItemClick passes on.
                    if(percent.contains("%"))
                    {
                        productModel.setPercent(percent.replace("%", ""));
                    }
                    else
                    {
                        productModel.setPercent(percent);
                    }
                    productModel.setCode(tempJsonObject.optString("code"));
                    productModel.setTotalAmount(tempJsonObject.optString("totalAmount"));
                    productModel.setAvaiableAmount(tempJsonObject.optString("amountText"));
                    productModel.setNhsy(tempJsonObject.optString("nhsy"));
                    productModel.setTip(tempJsonObject.optString("tip"));
                    productModel.setNtype(tempJsonObject.optString("ntype"));
                    productModel.setPeriod(tempJsonObject.optString("dateText"));
                    productModel.setPeriodUnit(tempJsonObject.optString("periodUnit"));
                    productModel.setMinAmount(tempJsonObject.optString("minAmount"));
                    productModel.setSaleState(tempJsonObject.optString("saleState"));
                    productModel.setTipColor(tempJsonObject.optString("tipColor"));
                    productModel.setTipImageColor(tempJsonObject.optString("tipImageColor"));
                    productModel.setRecRepayDate(tempJsonObject.optString("recRepayDate"));
                    productModels.add(productModel);
                }
            }
            // Stores this response under PRODUCTMODEL for offline starts; it is stored only when
            // "listObject" is present.
            ACache.get(ProductListActivity.this).put(PRODUCTMODEL, jsonObject);
            mIvNoData.setVisibility(View.GONE);
            mLvProductList.setVisibility(View.VISIBLE);
            // The first parse builds the adapter; later parses only notify it, since it already
            // wraps productModels.
            if(adapter == null)
            {
                initListView();
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // The casts and the detail start are wrapped in a try, so a bad position or a
            // non-ListView parent is only logged.
            ProductModel productModel = (ProductModel) ((ListView) parent).getItemAtPosition(position);
            Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
            // Passes the calling class name, the product code and the stripped percent to the
            // detail screen.
            intent.putExtra("CLASSNAME", getClass().getName());
            intent.putExtra("PRODUCTCODE", productModel.getCode());
            intent.putExtra("percent", productModel.getPercent());
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            // This screen finishes when the detail screen opens.
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
