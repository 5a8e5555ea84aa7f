/*
 * Requests for the article feed and the hot-list board; each reply goes to the given listener,
 * tagged by request kind.
 */
package com.eldera.bdbk.android.mvp.model;

import android.content.Context;

public interface INewListModel {
    void setRefresh(Context context, String type_id, HttpRequestCallBackListener listener);


    void getListData(Context context, String type_id,String page, HttpRequestCallBackListener listener);
    void getBangDanList(Context context, String cnt_type,String lasthotid, String hot_type, HttpRequestCallBackListener listener);
}
