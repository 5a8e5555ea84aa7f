/*
 * Binds the five views of the favourites screen into the activity's fields by resource id and
 * clears them again on unbind. findRequiredView makes a missing id fail during bind, naming the
 * field in its message. castView makes a view whose type does not match its field fail the same
 * way.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class MyConllectActivity$$ViewBinder<T extends MyConllectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The RecyclerView, progress layout, empty-state layout, toolbar and title are all required;
   * none of them is optional.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.pro_layout, "field 'pro_layout'");
    target.pro_layout = finder.castView(view, R.id.pro_layout, "field 'pro_layout'");
    view = finder.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
    target.nodata_layout = finder.castView(view, R.id.nodata_layout, "field 'nodata_layout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  /**
   * Sets every field that bind filled back to null.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.pro_layout = null;
    target.nodata_layout = null;
    target.toolbar = null;
    target.tv_title = null;
  }
}
