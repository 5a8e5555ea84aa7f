/*
 * Shows the signed-in user's favourites as a paged list. getListData requests one page for the
 * stored user id, using fid as a cursor taken from the last item of the previous page. It appends
 * the parsed items to newsModelList and passes the whole list, with the page number, to the
 * adapter. The adapter's load-more callback increments page and calls getListData again. Tapping
 * an item opens NewsInfoActivity and adds the item id to a stored, comma-separated list of viewed
 * ids.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.adapter.News2Adapter;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.QxqBaseRecyclerView2Adapter;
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

public class MyConllectActivity extends QxqSwipeBackActivity {
    private Context mContext;
    @Bind(R.id.list) RecyclerView mRecyclerView;
    @Bind(R.id.pro_layout) LinearLayout pro_layout;
    @Bind(R.id.nodata_layout) LinearLayout nodata_layout;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.tv_title) TextView tv_title;
    private News2Adapter newsAdapter;
    /**
     * Holds every page loaded so far; each update passes the whole list, not just the newest page.
     */
    private ArrayList<Object> newsModelList = new ArrayList<Object>();
    /**
     * Starts at 1 and is incremented before each load-more request.
     */
    private int page = 1;
    /**
     * Empty for the first request; after each response it holds the fid of that page's last item.
     */
    private String fid = "";
    @Override
    protected int setContentViewId() {
        return R.layout.activity_myconllect;
    }

    @Override
    protected void initData() {
        mContext=getApplicationContext();
    }

    @Override
    protected void initLayout() {
        ButterKnife.bind(this);
        setToobar(tv_title,toolbar,"我的收藏");
        // The response handler uses newsAdapter, which initListener creates, so initListener must
        // have run before the first response arrives.
        getListData();
    }

    @Override
    protected void initListener() {
        // The adapter is set up for load-more with a page size of 10 and shows its own no-data and
        // end-of-list messages.
        newsAdapter = new News2Adapter(mContext, false);
        newsAdapter.setIsLoadMore(true);
        newsAdapter.setPageCount(10);
        newsAdapter.setIsShowNoDataMessage(true);
        newsAdapter.setNoDataTextColor(R.color.colorAccent);
        newsAdapter.setDataLoadOver("没有更多数据了!");
        newsAdapter.setOnRecyclerViewListener(onItemClickListener);

        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        // Each load-more call increments page and fetches the next page, starting from the current
        // fid.
        newsAdapter.setLoadMore(mRecyclerView, layoutManager, new QxqBaseRecyclerView2Adapter.RecyclerViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                page++;
                getListData();
            }
        });


        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(newsAdapter);

    }

    @Override
    public void onClick(View v) {

    }

    private OnRecyclerViewListener onItemClickListener = new OnRecyclerViewListener() {
        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

        @Override
        public void onItemClick(int position) {
            //点击条目跳转到详情界面
            NewsModel newsModel = (NewsModel) newsAdapter.getItem(position);
            // Opens the detail screen with the item's id and url, and isNotify set to "false".
            startAnimActivity(NewsInfoActivity.class, new String[]{"id", "url","isNotify"}, new String[]{newsModel.getId(), newsModel.getUrl(),"false"});
            //记录已经查看过的新闻
            String news_islook_ids = Storage.getString(mContext, getResources().getString(R.string.news_islook_ids));
            // The first viewed id is stored alone; later ids are appended after a comma, so stored
            // "12" plus id 34 becomes "12,34". Ids are not checked for repeats, so tapping the
            // same item twice appends it twice.
            if (news_islook_ids.isEmpty()) {
                Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), newsModel.getId());
            } else {
                Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), news_islook_ids + "," + newsModel.getId());
            }
            // Updates the tapped row's viewed state.
            newsAdapter.update_islook(position, newsModel.getId());
        }



    };

    //获取我的收藏
    private void getListData() {
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        // Without a stored user id, no request is made and only the empty-state layout is shown.
        if (!user_id.isEmpty()) {
            // The query carries mid (the user id) and fid (the cursor), followed by the string
            // returned by Utils.getToken.
            QxqHttpUtil.getInstance().get("members/action/get_favlist?mid=" + user_id+"&fid="+fid + Utils.getToken(mContext, true), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<NewsModel> newsModelListItem = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            // Only the last element sets fid. An empty data array leaves fid
                            // unchanged, so the next request repeats the same cursor.
                            if (i == jsonArray.length() - 1) {
                                fid = jObject.getString("fid");
                            }
                            NewsModel newsModel = new NewsModel();
                            newsModel.setId(jObject.getString("cnt_id"));
                            newsModel.setType_id(jObject.getString("cnt_type"));
                            newsModel.setImages(jObject.getString("cnt_thumb"));
                            newsModel.setTitle(jObject.getString("cnt_title"));
                            newsModel.setAuthor(jObject.getString("cnt_author"));
                            newsModel.setUrl(jObject.getString("url"));
                            newsModelListItem.add(newsModel);
                        }
                        if (pro_layout.getVisibility() == View.VISIBLE) {
                            pro_layout.setVisibility(View.GONE);
                        }
                        // Items are appended only after the whole array has parsed, so a parse
                        // error adds none of this page's items.
                        newsModelList.addAll(newsModelListItem);
                        // The empty-state layout appears only when no page has produced any items
                        // at all.
                        if(newsModelList.size()==0){
                            nodata_layout.setVisibility(View.VISIBLE);
                        }
                        newsAdapter.update(newsModelList, page);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError(e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    pro_layout.setVisibility(View.GONE);
                    QxqToastUtil.getInstance(mContext).showLongToast("加载失败,请检查网络是否正常!");
                }
            });
        }else{
            // Reached only when there is no user id.
            nodata_layout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        //统计
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计
        StatService.onPause(this);
    }
}
