/*
 * Drives the news list screen. The public request methods pass the presenter's context and the
 * presenter itself as listener to NewListModel, and onComplete parses the reply body and pushes
 * NewsModel lists to the view. Replies tagged 1 are feed pages with ads, read counts and lastids.
 * Replies tagged 3 are hot-list board pages whose last item's hot_id is handed on. Each feed reply
 * stores its hot_id through Storage, and the model sends that value with the next feed request.
 * Network failures and parse failures both end in loadDataFaile.
 */
package com.eldera.bdbk.android.mvp.presenter;

import android.content.Context;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.mvp.model.HttpRequestCallBackListener;
import com.eldera.bdbk.android.mvp.model.INewListModel;
import com.eldera.bdbk.android.mvp.model.NewListModel;
import com.eldera.bdbk.android.mvp.view.NewListView;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqBasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewListPresenter extends QxqBasePresenter<NewListView> implements HttpRequestCallBackListener {
    /**
     * Used for every model call and every Storage access in onComplete; getType reads Storage
     * through its own context argument instead.
     */
    private Context mContext;
    private NewListView mNewListView;

    private INewListModel mNewListModel;


    /**
     * Upper bound on how many ids getType picks, and the length of the array getTypeNum returns.
     */
    private static final int TYPENUM=5;

    public NewListPresenter(Context context, NewListView newListView) {
        mContext = context;
        mNewListView = newListView;

        mNewListModel = new NewListModel();

    }


    public void setRefresh(String type_id) {
        mNewListModel.setRefresh(mContext,type_id,this);
    }


    /**
     * page is sent as the lastids query value.
     */
    public void setLoadMore(String type_id,String page) {
        mNewListModel.getListData(mContext,type_id,page,this);
    }


    public void getBangDanList(String cnt_type,String lasthotid, String hot_type){
        mNewListModel.getBangDanList(mContext,cnt_type,lasthotid,hot_type,this);
    }


    /**
     * Picks up to TYPENUM distinct positions from the stored tab ids after removing the leading
     * "0,". For example, 3 ids give 3 picks. An empty stored string splits to one empty id.
     */
    public String[] getType(Context mContext){
        String[] strs=Storage.getString(mContext,mContext.getResources().getString(R.string.tab_ids_str)).replaceFirst("^0,","").split(",");

        Random r = new Random();
        int num = TYPENUM;
        if(strs.length<TYPENUM){num = strs.length;}
        String[] strarray=new String[num];
        for(int i =0;i<num;i++){
            // Only the first strs.length-i slots still hold unpicked ids, so the random index is
            // drawn from those.
            int index = r.nextInt(strs.length-i);
            strarray[i]=strs[index];

            // Shifting the tail left removes the picked id. For [a,b,c], picking index 1 leaves
            // [a,c,c], so the next draw covers only a and c.
            for(int j=index;j<strs.length-i-1;j++){
                strs[j]=strs[j+1];
            }

        }


        return strarray;
    }


    /*
    随机计算每个分类数量，数量和必须是10
     */
    public Integer[] getTypeNum(){
        // Only the first three slots are filled; slots 3 and 4 stay null.
        Integer[] strarray=new Integer[TYPENUM];

        Random r = new Random();
        int max1 = 5;
        int min1 = 2;
        // nextInt(5) gives 0..4, and % 4 folds 4 onto 0, so type1_num is 2..5, with 2 twice as
        // likely as the others.
        int type1_num = r.nextInt(max1) % 4 + min1;
        // max2 shrinks as type1_num grows: 2 gives 4, 3 or 4 give 3, and 5 gives 2.
        int max2 = (10 - type1_num) / 2;
        int min2 = 2;
        // The modulus keeps type2_num between 2 and max2. When max2 is 2 the modulus is 1, so
        // type2_num is always 2; a type1_num of 5 therefore yields 5, 2, 3.
        int type2_num = r.nextInt(max2) % (max2 - min2 + 1) + min2;
        // The third count takes the remainder, so the three always add to 10. For example, 2 and 4
        // leave 4.
        int type3_num = 10 - type1_num - type2_num;
        strarray[0] = type1_num;
        strarray[1] = type2_num;
        strarray[2] = type3_num;

        return strarray;
    }

    @Override
    public void onComplete(int type, String o) {
        // A JSONException anywhere drops the whole reply, and the view gets loadDataFaile.
        try {
            // Tag 1 is a feed reply from getListData or setRefresh; a tag other than 1 or 3
            // reaches neither branch, and the view gets no call.
            if(type ==1 ){
                JSONObject j_obj = new JSONObject(o);

                // Saved before the lists are parsed, so the new hot_id persists for the next feed
                // request even if a later field is missing and the reply is dropped.
                int hot_id = j_obj.getInt("hot_id");
                Storage.saveInt(mContext,"hot_id",hot_id);

                // The lastids array is copied into strings and handed to the view unchanged.
                JSONArray id_array = j_obj.getJSONArray("lastids");

                List<String> type_page_ids = new ArrayList<>();

                for(int i=0;i<id_array.length();i++){
                    type_page_ids.add(id_array.getString(i));
                }


                List<NewsModel> ad_list = new ArrayList<>();

                JSONArray array2 = j_obj.getJSONArray("adlist");
                for(int i=0;i<array2.length();i++){

                    JSONObject obj = array2.getJSONObject(i);

                    NewsModel newsModel = new NewsModel();
                    newsModel.setImages(obj.getString("cnt_thumb"));
                    newsModel.setTitle(obj.getString("cnt_title"));
                    newsModel.setAuthor(obj.getString("cnt_author"));
                    newsModel.setUrl(obj.getString("url"));
                    // Ads carry "ad" in the look-count field instead of a read count.
                    newsModel.setLookNum("ad");

                    ad_list.add(newsModel);

                }





                JSONArray array = j_obj.getJSONArray("datalist");

                // readcount is matched to datalist by index.
                JSONArray readcount = j_obj.getJSONArray("readcount");

                List<NewsModel> list = new ArrayList<>(); //新闻列表

                for(int i=0;i<array.length();i++){

                    JSONObject obj = array.getJSONObject(i);

                    NewsModel newsModel = new NewsModel();
                    newsModel.setId(obj.getString("cnt_id"));
                    newsModel.setType_id(obj.getString("cnt_type"));
                    newsModel.setImages(obj.getString("cnt_thumb"));
                    newsModel.setTitle(obj.getString("cnt_title"));
                    newsModel.setAuthor(obj.getString("cnt_author"));
                    // If readcount is shorter than datalist, getString throws for that index, and
                    // the item gets the fixed count "5432" instead of dropping the reply.
                    try{
                        newsModel.setLookNum(readcount.getString(i));
                    }catch (Exception e){
                        newsModel.setLookNum("5432");
                    }

                    newsModel.setUrl(obj.getString("url"));

                    list.add(newsModel);

                }
                mNewListView.updateList(type,list,type_page_ids,ad_list);

            }else if (type ==3){
                JSONObject j_obj = new JSONObject(o);
                JSONArray array = j_obj.getJSONArray("data");

                List<NewsModel> list = new ArrayList<>(); //新闻列表

                String bangdan_last_id = "";

                for(int i=0;i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);

                    // Only the last item's hot_id is kept; an empty data array leaves it as an
                    // empty string.
                    if(i == array.length()-1){
                        bangdan_last_id = obj.getString("hot_id");
                    }

                    NewsModel newsModel = new NewsModel();
                    newsModel.setId(obj.getString("cnt_id"));
                    newsModel.setType_id(obj.getString("cnt_type"));
                    newsModel.setImages(obj.getString("cnt_thumb"));
                    newsModel.setTitle(obj.getString("cnt_title"));
                    newsModel.setAuthor(obj.getString("cnt_author"));
                    newsModel.setUrl(obj.getString("url"));
                    // Board items carry an empty read count.
                    newsModel.setLookNum("");

                    list.add(newsModel);

                }

                mNewListView.updateList(type,list,bangdan_last_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mNewListView.loadDataFaile();
        }
    }

    @Override
    public void onFail(String o) {
        // Network errors reach the view the same way parse errors do.
        mNewListView.loadDataFaile();
    }
}
