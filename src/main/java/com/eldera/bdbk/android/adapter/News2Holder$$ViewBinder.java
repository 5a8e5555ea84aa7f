/*
 * Butter Knife view binder for News2Holder. bind looks up each view by id in the source, casts it
 * to the field's type and assigns it to the target holder. unbind sets those same fields back to
 * null.
 */
package com.eldera.bdbk.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class News2Holder$$ViewBinder<T extends News2Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the layout lacks the id, so the inflated layout must contain all
   * seven views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.look_num, "field 'look_num'");
    target.look_num = finder.castView(view, R.id.look_num, "field 'look_num'");
    view = finder.findRequiredView(source, R.id.image1, "field 'image1'");
    target.image1 = finder.castView(view, R.id.image1, "field 'image1'");
    view = finder.findRequiredView(source, R.id.image2, "field 'image2'");
    target.image2 = finder.castView(view, R.id.image2, "field 'image2'");
    view = finder.findRequiredView(source, R.id.image3, "field 'image3'");
    target.image3 = finder.castView(view, R.id.image3, "field 'image3'");
    view = finder.findRequiredView(source, R.id.rw_layout, "field 'rw_layout'");
    target.rw_layout = finder.castView(view, R.id.rw_layout, "field 'rw_layout'");
  }

  /**
   * Clears the same seven fields that bind filled, in the same order.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.author = null;
    target.look_num = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.rw_layout = null;
  }
}
