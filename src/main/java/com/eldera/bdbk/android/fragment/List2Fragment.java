/*
 * Shows one category's news feed in a pull-to-refresh list that mixes cached articles, fetched
 * pages and native ads. For type "0", initLayout may first show a campaign dialog or the
 * first-hongbao dialog; loadNativeData then replays the stored JSON cache or calls startGetData,
 * which asks the presenter for pages using stored page numbers. The presenter answers through
 * updateList, which stores new page numbers, caches non-ad items and prepends or appends them,
 * then requests ads that ADListener splices into newsModelList. update_list_page, isRefreshData
 * and pre_list_size carry state between these steps, and EventBus registration happens when the
 * page becomes visible.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.eldera.bdbk.android.event.GetIndexActiveEvent;
import com.eldera.bdbk.android.event.RefreshImageAnimationEvent;
import com.eldera.bdbk.android.event.RefreshNewsListEvent;
import com.eldera.bdbk.android.event.ShowFirstHongBaoEvent;
import com.eldera.bdbk.android.mvp.presenter.NewListPresenter;
import com.eldera.bdbk.android.mvp.view.NewListView;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.eldera.bdbk.android.view.ActiveDialog;
import com.eldera.bdbk.android.view.ListHeaderLayout;
import com.eldera.bdbk.android.view.MyYAnimation;
import com.qxq.base.QxqBaseFragment;
import com.qxq.base.QxqBaseRecyclerViewAdapter;
import com.qxq.base.adapter_base.OnRecyclerViewListener;
import com.qxq.glide.utils.QxqGlideLoaderUtil;
import com.qxq.glide.utils.QxqGlideType;
import com.qxq.glide.utils.QxqILoader;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqLogUtil;
import com.qxq.utils.QxqToastUtil;
import com.qxq.utils.QxqUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter reports results back through the NewListView methods updateList and loadDataFaile.
 */
public class List2Fragment extends QxqBaseFragment implements NewListView {
	//SPOS配置相关
	public static final int AD_COUNT = 2; // 加载广告的条数
	/**
	 * Worked example: on a refresh with AD_COUNT 2, the ads go at index 2 and then at 2 + 4 * 1 =
	 * 6, counted after the first insert; an index not below the list size is dropped.
	 */
	public static int FIRST_AD_POSITION = 2; // 数据中第一条广告的位置后加载后第一个广告的位置，例如：0表示将第一条广告作为第一项，1表示将第一条广告放在第二项，以此类推
	public static int ITEMS_PER_AD = 4; // 每间隔多少个数据项后放置一个广告，超出列表长度的广告不会加入列表
	private NativeExpressAD mADManager; // 加载广告的管理器
	private List<NativeExpressADView> mAdViewList; // 加载后的广告数据
	
	/**
	 * "0" marks the recommendation feed, which fetches several types at once and caches under
	 * "native_data"; any other value fetches one type and caches under "native_data" plus the id.
	 */
	private String type_id="";
	/**
	 * Raised by each cache replay and each startGetData call, and lowered again when a refresh
	 * brings no articles; a value of 1 tells ADListener that this was the first fill.
	 */
	private int update_list_page = 0;
	@Bind(R.id.list)
	PullToRefreshRecyclerView mPullRefreshRecyclerView;
	private NewsAdapter newsAdapter;
	private RecyclerView mRecyclerView;
	@Bind(R.id.pro_layout)
	LinearLayout pro_layout;
	@Bind(R.id.refresh_message_text)
	TextView refresh_message_text;
	@Bind(R.id.laod_fail_layout)
	LinearLayout laod_fail_layout;
	private Context mContext;
	/**
	 * Holds NewsModel items and the NativeExpressADView items that ADListener inserts, which is
	 * why it is typed Object.
	 */
	private ArrayList<Object> newsModelList = new ArrayList<>();
	private NewListPresenter newListPresenter;
	@Bind(R.id.active_layout)
	RelativeLayout active_layout;
	@Bind(R.id.active_image)
	ImageView active_image;
	private ActiveDialog activeDialog,firstHongBaoDialog;
	private ImageView firstHongBao_open_btn;
	private boolean isVisibleToUser = false; //这个fragmentpager是否可见
	/**
	 * True for pull-down, so updateList prepends; false for load-more, so it appends. It starts
	 * true, so the first fetch counts as a refresh.
	 */
	private boolean isRefreshData = true;
	/**
	 * Replaced from the presenter on each recommendation fetch; updateList stores page_ids by the
	 * same index, so the two orders must match.
	 */
	private String[] recommendTypes = new String[3]; //本次推荐内容类型列表 主要用于推荐内容时将新的内容加到列表中
	/**
	 * initLayout reads type_id back through getArguments, so fragments must get this argument
	 * before their view is created.
	 */
	public static Fragment newInstance(String typeid) {
		Fragment fragment = new List2Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("type_id",typeid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_list2;
	}


	@Override
	protected void initData() {
		// Storage, toasts and the presenter use the application context, while the dialogs are
		// built with getActivity().
		mContext = getActivity().getApplicationContext();
		newListPresenter = new NewListPresenter(mContext, this);
	}

	@Override
	public void initLayout(View view) {
		// Must run before setRecyclerView and any other use of the @Bind fields, which stay null
		// until this call.
		ButterKnife.bind(this, view);
		ImageView load_image = (ImageView) view.findViewById(R.id.load_image);
		// The cast requires load_image's background to be an AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) load_image.getBackground();
		animationDrawable.start();
		type_id = getArguments().getString("type_id");
		setRecyclerView();
		// Only the recommendation feed shows dialogs and loads here; other types load when
		// setUserVisibleHint finds the list empty.
		if (type_id.equals("0")) {
			String user_id = Storage.getString(mContext, getString(R.string.user_id));
			// Logged-in users get campaign info and logged-out users who have not opened the first
			// hongbao get its dialog, both only when Utils.getAppState returns false.
			if (!user_id.isEmpty()) {
				boolean appstate = Utils.getAppState(mContext);
				if (!appstate)
					getActiveInfo();
			} else {
				boolean first_hongbao_cash = Storage.getBoolean(mContext, "first_hongbao_cash");
				if (!first_hongbao_cash && user_id.isEmpty()) {
					boolean appstate = Utils.getAppState(mContext);
					if (!appstate)
						showFirstHongBaoDialog();
				}
			}

			//先加载本地缓存的数据
			loadNativeData();

		}
	}

	@Override
	public void initListener(View view) {
		// Tapping the fail layout retries the fetch; active_close_btn here hides the small
		// campaign entry.
		laod_fail_layout.setOnClickListener(this);
		view.findViewById(R.id.active_close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

	/**
	 * 设置fragment可见
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Registration happens only once the page is shown; isRegistered stops a second register
		// call on repeated visibility changes.
		if (isVisibleToUser) {
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			this.isVisibleToUser = true;
			// A non-null adapter means initLayout has already run; an empty list means nothing has
			// been loaded yet.
			if(newsAdapter!=null && newsModelList.size()==0) {
				loadNativeData();
			}
		}else {
			this.isVisibleToUser = false;
		}
	}

	private OnRecyclerViewListener onItemClickListener = new OnRecyclerViewListener() {
		@Override
		public void onItemClick(int position) {
			// Taps on ad views do nothing; other rows open a page and, for normal articles, are
			// marked as seen.
			if (position >= 0 && position < newsAdapter.getItemCount()) {
				if (newsAdapter.getItem(position) instanceof NativeExpressADView) {

				}else {
					final NewsModel model = (NewsModel) newsAdapter.getItem(position);
					// Rows whose lookNum is "ad" open their url in a web view with "{0}" replaced
					// by the stored user token.
					if (model.getLookNum().equals("ad")) {
						String user_token = Storage.getString(mContext, getResources().getString(R.string.user_token));
						String url = model.getUrl().replace("{0}", user_token);
						startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{url});
					} else {
						startAnimActivity(NewsInfoActivity.class, new String[]{"id", "url", "isNotify"}, new String[]{model.getId(), model.getUrl(), "false"});
						// Seen ids are kept as one comma-joined string, e.g. "12" then "12,34"; a
						// repeat click appends the id again.
						String news_islook_ids = Storage.getString(mContext, getResources().getString(R.string.news_islook_ids));
						if (news_islook_ids.isEmpty()) {
							Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), model.getId());
						} else {
							Storage.saveString(mContext, getResources().getString(R.string.news_islook_ids), news_islook_ids + "," + model.getId());
						}
						newsAdapter.update_islook(position,model.getId());
					}
				}
			}
		}

		@Override
		public boolean onItemLongClick(int position) {
			return false;
		}
	};

	private void setRecyclerView() {
		// Only pull-from-start is enabled, so onPullUpToRefresh stays empty; further pages come
		// from the adapter's load-more callback.
		mPullRefreshRecyclerView.setHeaderLayout(new ListHeaderLayout(getActivity()));
		mPullRefreshRecyclerView.setHasPullDownFriction(false);
		mPullRefreshRecyclerView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRecyclerView = mPullRefreshRecyclerView.getRefreshableView();
		mPullRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Marks this fetch as a refresh so updateList puts the new items in front and
				// ADListener counts positions from the top.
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
				// Marks this fetch as load-more so updateList appends and ADListener places ads
				// inside the new batch.
				isRefreshData = false;
				startGetData();
			}
		});
		// The same LinearLayoutManager instance is given to setLoadMore and to the RecyclerView.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(newsAdapter);
	}

	/**
	 * 滚动到指定的位置
	 * @param position
	 */
	private void moveToPosition(int position) {
		// A target at or above the first visible row uses scrollToPosition; a visible target
		// scrolls by its child's top so it lands at the top. For example, firstItem 3 and position
		// 5 use child index 2, because getChildAt counts attached children only.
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
	 * 平滑滚动
	 * @param position
	 */
	private void smoothMoveToPosition(int position) {
		// Same three cases as moveToPosition, but the scrolls are animated.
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
	 * 解析本地缓存的数据
	 */
	class ReadCacheTask extends AsyncTask<String,Void,List<NewsModel>>{
		/**
		 * Each field is read with getString, so a missing key throws; the catch then returns only
		 * the items parsed before the bad entry.
		 */
		@Override
		protected List<NewsModel> doInBackground(String... strings) {
			List<NewsModel> list = new ArrayList<>();
			try {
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
			// The cache replay counts as a page, so update_list_page becomes 1, and ADListener
			// then starts the first network fetch for type "0".
			update_list_page++;
			newsModelList.addAll(list);
			newsAdapter.update(newsModelList);
			initNativeExpressAD();
		}
	}

	/**
	 * 把数据列表的数据保存起来
	 */
	class SaveCacheTask extends AsyncTask<List<NewsModel>,Void,List<NewsModel>> {
		/**
		 * Drops rows whose lookNum is "ad". Empty input returns null, so onPostExecute skips
		 * writing and the previous cache stays.
		 */
		@Override
		protected List<NewsModel> doInBackground(List<NewsModel>... data) {
			List<NewsModel> list = data[0];
			if (list.size() > 0) {
				List<NewsModel> l = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					NewsModel n = list.get(i);
					if (!n.getLookNum().equals("ad")) l.add(n);
				}
				return l;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<NewsModel> listNewsModels) {
			super.onPostExecute(listNewsModels);
			if (listNewsModels == null) return;
			Gson g = new Gson();
			// updateList passes only the newest batch, so the cache holds that batch. For example,
			// type "5" writes key "native_data5".
			Storage.saveString(mContext, "native_data" + (type_id.equals("0") ? "" : type_id), g.toJson(listNewsModels));
		}
	}


	/**
	 * 加载本地缓存的数据
	 */
	private void loadNativeData(){
		// An empty string means nothing is cached, so the fetch goes straight to the network.
		String json = Storage.getString(mContext,"native_data" + (type_id.equals("0") ? "" : type_id));
		if (json.isEmpty()) {
			startGetData();
		} else  {
			new ReadCacheTask().execute(json);
		}
	}

	/**
	 * 获取数据
	 */
	private void startGetData() {
		// Raised before the request; setRecommendMessage lowers it again if a refresh returns
		// nothing.
		update_list_page++;
		if (type_id.equals("0")) {
			// Example: types {"1","4","7"} with stored pages "3", none and "2" send "1,4,7" and
			// "3,1,2"; a missing page defaults to "1".
			recommendTypes = newListPresenter.getType(mContext);
			String type_ids = "";
			String type_pages = "";
			for (int i = 0; i < recommendTypes.length; i++) {
				String page = Storage.getString(mContext, "type_page_ids_" + recommendTypes[i]);
				if(page.isEmpty()) page = "1";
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
			if(page.isEmpty()) page = "1";
			newListPresenter.setLoadMore(type_id, page);
		}
	}

	@Override
	public void updateList(int type, List<NewsModel> newsModelList) {

	}

	@Override
	public void updateList(int type, List<NewsModel> newsModelList, String bangdan_last_id) {

	}

	private int pre_list_size=10; //默认值10
	/**
	 * Page numbers are stored only when the batch has items. For type "0", page_ids.get(i) goes
	 * under recommendTypes[i] and extra entries are ignored; for one type, every entry writes the
	 * same key, so the last one remains.
	 */
	@Override
	public void updateList(int type, List<NewsModel> list, List<String> page_ids, List<NewsModel> ad_list) {
		//保存每次加载的页码
		if (list.size() > 0) {
			if (type_id.equals("0")) { //保存各数据类型页码值
				for (int i = 0; i < recommendTypes.length; i++) {
					if (i < page_ids.size()) {
						Storage.saveString(mContext, "type_page_ids_" + recommendTypes[i], page_ids.get(i));
					}
				}
			} else { //只需保存当前类型的页码值
				for (int i = 0; i < page_ids.size(); i++) {
					Storage.saveString(mContext, "type_page_ids_" + type_id, page_ids.get(i));
				}
			}
		}

		// The cache is written even when the batch is empty; SaveCacheTask then keeps the old
		// cache.
		new SaveCacheTask().execute(list);
		laod_fail_layout.setVisibility(View.GONE);
		if (isRefreshData) {
			mPullRefreshRecyclerView.onRefreshComplete();
			pro_layout.setVisibility(View.GONE);
			// Inserting at i keeps the batch in its own order ahead of the older items.
			for (int i = 0; i <list.size(); i++) {
				NewsModel n = list.get(i);
				newsModelList.add(i,n);
			}
			setRecommendMessage(list.size());
			EventBus.getDefault().post(new RefreshImageAnimationEvent());
			// ad_list items are shown first but are not kept in newsModelList, so later updates
			// from ADListener show newsModelList without them.
			List<Object> l = new ArrayList<>();
			l.addAll(ad_list);
			l.addAll(newsModelList);
			newsAdapter.update(l);
		} else {
			List<Object> l = new ArrayList<>();
			l.addAll(ad_list);
			newsModelList.addAll(list);
			l.addAll(newsModelList);
			newsAdapter.update(l,update_list_page);
		}
		// Records the batch size so onADLoaded can find where an appended batch begins.
		pre_list_size = list.size();
		// Ads are requested only for a batch that has items.
		if (list.size() > 0) initNativeExpressAD();
	}



	@Override
	public void loadDataFaile() {
		// Only the first load, while the progress layout still shows, switches to the tap-to-retry
		// layout; later failures only show the toast.
		if (pro_layout.getVisibility() == View.VISIBLE) {
			pro_layout.setVisibility(View.GONE);
			laod_fail_layout.setVisibility(View.VISIBLE);
		}
		QxqToastUtil.getInstance(mContext).showLongToast("加载失败,请检查网络是否正常!");
		EventBus.getDefault().post(new RefreshImageAnimationEvent());
		mPullRefreshRecyclerView.onRefreshComplete();
	}

	private void setRecommendMessage(int size) {
		String message;
		if (size == 0) {
			// An empty refresh undoes the page increment that startGetData made.
			update_list_page--;
			message = "暂无最新文章";
		} else {
			message = "已为您推荐了" + size + "篇文章";
		}
		refresh_message_text.setText(message);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top);
		refresh_message_text.setVisibility(View.VISIBLE);
		refresh_message_text.startAnimation(animation);
		// The message slides in, stays about 1000 ms, then slides out and is hidden when that
		// animation ends.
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

	/**
	 * 获取配置的活动信息
	 */

	private void getActiveInfo() {
		// The response needs both "big" and "small" objects. A missing key throws JSONException,
		// which is caught and skips the remaining steps, so without "big" the small entry is never
		// handled.
		String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
		if (!user_id.isEmpty()) {
			String url = "http://csi.appserver.example/app_config/app_index_active.json";
			QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
				@Override
				public void onComplete(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						JSONObject big_obj = obj.getJSONObject("big");
						boolean state = big_obj.getBoolean("state");
						if (state) {
							String image_path = big_obj.getString("image");
							final String url = big_obj.getString("url");
							int duration = big_obj.getInt("duration");
							showActiveDialog(image_path, url, duration);
						}
						JSONObject small_obj = obj.getJSONObject("small");
						boolean small_state = small_obj.getBoolean("state");
						if (small_state) {
							int small_duration = small_obj.getInt("duration");
							String index_active_small_time_string = Storage.getString(mContext, "index_active_small_time");
							// The stored time is in milliseconds, and an empty value counts as 0,
							// so the first check passes. Example: duration 3600 s and a click 1800
							// s ago gives 1800 < 3600, so the entry stays hidden. The time is
							// saved only on a tap.
							double index_active_small_time = index_active_small_time_string.isEmpty() ? 0 : Double.parseDouble(index_active_small_time_string);
							long now_time = System.currentTimeMillis();
							if ((now_time - index_active_small_time) / 1000 >= small_duration) {
								active_layout.setVisibility(View.VISIBLE);
								String small_image_path = small_obj.getString("image");
								final String url = small_obj.getString("url");
								double w_p = small_obj.getDouble("image_w");
								double h_p = small_obj.getDouble("image_h");
								ViewGroup.LayoutParams params = active_image.getLayoutParams();
								// A quarter of QxqUtils.getWidth times the ratio: with 1080 and
								// image_w 1.5, the width is 270 * 1.5 = 405.
								params.width = (int) (QxqUtils.getWidth(mContext) / 4 * w_p);
								params.height = (int) (QxqUtils.getWidth(mContext) / 4 * h_p);
								active_image.setLayoutParams(params);
								QxqILoader.Options options = new QxqILoader.Options(R.color.transparent, R.color.transparent, QxqGlideType.NORMAL);
								QxqGlideLoaderUtil.getLoader().loadNet(active_image, small_image_path, options);
								// Replaces any click listener that showFirstHongBaoDialog set on
								// the same active_image.
								active_image.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Storage.saveString(mContext, "index_active_small_time", "" + System.currentTimeMillis());
										String user_token = Storage.getString(mContext, getResources().getString(R.string.user_token));
										startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{url.replace("{0}", user_token)});
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}

	/**
	 * 显示广告弹窗
	 *
	 * @param image_path
	 * @param url
	 * @param duration
	 */
	private void showActiveDialog(String image_path, final String url, int duration) {
		String index_active_big_time_string = Storage.getString(mContext, "index_active_big_time");
		double index_active_big_time = index_active_big_time_string.isEmpty() ? 0 : Double.parseDouble(index_active_big_time_string);
		long now_time = System.currentTimeMillis();
		// Same throttle as the small entry, using "index_active_big_time", which is saved only
		// when the image is tapped and not when the dialog is closed.
		if ((now_time - index_active_big_time) / 1000 >= duration) {
			// Later calls reuse the dialog built on the first call, so its image and url stay the
			// ones from that call.
			if (activeDialog == null) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_active, null);
				activeDialog = new ActiveDialog(getActivity(), view, R.style.MyDialog);
				activeDialog.setCanceledOnTouchOutside(false);
				activeDialog.setCancelable(true);
				view.findViewById(R.id.active_close_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activeDialog.dismiss();
					}
				});
				ImageView activeDialogImageView = (ImageView) view.findViewById(R.id.active_image);
				ViewGroup.LayoutParams params = activeDialogImageView.getLayoutParams();
				// The image width is 8/9 of QxqUtils.getWidth, e.g. 1080 gives 960.
				params.width = QxqUtils.getWidth(mContext) * 8 / 9;
				activeDialogImageView.setLayoutParams(params);
				QxqILoader.Options options = new QxqILoader.Options(R.color.transparent, R.color.transparent, QxqGlideType.NORMAL);
				QxqGlideLoaderUtil.getLoader().loadNet(activeDialogImageView, image_path, options);
				activeDialogImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activeDialog.dismiss();
						Storage.saveString(mContext, "index_active_big_time", "" + System.currentTimeMillis());
						String user_token = Storage.getString(mContext, getResources().getString(R.string.user_token));
						startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{url.replace("{0}", user_token)});
					}
				});
			}
			activeDialog.show();
		}
	}


	/**
	 * 新用户注册红包弹窗
	 */
	private void showFirstHongBaoDialog() {
		// Built once. Closing it shows the small icon swinging sideways in active_layout, and
		// tapping that icon hides it and reopens the dialog.
		if (firstHongBaoDialog == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_first_hongbao, null);
			firstHongBaoDialog = new ActiveDialog(getActivity(), view, R.style.MyDialog);
			firstHongBaoDialog.setCanceledOnTouchOutside(false);
			firstHongBaoDialog.setCancelable(true);
			firstHongBao_open_btn = (ImageView) view.findViewById(R.id.open_btn);
			view.findViewById(R.id.active_close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstHongBaoDialog.dismiss();
					TranslateAnimation alphaAnimation2 = new TranslateAnimation(0, 30f, 0, 0);
					alphaAnimation2.setDuration(600);
					alphaAnimation2.setRepeatCount(Animation.INFINITE);
					alphaAnimation2.setRepeatMode(Animation.REVERSE);
					active_image.setAnimation(alphaAnimation2);
					alphaAnimation2.start();
					active_image.setImageResource(R.mipmap.first_hongbao_small_icon);
					active_layout.setVisibility(View.VISIBLE);
				}
			});
			active_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					active_layout.setVisibility(View.GONE);
					showFirstHongBaoDialog();
				}
			});
		}

		// Each show restarts the open button's bounce and sets its click listener again, capturing
		// this call's animation so the click can cancel it.
		final TranslateAnimation alphaAnimation2 = new TranslateAnimation(0, 0, 0, 80f);
		alphaAnimation2.setDuration(600);
		alphaAnimation2.setRepeatCount(Animation.INFINITE);
		alphaAnimation2.setRepeatMode(Animation.REVERSE);
		firstHongBao_open_btn.setAnimation(alphaAnimation2);
		alphaAnimation2.start();
		firstHongBao_open_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving the flag stops initLayout from offering this dialog again.
				Storage.saveBoolean(mContext, "first_hongbao_cash", true);
				active_layout.setVisibility(View.GONE);
				alphaAnimation2.cancel();
				firstHongBao_open_btn.clearAnimation();
				final MyYAnimation myYAnimation = new MyYAnimation();
				myYAnimation.setRepeatCount(Animation.INFINITE);
				firstHongBao_open_btn.startAnimation(myYAnimation);
				// After about 1000 ms of MyYAnimation, the dialog closes and logged-in users get
				// get_cash while others are sent to a web page.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						myYAnimation.cancel();
						firstHongBao_open_btn.clearAnimation();
						firstHongBaoDialog.dismiss();
						final String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
						if (!user_id.isEmpty()) {
							get_cash();
						} else {
							startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{"http://api.appserver.example/members/tasks/task29"});
						}
					}
				}, 1000);
			}
		});
		firstHongBaoDialog.show();
	}


	private void get_cash() {
		final String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
		if (!user_id.isEmpty()) {
			// The relative path gets whatever Utils.getToken returns appended; the reply and any
			// error are ignored.
			String url = "members/tasks/task29/get_cash" + Utils.getToken(mContext, false);
			QxqLogUtil.getInstance().i("url", url);
			QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
				@Override
				public void onComplete(String result) {
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}

	private void initNativeExpressAD() {
		// A new manager is made on every call and requests AD_COUNT ads, which arrive in
		// ADListener.
		ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
		mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new ADListener());
		mADManager.loadAD(AD_COUNT);
	}

	/**
	 * 消息流广告监听器
	 */
	class ADListener implements NativeExpressAD.NativeExpressADListener {

		@Override
		public void onNoAD(AdError error) {
			// Without ads, the first fill after a cache replay still has to start the network
			// fetch; this matches the check at the end of onADLoaded.
			if (update_list_page == 1 && type_id.equals("0") && !Storage.getString(mContext, "native_data").isEmpty()) {
				startGetData();
			}
		}

		@Override
		public void onADLoaded(List<NativeExpressADView> adList) {
			mAdViewList = adList;
			for (int i = 0; i < mAdViewList.size(); i++) {
				int position;
				if(isRefreshData) {
					// Load-more counts from the batch start. With a list of 30 and a batch of 10,
					// the first ad goes at 22; that insert grows the list to 31, so the second
					// goes at 31 - 10 + 2 + 4 = 27.
					position = FIRST_AD_POSITION + ITEMS_PER_AD * i;
				}else {
					position = newsModelList.size() - pre_list_size + FIRST_AD_POSITION + ITEMS_PER_AD * i;
				}
				if (position < newsModelList.size()) {
					newsModelList.add(position, mAdViewList.get(i));
				}
			}
			// The first fill replaces the adapter data; otherwise a refresh passes 1 and load-more
			// passes the current page to the two-argument update.
			if (update_list_page == 1) {
				newsAdapter.update(newsModelList);
			} else {
				if(isRefreshData) {
					newsAdapter.update(newsModelList,1);
				}else {
					newsAdapter.update(newsModelList, update_list_page);
				}
			}
			if (update_list_page == 1&&type_id.equals("0")) {
				String json = Storage.getString(mContext, "native_data");
				if(!json.isEmpty()) {
					//加载推荐内容
					startGetData();
				}
			}
		}

		@Override
		public void onRenderFail(NativeExpressADView adView) {
		}

		@Override
		public void onRenderSuccess(NativeExpressADView adView) {
		}

		@Override
		public void onADExposure(NativeExpressADView adView) {
		}

		@Override
		public void onADClicked(NativeExpressADView adView) {
		}

		@Override
		public void onADClosed(NativeExpressADView adView) {
		}

		@Override
		public void onADLeftApplication(NativeExpressADView adView) {
		}

		@Override
		public void onADOpenOverlay(NativeExpressADView adView) {
		}

		@Override
		public void onADCloseOverlay(NativeExpressADView adView) {
		}
	}

	/*
	* 事件
	* */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void firstHongBao(ShowFirstHongBaoEvent event) {
		// Reopens only a dialog that has already been built and is not showing.
		if (firstHongBaoDialog != null) {
			if (!firstHongBaoDialog.isShowing()) {
				showFirstHongBaoDialog();
			}
		}
	}

	/**
	 * 当检测到用户在使用当前fragment时更新数据
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshNewsListEvent(RefreshNewsListEvent event) {
		// Only the visible page reacts. It jumps to the top, then setRefreshing runs the pull-down
		// listener, which fetches with isRefreshData true.
		if(isVisibleToUser) {
			moveToPosition(0);
			mPullRefreshRecyclerView.setRefreshing();
		}
	}

	//fontsetting
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshFont(FontSettingEvent event) {
		// The adapter gets the stored font size string as saved.
		String font_size = Storage.getString(mContext, getResources().getString(R.string.font_size));
		newsAdapter.update_font_size(font_size);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void get_active(GetIndexActiveEvent event) {
		// Type 1 stops the small entry's animation, hides it and fetches campaign info again
		// unless the big dialog is showing.
		if (event.getType() == 1) {
			active_image.clearAnimation();
			active_layout.setVisibility(View.GONE);
			if (activeDialog == null) {
				getActiveInfo();
			} else {
				if (!activeDialog.isShowing()) {
					getActiveInfo();
				}
			}
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The event handlers use bound views, so they stop with the view; setUserVisibleHint
		// registers again the next time the page is shown.
		EventBus.getDefault().unregister(this);
	}
}
