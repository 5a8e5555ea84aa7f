/*
 * Looks up each of the seven views the main screen needs by resource id and stores it in the
 * matching field of the activity, then sets the same fields back to null on unbind. Each lookup
 * goes through findRequiredView, so a layout that lacks one of these ids fails during bind, with
 * the quoted field name in the error message.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class Main11Activity$$ViewBinder<T extends Main11Activity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found in source and then cast with castView to the declared type of its field, so
   * a view of the wrong widget type also fails here rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn1, "field 'button1'");
    target.button1 = finder.castView(view, R.id.btn1, "field 'button1'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'button2'");
    target.button2 = finder.castView(view, R.id.btn2, "field 'button2'");
    view = finder.findRequiredView(source, R.id.btn3, "field 'button3'");
    target.button3 = finder.castView(view, R.id.btn3, "field 'button3'");
    view = finder.findRequiredView(source, R.id.btn4, "field 'button4'");
    target.button4 = finder.castView(view, R.id.btn4, "field 'button4'");
    view = finder.findRequiredView(source, R.id.main_bottom, "field 'main_bottom_layout'");
    target.main_bottom_layout = finder.castView(view, R.id.main_bottom, "field 'main_bottom_layout'");
    view = finder.findRequiredView(source, R.id.btn1_layout, "field 'btn1_layout'");
    target.btn1_layout = finder.castView(view, R.id.btn1_layout, "field 'btn1_layout'");
    view = finder.findRequiredView(source, R.id.refresh_image, "field 'refresh_image'");
    target.refresh_image = finder.castView(view, R.id.refresh_image, "field 'refresh_image'");
  }

  /**
   * Clears every field that bind set, so the activity holds no view references afterwards.
   */
  @Override public void unbind(T target) {
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.main_bottom_layout = null;
    target.btn1_layout = null;
    target.refresh_image = null;
  }
}
