/*
 * Feeds a RecyclerView a mixed list of NativeExpressADView ads and NewsModel articles. getItemType
 * classifies each position, and getHolder builds the matching holder for that type.
 * onMyBindViewHolder then runs either a full bind or, when a payload is present, only recolours
 * the title of a row just marked as read. update_font_size and update_islook store the new state
 * in fields before asking for a refresh, because the bind reads those fields.
 */
package com.eldera.bdbk.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqBaseRecyclerView2Adapter;
import com.qxq.base.adapter_base.OnRecyclerViewListener;

import java.util.List;

public class News2Adapter extends QxqBaseRecyclerView2Adapter<Object> {
    public static final int ITEM_TYPE_CONTENT1 = 1;
    public static final int ITEM_TYPE_CONTENT2 = 2;
    public static final int ITEM_TYPE_CONTENT3 = 3;

    private OnRecyclerViewListener onRecyclerViewListener;

    private Context mContext;
    private boolean mIsShowWxImage = false;
    /**
     * Replaced in the constructor by the stored font size setting and passed to each text holder
     * on a full bind.
     */
    private String font_size="zhong";
    /**
     * Id of the article last marked read through update_islook. A partial bind compares each row's
     * id against it.
     */
    private String id = "";
    public News2Adapter(Context context, boolean isShowWxImage) {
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
        }
        // A view type outside 1 to 3 yields no holder.
        return null;
    }

    @Override
    public int getItemType(int position) {
        int type=ITEM_TYPE_CONTENT1;
        if(getItem(position) instanceof NativeExpressADView){
            type=ITEM_TYPE_CONTENT3;
        }else{
            // split drops trailing empty strings. "a,b,c" gives three parts and type 2, while "a",
            // "a,b" and "a,b," give type 1.
            String[]images=((NewsModel)getItem(position)).getImages().split(",");
            if(images.length==3){
                type=ITEM_TYPE_CONTENT2;
            }
        }
        return type;
    }

    @Override
    public void onMyBindViewHolder(RecyclerView.ViewHolder holder, int i,List payloads) {
        // Empty payloads mean a full bind. A non-empty list only comes from update_islook, which
        // passes a payload.
        if (payloads.isEmpty()){
            if(holder instanceof NewsHolder){
                ((NewsHolder) holder).bindData(getItem(i),mIsShowWxImage,font_size);
            }else  if(holder instanceof News2Holder){
                ((News2Holder) holder).bindData(getItem(i),mIsShowWxImage,font_size);
            }else  if(holder instanceof News3Holder){
                ((News3Holder) holder).bindData(getItem(i));
            }
        }else{
            // The partial branch changes only the title colour, leaving images and text as bound.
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

    /**
     * Rebinds every row so all holders pick up the new size.
     */
    public void update_font_size(String font_size){
        this.font_size=font_size;
        notifyDataSetChanged();
    }

    public void update_islook(int position,String id){
        this.id=id;
        // Passing a payload routes this position to the partial branch of onMyBindViewHolder
        // rather than a full rebind.
        notifyItemChanged(position,"isllok");
    }
}
