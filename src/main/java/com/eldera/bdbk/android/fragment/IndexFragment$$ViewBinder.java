/*
 * Wires IndexFragment's views after inflation: it looks up the tab layout and the pager by id and
 * stores them in the fragment's fields. It also routes clicks on the edit button to edit_tab, and
 * unbind clears the two view fields.
 */
package com.eldera.bdbk.android.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.eldera.bdbk.android.R;

public class IndexFragment$$ViewBinder<T extends IndexFragment>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // findRequiredView fails with the quoted description if the id is absent, so a layout
        // without these views fails here rather than later.
        View view = finder.findRequiredView(source, R.id.tl_tab, "field 'mTabTl'");
        target.mTabTl = finder.castView(view, R.id.tl_tab, "field 'mTabTl'");
        view = finder.findRequiredView(source, R.id.vp_content, "field 'mContentVp'");
        target.mContentVp = finder.castView(view, R.id.vp_content, "field 'mContentVp'");
        view = finder.findRequiredView(source, R.id.edit_tab, "method 'edit_tab'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.edit_tab(view);
            }

        });
    }

    @Override
    public void unbind(T target)
    {
        target.mTabTl = null;
        target.mContentVp = null;
    }
}
