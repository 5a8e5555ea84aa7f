/*
 * Shows a search screen that starts on a web page and switches to a paged list of news results
 * once a keyword search returns rows. The search button resets page to 1 and the list's load-more
 * callback raises it; both then call search, which fetches JSON, maps each entry to a NewsModel,
 * and either replaces or extends newsModelList before handing it to the adapter. Emptying the text
 * box brings the web view back. Scripts in the page can call skip to open another page in
 * WebViewActivity with the stored user token filled in, and tapping a result opens
 * NewsInfoActivity.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.adapter.NewsAdapter;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.QxqBaseRecyclerViewAdapter;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.base.adapter_base.OnRecyclerViewListener;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索界面
 */
public class SearchActivity extends QxqSwipeBackActivity{

    /**
     * Loaded into the web view at start, and its host is the only one skip accepts.
     */
    private static final String SEARCH_VIEW_URL = "http://api.newsreader.example/search_view";
    private Context mContext;
    @Bind(R.id.search_list)                                 RecyclerView search_list;       //搜索结果列表
    @Bind(R.id.search_edit)                                 EditText search_edit;           //搜索编辑框
    @Bind(R.id.webview)                                     WebView webView;
    private NewsAdapter                                     newsAdapter;                    //适配器
    /**
     * Holds every result shown so far across pages; it is cleared and refilled for page 1,
     * extended for later pages, and always handed whole to the adapter.
     */
    private ArrayList<Object>                               newsModelList = new ArrayList<>();//用来保存多个时讯对象的列表
    /**
     * Page number sent with the next request; it starts at 1, rises on load-more, is reset by the
     * search button and steps back after a failed load-more.
     */
    private int                                             page = 1;                       //当前用户所在的页码

    @Override
    protected int setContentViewId() {
        return R.layout.activity_search;
    }
    @Override
    protected void initData() {
        // The application context is used for the adapter, the layout manager, toasts and Storage
        // lookups.
        mContext = getApplicationContext();
    }
    @Override
    protected void initLayout() {
        // Must run before anything below touches search_list, search_edit or webView, which stay
        // null until bound.
        ButterKnife.bind(this);
        //实例化列表
        newsAdapter = new NewsAdapter(mContext,false);
        newsAdapter.setIsLoadMore(true);//设置加载更多
        newsAdapter.setPageCount(10);//设置一页请求的数据
        newsAdapter.setIsShowNoDataMessage(true);//设置数据加载完毕的提示是否显示
        newsAdapter.setNoDataTextColor(R.color.colorAccent);//设置数据加载完毕的提示字体颜色
        newsAdapter.setDataLoadOver("没有更多数据了!");//设置数据加载完毕的提示
        newsAdapter.setOnRecyclerViewListener(onItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // The callback reads the text box again each time, so every extra page is requested for
        // whatever keyword is currently typed.
        newsAdapter.setLoadMore(search_list, layoutManager, new QxqBaseRecyclerViewAdapter.RecyclerViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                // Raised before searching, so search sees page above 1 and appends the results
                // instead of replacing them.
                page++;
                search(search_edit.getText().toString());
            }
        });
        search_list.setHasFixedSize(true);
        search_list.setLayoutManager(layoutManager);
        search_list.setItemAnimator(new DefaultItemAnimator());
        search_list.setAdapter(newsAdapter);
        // Runs after binding because it configures the bound webView and starts loading
        // SEARCH_VIEW_URL.
        initWebView();//初始化web view
    }
    @Override
    protected void initListener() {
        // Both buttons route to onClick below, which switches on the view id.
        findViewById(R.id.back_btn).setOnClickListener(this);   //返回
        findViewById(R.id.search_btn).setOnClickListener(this); //搜索
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the empty case is handled: the list is hidden and the web view shown again.
                // Typing new text does not bring the list back; only a search that returns rows
                // does.
                if (charSequence.toString().isEmpty() == true){//如果搜索内容为空
                    if (search_list.getVisibility() == View.VISIBLE){//搜索结果列表显示
                        search_list.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn://返回
                backAnimActivity();
                break;
            case R.id.search_btn://搜索
                // Reset before searching so the response replaces the list instead of appending.
                // For example, after three load-more pages page is 4, and pressing search sets it
                // back to 1 and clears newsModelList.
                page = 1;
                search(search_edit.getText().toString());
                break;
        }
    }
    /**
     * 初始化webView
     */
    private void initWebView(){
        webView.setBackgroundColor(0); // 设置背景色
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link inside this same web view, and returning true stops
                // the system from opening it anywhere else.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading dialog, if one is showing, once a page finishes loading.
                if (dlg != null){
                    dlg.dismiss();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON); // 能使用插件
        webSettings.setBuiltInZoomControls(false);// 关闭内置缩放控件
        webSettings.setJavaScriptEnabled(true); // 能够与js交互
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setDomStorageEnabled(true); // 开启DOM存储功能
        // Pages that declare no charset are decoded as GBK.
        webSettings.setDefaultTextEncodingName("GBK");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留地方
        // Page scripts reach JsToJava under the name buttonListner; only its methods marked
        // @JavascriptInterface, here skip, can be called from JavaScript.
        webView.addJavascriptInterface(new JsToJava(), "buttonListner");//允许JS调用Java方法
        webView.loadUrl(SEARCH_VIEW_URL);
    }

    //列表点击事件
    private OnRecyclerViewListener onItemClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            // Items sit in newsModelList as Object, so the cast is needed; search only ever adds
            // NewsModel instances.
            NewsModel model = (NewsModel) newsAdapter.getItem(position);
            // The key and value arrays are paired by index, so isNotify is passed as the string
            // "false".
            startAnimActivity(NewsInfoActivity.class,
                    new String[]{"id","url", "isNotify"},
                    new String[]{model.getId(), model.getUrl(), "false"});
        }
        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    };

    /**
     * 搜索时讯
     */
    private void search(String search_text){
        // Empty text sends no request and shows no dialog.
        if (search_text.isEmpty() == false){//内容不为空
            showLoadingDialog(SearchActivity.this, "正在搜索...");
            // Uri.encode keeps spaces and non-ASCII keywords valid in the query; page 2 with "a b"
            // requests /api/search?page=2&keywords=a%20b.
            QxqHttpUtil.getInstance().get("/api/search?page=" + page + "&keywords=" + Uri.encode(search_text), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    if (dlg != null){
                        dlg.dismiss();
                    }
                    try {
                        // Expects {"data":{"datalist":[...]}} with the cnt_ fields and url in each
                        // entry; a missing key throws JSONException, which is only printed,
                        // leaving the list as it was.
                        JSONObject baseObject = new JSONObject(json);
                        JSONObject dataObject = baseObject.getJSONObject("data");
                        JSONArray dataList = dataObject.getJSONArray("datalist");
                        List<NewsModel> list = new ArrayList<>();
                        for (int i = 0; i < dataList.length(); i++){
                            JSONObject jsonObject = dataList.getJSONObject(i);
                            NewsModel newsModel = new NewsModel();
                            newsModel.setId(jsonObject.getString("cnt_id"));
                            newsModel.setType_id(jsonObject.getString("cnt_type"));
                            newsModel.setImages(jsonObject.getString("cnt_thumb"));
                            newsModel.setTitle(jsonObject.getString("cnt_title"));
                            newsModel.setAuthor(jsonObject.getString("cnt_author"));
                            // The view count has no field in the response, so it is set empty.
                            newsModel.setLookNum("");
                            newsModel.setUrl(jsonObject.getString("url"));
                            list.add(newsModel);
                        }
                        // Switches to the list only when this page returned rows. An empty first
                        // page keeps the web view showing, even though the list data is still
                        // cleared below.
                        if (list.size() > 0 && search_list.getVisibility() == View.GONE){
                            search_list.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                        }
                        // Page 1 replaces everything, while later pages append and also pass page
                        // to update; two full pages of 10 leave 20 items in newsModelList.
                        if (page == 1){
                            newsModelList.clear();
                            newsModelList.addAll(list);
                            newsAdapter.update(newsModelList);
                        }else{
                            newsModelList.addAll(list);
                            newsAdapter.update(newsModelList, page);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String msg) {
                    if (dlg != null){
                        dlg.dismiss();
                    }
                    // Stepping back means the next load-more asks for the same page again; a
                    // failed page-1 search leaves page at 1.
                    if (page > 1){//加载更多失败，下次重新加载这一页
                        page--;
                    }
                    QxqToastUtil.getInstance(mContext).showLongToast("搜索失败!");
                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // StatService is called here and in onPause so each visit to this screen is recorded.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this); // 页面Pause时调用
    }

    /**
     * Methods that page scripts can call through the buttonListner name.
     */
    class JsToJava {

        @JavascriptInterface
        public void skip(String url) {
            // A null url, or one whose host differs, ignoring case, from the host of
            // SEARCH_VIEW_URL, is ignored, so only links on that host open WebViewActivity.
            if (url == null) {
                return;
            }
            String host = Uri.parse(url).getHost();
            if (host == null || !host.equalsIgnoreCase(Uri.parse(SEARCH_VIEW_URL).getHost())) {
                return;
            }
            String user_token = Storage.getString(mContext,  getResources().getString(R.string.user_token));
            String url_token = url.replace("{0}", user_token);
            startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{url_token + Utils.getToken(mContext, true)});
        }
    }
}
