/*
 * Adapts a list of comments for a ListView, each row showing an avatar, the comment text, the
 * nickname, a like count and any nested replies. getView reuses rows through a ViewHolder stored
 * as the row's tag, then rebinds every part of the row from the model at that position. Tapping
 * the like button does not change the data here. Instead it posts a CommendSetLikeEvent on the
 * default EventBus with the position, commend_type, the comment id, and "1" or "2" depending on
 * the current like state. update inserts a new comment at the top of the same list object the
 * caller passed in.
 */
package com.eldera.bdbk.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.bean.CommendModel;
import com.eldera.bdbk.android.event.CommendSetLikeEvent;
import com.qxq.glide.utils.QxqGlideLoaderUtil;
import com.qxq.glide.utils.QxqGlideType;
import com.qxq.glide.utils.QxqILoader;
import com.qxq.utils.QxqUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommendNewsAdapter extends BaseAdapter {

	Context mContext;
	List<CommendModel>list=new ArrayList<>();
	QxqILoader.Options options;
	private int commend_type=1;
	/**
	 * Avatar edge length in pixels. The constructor replaces it with a tenth of QxqUtils.getWidth,
	 * so a width of 1080 gives 108.
	 */
	int w=100;
	/**
	 * Shared across rows. It is reassigned only when a new row is inflated, to that row's avatar
	 * layout params.
	 */
	LinearLayout.LayoutParams params;
	public CommendNewsAdapter(Context context,List<CommendModel>list,int commend_type){
		this.mContext=context;
		this.list=list;
		// Passed unchanged into every like event, so whoever receives the event can tell which
		// comment list sent it.
		this.commend_type=commend_type;
		options=new QxqILoader.Options(R.color.bg_gray, R.color.bg_gray, QxqGlideType.CIRCLE);
		w=QxqUtils.getWidth(context)/10;

	}
	public void update(CommendModel model){
		// Index 0 puts the new comment above all existing rows. Positions already captured by
		// click listeners become stale until those rows are rebound.
		list.add(0,model);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommendModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final CommendModel  model=list.get(position);
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_commend, null);
			holder=new ViewHolder();

			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.like_btn=(TextView) convertView.findViewById(R.id.like_btn);
			holder.commend_btn=(TextView) convertView.findViewById(R.id.commend_btn);
			holder.user_nickname=(TextView) convertView.findViewById(R.id.user_nickname);
			holder.time=(TextView) convertView.findViewById(R.id.time);

			holder.user_logo=(ImageView) convertView.findViewById(R.id.user_logo);
			holder.child_layout=(LinearLayout) convertView.findViewById(R.id.child_layout);
			// Squares the avatar to w by w on the params object of each newly inflated row.
			params = (LinearLayout.LayoutParams) holder.user_logo.getLayoutParams();
			params.width=w;
			params.height=w;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.title.setText(model.getContent());
		holder.user_nickname.setText(model.getM_nickname());
		holder.like_btn.setText(model.getLike_num());
		// A liked comment shows the second icon and posts "2". An unliked one shows the first icon
		// and posts "1". The listener is replaced on every bind so it captures this row's current
		// position and model, not those of a recycled row.
		if(model.isLike_state()){
			Drawable drawable_like = mContext.getResources().getDrawable(R.mipmap.commend_item_like_image2);
			holder.like_btn.setCompoundDrawablesWithIntrinsicBounds(drawable_like,null,null,null);
			holder.like_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new CommendSetLikeEvent(position, commend_type, model.getId(), "2"));
				}
			});
		}else{
			Drawable drawable_like = mContext.getResources().getDrawable(R.mipmap.commend_item_like_image1);
			holder.like_btn.setCompoundDrawablesWithIntrinsicBounds(drawable_like,null,null,null);
			holder.like_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new CommendSetLikeEvent(position, commend_type, model.getId(), "1"));
				}
			});
		}


		List<CommendModel> child_list=model.getChild_list();
		if(child_list!=null){
			int size=child_list.size();
			if(child_list!=null&&size>0){
				// Recycled rows still hold the previous row's reply views, so they are cleared
				// before the replies are added again.
				holder.child_layout.removeAllViews();
				holder.child_layout.setVisibility(View.VISIBLE);
				for(int i=0;i<size;i++){
					CommendModel commendModel=child_list.get(i);
					TextView textView=new TextView(mContext);
					textView.setTextColor(mContext.getResources().getColor(R.color.item_title));
					// The reply reads nickname, colon, content. The span covers nickname length
					// plus one, so "Ann:hi" colours indices 0 to 3, which is "Ann:".
					SpannableString spannableString=new SpannableString(commendModel.getM_nickname()+":"+commendModel.getContent());
					// colour the nickname and the following colon
					spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#557eb6")), 0,commendModel.getM_nickname().length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					textView.setText(spannableString);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					holder.child_layout.addView(textView);
				}
			}else{
				// Hidden both when the reply list is empty and when it is null, so a recycled row
				// never shows stale replies.
				holder.child_layout.setVisibility(View.GONE);
			}
		}else {
			holder.child_layout.setVisibility(View.GONE);
		}
		// The avatar is loaded with the circle options, with gray shown as the placeholder and on
		// error.
		QxqGlideLoaderUtil.getLoader().loadNet(holder.user_logo,model.getM_icon(),options);
		return convertView;
	}

	public class ViewHolder{
		TextView title;
		TextView like_btn;
		TextView commend_btn;
		TextView user_nickname;
		TextView time;
		ImageView user_logo;
		LinearLayout child_layout;
	}

}
