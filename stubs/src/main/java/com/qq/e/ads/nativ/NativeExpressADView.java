/*
 * Stand-in for the ad SDK's NativeExpressADView (com.qq.e.ads.nativ), an ad service: a plain
 * replacement written from the app's callers, not from the SDK. A placeholder ad: a solid light
 * orange block with the word 广告 in dark brown, as wide and tall as its ADSize asks (AUTO_HEIGHT
 * is 90dp). render() reports onRenderSuccess, asynchronously on the main thread.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {

    private static final int AUTO_HEIGHT_DP = 90;

    private final NativeExpressAD.NativeExpressADListener mListener;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width == ADSize.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.width * density);
        int height = Math.round((adSize.height == ADSize.AUTO_HEIGHT ? AUTO_HEIGHT_DP : adSize.height) * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0xB2));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.rgb(0x5D, 0x40, 0x37));
        label.setTextSize(16);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }
}
