/*
 * Fills one list row from a NewsModel: the title in the chosen font size, colored to mark items
 * already read, plus an optional read count, the author and a thumbnail taken from the first entry
 * of a comma-separated image list. Read state comes from a comma-separated id list kept in
 * Storage, and isRead scans it on every bind. The isNews flag switches between showing the
 * thumbnail frame and showing author and read count.
 */
package com.eldera.bdbk.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.adapter_base.OnRecyclerViewListener;
import com.qxq.base.adapter_base.QxqBaseViewHolder;
import com.qxq.glide.utils.QxqGlideLoaderUtil;
import com.qxq.glide.utils.QxqGlideType;
import com.qxq.glide.utils.QxqILoader;
import com.qxq.utils.QxqUtils;

public class NewsHolder extends QxqBaseViewHolder<Object> {
    @Bind(R.id.title)
    TextView title; //标题
    @Bind(R.id.author)
    TextView author; //作者
    @Bind(R.id.look_num)
    TextView look_num; //阅读数

    @Bind(R.id.image)
    ImageView image; //缩略图
    @Bind(R.id.rw_layout)
    RelativeLayout rw_layout; //缩略图外层布局

    private Context mContext;
    /**
     * Replaced in the constructor by QxqUtils.getHeight(ctx) / 9; for example, 1800 gives 200.
     * Each bind applies it as the thumbnail height.
     */
    private int h = 200;

    QxqILoader.Options options;
    ViewGroup.LayoutParams params;

    public NewsHolder(Context ctx, ViewGroup vg, int layoutResId,OnRecyclerViewListener listener) {
        super(ctx, vg, layoutResId,listener);
        mContext = ctx;
        options = new QxqILoader.Options(R.mipmap.default_image, R.mipmap.default_image, QxqGlideType.NORMAL);
        h = QxqUtils.getHeight(ctx) / 9;
    }

    /**
     * Left empty; rows are bound through the three-argument overload.
     */
    @Override
    public void bindData(Object newsModel) {

    }

    @Override
    public void bindData(Object object, boolean isNews,String fontSize) {
        NewsModel mNewsModel = (NewsModel) object;
        Utils.setTextFont(fontSize,title);
        title.setText(mNewsModel.getTitle());
        boolean read = isRead(mNewsModel.getId());
        if (!read) {//未阅读
            title.setTextColor(mContext.getResources().getColor(R.color.item_title));
        } else {
            title.setTextColor(mContext.getResources().getColor(R.color.item_clicked));
        }
        // An absent count, the literal text "null" or an empty string all show as blank; "35"
        // shows with the read-count label in front.
        if(mNewsModel.getLookNum() != null && !mNewsModel.getLookNum().equals("null") && !mNewsModel.getLookNum().equals("")){
            look_num.setText("阅读数:"+mNewsModel.getLookNum());
        } else {
            look_num.setText("");
        }
        author.setText(mNewsModel.getAuthor());
        // The height is set again on every bind because the holder is reused for other rows.
        params = image.getLayoutParams();
        params.height = h;
        image.setLayoutParams(params);
        if (isNews) {
            rw_layout.setVisibility(View.VISIBLE);
            author.setVisibility(View.GONE);
            look_num.setVisibility(View.GONE);
        } else {
            rw_layout.setVisibility(View.GONE);
            author.setVisibility(View.VISIBLE);
            look_num.setVisibility(View.VISIBLE);
        }
        String imageUrls = mNewsModel.getImages();
        // Splitting "" gives one empty element, so a model with no images reaches
        // urls[0].isEmpty() and hides the image; "a.jpg,b.jpg" loads only a.jpg.
        String[] urls = imageUrls.split(",");
        if (urls.length == 0 || urls[0].isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            QxqGlideLoaderUtil.getLoader().loadNet(image, urls[0], options);
        }
    }

    /**
     * Entries must equal the id exactly, so a stored "12" does not mark id "123" as read.
     */
    private boolean isRead(String id) {
        boolean isOk = false;
        String read_ids = Storage.getString(mContext, mContext.getResources().getString(R.string.news_islook_ids));
        String[] ids = read_ids.split(",");
        for (String get_id : ids) {
            if (get_id.equals(id)) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }
}
