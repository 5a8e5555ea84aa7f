/*
 * Connects the comment screen's two lists, its scroll view and its two empty-state labels to their
 * layout views, and clears those references again. bind finds each view by id and casts it to the
 * field's type, and unbind sets each of the five fields back to null.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class CommendsActivity$$ViewBinder<T extends CommendsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required, so a layout without one of these ids fails here, naming the quoted
   * field, rather than leaving that field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hot_commend_list, "field 'hot_commend_list'");
    target.hot_commend_list = finder.castView(view, R.id.hot_commend_list, "field 'hot_commend_list'");
    view = finder.findRequiredView(source, R.id.new_commend_list, "field 'new_commend_list'");
    target.new_commend_list = finder.castView(view, R.id.new_commend_list, "field 'new_commend_list'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollview, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.hot_nodata, "field 'hot_nodata'");
    target.hot_nodata = finder.castView(view, R.id.hot_nodata, "field 'hot_nodata'");
    view = finder.findRequiredView(source, R.id.new_nodata, "field 'new_nodata'");
    target.new_nodata = finder.castView(view, R.id.new_nodata, "field 'new_nodata'");
  }

  @Override public void unbind(T target) {
    target.hot_commend_list = null;
    target.new_commend_list = null;
    target.scrollView = null;
    target.hot_nodata = null;
    target.new_nodata = null;
  }
}
