/*
 * Shows a scrollable row of category tabs above a pager, with one list page per category. Category
 * names and ids come from a local cache when it is less than a day old; otherwise they come from a
 * JSON download that refills the cache. Tab-manager edits arrive as SetTabEvent and replace the
 * tabs, and LocationTabEvent jumps to one of them. The inner adapter reads the two lists
 * tabIndicators and tabFragments, which are filled in step so that position i names and backs the
 * same tab. initLayout relies on mContext and the date format set in initData, and the bus
 * registration it makes is released in onDestroy.
 */
package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.ChannelItem;
import com.eldera.bdbk.android.event.LocationTabEvent;
import com.eldera.bdbk.android.event.SetTabEvent;
import com.eldera.bdbk.android.ui.SearchActivity;
import com.eldera.bdbk.android.ui.TabManagerActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqBaseFragment;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;
import com.qxq.utils.QxqUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends QxqBaseFragment {

    @Bind(R.id.tl_tab)
    TabLayout mTabTl;

    @Bind(R.id.vp_content)
    ViewPager mContentVp;

    /**
     * Titles and pages by position; getCount uses the titles while getItem reads the pages, so
     * both lists must keep the same length.
     */
    private List<String> tabIndicators = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    private ContentPagerAdapter contentAdapter;
    private int time_active_time = 0;

    private Context mContext;

    /**
     * Used only to build the per-day key under which the cache time stamp is saved.
     */
    private SimpleDateFormat mSimpleDateFormat;

    @Override
    protected int setContentView() {
        return R.layout.fragment_index;
    }

    @Override
    protected void initData() {
        mContext = getActivity().getApplicationContext();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void initLayout(View view) {
        // Binding must come before initTab, which dereferences mTabTl and mContentVp.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        setTcView(view.findViewById(R.id.tc_view));
        initTab();

        String cachedTabStr = Storage.getString(mContext, mContext.getResources().getString(R.string.tab_str));
        long now_time = System.currentTimeMillis();
        Date date = new Date(now_time);
        // The key is the stamp name plus today's date as yyyy-MM-dd, so a stamp written on another
        // day sits under a different key and is not read here.
        long tab_str_date = Storage.getLong(mContext, mContext.getResources().getString(R.string.tab_str_date) + mSimpleDateFormat.format(date));
        if (cachedTabStr.isEmpty()) {//第一次获取数据
            getTabList();
        } else if ((now_time - tab_str_date) >= 1000 * 60 * 60 * 24) {//超过一天的缓存
            getTabList();
        } else {
            String tab_str = Storage.getString(mContext, mContext.getResources().getString(R.string.tab_str));
            String tab_ids_str = Storage.getString(mContext, mContext.getResources().getString(R.string.tab_ids_str));
            // For example, cached "News,Tech" and "5,9" give two tabs, News with id 5 and Tech
            // with id 9.
            String[] tab_strs = tab_str.split(",");
            String[] tab_ids_strs = tab_ids_str.split(",");
            initContent(tab_strs, tab_ids_strs);
        }
    }

    @Override
    public void initListener(View view) {
        view.findViewById(R.id.search_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                startAnimActivity(SearchActivity.class, null, null);
                break;
        }
    }

    /**
     * Sets the bar height to a sixteenth of the screen height, so a 1920 px screen gives 120 px.
     * The cast requires the tab layout to sit in a RelativeLayout.
     */
    private void initTab() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabTl.getLayoutParams();
        params.height = QxqUtils.getHeight(mContext) / 16;
        mTabTl.setLayoutParams(params);
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabTl.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.table_unselected), ContextCompat.getColor(getActivity(), R.color.table_selected));
        mTabTl.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        // The tab layout is tied to the pager, so its tabs and titles follow the adapter set just
        // after.
        mTabTl.setupWithViewPager(mContentVp);
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Rebuilds both lists from parallel name and id arrays. The first category gets a
     * List2Fragment and every later one a List3Fragment. The offscreen limit equals the number of
     * ids, so every page stays created when swiped away.
     */
    public void initContent(String[] tab_strs, String[] tab_ids_strs) {
        tabIndicators.clear();
        tabFragments.clear();
        mContentVp.setOffscreenPageLimit(tab_ids_strs.length);
        for (int i = 0; i < tab_strs.length; i++) {
            tabIndicators.add(tab_strs[i]);
            if (i == 0) {
                tabFragments.add(List2Fragment.newInstance(tab_ids_strs[i]));
            } else {
                tabFragments.add(List3Fragment.newInstance(tab_ids_strs[i]));
            }
        }

        // contentAdapter is only set once initTab has run.
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
        // New tab views have new text widths, so spacing is recomputed.
        setTableLayoutWidth();
    }

    /**
     * Gives each tab the width of its text plus equal side margins. The margin is derived from a
     * seventh of the screen width and the first tab's text only. For example, a 1080 px screen
     * gives columnWidth 154; if the first text is 100 px wide, every tab gets (154 - 100) / 2 = 27
     * px on each side.
     */
    private void setTableLayoutWidth() {
        final int columnWidth = QxqUtils.getWidth(mContext) / 7;
        // Posted so that it runs after the tab views exist and have been laid out.
        mTabTl.post(new Runnable() {
            @Override
            public void run() {
                int tabTextBtnWidth = 0;
                Field mTabStripField = null;
                try {
                    //通过反射取得标签视图,按文字宽度调整每个标签的宽度和间距
                    mTabStripField = mTabTl.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabTl);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        // Padding is cleared so that the tab width equals the text width.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // A tab not yet laid out reports width 0, so it is measured with
                            // unspecified specs to get its natural text width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        if (tabTextBtnWidth == 0) {
                            tabTextBtnWidth = (columnWidth - width) / 2;
                        }
                        params.leftMargin = tabTextBtnWidth;
                        params.rightMargin = tabTextBtnWidth;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @OnClick(R.id.edit_tab)
    void edit_tab(View view) {
        startAnimActivity(TabManagerActivity.class, null, null);
    }

    /**
     * Serves pages and titles straight from the fragment's two lists, so callers must call
     * notifyDataSetChanged after changing them.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabIndicators.get(position);
        }

        // A rebuilt tab list has new pages: the pager looks pages up by id and keeps those it
        // finds at an unchanged position.
        @Override
        public long getItemId(int position) {
            return tabFragments.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // A page still in the list reports its current index; one no longer present gets
            // POSITION_NONE, so the pager removes it.
            return tabFragments.contains(object) ? tabFragments.indexOf(object) : POSITION_NONE;
        }
    }

    /**
     * Downloads the category list, caches it with today's time stamp, and builds the tabs. For
     * example, a typelist of {"typename":"News","typeid":"5"} and {"typename":"Tech","typeid":"9"}
     * gives the arrays [News, Tech] and [5, 9] and the cached strings "News,Tech" and "5,9". dlg
     * is dismissed on success, on a parse error and on a network error whenever it is set.
     */
    private void getTabList() {
        QxqHttpUtil.getInstance().get("http://csi.tabs.example/app_config/index_tab.json", new OnHttpCallBackListener() {

            @Override
            public void onComplete(String json) {
                try {
                    //解析json数据
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.getJSONArray("typelist");
                    String tab_str = "", tab_ids_str = "";
                    JSONObject obj;
                    int arraylen = array.length();
                    String[] tab_strs = new String[arraylen];
                    String[] tab_ids_strs = new String[arraylen];
                    String typename, typeid;
                    for (int i = 0; i < arraylen; i++) {
                        obj = array.getJSONObject(i);
                        typename = obj.getString("typename");
                        typeid = obj.getString("typeid");
                        tab_strs[i] = typename;
                        tab_ids_strs[i] = typeid;
                        // The last entry gets no trailing comma, so a later split yields exactly
                        // arraylen parts.
                        if (i == arraylen - 1) {//最后一个
                            tab_str = tab_str + typename;
                            tab_ids_str = tab_ids_str + typeid;
                        } else {
                            tab_str = tab_str + typename + ",";
                            tab_ids_str = tab_ids_str + typeid + ",";
                        }
                    }
                    //缓存分类
                    Storage.saveString(mContext, mContext.getResources().getString(R.string.tab_str), tab_str);
                    Storage.saveString(mContext, mContext.getResources().getString(R.string.tab_ids_str), tab_ids_str);

                    //缓存的时间版本
                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    // The stamp key carries today's date, matching the key initLayout reads.
                    Storage.savaLong(mContext, mContext.getResources().getString(R.string.tab_str_date) + mSimpleDateFormat.format(date), time);
                    // A page left before the reply came keeps only the cache.
                    if (isAdded()) {
                        initContent(tab_strs, tab_ids_strs);
                    }
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    QxqToastUtil.getInstance(mContext).showLongToast("获取分类失败!");
                }
            }

            @Override
            public void onError(String error) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                QxqToastUtil.getInstance(mContext).showLongToast("获取分类失败!");
            }
        });
    }

    /**
     * Replaces the tabs with the list from the tab manager and writes the names and ids to the
     * cache. The time stamp is not rewritten, so the daily refetch timing is unchanged. For
     * example, items (News, 5) and (Tech, 9) give "News,Tech" and "5,9,". String.split drops the
     * trailing empty part, so the ids are [5, 9].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTabEvent(SetTabEvent event) {
        List<ChannelItem> list = event.getList();
        String tab_str = "";
        String tab_ids_str = "";
        for (int i = 0; i < list.size(); i++) {
            ChannelItem item = list.get(i);
            if (i < list.size() - 1) {
                tab_str = tab_str + item.getName() + ",";
                tab_ids_str = tab_ids_str + item.getId() + ",";
            } else {
                tab_str = tab_str + item.getName();
                tab_ids_str = tab_ids_str + item.getId() + ",";
            }
        }
        //缓存分类
        Storage.saveString(mContext, mContext.getResources().getString(R.string.tab_str), tab_str);
        Storage.saveString(mContext, mContext.getResources().getString(R.string.tab_ids_str), tab_ids_str);
        tabIndicators.clear();
        tabFragments.clear();
        String[] tab_strs = tab_str.split(",");
        String[] tab_ids_strs = tab_ids_str.split(",");
        // Same page choice as initContent: List2Fragment for the first tab, List3Fragment for the
        // rest.
        for (int i = 0; i < tab_strs.length; i++) {
            tabIndicators.add(tab_strs[i]);
            if (i == 0) {
                tabFragments.add(List2Fragment.newInstance(tab_ids_strs[i]));
            } else {
                tabFragments.add(List3Fragment.newInstance(tab_ids_strs[i]));
            }
        }
        contentAdapter.notifyDataSetChanged();
        // Goes back to the first page, since the previous position may no longer exist in the new
        // list.
        mContentVp.setCurrentItem(0);
        setTableLayoutWidth();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void locationTabEvent(LocationTabEvent event) {
        int position = event.getPosition();
        // The offset of 0 places the indicator exactly on the tab, and true also updates which tab
        // text is shown as selected, before the pager moves to match.
        mTabTl.setScrollPosition(position, 0f, true);
        mContentVp.setCurrentItem(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initLayout. EventBus keeps a reference to each registered
        // subscriber and would keep delivering events to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
