/*
 * Shows one ranking list in a pull-to-refresh RecyclerView and pages through it with an id cursor.
 * A pull-down clears lasthotid and reloads, the adapter's load-more callback asks for the next
 * batch with the saved lasthotid, and a RefreshBangDanListEvent changes cnt_type and then starts
 * the same pull-down refresh. Every request goes through startGetData to
 * NewListPresenter.getBangDanList, which answers through updateList or loadDataFaile. After each
 * successful batch, native ads are requested and inserted into newsModelList, the list the adapter
 * shows. isRefreshData, set by whichever trigger fired, tells the data callbacks and the ad
 * callback whether to replace the list or append to it.
 */
package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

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
import com.eldera.bdbk.android.event.RefreshBangDanListEvent;
import com.eldera.bdbk.android.mvp.presenter.NewListPresenter;
import com.eldera.bdbk.android.mvp.view.NewListView;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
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

public class BangDanList2Fragment extends QxqBaseFragment implements NewListView {

    private Context mContext;
    @Bind(R.id.list)
    PullToRefreshRecyclerView mPullRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    @Bind(R.id.pro_layout)
    LinearLayout pro_layout; //提示加载layout

    private NewsAdapter newsAdapter;
    private NewListPresenter newListPresenter;

    /**
     * Overwritten in initData from the "hot_type" argument that newInstance sets; BangDanFragment
     * passes "1".
     */
    private String hot_type = "1";
    /**
     * Sent as the scope with every request; refreshList replaces it.
     */
    private String cnt_type = "0";
    /**
     * Set to 1 by a refresh, raised by one per load-more and lowered again when that fails. It
     * drives adapter paging but is never sent with the request.
     */
    private int page = 0;
    // 上一批数据的条数,用于定位本批广告
    private int pre_list_size = 0;

    /**
     * Backing list for the adapter, holding both NewsModel rows and NativeExpressADView ads, so
     * each item is checked by type before it is cast.
     */
    private ArrayList<Object> newsModelList = new ArrayList<>();

    /**
     * True for a pull-down refresh and false for load-more; updateList, loadDataFaile and
     * onADLoaded all read it, so it must still describe the request in flight when they run.
     */
    private boolean isRefreshData = true;
    /**
     * Id cursor returned with the last successful batch and sent with the next request.
     */
    private String lasthotid = "";

    /*===================广点通=====================*/
    // 请求广告条数
    public static final int AD_COUNT = 2;

    /**
     * Index of the first ad and the spacing between ads within a batch.
     */
    public static int FIRST_AD_POSITION = 2;
    public static int ITEMS_PER_AD = 4;
    private List<NativeExpressADView> mAdViewList;
    private NativeExpressAD mADManager;


    @Override
    protected int setContentView() {
        return R.layout.fragment_list2;
    }

    @Override
    protected void initData() {
        mContext = getActivity().getApplicationContext();
        newListPresenter = new NewListPresenter(mContext, this);
        // Requires the bundle set by newInstance; a fragment created any other way has no
        // arguments to read.
        hot_type = getArguments().getString("hot_type");
    }

    @Override
    public void initLayout(View view) {
        ButterKnife.bind(this, view);
        ImageView load_image = (ImageView) view.findViewById(R.id.load_image);
        AnimationDrawable animationDrawable = (AnimationDrawable) load_image.getBackground();
        //  初始化动画,
        animationDrawable.start();
        //注册event
        EventBus.getDefault().register(this);
        // The adapter must exist before the first request, because the presenter's reply updates
        // newsAdapter.
        setRecyclerView();
        startGetData();
    }

    @Override
    public void initListener(View view) {

    }

    @Override
    public void onClick(View view) {

    }

    public static Fragment newInstance(String type) {
        Fragment fragment = new BangDanList2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("hot_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销event
        EventBus.getDefault().unregister(BangDanList2Fragment.this);
    }

    private void setRecyclerView() {
        mPullRefreshRecyclerView.setHeaderLayout(new ListHeaderLayout(getActivity()));
        mPullRefreshRecyclerView.setHasPullDownFriction(false); //下拉回弹效果
        mPullRefreshRecyclerView.setScrollingWhileRefreshingEnabled(false);//加载过程中不能滚动
        // Pull-down only; paging comes from the adapter's load-more callback, which is why
        // onPullUpToRefresh is empty.
        mPullRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //设置拉动状态
        mRecyclerView = mPullRefreshRecyclerView.getRefreshableView();
        mPullRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                //刷新
                lasthotid = "";
                // Set before startGetData so that page resets to 1 and the later callbacks replace
                // the list instead of appending to it.
                isRefreshData = true;
                startGetData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });

        newsAdapter = new NewsAdapter(getActivity(), true);
        //开启加载更多
        newsAdapter.setIsLoadMore(true);
        //设置条目
        newsAdapter.setPageCount(12);
        //如果一屏显示不了全部条目,是否显示没有更多条目
        newsAdapter.setIsShowNoDataMessage(true);
        //设置颜色
        newsAdapter.setNoDataTextColor(R.color.colorAccent);
        //设置提示语
        newsAdapter.setDataLoadOver("没有更多数据了!");

        newsAdapter.setOnRecyclerViewListener(onItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

        //加载更多
        newsAdapter.setLoadMore(mRecyclerView, layoutManager, new QxqBaseRecyclerViewAdapter.RecyclerViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                // Marks the request as load-more, so page goes up and updateList appends the
                // batch.
                isRefreshData = false;
                startGetData();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        //设置布局管理器
        mRecyclerView.setLayoutManager(layoutManager);
        //设置动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置adapter
        mRecyclerView.setAdapter(newsAdapter);

    }

    private OnRecyclerViewListener onItemClickListener = new OnRecyclerViewListener() {

        @Override
        public void onItemClick(int position) {
            // Positions outside the adapter are ignored, and tapping an ad row does nothing.
            if (position >= 0 && position < newsAdapter.getItemCount()) {
                if (newsAdapter.getItem(position) instanceof NativeExpressADView) {
                } else {
                    final NewsModel model = (NewsModel) newsAdapter.getItem(position);
                    startAnimActivity(NewsInfoActivity.class,
                            new String[]{"id", "url", "isNotify", "isBangDan"},
                            new String[]{model.getId(), model.getUrl(), "false", "true"});
                    // Appends the id to the comma-separated read list that NewsHolder.isRead
                    // splits, so "5,9" becomes "5,9,7". Tapping the same item again appends it
                    // again, which is harmless because one match is enough there.
                    String news_islook_ids = Storage.getString(mContext, getResources().getString(R.string.news_islook_ids));
                    if (news_islook_ids.isEmpty()) {
                        Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), model.getId());
                    } else {
                        Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), news_islook_ids + "," + model.getId());
                    }
                    newsAdapter.update_islook(position, model.getId());
                }
            }
        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    };

    /**
     * Brings item n to the top of the screen. An item already on screen is scrolled up by its
     * child's top offset; for example, with first visible item 3 and n 5, the list scrolls by the
     * top of child 2. In the other cases scrollToPosition is used, and with n 0 and items showing,
     * the first branch runs.
     */
    private void moveToPosition(int n) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();// 屏幕中可见的第一个子项的position
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.scrollToPosition(n);
        }
    }

    //平滑移动到指定position
    private void smoothMoveToPosition(int n) {
        //第一个可见位置
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Same three cases as moveToPosition, but using the animated scroll calls.
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();// 屏幕中可见的第一个子项的position
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.smoothScrollToPosition(n);
        }
    }

    /**
     * A refresh followed by two load-mores gives page values 1, 2 and 3; a failed load-more brings
     * it back down in loadDataFaile.
     */
    private void startGetData() {
        if (!isRefreshData) {
            page++;
        } else {
            page = 1;
        }
        newListPresenter.getBangDanList(cnt_type, lasthotid, hot_type);
    }

    /**
     * This fragment acts only on the overload that carries a last id; the other two are left
     * empty.
     */
    @Override
    public void updateList(int type, List<NewsModel> list, List<String> page_ids, List<NewsModel> ad_list) {

    }

    @Override
    public void updateList(int type, List<NewsModel> list) {

    }

    @Override
    public void updateList(int type, List<NewsModel> list, String bangdan_last_id) {
        // Stored before anything else, so the next load-more continues from the id the presenter
        // returned, even for a short batch.
        lasthotid = bangdan_last_id;
        //设置id 为分页赋值
        if (isRefreshData) {
            // A refresh stops the pull indicator and replaces the whole list, while a load-more
            // appends the batch and passes page to the adapter.
            mPullRefreshRecyclerView.onRefreshComplete();
            newsModelList.clear();
            for (int i = 0; i < list.size(); i++) {
                NewsModel newsModel = list.get(i);
                newsModelList.add(i, newsModel);
            }
            if (pro_layout.getVisibility() == View.VISIBLE) {
                pro_layout.setVisibility(View.GONE);
            }
            newsAdapter.update(newsModelList);
        } else {
            newsModelList.addAll(list);
            newsAdapter.update(newsModelList, page);
        }
        // Kept so onADLoaded can find where this batch starts; for example, 12 new rows appended
        // to 14 entries gives size 26 and a batch start of 14.
        pre_list_size = list.size();
        // Ads are requested after every batch, so the adapter is updated once with plain rows and
        // again, if ads arrive, with the ads mixed in.
        initNativeExpressAD();
    }

    @Override
    public void loadDataFaile() {
        // Undoes the increment made in startGetData; lasthotid is unchanged, so the next load-more
        // asks for the same batch again.
        if (!isRefreshData) {
            page--;
        }
        QxqToastUtil.getInstance(mContext).showLongToast("加载失败,请检查网络是否正常!");
        mPullRefreshRecyclerView.onRefreshComplete();
    }

    private void initNativeExpressAD() {
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
        mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new ADListener());
        // Results come back through ADListener; if no ads come, onNoAD does nothing and the list
        // stays as updateList left it.
        mADManager.loadAD(AD_COUNT);
    }

    class ADListener implements NativeExpressAD.NativeExpressADListener {
        @Override
        public void onNoAD(AdError adError) {
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            mAdViewList = list;
            // After a refresh ads go to 2 and 6. On load-more they go 2 and 6 past the start of the
            // batch just appended. Each insert shifts later items by one, and positions at or past
            // the list end are skipped.
            for (int i = 0; i < mAdViewList.size(); i++) {
                int position;
                if (isRefreshData) {
                    position = FIRST_AD_POSITION + ITEMS_PER_AD * i;
                } else {
                    // With 14 entries before and 12 appended (size 26, pre_list_size 12), the
                    // first ad goes at 16; the size is then 27, so the second goes at 27 - 12 + 2
                    // + 4 = 21.
                    position = newsModelList.size() - pre_list_size + FIRST_AD_POSITION + ITEMS_PER_AD * i;
                }
                if (position < newsModelList.size()) {
                    // A slot that already holds an ad keeps it, and the new ad is dropped.
                    if (newsModelList.get(position) instanceof NativeExpressADView) {
                    } else {
                        newsModelList.add(position, mAdViewList.get(i));
                    }
                }
            }
            // Page 1 means the batch came from a refresh, so the whole list is redrawn and the
            // loading layout hidden; otherwise the adapter is given the current page.
            if (page == 1) {
                if (pro_layout.getVisibility() == View.VISIBLE) {
                    pro_layout.setVisibility(View.GONE);
                }
                newsAdapter.update(newsModelList);
            } else {
                if (isRefreshData) {
                    if (pro_layout.getVisibility() == View.VISIBLE) {
                        pro_layout.setVisibility(View.GONE);
                    }
                    newsAdapter.update(newsModelList, 1);
                } else {
                    newsAdapter.update(newsModelList, page);
                }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFont(FontSettingEvent fontSettingEvent) {
        String font_size = Storage.getString(mContext, getResources().getString(R.string.font_size));
        newsAdapter.update_font_size(font_size);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(RefreshBangDanListEvent refreshBangDanListEvent) {
        cnt_type = refreshBangDanListEvent.getCnt_type();
        moveToPosition(0);
        mPullRefreshRecyclerView.setRefreshing();
    }

}
