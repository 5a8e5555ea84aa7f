/*
 * Connects BindPhoneActivity's five view fields to its layout. bind looks up each view by id in
 * the given source and casts it to the field's type, and unbind clears the same five fields.
 * findRequiredView throws when an id is missing, so every id must exist in the layout passed in.
 */
package com.eldera.bdbk.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;

public class BindPhoneActivity$$ViewBinder<T extends com.eldera.bdbk.android.ui.BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The quoted text only names the field in the error raised when a lookup or cast fails.
		view = finder.findRequiredView(source, R.id.get_yzm_btn, "field 'get_yzm_btn'");
		target.get_yzm_btn = finder.castView(view, R.id.get_yzm_btn, "field 'get_yzm_btn'");
		view = finder.findRequiredView(source, R.id.ed_phone, "field 'ed_phone'");
		target.ed_phone = finder.castView(view, R.id.ed_phone, "field 'ed_phone'");
		view = finder.findRequiredView(source, R.id.ed_yzm, "field 'ed_yzm'");
		target.ed_yzm = finder.castView(view, R.id.ed_yzm, "field 'ed_yzm'");
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
		view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
		target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
	}

	@Override
	public void unbind(T target) {
		target.get_yzm_btn = null;
		target.ed_phone = null;
		target.ed_yzm = null;
		target.toolbar = null;
		target.tv_title = null;
	}
}
