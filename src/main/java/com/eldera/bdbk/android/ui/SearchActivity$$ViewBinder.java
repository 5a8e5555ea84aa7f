/*
 * Fills the search screen's list, text box and web view fields from the layout by id, and on
 * unbind sets the same three fields back to null so the activity stops holding those views.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted field name is
    // used in that error message.
    view = finder.findRequiredView(source, R.id.search_list, "field 'search_list'");
    target.search_list = finder.castView(view, R.id.search_list, "field 'search_list'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'search_edit'");
    target.search_edit = finder.castView(view, R.id.search_edit, "field 'search_edit'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.search_list = null;
    target.search_edit = null;
    target.webView = null;
  }
}
