/*
 * Connects BindWxActivity's four view fields to its layout by id and casts each to the field's
 * type, and unbind clears the same fields. A missing id makes findRequiredView throw.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class BindWxActivity$$ViewBinder<T extends com.eldera.bdbk.android.ui.BindWxActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.wx_layout, "field 'wx_layout'");
		target.wx_layout = finder.castView(view, R.id.wx_layout, "field 'wx_layout'");
		// The layout id realname feeds the field ed_realname; the description string carries the
		// field name, so a failure points at the Java field.
		view = finder.findRequiredView(source, R.id.realname, "field 'ed_realname'");
		target.ed_realname = finder.castView(view, R.id.realname, "field 'ed_realname'");
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
		view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
		target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
	}

	@Override
	public void unbind(T target) {
		target.wx_layout = null;
		target.ed_realname = null;
		target.toolbar = null;
		target.tv_title = null;
	}
}
