/*
 * Connects the three bound fields of LoginActivity to their views. bind looks up each id in the
 * source through ButterKnife's finder, with a description naming the field, and casts the view to
 * the field's type. unbind sets the same three fields back to null.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wx_btn, "field 'wx_btn'");
    target.wx_btn = finder.castView(view, R.id.wx_btn, "field 'wx_btn'");
    view = finder.findRequiredView(source, R.id.qq_btn, "field 'qq_btn'");
    target.qq_btn = finder.castView(view, R.id.qq_btn, "field 'qq_btn'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.wx_btn = null;
    target.qq_btn = null;
    target.toolbar = null;
  }
}
