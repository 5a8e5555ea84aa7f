/*
 * Holds one news row that shows three images side by side. The constructor fixes the image height
 * at a ninth of the screen height and sets default-image load options. The three-argument bindData
 * applies the font size, colours the title by read state, fills the author and read count, and
 * toggles views on isShowWxImage. It then loads the first three comma-separated image URLs. Read
 * state comes from a comma-separated id list kept in Storage.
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

public class News2Holder extends QxqBaseViewHolder<Object>{
	
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.author)
	TextView author;
	@Bind(R.id.look_num)
	TextView look_num;
	@Bind(R.id.image1)
	ImageView image1;
	@Bind(R.id.image2)
	ImageView image2;
	@Bind(R.id.image3)
	ImageView image3;
	@Bind(R.id.rw_layout)
	RelativeLayout rw_layout;

	ViewGroup.LayoutParams params;
	ViewGroup.LayoutParams params2;

	private Context mContext;
	/**
	 * Image height in pixels. It is replaced by QxqUtils.getHeight divided by 9, so a height of
	 * 1800 gives 200.
	 */
	private int h=200;
	QxqILoader.Options options;
	private String font_size="zhong";
	public News2Holder(Context context, ViewGroup parent, int layoutID,
			OnRecyclerViewListener onRecyclerViewListener) {
		super(context, parent, layoutID, onRecyclerViewListener);
		mContext=context;
		options=new QxqILoader.Options(R.mipmap.default_image, R.mipmap.default_image, QxqGlideType.NORMAL);
		h= QxqUtils.getHeight(context)/9;
		font_size=Storage.getString(context, context.getResources().getString(R.string.font_size));
	}
	
	/**
	 * Left empty. The adapters call the three-argument overload instead.
	 */
	@Override
	public void bindData(Object object) {
	}
	
	@Override
	public void bindData(Object object,boolean isShowWxImage,String font_size) {
		NewsModel model=(NewsModel)object;
		Utils.setTextFont(font_size,title);
		title.setText(model.getTitle());
		// The read colour is applied or reset on every bind, since this holder may be reused for
		// another article.
		if(!isRead(model.getId())){
			title.setTextColor(mContext.getResources().getColor(R.color.item_title));
		}else{
			title.setTextColor(mContext.getResources().getColor(R.color.item_clicked));
		}
		author.setText(model.getAuthor());
		// The read count is shown only when it is non-null, not the literal "null", and not empty;
		// otherwise the text is cleared, as holders are reused.
		if(model.getLookNum()!=null&&!model.getLookNum().equals("null")&&!model.getLookNum().equals("")){
			look_num.setText("阅读数:"+model.getLookNum());
		}else{
			look_num.setText("");
		}
		// image3 is given image1's params object, so all three images end up with height h.
		params = image1.getLayoutParams();
		params.height=h;
		params2 = image2.getLayoutParams();
		params2.height=h;
		image1.setLayoutParams(params);
		image2.setLayoutParams(params2);
		image3.setLayoutParams(params);
		// With the flag on, rw_layout is shown and the author and read count are hidden. With it
		// off, the reverse.
		if(isShowWxImage){
			rw_layout.setVisibility(View.VISIBLE);
			author.setVisibility(View.GONE);
			look_num.setVisibility(View.GONE);
		}else{
			rw_layout.setVisibility(View.GONE);
			author.setVisibility(View.VISIBLE);
			look_num.setVisibility(View.VISIBLE);
		}
		String[]images=model.getImages().split(",");
		// Parts beyond the third are ignored, and fewer than three parts load nothing.
		if(images.length>=3){
			QxqGlideLoaderUtil.getLoader().loadNet(image1, images[0], options);
			QxqGlideLoaderUtil.getLoader().loadNet(image2, images[1], options);
			QxqGlideLoaderUtil.getLoader().loadNet(image3, images[2], options);
		}
	}
	/**
	 * 是否已读
	 */
	private boolean isRead(String id){
		boolean read=false;
		// The stored value is a comma-separated list of read article ids.
		String news_islook_ids= Storage.getString(mContext,mContext.getResources().getString(R.string.news_islook_ids));
		String str[]=news_islook_ids.split(",");
		for (String s:str){
			// Matching is exact per id. With "12,40" stored, id "40" is read but "4" is not.
			if(s.equals(id)){
				read=true;
				break;
			}
		}
		return read;
	}
}
