/*
 * Binds six views of the fragment's layout into its fields by resource id, and clears those fields
 * again. bind looks up each view as required through the Finder, then casts it to the field's
 * declared type. The string passed with each call names the field, for error messages. unbind sets
 * the same six fields to null, so the target no longer holds those views.
 */
package com.eldera.bdbk.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class List3Fragment$$ViewBinder<T extends List3Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails through the Finder when the id is not found under source. Every id
    // used here must therefore exist in the layout the fragment inflates.
    view = finder.findRequiredView(source, R.id.list, "field 'mPullRefreshRecyclerView'");
    target.mPullRefreshRecyclerView = finder.castView(view, R.id.list, "field 'mPullRefreshRecyclerView'");
    view = finder.findRequiredView(source, R.id.pro_layout, "field 'pro_layout'");
    target.pro_layout = finder.castView(view, R.id.pro_layout, "field 'pro_layout'");
    view = finder.findRequiredView(source, R.id.refresh_message_text, "field 'refresh_message_text'");
    target.refresh_message_text = finder.castView(view, R.id.refresh_message_text, "field 'refresh_message_text'");
    view = finder.findRequiredView(source, R.id.laod_fail_layout, "field 'laod_fail_layout'");
    target.laod_fail_layout = finder.castView(view, R.id.laod_fail_layout, "field 'laod_fail_layout'");
    view = finder.findRequiredView(source, R.id.active_layout, "field 'active_layout'");
    target.active_layout = finder.castView(view, R.id.active_layout, "field 'active_layout'");
    view = finder.findRequiredView(source, R.id.active_image, "field 'active_image'");
    target.active_image = finder.castView(view, R.id.active_image, "field 'active_image'");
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
