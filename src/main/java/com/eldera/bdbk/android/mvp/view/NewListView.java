/*
 * Receives parsed feed pages with ads and lastids, board pages with their last hot_id, or a
 * failure.
 */
package com.eldera.bdbk.android.mvp.view;

import com.eldera.bdbk.android.bean.NewsModel;

import java.util.List;

public interface NewListView {
    void updateList(int type,List<NewsModel> list,List<String> page,List<NewsModel> adlist);
    void updateList(int type,List<NewsModel> list,String last_id);
    void updateList(int type,List<NewsModel> list);
    void loadDataFaile();
}
