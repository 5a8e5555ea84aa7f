/*
 * Shows a pull-to-refresh news list for one category and mixes native express ads into it. The
 * category id comes in through the arguments. When the page first becomes visible with an empty
 * list, a cached JSON batch is parsed in the background; if there is no cache, a page is requested
 * from the presenter instead. The presenter answers through updateList, which stores next-page ids
 * and the batch cache, puts the batch in front on pull-down or at the end on load-more, and then
 * asks for ads. onADLoaded splices those ads into the shared newsModelList. update_list_page,
 * isRefreshData and pre_list_size are shared across these steps and decide where items and ads
 * land.
 */
package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.adapter.NewsAdapter;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.event.FontSettingEvent;
import com.eldera.bdbk.android.event.RefreshImageAnimationEvent;
import com.eldera.bdbk.android.event.RefreshNewsListEvent;
import com.eldera.bdbk.android.mvp.presenter.NewListPresenter;
import com.eldera.bdbk.android.mvp.view.NewListView;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.view.ListHeaderLayout;
import com.qxq.base.QxqBaseFragment;
import com.qxq.base.QxqBaseRecyclerViewAdapter;
import com.qxq.base.adapter_base.OnRecyclerViewListener;
import com.qxq.utils.QxqToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List3Fragment extends QxqBaseFragment implements NewListView {

    /**
     * These bound views are filled by ButterKnife.bind in initLayout. No method here may touch
     * them before that call.
     */
    @Bind(R.id.list)
    PullToRefreshRecyclerView mPullRefreshRecyclerView;
    @Bind(R.id.pro_layout)
    LinearLayout pro_layout;
    @Bind(R.id.refresh_message_text)
    TextView refresh_message_text;
    @Bind(R.id.laod_fail_layout)
    LinearLayout laod_fail_layout;
    @Bind(R.id.active_layout)
    RelativeLayout active_layout;
    @Bind(R.id.active_image)
    ImageView active_image;

    private Context mContext;
    private RecyclerView mRecyclerView;
    private NewListPresenter newListPresenter;

    private NewsAdapter newsAdapter;
    /**
     * Filled from the arguments in initLayout. The value "0" selects recommend mode, where several
     * categories are requested together.
     */
    private String type_id = "";

    /**
     * Raised by startGetData and by the cache task, and lowered by an empty refresh. The value 1
     * marks the first batch for onADLoaded.
     */
    private int update_list_page = 0;
    /**
     * Holds what the adapter shows: NewsModel entries plus NativeExpressADView ads inserted at
     * computed positions, hence the Object element type.
     */
    private ArrayList<Object> newsModelList = new ArrayList<>();
    private boolean isVisibleToUser = false;
    private ReadCacheTask cacheTask;    //读取缓存的任务
    private boolean isRefreshData = true; // 是否是刷新数据
    /**
     * Filled by startGetData in recommend mode. updateList reads it to pair each returned page id
     * with its type, so both must belong to the same request.
     */
    private String[] recommendTypes = new String[3];

    /**
     * Handles a tapped row. Ads are ignored. An item whose lookNum is "ad" opens in the web view,
     * with the stored user token replacing {0} in its url. Any other item opens in the article
     * view and is recorded as read.
     */
    private OnRecyclerViewListener onItemClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {

            if (position >= 0 && position < newsAdapter.getItemCount()) {
                if (newsAdapter.getItem(position) instanceof NativeExpressADView) {   // 跳过广告
                    return;
                }
                NewsModel model = (NewsModel) newsAdapter.getItem(position);
                if(model.getLookNum().equals("ad")){ // 广告
                    String user_token = Storage.getString(mContext, getResources().getString(R.string.user_token));
                    String url = model.getUrl().replace("{0}",user_token);
                    startAnimActivity(WebViewActivity.class, new String[]{"url"},
                            new String[]{url});
                }else{
                    startAnimActivity(NewsInfoActivity.class, new String[]{"id", "url", "isNotify"},
                            new String[]{model.getId(), model.getUrl(),"false"});
                    // 记录已读的文章
                    String news_islook_ids = Storage.getString(mContext, getResources().getString(R.string.news_islook_ids));
                    // Read ids are kept as one comma-separated string. The first id is saved with
                    // no leading comma, so "" becomes "12", then "12,15". Tapping the same item
                    // again appends its id again.
                    if (news_islook_ids.isEmpty()) {
                        Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), model.getId());
                    } else {
                        Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), news_islook_ids + "," + model.getId());
                    }
                    // Marks the row as read in the adapter right away, so the list reflects it
                    // without a reload.
                    newsAdapter.update_islook(position, model.getId());
                }
            }
        }
        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    };

    // 用于修改上一次列表的数据
    private int pre_list_size = 10;

    /**
     * A new manager is created for each batch in initNativeExpressAD. mAdViewList keeps the ads
     * from the most recent load.
     */
    private NativeExpressAD mADManager;
    private List<NativeExpressADView> mAdViewList;

    public static final int AD_COUNT = 2;    // 广告条数
    /**
     * With these values, ads on a refreshed list go at index 3 and then 7 (3 + 4 * i). The second
     * index is counted after the first ad is inserted, so three news items sit between the two
     * ads.
     */
    public static int FIRST_AD_POSITION = 3; // 原始数据中的第一条广告,位置从0开始
    public static int ITEMS_PER_AD =  4;     // 广告出现的间隔

    /**
     * Passes the category id through the arguments Bundle, which the fragment keeps when it is
     * recreated; initLayout reads it back.
     */
    public static Fragment newInstance(String typeid) {
        Fragment fragment = new List3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_id", typeid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_list2;
    }

    @Override
    protected void initData() {
        // Uses the application context, which outlives the activity, for the presenter, Storage
        // and toasts.
        mContext = getActivity().getApplicationContext();
        newListPresenter = new NewListPresenter(mContext, this);
    }

    @Override
    public void initLayout(View view) {
        // Binding must come first, because setRecyclerView and the listeners use the bound views.
        ButterKnife.bind(this, view);
        ImageView load_image = (ImageView) view.findViewById(R.id.load_image);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) load_image.getBackground();
        animationDrawable.start();
        type_id = getArguments().getString("type_id");
        setRecyclerView();

    }

    @Override
    public void initListener(View view) {
        laod_fail_layout.setOnClickListener(this);
        view.findViewById(R.id.active_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retrying calls startGetData, which raises update_list_page again before the new
            // request.
            case R.id.laod_fail_layout:
                startGetData();
                break;
            case R.id.active_close_btn:
                active_layout.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            this.isVisibleToUser = true;
            if (newsAdapter != null && newsModelList.size() == 0) {
                loadNativeData();
            }
        } else {
            this.isVisibleToUser = false;
        }
    }

    /**
     * Pull-down sets isRefreshData and load-more clears it before requesting. updateList uses that
     * flag to decide whether the answer goes in front of the list or at its end.
     */
    private void setRecyclerView() {

        mPullRefreshRecyclerView.setHeaderLayout(new ListHeaderLayout(getActivity()));
        mPullRefreshRecyclerView.setHasPullDownFriction(false);
        mPullRefreshRecyclerView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the start is enabled. Paging goes through the adapter's load-more
        // callback instead, so onPullUpToRefresh stays empty.
        mPullRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRecyclerView = mPullRefreshRecyclerView.getRefreshableView();

        mPullRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                isRefreshData = true;
                startGetData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });

        newsAdapter = new NewsAdapter(getActivity(), false);
        newsAdapter.setIsLoadMore(true);
        newsAdapter.setPageCount(10);
        newsAdapter.setIsShowNoDataMessage(true);
        newsAdapter.setNoDataTextColor(R.color.colorAccent);
        newsAdapter.setDataLoadOver("没有更多数据了!");
        newsAdapter.setOnRecyclerViewListener(onItemClickListener);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        newsAdapter.setLoadMore(mRecyclerView, layoutManager, new QxqBaseRecyclerViewAdapter.RecyclerViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                isRefreshData = false;
                startGetData();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(newsAdapter);
    }

    /**
     * Jumps without animation. A target above the first visible row, or below the last, is brought
     * into view with scrollToPosition. A visible target is scrolled by its child's top offset so
     * that it sits at the top; for example, with first visible 5 and target 7, child index 2 is
     * measured.
     */
    private void moveToPosition(int position) {
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            mRecyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = mRecyclerView.getChildAt(position - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Makes the same three-way choice as moveToPosition, but scrolls with animation.
     */
    private void smoothMoveToPosition(int position) {
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int top = mRecyclerView.getChildAt(position - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * The cache key is "native_data" plus type_id, written by updateList. Without a cache, the
     * first page is fetched directly. While the cache is still being read it is not read again.
     */
    private void loadNativeData() {
        String json = Storage.getString(mContext, "native_data" + type_id);  // 读取缓存的数据
        if (json.isEmpty()) {
            startGetData();
        } else if (cacheTask == null || cacheTask.getStatus() == AsyncTask.Status.FINISHED) {    //读取中不再读一次
            cacheTask = new ReadCacheTask();
            cacheTask.execute(new String[]{json});
        }
    }

    /**
     * Builds the paging request. In recommend mode it joins the type ids and their stored next
     * pages in the same order; for example, types a, b, c where only b has page 4 stored give
     * "a,b,c" and "1,4,1". Otherwise it sends the single type and its page. A type with no stored
     * page starts at 1.
     */
    private void startGetData() {
        update_list_page++;
        if (type_id.equals("0")) {  // 0是推荐栏目
            // Fetches the type list again for each request. updateList later uses this array to
            // store the returned page ids.
            recommendTypes = newListPresenter.getType(mContext);
            String type_ids = "";
            String type_pages = "";
            for (int i = 0; i < recommendTypes.length; i++) {
                String page = Storage.getString(mContext, "type_page_ids_" + recommendTypes[i]);
                if (page.isEmpty()) {
                    page = "1";
                }
                if (i == recommendTypes.length - 1) {
                    type_ids += recommendTypes[i];
                    type_pages += page;
                } else {
                    type_ids += recommendTypes[i] + ",";
                    type_pages += page + ",";
                }
            }
            newListPresenter.setLoadMore(type_ids, type_pages);
        } else {
            String page = Storage.getString(mContext, "type_page_ids_" + type_id);
            if (page.isEmpty()) {
                page = "1";
            }
            newListPresenter.setLoadMore(type_id, page);
        }
    }

    /**
     * Saves next page ids, caches the batch if it is non-empty, merges it into the list, then
     * requests ads for it if it is non-empty.
     */
    @Override
    public void updateList(int type, List<NewsModel> newsModelList, List<String> page_ids, List<NewsModel> ad_list) {
        // 更新id
        if (newsModelList.size() > 0) {
            if (type_id.equals("0")) { // 推荐
                // page_ids holds one entry per recommend type, in recommendTypes order; a type
                // without an entry keeps its stored page. Pages are written only for a non-empty
                // batch, so an empty answer keeps the old pages.
                for (int i = 0; i < recommendTypes.length; i++) {
                    if (i < page_ids.size()) {
                        Storage.saveString(mContext, "type_page_ids_" + recommendTypes[i], page_ids.get(i));
                    }
                }
            } else {
                // Every entry is written to the same key, so only the last entry of page_ids is
                // kept.
                for (int i = 0; i < page_ids.size(); i++) {
                    Storage.saveString(mContext, "type_page_ids_" + type_id, page_ids.get(i));
                }
            }
        }
        // 缓存本次获取的数据
        if (newsModelList.size() > 0) {
            Gson g = new Gson();
            // Only the newest non-empty batch is cached, replacing the earlier one. loadNativeData
            // reads it back on a later first load.
            Storage.saveString(mContext, "native_data" + type_id, g.toJson(newsModelList));
        }
        laod_fail_layout.setVisibility(View.GONE);
        if (isRefreshData) {
            mPullRefreshRecyclerView.onRefreshComplete();
            pro_layout.setVisibility(View.GONE);

            // Here newsModelList is the parameter and this.newsModelList is the shown list. On
            // refresh the batch goes in front in its own order: with [x, y] shown and [a, b]
            // returned, the list becomes [a, b, x, y].
            for (int i = 0; i < newsModelList.size(); i++) {
                NewsModel n = newsModelList.get(i);
                this.newsModelList.add(i, n);
            }
            setRecommendMessage(newsModelList.size());
            EventBus.getDefault().post(new RefreshImageAnimationEvent());
            newsAdapter.update(this.newsModelList, 1);
        } else {
            // Load-more appends the batch and passes the running page counter to the adapter.
            this.newsModelList.addAll(newsModelList);
            newsAdapter.update(this.newsModelList, update_list_page);
        }

        // 去除上一次的广告数据影响
        pre_list_size = newsModelList.size();
        // pre_list_size now holds this batch's size; onADLoaded uses it to place ads inside the
        // batch just appended. An empty batch gets no ads.
        if (newsModelList.size() > 0) {
            initNativeExpressAD();
        }
    }

    /**
     * Left empty, so an answer in this form changes nothing on this list.
     */
    @Override
    public void updateList(int type, List<NewsModel> newsModelList) {

    }

    /**
     * Left empty as well; this form's extra id is not used here.
     */
    @Override
    public void updateList(int type, List<NewsModel> newsModelList, String bangdan_last_id) {

    }

    @Override
    public void loadDataFaile() {
        // The failure panel appears only while the first-load progress view is still showing.
        // Later failures only show a toast and end the refresh spinner.
        if (pro_layout.getVisibility() == View.VISIBLE) {
            pro_layout.setVisibility(View.GONE);
            laod_fail_layout.setVisibility(View.VISIBLE);
        }
        QxqToastUtil.getInstance(mContext).showLongToast("加载失败,请检查网络是否正常!");
        // Posts RefreshImageAnimationEvent just as a successful refresh does.
        EventBus.getDefault().post(new RefreshImageAnimationEvent());
        mPullRefreshRecyclerView.onRefreshComplete();
    }

    /**
     * An empty refresh lowers update_list_page, undoing the increment made in startGetData. The
     * banner slides in, then after one second slides out and is hidden when that animation ends.
     */
    private void setRecommendMessage(int size) {
        String message = "";
        if (size == 0) {
            update_list_page--;
            message = "暂无最新文章";
        } else {
            message = "已为您推荐了" + size + "篇文章";
        }
        refresh_message_text.setText(message);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top);
        refresh_message_text.setVisibility(View.VISIBLE);
        refresh_message_text.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        refresh_message_text.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                refresh_message_text.startAnimation(animation);
            }
        }, 1000);
    }

    // 调用开放平台的SDK
    private void initNativeExpressAD() {
        // Uses full width with automatic height. A new manager and a new ADListener are made for
        // each batch, and each load asks for AD_COUNT ads.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_APP_ID", "YOUR_AD_POS_ID", new ADListener());
        mADManager.loadAD(AD_COUNT); // 加载 AD_COUNT 条广告
    }

    class ADListener implements NativeExpressAD.NativeExpressADListener {
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            mAdViewList = list;
            for(int i = 0;i < mAdViewList.size();i++){
                int position;
                if(isRefreshData){
                    position = FIRST_AD_POSITION + ITEMS_PER_AD * i;
                }else{
                    position = newsModelList.size() - pre_list_size + FIRST_AD_POSITION + ITEMS_PER_AD * i;
                }
                if (position < newsModelList.size()) {
                    // 如果广告数据位置小于原始数据则append
                    newsModelList.add(position, mAdViewList.get(i));
                }
            }
            // Page 1 means the first batch, whether it came from the cache or the first request,
            // and uses the adapter's plain update. Other pages pass 1 on refresh, or the running
            // counter on load-more.
            if (update_list_page == 1) {
                newsAdapter.update(newsModelList);
            }else {
               if(isRefreshData){
                   newsAdapter.update(newsModelList, 1);
               }else {
                   newsAdapter.update(newsModelList, update_list_page);
               }
            }

            // 广告加载完毕后,若已有缓存数据则请求最新数据
            if (update_list_page == 1 && type_id.equals("0")) {
                String json = Storage.getString(mContext, "native_data" + type_id);
                if (!json.isEmpty()) {
                    startGetData();
                }
            }
        }
        @Override
        public void onNoAD(AdError adError) {
            // Without ads the fresh data after a cached first batch is still requested.
            if (update_list_page == 1 && type_id.equals("0") && !Storage.getString(mContext, "native_data" + type_id).isEmpty()) {
                startGetData();
            }
        }
        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        }
    }

    /**
     * Parses the cached JSON into NewsModel items in the background; on the main thread they are
     * appended to newsModelList and count as the first batch. A missing field throws
     * JSONException and stops parsing; items already parsed are kept.
     */
    class ReadCacheTask extends AsyncTask<String, Void, List<NewsModel>> {

        @Override
        protected List<NewsModel> doInBackground(String... strings) {
            List<NewsModel> list = new ArrayList<>();
            try {
                // strings[0] is the cached JSON passed in by loadNativeData. Only the seven fields
                // read below are set on each NewsModel.
                JSONArray array = new JSONArray(strings[0]);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    NewsModel newsModel = new NewsModel();
                    newsModel.setId(obj.getString("id"));
                    newsModel.setType_id(obj.getString("type_id"));
                    newsModel.setImages(obj.getString("images"));
                    newsModel.setTitle(obj.getString("title"));
                    newsModel.setAuthor(obj.getString("author"));
                    newsModel.setLookNum(obj.getString("lookNum"));
                    newsModel.setUrl(obj.getString("url"));
                    list.add(newsModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<NewsModel> list) {
            super.onPostExecute(list);
            update_list_page++;
            newsModelList.addAll(list);
            pro_layout.setVisibility(View.GONE);
            newsAdapter.update(newsModelList);
            initNativeExpressAD();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNewsListEvent(RefreshNewsListEvent event) {
        if (isVisibleToUser) {
            moveToPosition(0);
            mPullRefreshRecyclerView.setRefreshing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFont(FontSettingEvent event) {
        String font_size = Storage.getString(mContext, getResources().getString(R.string.font_size));
        newsAdapter.update_font_size(font_size);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
