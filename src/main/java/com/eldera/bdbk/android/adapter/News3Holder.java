package com.eldera.bdbk.android.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldera.bdbk.android.R;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qxq.base.adapter_base.OnRecyclerViewListener;
import com.qxq.base.adapter_base.QxqBaseViewHolder;

/**
 * Holder for an express ad row: the ad view itself is the content of ad_container.
 */
public class News3Holder extends QxqBaseViewHolder<Object> {

    private FrameLayout ad_container;

    public News3Holder(Context ctx, ViewGroup vg, int layoutResId, OnRecyclerViewListener listener) {
        super(ctx, vg, layoutResId, listener);
        ad_container = (FrameLayout) itemView.findViewById(R.id.ad_container);
    }

    @Override
    public void bindData(Object object) {
        // object is always a NativeExpressADView (row type 3).
        NativeExpressADView adView = (NativeExpressADView) object;
        ad_container.removeAllViews();
        // A recycled ad view may still sit in the container of another row.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ad_container.addView(adView);
        adView.render();
    }
}
