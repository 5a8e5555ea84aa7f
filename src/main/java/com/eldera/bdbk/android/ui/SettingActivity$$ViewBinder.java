/*
 * Fills the settings screen's eight view fields from the layout by id: the font label, version
 * text, logout button, avatar, nickname, user id text, user area and notification switch. Each
 * lookup fails if its view is missing, and unbind sets all eight fields back to null. The lookups
 * do not depend on each other, so their order has no effect.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;


public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.font_text, "field 'font_text'");
    target.font_text = finder.castView(view, R.id.font_text, "field 'font_text'");
    view = finder.findRequiredView(source, R.id.ver, "field 'ver'");
    target.ver = finder.castView(view, R.id.ver, "field 'ver'");
    view = finder.findRequiredView(source, R.id.loginout, "field 'loginout'");
    target.loginout = finder.castView(view, R.id.loginout, "field 'loginout'");
    view = finder.findRequiredView(source, R.id.user_logo, "field 'user_logo'");
    target.user_logo = finder.castView(view, R.id.user_logo, "field 'user_logo'");
    view = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
    target.nickname = finder.castView(view, R.id.nickname, "field 'nickname'");
    // The layout id user_id fills the field tv_user_id, so any error message names the field
    // rather than the id.
    view = finder.findRequiredView(source, R.id.user_id, "field 'tv_user_id'");
    target.tv_user_id = finder.castView(view, R.id.user_id, "field 'tv_user_id'");
    view = finder.findRequiredView(source, R.id.user_layout, "field 'user_layout'");
    target.user_layout = finder.castView(view, R.id.user_layout, "field 'user_layout'");
    view = finder.findRequiredView(source, R.id.switch_btn, "field 'switch_btn'");
    target.switch_btn = finder.castView(view, R.id.switch_btn, "field 'switch_btn'");
  }

  /**
   * After this the activity no longer holds any of these views, and using one of the fields before
   * the next bind dereferences null.
   */
  @Override public void unbind(T target) {
    target.font_text = null;
    target.ver = null;
    target.loginout = null;
    target.user_logo = null;
    target.nickname = null;
    target.tv_user_id = null;
    target.user_layout = null;
    target.switch_btn = null;
  }
}
