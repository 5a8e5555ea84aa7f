/*
 * Stand-in for the ad SDK's NativeExpressAD (com.qq.e.ads.nativ), an ad service: a plain
 * replacement written from the app's callers, not from the SDK. There is no ad server:
 * loadAD(n) answers onADLoaded, asynchronously on the main thread, with n placeholder ad views
 * (see NativeExpressADView), or onNoAD when it has no context or noFill is set (as when the service
 * has no ad to give). The app and position ids are not used.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    /** Set by a test to have every request answered with onNoAD. */
    public static boolean noFill;

    private final Context mContext;
    private final ADSize mAdSize;
    private final NativeExpressADListener mListener;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId, NativeExpressADListener listener) {
        mContext = context;
        mAdSize = adSize;
        mListener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null || noFill) {
                    mListener.onNoAD(new AdError());
                    return;
                }
                List<NativeExpressADView> ads = new ArrayList<NativeExpressADView>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeExpressADView(mContext, mAdSize, mListener));
                }
                mListener.onADLoaded(ads);
            }
        });
    }
}
