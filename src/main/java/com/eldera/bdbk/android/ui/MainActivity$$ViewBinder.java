/*
 * Binds the main screen's views to the matching fields of a MainActivity target, and clears those
 * fields again. bind looks up each view by its resource id inside the given source and casts it to
 * the field's declared type. unbind sets every bound field back to null. The field list here has
 * to stay in step with the @Bind annotations on MainActivity: each field bound there is written
 * here in bind and cleared in unbind.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

/**
 * The type parameter allows any MainActivity subclass as target, so the fields assigned below must
 * not be private in MainActivity.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string passed with each lookup names the field the view is meant for; ButterKnife uses
    // it in the error it raises when the id is absent from the layout, so a missing view fails at
    // bind time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.index_layout, "field 'index_layout'");
    // castView casts the found view to the field's declared type, for example RelativeLayout here,
    // so a layout element of a different class fails at bind time with the same description.
    target.index_layout = finder.castView(view, R.id.index_layout, "field 'index_layout'");
    view = finder.findRequiredView(source, R.id.tab_layout_btn1, "field 'button1'");
    target.button1 = finder.castView(view, R.id.tab_layout_btn1, "field 'button1'");
    view = finder.findRequiredView(source, R.id.tab_layout_btn2, "field 'button2'");
    target.button2 = finder.castView(view, R.id.tab_layout_btn2, "field 'button2'");
    view = finder.findRequiredView(source, R.id.tab_layout_btn3, "field 'button3'");
    target.button3 = finder.castView(view, R.id.tab_layout_btn3, "field 'button3'");
    view = finder.findRequiredView(source, R.id.tab_layout_btn4, "field 'button4'");
    target.button4 = finder.castView(view, R.id.tab_layout_btn4, "field 'button4'");
    view = finder.findRequiredView(source, R.id.main_bottom, "field 'main_bottom_layout'");
    target.main_bottom_layout = finder.castView(view, R.id.main_bottom, "field 'main_bottom_layout'");
    view = finder.findRequiredView(source, R.id.main2_bottom, "field 'main2_bottom_layout'");
    target.main2_bottom_layout = finder.castView(view, R.id.main2_bottom, "field 'main2_bottom_layout'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refresh_layout'");
    target.refresh_layout = finder.castView(view, R.id.refresh_layout, "field 'refresh_layout'");
    view = finder.findRequiredView(source, R.id.refresh_image, "field 'refresh_image'");
    target.refresh_image = finder.castView(view, R.id.refresh_image, "field 'refresh_image'");
    view = finder.findRequiredView(source, R.id.tab1_text, "field 'tab1_text'");
    target.tab1_text = finder.castView(view, R.id.tab1_text, "field 'tab1_text'");
    view = finder.findRequiredView(source, R.id.tab2_text, "field 'tab2_text'");
    target.tab2_text = finder.castView(view, R.id.tab2_text, "field 'tab2_text'");
    view = finder.findRequiredView(source, R.id.tab3_text, "field 'tab3_text'");
    target.tab3_text = finder.castView(view, R.id.tab3_text, "field 'tab3_text'");
    view = finder.findRequiredView(source, R.id.tab4_text, "field 'tab4_text'");
    target.tab4_text = finder.castView(view, R.id.tab4_text, "field 'tab4_text'");
    view = finder.findRequiredView(source, R.id.tab1_image, "field 'tab1_image'");
    target.tab1_image = finder.castView(view, R.id.tab1_image, "field 'tab1_image'");
    view = finder.findRequiredView(source, R.id.tab2_image, "field 'tab2_image'");
    target.tab2_image = finder.castView(view, R.id.tab2_image, "field 'tab2_image'");
    view = finder.findRequiredView(source, R.id.tab3_image, "field 'tab3_image'");
    target.tab3_image = finder.castView(view, R.id.tab3_image, "field 'tab3_image'");
    view = finder.findRequiredView(source, R.id.tab4_image, "field 'tab4_image'");
    target.tab4_image = finder.castView(view, R.id.tab4_image, "field 'tab4_image'");
    view = finder.findRequiredView(source, R.id.tab5_image, "field 'tab5_image'");
    target.tab5_image = finder.castView(view, R.id.tab5_image, "field 'tab5_image'");
    // Each btn1 to btn5 is a Button that MainActivity's tab-config handling recolours, separate
    // from the LinearLayout tab containers bound as button1 to button4 above.
    view = finder.findRequiredView(source, R.id.btn1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.btn1, "field 'btn1'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.btn2, "field 'btn2'");
    view = finder.findRequiredView(source, R.id.btn3, "field 'btn3'");
    target.btn3 = finder.castView(view, R.id.btn3, "field 'btn3'");
    view = finder.findRequiredView(source, R.id.btn4, "field 'btn4'");
    target.btn4 = finder.castView(view, R.id.btn4, "field 'btn4'");
    view = finder.findRequiredView(source, R.id.btn5, "field 'btn5'");
    target.btn5 = finder.castView(view, R.id.btn5, "field 'btn5'");
    view = finder.findRequiredView(source, R.id.active_layout, "field 'active_layout'");
    target.active_layout = finder.castView(view, R.id.active_layout, "field 'active_layout'");
  }

  /**
   * Nulls every field assigned in bind, in the same order, so the target holds no view references
   * after unbinding; a field added to bind without a matching line here would keep its view.
   */
  @Override public void unbind(T target) {
    target.index_layout = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.main_bottom_layout = null;
    target.main2_bottom_layout = null;
    target.refresh_layout = null;
    target.refresh_image = null;
    target.tab1_text = null;
    target.tab2_text = null;
    target.tab3_text = null;
    target.tab4_text = null;
    target.tab1_image = null;
    target.tab2_image = null;
    target.tab3_image = null;
    target.tab4_image = null;
    target.tab5_image = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.active_layout = null;
  }
}
