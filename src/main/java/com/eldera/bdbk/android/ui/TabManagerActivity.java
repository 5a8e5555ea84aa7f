/*
 * Edits the home page's channel list. initData rebuilds "my channels" from two comma-separated
 * strings in Storage, matching names and ids by position. initLayout binds both grids and fetches
 * the full channel list, putting every channel whose id is not already one of mine into "more
 * channels". A long press moves a channel from mine to more, and a tap on a more channel moves it
 * back; each move sets isChange. postSetTab posts the changed list at most once per change, and a
 * tap on one of my channels also posts its position.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.ChannelItem;
import com.eldera.bdbk.android.event.LocationTabEvent;
import com.eldera.bdbk.android.event.SetTabEvent;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：频道管理
 * 点击我的频道跳到该频道，长按删除；点击更多频道添加；第一个频道(推荐)固定不动。
 */
public class TabManagerActivity extends QxqSwipeBackActivity {

    private Context mContext;
    private GridView my_grid;       //我的频道
    private GridView more_grid;     //更多频道
    /**
     * Each list is handed to its adapter by reference, so changing the list and calling
     * notifyDataSetChanged is all a grid needs to refresh.
     */
    private List<ChannelItem> myList = new ArrayList<>();
    private List<ChannelItem> moreList = new ArrayList<>();
    private ChannelAdapter myAdapter;
    private ChannelAdapter moreAdapter;
    /**
     * Set by every move and cleared by postSetTab, so the list is posted once even when both the
     * item click and finish call postSetTab.
     */
    private boolean isChange = false;   //我的频道是否有改动

    @Override
    protected int setContentViewId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initData() {
        mContext = getApplicationContext();
        String tab_str = Storage.getString(mContext, getResources().getString(R.string.tab_str));
        String tab_ids_str = Storage.getString(mContext, getResources().getString(R.string.tab_ids_str));
        if (!tab_str.isEmpty()) {
            String[] tab_strs = tab_str.split(",");
            String[] tab_ids_strs = tab_ids_str.split(",");
            // Pairs names and ids by index and stops at the shorter array, dropping the extras.
            // For example, names "推荐,体育,科技" with ids "0,5" give two channels.
            for (int i = 0; i < tab_strs.length && i < tab_ids_strs.length; i++) {
                myList.add(new ChannelItem(tab_strs[i], tab_ids_strs[i]));
            }
        }
    }

    @Override
    protected void initLayout() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToobar(tv_title, toolbar, "频道管理");
        my_grid = (GridView) findViewById(R.id.my_grid);
        more_grid = (GridView) findViewById(R.id.more_grid);
        myAdapter = new ChannelAdapter(myList);
        moreAdapter = new ChannelAdapter(moreList);
        my_grid.setAdapter(myAdapter);
        more_grid.setAdapter(moreAdapter);
        // Runs after both adapters exist, because its callback fills moreList and notifies
        // moreAdapter.
        getTabList();
    }

    @Override
    protected void initListener() {
        my_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //先更新分类,再跳到点击的频道
                postSetTab();
                // SetTabEvent is posted first, so the home page rebuilds its tabs before it
                // selects this position, an index into the new list. postSetTab has already
                // cleared isChange, so finish posts nothing more.
                EventBus.getDefault().post(new LocationTabEvent(position));
                backAnimActivity();
            }
        });
        my_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the fixed 推荐 channel. Returning true consumes the long press either
                // way, so no click follows it.
                if (position == 0) {//推荐频道不能删除
                    return true;
                }
                // remove returns the channel, which is added at the end of the more list; moreList
                // has no fixed first item.
                moreList.add(myList.remove(position));
                isChange = true;
                myAdapter.notifyDataSetChanged();
                moreAdapter.notifyDataSetChanged();
                return true;
            }
        });
        more_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No guard is needed here: any more channel may join, and it goes to the end of my
                // channels.
                myList.add(moreList.remove(position));
                isChange = true;
                myAdapter.notifyDataSetChanged();
                moreAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 获取全部分类，不在我的频道里的放到更多频道
     */
    private void getTabList() {
        QxqHttpUtil.getInstance().get("http://csi.tabs.example/app_config/index_tab.json", new OnHttpCallBackListener() {

            @Override
            public void onComplete(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.getJSONArray("typelist");
                    // My ids are taken when the reply arrives, so moves made while the request was
                    // pending are respected.
                    List<String> my_ids = new ArrayList<>();
                    for (ChannelItem item : myList) {
                        my_ids.add(item.getId());
                    }
                    // Clearing first makes the reply replace moreList rather than add to it. A
                    // channel moved there before the reply comes back again from the server list.
                    moreList.clear();
                    JSONObject obj;
                    String typename, typeid;
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        typename = obj.getString("typename");
                        typeid = obj.getString("typeid");
                        // Ids are compared as exact strings, so "5" and "05" count as different
                        // channels.
                        if (!my_ids.contains(typeid)) {
                            moreList.add(new ChannelItem(typename, typeid));
                        }
                    }
                    moreAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On failure more channels stays empty, but my channels can still be reordered and
                // deleted.
                QxqToastUtil.getInstance(mContext).showLongToast("获取分类失败!");
            }
        });
    }

    /**
     * 我的频道有改动时广播新的分类
     */
    private void postSetTab() {
        if (isChange) {
            isChange = false;
            // Posts the live myList object, so its subscribers see this page's list itself.
            EventBus.getDefault().post(new SetTabEvent(myList));
        }
    }

    @Override
    public void finish() {
        // Pending changes are posted whenever the page closes through finish, not only after a
        // channel tap.
        postSetTab();
        super.finish();
    }

    class ChannelAdapter extends BaseAdapter {

        private List<ChannelItem> list;

        public ChannelAdapter(List<ChannelItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; neither grid relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is offered for reuse; a reused row just gets
            // its text replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
            }
            TextView channel_name = (TextView) convertView.findViewById(R.id.channel_name);
            channel_name.setText(list.get(position).getName());
            return convertView;
        }
    }
}
