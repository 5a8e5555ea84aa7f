/*
 * Builds GET query strings for the article feed and the hot-list board and sends them through the
 * shared QxqHttpUtil instance. Success bodies go to the listener tagged 1 for the feed and 3 for
 * the board, and the presenter picks its parser by that tag. Errors are forwarded unchanged.
 */
package com.eldera.bdbk.android.mvp.model;

import android.content.Context;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;

public class NewListModel implements INewListModel{

    @Override
    public void setRefresh(Context context, String type_id, final HttpRequestCallBackListener listener) {
        // A refresh is a feed request with an empty lastids value.
        getListData(context, type_id, "",listener);
    }


    @Override
    public void getListData(Context context, String type_id, String pages, final HttpRequestCallBackListener listener) {
        // hot_id is the value the presenter saved from the previous feed reply, so each feed
        // request echoes the last reply's value back to the server.
        int hot_id = Storage.getInt(context,"hot_id");
        String user_id = Storage.getString(context,context.getResources().getString(R.string.user_id));
        String m_id = "";
        // The m_id parameter is added only when the stored user id is non-empty.
        if(!user_id.isEmpty()){m_id = "&m_id="+user_id;}


        QxqHttpUtil.getInstance().get("api/articlefeed/rmdlist?typeids="+type_id+"&lastids="+pages+"&hot_id="+hot_id + m_id, new OnHttpCallBackListener() {
            @Override
            public void onComplete(String o) {
                listener.onComplete(1,o);
            }

            @Override
            public void onError(String o) {
                listener.onFail(o);
            }
        });
    }

    @Override
    public void getBangDanList(Context context, String cnt_type,String lasthotid, String hot_type,final HttpRequestCallBackListener listener) {
        // Parameters are concatenated into the query as given, with lasthotid usually the last
        // hot_id from the previous board reply.
        String url = "api/articleboard/get_hot24list?lasthid="+lasthotid+"&cnt_type="+cnt_type+"&hot_type="+hot_type;
        QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
            @Override
            public void onComplete(String o) {
                listener.onComplete(3,o);
            }

            @Override
            public void onError(String o) {
                listener.onFail(o);
            }
        });
    }

}
