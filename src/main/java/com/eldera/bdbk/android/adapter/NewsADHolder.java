/*
 * Holds one ad-news row with a title, an author and a single image. bindData sets the font size,
 * colours the title by read state from the id list in Storage, and sets the image height to a
 * ninth of the screen height. It then shows the first comma-separated image URL, or hides the
 * image when there is none.
 */
package com.eldera.bdbk.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class NewsADHolder extends QxqBaseViewHolder<Object>{
	
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.author)
	TextView author;
	@Bind(R.id.image)
	ImageView image;

	ViewGroup.LayoutParams params;
	private Context mContext;
	private int h=200;
	QxqILoader.Options options;
	public NewsADHolder(Context context, ViewGroup parent, int layoutID,
			OnRecyclerViewListener onRecyclerViewListener) {
		super(context, parent, layoutID, onRecyclerViewListener);
		mContext=context;
		options=new QxqILoader.Options(R.mipmap.default_image, R.mipmap.default_image, QxqGlideType.NORMAL);
		h= QxqUtils.getHeight(context)/9;
	}
	
	/**
	 * Left empty. NewsAdapter calls the three-argument overload.
	 */
	@Override
	public void bindData(Object object) {
	}
	
	@Override
	public void bindData(Object object,boolean isShowWxImage,String font_size) {
		NewsModel model=(NewsModel)object;
		Utils.setTextFont(font_size,title);
		title.setText(model.getTitle());
		if(!isRead(model.getId())){
			title.setTextColor(mContext.getResources().getColor(R.color.item_title));
		}else{
			title.setTextColor(mContext.getResources().getColor(R.color.item_clicked));
		}
		author.setText(model.getAuthor());
		params = image.getLayoutParams();
		params.height=h;
		image.setLayoutParams(params);
		String[]images=model.getImages().split(",");
		// "" splits to one empty part, so the image is hidden. "," splits to no parts, length 0,
		// so it is hidden too. "u1,u2" shows u1 only.
		if(images.length==0||images[0].equals("")){
			image.setVisibility(View.GONE);
		}else{
			image.setVisibility(View.VISIBLE);
			QxqGlideLoaderUtil.getLoader().loadNet(image, images[0], options);
		}
	}

	/**
	 * Exact match against the comma-separated read ids in Storage, as in News2Holder.
	 */
	private boolean isRead(String id){
		boolean read=false;
		String news_islook_ids= Storage.getString(mContext,mContext.getResources().getString(R.string.news_islook_ids));
		String str[]=news_islook_ids.split(",");
		for (String s:str){
			if(s.equals(id)){
				read=true;
				break;
			}
		}
		return read;
	}
}
