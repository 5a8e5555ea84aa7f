package com.eldera.bdbk.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.eldera.bdbk.android.R;

public class List2Fragment$$ViewBinder<T extends List2Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mPullRefreshRecyclerView'");
    target.mPullRefreshRecyclerView = (PullToRefreshRecyclerView) finder.castView(view, R.id.list, "field 'mPullRefreshRecyclerView'");
    view = finder.findRequiredView(source, R.id.pro_layout, "field 'pro_layout'");
    target.pro_layout = (LinearLayout) finder.castView(view, R.id.pro_layout, "field 'pro_layout'");
    view = finder.findRequiredView(source, R.id.refresh_message_text, "field 'refresh_message_text'");
    target.refresh_message_text = (TextView) finder.castView(view, R.id.refresh_message_text, "field 'refresh_message_text'");
    view = finder.findRequiredView(source, R.id.laod_fail_layout, "field 'laod_fail_layout'");
    target.laod_fail_layout = (LinearLayout) finder.castView(view, R.id.laod_fail_layout, "field 'laod_fail_layout'");
    view = finder.findRequiredView(source, R.id.active_layout, "field 'active_layout'");
    target.active_layout = (RelativeLayout) finder.castView(view, R.id.active_layout, "field 'active_layout'");
    view = finder.findRequiredView(source, R.id.active_image, "field 'active_image'");
    target.active_image = (ImageView) finder.castView(view, R.id.active_image, "field 'active_image'");
  }

  @Override
  public void unbind(T target) {
    target.mPullRefreshRecyclerView = null;
    target.pro_layout = null;
    target.refresh_message_text = null;
    target.laod_fail_layout = null;
    target.active_layout = null;
    target.active_image = null;
  }
}
