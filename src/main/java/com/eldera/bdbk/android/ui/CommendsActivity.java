/*
 * Shows the comments of one article in two lists: a hot list fetched once, and a newest list
 * fetched ten at a time as the scroll view reaches its bottom. A signed-in user with a bound phone
 * can post a comment or a reply through one reusable dialog. The article id from the launching
 * intent goes into every request. Each request's callback parses the JSON reply into CommendModel
 * objects, stores them in the matching list field and rebuilds or refreshes that list's adapter,
 * showing an empty-state label instead of a list that has no rows. Like taps arrive as EventBus
 * events, which open a loading dialog and then update the like state and count of the model at the
 * event's position.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.adapter.CommendNewsAdapter;
import com.eldera.bdbk.android.bean.CommendModel;
import com.eldera.bdbk.android.event.CommendSetLikeEvent;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.eldera.bdbk.android.view.MyDialog;
import com.eldera.bdbk.android.view.MyListView;
import com.eldera.bdbk.android.view.ScrollBottomScrollView;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the scroll view: srollToBottom is the only path that asks for newest pages after
 * the first.
 */
public class CommendsActivity extends QxqSwipeBackActivity implements ScrollBottomScrollView.OnScrollBottomListener {
    @Bind(R.id.hot_commend_list)
    MyListView hot_commend_list;
    @Bind(R.id.new_commend_list)
    MyListView new_commend_list;
    @Bind(R.id.scrollview)
    ScrollBottomScrollView scrollView;
    @Bind(R.id.hot_nodata)
    TextView hot_nodata;
    @Bind(R.id.new_nodata)
    TextView new_nodata;

    /**
     * Application context set in initData, used for storage reads, inflation, adapters and toasts.
     */
    private Context mContext;

    /**
     * hotCommendNewsAdapter is assigned only in the hot request's success callback.
     * newCommendNewsAdapter is created empty in initLayout and replaced after each page load.
     */
    CommendNewsAdapter hotCommendNewsAdapter;
    CommendNewsAdapter newCommendNewsAdapter;
    /**
     * hot_new_list collects the hot comments. new_list accumulates every loaded newest page in
     * order. A like event's position indexes hot_new_list when its commend_type is 1 and new_list
     * otherwise.
     */
    List<CommendModel> hot_new_list=new ArrayList<>();
    List<CommendModel> new_list=new ArrayList<>();

    private Handler handler;
    /**
     * Inflated once in initData, then added to or removed from the newest list according to the
     * size of each returned page.
     */
    private View footerView;
    /**
     * isLoadMoreing is true while a newest-list request is running and blocks another one.
     * isLoadMore turns false for good once the total loaded count stops being a multiple of 10.
     */
    private boolean isLoadMoreing = false;
    private boolean isLoadMore = true;

    /**
     * Article id read from the intent extra "cnt_id" and sent as article_id in every request.
     */
    private String cnt_id="";
    /**
     * Zero-based page index, advanced in srollToBottom before each further request and stepped
     * back when a request fails.
     */
    private int page = 0;

    /**
     * Set by the two list click handlers and the edit button: true for the hot list, false for the
     * newest list and for top-level comments. sendCommend uses it to pick which adapter gets the
     * local copy of a new comment.
     */
    private boolean isHotOrNew=false;

    private MyDialog commendDialog=null;
    private EditText commendEdit=null;
    // parent comment id for the reply currently being edited in the dialog
    private String replyParentId="0";

    @Override
    protected int setContentViewId() {
        return R.layout.activity_commends;
    }

    @Override
    protected void initData() {
        mContext=getApplicationContext();
        cnt_id=getIntent().getStringExtra("cnt_id");       
        handler = new Handler();
        // Inflated without a parent because it is only ever attached later, as a list footer.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
    }

    @Override
    protected void initLayout() {
        // Must run before any of the @Bind fields below is touched.
        ButterKnife.bind(this);
        // Subscribes the like method to CommendSetLikeEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToobar(tv_title,toolbar,"评论");
        // Type 2 marks the newest list, as type 1 marks the hot list. The list gets an empty
        // adapter at once, and the first page's callback replaces it.
        newCommendNewsAdapter = new CommendNewsAdapter(mContext, new_list, 2);
        new_commend_list.setAdapter(newCommendNewsAdapter);
        setHotCommendList();
        // Marked as loading before page 0 is requested, so a scroll to the bottom during the first
        // load does not also fetch page 1.
        isLoadMoreing = true;
        setNewCommendList();
        // Posted so the scroll runs after the current pass, once the views are laid out; filling
        // the lists can leave the scroll view away from the top.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });      
    }

    @Override
    protected void initListener() {
        findViewById(R.id.edit_commend_btn).setOnClickListener(this);
        // Bottom-of-scroll events drive paging through srollToBottom.
        scrollView.registerOnScrollViewScrollToBottom(this);
        
        // A tap on a hot comment opens the dialog as a reply to it, using its id and nickname.
        // Without a stored user id the user goes to login. Without a bound phone the user goes to
        // phone binding, with is_bind_phone set to "true".
        hot_commend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isHotOrNew=true;
                String user_id = Storage.getString(mContext,getString(R.string.user_id));
                if (!user_id.isEmpty()) {
                    boolean user_phone_state = Storage.getBoolean(mContext, getString(R.string.user_phone));
                    if (user_phone_state) {
                        CommendModel commendModel=hotCommendNewsAdapter.getItem(i);
                        showEditCommendDialog(commendModel.getId(),commendModel.getM_nickname());
                    } else {
                        startAnimActivity(BindPhoneActivity.class, new String[]{"is_bind_phone"}, new String[]{"true"});
                    }
                } else {
                    startAnimActivity(LoginActivity.class, null, null);
                }
            }
        });

        // Same sign-in and phone checks as the hot list, but a reply started here is marked as
        // belonging to the newest list.
        new_commend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isHotOrNew=false;
                String user_id = Storage.getString(mContext,getString(R.string.user_id));
                if (!user_id.isEmpty()) {
                    boolean user_phone_state = Storage.getBoolean(mContext, getString(R.string.user_phone));
                    if (user_phone_state) {
                        CommendModel commendModel=newCommendNewsAdapter.getItem(i);
                        showEditCommendDialog(commendModel.getId(),commendModel.getM_nickname());
                    } else {
                        startAnimActivity(BindPhoneActivity.class, new String[]{"is_bind_phone"}, new String[]{"true"});
                    }
                } else {
                    startAnimActivity(LoginActivity.class, null, null);
                }
            }
        });
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_commend_btn:
                // Parent id "0" marks a top-level comment. The empty nickname leaves the dialog's
                // hint unchanged.
                isHotOrNew=false;
                String user_id = Storage.getString(mContext,getString(R.string.user_id));
                if (!user_id.isEmpty()) {
                    boolean user_phone_state = Storage.getBoolean(mContext, getString(R.string.user_phone));
                    if (user_phone_state) {                     
                        showEditCommendDialog("0","");
                    } else {
                        startAnimActivity(BindPhoneActivity.class, new String[]{"is_bind_phone"}, new String[]{"true"});
                    }
                } else {
                    startAnimActivity(LoginActivity.class, null, null);
                }
                break;
        }
    }
    
    /**
     * Fetches the hot comments once. The request goes out only when a user id is stored, and that
     * id is sent as m_id; with no id nothing is requested and the hot views stay as laid out.
     */
    private void setHotCommendList(){
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        if(!user_id.isEmpty()){           
            QxqHttpUtil.getInstance().get("api/comment/hot?article_id=" + cnt_id + "&m_id="+user_id+ Utils.getToken(mContext,true), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    try{
                        JSONObject jsonObject=new JSONObject(json);
                        // Expects a flat "data" array. Each entry becomes a CommendModel, and its
                        // "child" replies become a nested list holding only member id, nickname,
                        // content and icon.
                        JSONArray data_array=jsonObject.getJSONArray("data");
                        for(int i=0;i<data_array.length();i++){
                            JSONObject obj=data_array.getJSONObject(i);
                            CommendModel commendModel=new CommendModel();
                            commendModel.setId(obj.getString("comm_id"));
                            commendModel.setM_id(obj.getString("m_id"));
                            commendModel.setM_nickname(obj.getString("nick_name"));
                            commendModel.setContent(obj.getString("comm_cont"));
                            commendModel.setDate(obj.getString("comm_time"));
                            commendModel.setLike_num(obj.getString("liked"));
                            commendModel.setM_icon(obj.getString("m_icon"));
                            commendModel.setLike_state(obj.getBoolean("zan"));
                            JSONArray child_array=obj.getJSONArray("child");
                            List<CommendModel> child_list=new ArrayList<>();
                            for(int y=0;y<child_array.length();y++){
                                JSONObject obj2=child_array.getJSONObject(y);
                                CommendModel model=new CommendModel();
                                model.setM_id(obj2.getString("m_id"));
                                model.setM_nickname(obj2.getString("nick_name"));                                
                                model.setContent(obj2.getString("comm_cont"));
                                model.setM_icon(obj2.getString("m_icon"));
                                child_list.add(model);
                            }
                            commendModel.setChild_list(child_list);
                            // Appended to the field, so the list only grows while the activity
                            // lives.
                            hot_new_list.add(commendModel);
                        }
                        // An empty reply shows the hot label and hides the list; otherwise the
                        // list shows and the label hides.
                        if(hot_new_list.size()==0){
                            hot_nodata.setVisibility(View.VISIBLE);
                            hot_commend_list.setVisibility(View.GONE);
                        }else{
                            hot_nodata.setVisibility(View.GONE);
                            hot_commend_list.setVisibility(View.VISIBLE);
                        }
                        // The adapter is built over the filled list here, so click positions map
                        // directly to hot_new_list.
                        hotCommendNewsAdapter = new CommendNewsAdapter(mContext, hot_new_list, 1);
                        hot_commend_list.setAdapter(hotCommendNewsAdapter);
                    }catch(JSONException e){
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
     * Requests page number `page` of the newest comments. Both callers set isLoadMoreing before
     * calling, and either callback clears it.
     */
    private void setNewCommendList(){
        QxqHttpUtil.getInstance().get("api/comment/list?page=" + page + "&article_id=" + cnt_id + Utils.getToken(mContext, true), new OnHttpCallBackListener() {
            @Override
            public void onComplete(String json) {
                // Cleared before parsing, so a malformed reply does not keep further pages
                // blocked.
                isLoadMoreing = false;
                try{
                    List<CommendModel> list=new ArrayList<>();
                    JSONObject jsonObject=new JSONObject(json);
                    JSONObject dataObj=jsonObject.getJSONObject("data");
                    // Newest rows sit under data.data_list, unlike the hot reply's flat data
                    // array.
                    JSONArray data_array=dataObj.getJSONArray("data_list");                  
                    for(int i=0;i<data_array.length();i++){
                        JSONObject obj=data_array.getJSONObject(i);
                        CommendModel commendModel=new CommendModel();
                        commendModel.setId(obj.getString("comm_id"));
                        commendModel.setM_id(obj.getString("m_id"));
                        commendModel.setM_nickname(obj.getString("nick_name"));
                        commendModel.setContent(obj.getString("comm_cont"));
                        commendModel.setDate(obj.getString("comm_time"));
                        commendModel.setLike_num(obj.getString("liked"));
                        commendModel.setM_icon(obj.getString("m_icon"));
                        commendModel.setLike_state(obj.getBoolean("zan"));
                        JSONArray child_array=obj.getJSONArray("child");
                        List<CommendModel> child_list=new ArrayList<>();
                        for(int y=0;y<child_array.length();y++){
                            JSONObject obj2=child_array.getJSONObject(y);
                            CommendModel model=new CommendModel();
                            model.setM_id(obj2.getString("m_id"));
                            model.setM_nickname(obj2.getString("nick_name"));
                            model.setContent(obj2.getString("comm_cont"));
                            model.setM_icon(obj2.getString("m_icon"));
                            child_list.add(model);
                        }
                        commendModel.setChild_list(child_list);                        
                        list.add(commendModel);
                    }
                    // The new page is appended after the earlier ones, keeping the server's order.
                    new_list.addAll(list);
                    // With full pages the totals run 10, 20 and so on, and loading stays on. A
                    // page of 4 after two full pages gives 24, and 24 % 10 = 4 turns it off. An
                    // empty page after full ones keeps the total at 20, so loading stays on even
                    // though the footer is removed.
                    if (new_list.size() % 10 != 0) {
                        isLoadMore = false;
                    }
                    // The footer shows while the last page came back full, at exactly 10 rows. It
                    // is no row, so a tap on it selects no comment.
                    if (list.size() != 10) {
                        new_commend_list.removeFooterView(footerView);
                    } else if (new_commend_list.getFooterViewsCount() == 0) {
                        // Added only when no footer is present, so a second full page does not add
                        // it twice.
                        new_commend_list.addFooterView(footerView, null, false);
                    }
                    if(new_list.size()==0){
                        new_nodata.setVisibility(View.VISIBLE);
                        new_commend_list.setVisibility(View.GONE);
                    }else{
                        new_nodata.setVisibility(View.GONE);
                        new_commend_list.setVisibility(View.VISIBLE);
                    }
                    // Rebuilt over the whole accumulated list, so the click handler's adapter
                    // always matches new_list.
                    newCommendNewsAdapter = new CommendNewsAdapter(mContext, new_list, 2);
                    new_commend_list.setAdapter(newCommendNewsAdapter);
                }catch(JSONException e){
                    e.printStackTrace();
                }                
            }

            @Override
            public void onError(String error) {
                // The page is asked for again at the next scroll to the bottom.
                isLoadMoreing = false;
                page--;
            }
        });
    }

    /**
     * Parses a flat "data" array like the hot reply, but child entries also get their id, date,
     * like count and like state. Any JSONException is logged and turns the whole result into null.
     */
    private List<CommendModel> jsonToList(String json){
        List<CommendModel> list;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data_array=jsonObject.getJSONArray("data");
            list=new ArrayList<>();
            for(int i=0;i<data_array.length();i++){
                JSONObject obj=data_array.getJSONObject(i);
                CommendModel commendModel=new CommendModel();
                commendModel.setId(obj.getString("comm_id"));
                commendModel.setM_id(obj.getString("m_id"));
                commendModel.setM_nickname(obj.getString("nick_name"));
                commendModel.setContent(obj.getString("comm_cont"));
                commendModel.setDate(obj.getString("comm_time"));
                commendModel.setLike_num(obj.getString("liked"));
                commendModel.setLike_state(obj.getBoolean("zan"));
                JSONArray child_array=obj.getJSONArray("child");
                List<CommendModel> child_list=new ArrayList<>();
                for(int y=0;y<child_array.length();y++){
                    JSONObject obj2=child_array.getJSONObject(y);
                    CommendModel model=new CommendModel();
                    model.setId(obj2.getString("comm_id"));
                    model.setM_id(obj2.getString("m_id"));
                    model.setM_nickname(obj2.getString("nick_name"));
                    model.setContent(obj2.getString("comm_cont"));
                    model.setDate(obj2.getString("comm_time"));
                    model.setLike_num(obj2.getString("liked"));
                    model.setLike_state(obj2.getBoolean("zan"));
                    child_list.add(model);
                }
                commendModel.setChild_list(child_list);
                list.add(commendModel);
            }
        }catch (JSONException e){
            e.printStackTrace();
            list=null;
        }
        return list;
    }
    
    /**
     * Sends a like when type is "1", and otherwise the opposite, for comment comm_id. On code
     * "200" it sets like_state and moves like_num by one on the model at position: in hot_new_list
     * when commend_type is 1, else in new_list. It then refreshes that list's adapter. Any other
     * code shows the server's message as a toast. dlg is dismissed in both callbacks.
     */
    private void setLike(final int position, String comm_id, final String type, final int commend_type){
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        if(!user_id.isEmpty()){
            QxqHttpUtil.getInstance().get("api/comment/zan?article_id="+cnt_id
                    +"&comm_id="+comm_id
                    +"&m_id="+user_id
                    +"&type="+type
                    +"&token="+Storage.getString(mContext,getString(R.string.user_token)), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json){
                    if(dlg!=null){
                        dlg.dismiss();
                    }
                    try{
                        JSONObject jsonObject=new JSONObject(json);
                        if(jsonObject.getString("code").equals("200")){
                            if(commend_type==1){
                                CommendModel model=hot_new_list.get(position);
                                if(type.equals("1")){
                                    model.setLike_state(true);
                                    // like_num is kept as text, so it is parsed, changed and
                                    // written back: "5" becomes "6" on a like and "4" otherwise.
                                    model.setLike_num(""+(Integer.parseInt(model.getLike_num())+1));
                                }else{
                                    model.setLike_state(false);
                                    model.setLike_num(""+(Integer.parseInt(model.getLike_num())-1));
                                }
                                hot_new_list.set(position,model);
                                hotCommendNewsAdapter.notifyDataSetChanged();
                            }else{
                                CommendModel model=new_list.get(position);
                                if(type.equals("1")){
                                    model.setLike_state(true);
                                    model.setLike_num(""+(Integer.parseInt(model.getLike_num())+1));
                                }else{
                                    model.setLike_state(false);
                                    model.setLike_num(""+(Integer.parseInt(model.getLike_num())-1));
                                }
                                new_list.set(position,model);
                                newCommendNewsAdapter.notifyDataSetChanged();
                            }
                        }else{
                            QxqToastUtil.getInstance(mContext).showLongToast(jsonObject.getString("message"));
                        }                        
                    }catch(JSONException e){
                        e.printStackTrace();
                    }                
                }
                
                @Override
                public void onError(String error) {
                    if(dlg!=null){
                        dlg.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Records the reply target, builds the dialog on first use only, then opens it with the
     * keyboard. The send button reads replyParentId at tap time, not at build time, so the one
     * dialog serves every later target.
     */
    private void showEditCommendDialog(String p_id,String nickname){
        replyParentId=p_id;
        if (commendDialog == null) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_edit_commend, null);
            commendDialog = new MyDialog(this, view, R.style.MyDialog);
            commendDialog.setCanceledOnTouchOutside(true);
            commendDialog.setCancelable(true);
            commendEdit=(EditText)view.findViewById(R.id.commend_edit);
            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commendDialog.dismiss();
                }
            });  
            view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content=commendEdit.getText().toString();
                    // An empty field sends nothing and leaves the dialog open.
                    if(!content.isEmpty()) {
                        sendCommend(content,replyParentId);
                    }
                }
            });
        }
        // Only a reply changes the hint, to a reply prefix followed by the nickname.
        if(!nickname.isEmpty()){
            if (commendEdit != null) {
                commendEdit.setHint("回复:"+nickname);
            }
        }
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window take the soft keyboard.
        commendDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        commendEdit.setFocusableInTouchMode(true);
        commendEdit.requestFocus();
        // Runs 100 ms later, after show() below, so the keyboard is requested once the dialog is
        // up and the field holds focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)commendEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commendEdit, 0);
            }

        },100);
        commendDialog.show();
    }
    
    /**
     * Posts the text as a new comment under parent p_id. On success it adds a local copy to one
     * list without reloading it. Without a stored user id it goes to login instead.
     */
    private void sendCommend(final String content,final String p_id){
        final String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        if(!user_id.isEmpty()) {
            // One timestamp serves as the request's time parameter and as the local copy's date,
            // so the two agree.
            final long time=System.currentTimeMillis();
            String nickname=Storage.getString(mContext, getResources().getString(R.string.user_nickname));
            // Free text (content, nickname and icon URL) is percent-encoded with Uri.encode. The
            // ids, time and token are appended as they are.
            String url="api/comment?article_id="+cnt_id
                    +"&m_id="+user_id
                    +"&time="+time
                    +"&content="+Uri.encode(content)
                    +"&parent_id="+p_id
                    +"&nick_name="+Uri.encode(nickname)
                    +"&m_icon="+Uri.encode(Storage.getString(mContext,getString(R.string.user_logo_url)))
                    +"&type=1"
                    +"&token="+Storage.getString(mContext,getString(R.string.user_token));
            QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    try{
                        JSONObject jsonObject=new JSONObject(json);
                        if(jsonObject.getString("code").equals("200")) {
                            CommendModel commendModel=new CommendModel();
                            // The new comment's id comes from data.comm_id in the reply. The other
                            // fields are filled from local storage and the sent values.
                            commendModel.setId(jsonObject.getJSONObject("data").getString("comm_id"));
                            commendModel.setM_id(user_id);
                            commendModel.setM_nickname(Storage.getString(mContext, getResources().getString(R.string.user_nickname)));
                            commendModel.setM_icon(Storage.getString(mContext, getResources().getString(R.string.user_logo_url)));
                            commendModel.setLike_num("0");
                            commendModel.setDate("" + time);
                            commendModel.setContent(content);
                            // isHotOrNew picks the target list. Only a top-level comment (parent
                            // "0") is added through update; for a reply, only the empty-state
                            // label is switched off.
                            if(isHotOrNew){
                                if(p_id.equals("0")) {
                                    hotCommendNewsAdapter.update(commendModel);
                                }
                                if(hot_nodata.getVisibility()==View.VISIBLE){
                                    hot_nodata.setVisibility(View.GONE);
                                    hot_commend_list.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if(p_id.equals("0")) {
                                    newCommendNewsAdapter.update(commendModel);
                                }
                                if(new_nodata.getVisibility()==View.VISIBLE){
                                    new_nodata.setVisibility(View.GONE);
                                    new_commend_list.setVisibility(View.VISIBLE);
                                }
                            }
                            // The keyboard is hidden before the dialog closes, using the edit
                            // field's window token.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(imm!=null) {
                                imm.hideSoftInputFromWindow(commendEdit.getWindowToken(), 0);
                            }
                            QxqToastUtil.getInstance(mContext).showLongToast("评论成功!");
                            commendDialog.dismiss();
                        }else{
                            // For a code other than "200" the dialog stays open with its text, and
                            // the server's message is shown.
                            QxqToastUtil.getInstance(mContext).showLongToast(jsonObject.getString("message"));
                        }                        
                    }catch(JSONException e){
                        e.printStackTrace();
                    }                
                }

                @Override
                public void onError(String error) {                   
                }
            });
        }else{
            startAnimActivity(LoginActivity.class, null, null);
        }
    }
    
    @Override
    public void srollToBottom() {
        if (!isLoadMoreing && isLoadMore) {
            isLoadMoreing = true;
            page++;
            setNewCommendList();
        }
    }

    /**
     * Delivered on the main thread. The loading dialog opens first so that setLike's callbacks can
     * close it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void like(CommendSetLikeEvent event){
        showLoadingDialog(this,"点赞中...");
        setLike(event.getPosition(),event.getComm_id(),event.getType(),event.getCommend_type());
    }

    /**
     * Removes the scroll-to-top runnable if it is still pending, and unregisters so that no like
     * event reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
