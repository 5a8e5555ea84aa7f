/*
 * Butter Knife view binder for NewsADHolder. It looks up title, author and image by id, assigns
 * them to the target holder, and nulls them again in unbind.
 */
package com.eldera.bdbk.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class NewsADHolder$$ViewBinder<T extends NewsADHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so the layout must contain all three ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.author = null;
    target.image = null;
  }
}
