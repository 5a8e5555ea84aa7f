/*
 * Feeds a RecyclerView a mixed list of NativeExpressADView ads and NewsModel articles, using four
 * holder types. Ad views use News3Holder. Articles whose look count is "ad" use NewsADHolder,
 * three-image articles use News2Holder, and all others use NewsHolder. A full bind passes the show
 * flag and font size to the text holders. A payload bind from update_islook only recolours the
 * matching title.
 */
package com.eldera.bdbk.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqBaseRecyclerViewAdapter;
import com.qxq.base.adapter_base.OnRecyclerViewListener;

import java.util.List;

public class NewsAdapter extends QxqBaseRecyclerViewAdapter<Object> {
    public static final int ITEM_TYPE_CONTENT1 = 1;
    public static final int ITEM_TYPE_CONTENT2 = 2;
    public static final int ITEM_TYPE_CONTENT3 = 3;
    public static final int ITEM_TYPE_CONTENT4 = 4;

    private OnRecyclerViewListener onRecyclerViewListener;

    private Context mContext;
    private boolean mIsShowWxImage = false;
    private String font_size="zhong";
    /**
     * Id last passed to update_islook. Empty until then, and no partial bind runs before that
     * call.
     */
    private String id = "";
    public NewsAdapter(Context context, boolean isShowWxImage) {
        super(context);
        mContext = context;
        mIsShowWxImage = isShowWxImage;
        font_size=Storage.getString(mContext, mContext.getResources().getString(R.string.font_size));

    }

    @Override
    public RecyclerView.ViewHolder getHolder(ViewGroup viewGroup, int viewType) {
        if(viewType==ITEM_TYPE_CONTENT1){
            return new NewsHolder(mContext, viewGroup, R.layout.item_news, onRecyclerViewListener);
        }else if(viewType==ITEM_TYPE_CONTENT2){
            return new News2Holder(mContext, viewGroup, R.layout.item_news2, onRecyclerViewListener);
        }else if(viewType==ITEM_TYPE_CONTENT3){
            return new News3Holder(mContext, viewGroup, R.layout.item_express_ad, onRecyclerViewListener);
        }else  if(viewType==ITEM_TYPE_CONTENT4){
            return new NewsADHolder(mContext, viewGroup, R.layout.item_newsad, onRecyclerViewListener);
        }
        return null;
    }

    @Override
    public int getItemType(int position) {
        // This starting value is always overwritten. Ad views keep 3, and every article gets 4, 2
        // or 1.
        int type=ITEM_TYPE_CONTENT3;
        if(getItem(position) instanceof NativeExpressADView){
            type=ITEM_TYPE_CONTENT3;
        }else{
            NewsModel newsModel=(NewsModel) getItem(position);
            // items whose look count is "ad" are shown as ad news
            if(newsModel.getLookNum()!=null&&newsModel.getLookNum().equals("ad")){
                type=ITEM_TYPE_CONTENT4;
            }else {
                // Trailing empty parts are dropped by split, so "a,b,c" gives type 2 but "a,b,"
                // gives type 1.
                String[] images = newsModel.getImages().split(",");
                if (images.length == 3) {
                    type = ITEM_TYPE_CONTENT2;
                } else {
                    type = ITEM_TYPE_CONTENT1;
                }
            }
        }
        return type;
    }

    @Override
    public void onMyBindViewHolder(RecyclerView.ViewHolder holder, int i,List payloads) {
        if (payloads.isEmpty()){
            if(holder instanceof NewsHolder){
                ((NewsHolder) holder).bindData(getItem(i),mIsShowWxImage,font_size);
            }else  if(holder instanceof News2Holder){
                ((News2Holder) holder).bindData(getItem(i),mIsShowWxImage,font_size);
            }else  if(holder instanceof News3Holder){
                ((News3Holder) holder).bindData(getItem(i));
            }else  if(holder instanceof NewsADHolder){
                ((NewsADHolder) holder).bindData(getItem(i),mIsShowWxImage,font_size);
            }
        }else{
            // Only update_islook sends a payload, and then only a NewsHolder or News2Holder title
            // is recoloured. An ad-news row matching the id keeps its colour.
            NewsModel newsModel=(NewsModel)getItem(i);
            String Id= newsModel.getId();
            if(Id.equals(id)){
                if(holder instanceof NewsHolder){
                    ((NewsHolder) holder).title.setTextColor(mContext.getResources().getColor(R.color.item_clicked));
                }else  if(holder instanceof News2Holder){
                    ((News2Holder) holder).title.setTextColor(mContext.getResources().getColor(R.color.item_clicked));
                }
            }
        }
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public void update_font_size(String font_size){
        this.font_size=font_size;
        // Triggers a full rebind, so every text holder receives the new size.
        notifyDataSetChanged();
    }
    public void update_islook(int position,String id){
        this.id=id;
        // The non-empty payload makes the bind take the recolour-only branch for this position.
        notifyItemChanged(position,"isllok");
    }
}
