/*
 * Binds BangDanList2Fragment's pull-to-refresh list (id list) and its loading layout (id
 * pro_layout) from source by id, and sets both back to null in unbind.
 */
package com.eldera.bdbk.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class BangDanList2Fragment$$ViewBinder<T extends BangDanList2Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mPullRefreshRecyclerView'");
    target.mPullRefreshRecyclerView = finder.castView(view, R.id.list, "field 'mPullRefreshRecyclerView'");
    view = finder.findRequiredView(source, R.id.pro_layout, "field 'pro_layout'");
    target.pro_layout = finder.castView(view, R.id.pro_layout, "field 'pro_layout'");
  }

  @Override public void unbind(T target) {
    target.mPullRefreshRecyclerView = null;
    target.pro_layout = null;
  }
}
