/*
 * Binds FontSettingActivity's five @Bind TextView fields by view id: bind looks up each required
 * view in source and casts it into the matching field, failing with the quoted field name when a
 * view is missing, and unbind sets the same five fields back to null.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class FontSettingActivity$$ViewBinder<T extends com.eldera.bdbk.android.ui.FontSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xiao, "field 'xiao'");
    target.xiao = finder.castView(view, R.id.xiao, "field 'xiao'");
    view = finder.findRequiredView(source, R.id.zhong, "field 'zhong'");
    target.zhong = finder.castView(view, R.id.zhong, "field 'zhong'");
    view = finder.findRequiredView(source, R.id.da, "field 'da'");
    target.da = finder.castView(view, R.id.da, "field 'da'");
    view = finder.findRequiredView(source, R.id.chaoda, "field 'chaoda'");
    target.chaoda = finder.castView(view, R.id.chaoda, "field 'chaoda'");
    view = finder.findRequiredView(source, R.id.font_text, "field 'font_text'");
    target.font_text = finder.castView(view, R.id.font_text, "field 'font_text'");
  }

  /**
   * Releases the view references, so any later use of these fields on the target will find null.
   */
  @Override public void unbind(T target) {
    target.xiao = null;
    target.zhong = null;
    target.da = null;
    target.chaoda = null;
    target.font_text = null;
  }
}
