/*
 * Looks up each of NewsHolder's five view fields in source by resource id and casts it to that
 * field's type in bind, then sets all five back to null in unbind so the holder drops its view
 * references.
 */
package com.eldera.bdbk.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class NewsHolder$$ViewBinder<T extends NewsHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted string names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.look_num, "field 'look_num'");
    target.look_num = finder.castView(view, R.id.look_num, "field 'look_num'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.rw_layout, "field 'rw_layout'");
    target.rw_layout = finder.castView(view, R.id.rw_layout, "field 'rw_layout'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.author = null;
    target.look_num = null;
    target.image = null;
    target.rw_layout = null;
  }
}
