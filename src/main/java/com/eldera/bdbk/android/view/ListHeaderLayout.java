/*
 * Supplies the loading header for a pull-to-refresh list. It inflates a layout holding a text line
 * and an image, swaps the image frame by frame as the user pulls, and plays a frame animation
 * while refreshing. The pull-to-refresh library drives it through the overridden callbacks. onPull
 * receives the pull scale, and pullToRefresh or releaseToRefresh sets the hint text. refreshing
 * starts the animation, and reset stops it and returns to the first frame. The three label fields
 * are shared state that those callbacks read and the setters replace.
 */
package com.eldera.bdbk.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.eldera.bdbk.android.R;
import com.qxq.utils.QxqLogUtil;

/**
 * 自定义的下拉刷新header布局
 */
public class ListHeaderLayout extends LoadingLayoutBase {

    /**
     * One text view shows the pull, release and refreshing hints and the last-updated label, so
     * each of those calls overwrites whatever text was there before.
     */
    private final TextView mSubHeaderText;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    /**
     * Container for the text and image; its height is what getContentSize reports.
     */
    private FrameLayout mInnerLayout;

    private ImageView image;
    /**
     * Frame animation shown while refreshing. It is null after reset, and refreshing loads it
     * again when it is null.
     */
    private AnimationDrawable animP;

    public ListHeaderLayout(Context context) {
        // The one-argument form uses PULL_FROM_START, which anchors the inner layout to the bottom
        // of this header.
        this(context, Mode.PULL_FROM_START);
    }

    public ListHeaderLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.list_header_loadinglayout, this);
        mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        mSubHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_sub_text);
        image = (ImageView) mInnerLayout.findViewById(R.id.image);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();

        // PULL_FROM_END anchors the inner layout to the top. Every other mode anchors it to the
        // bottom.
        lp.gravity = mode == Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;

        // default labels
        mPullLabel = "下拉可以刷新";
        mRefreshingLabel = "正在加载中";
        mReleaseLabel = "松开后刷新";

        // Runs last because reset uses image, which must already be looked up. It leaves frame one
        // showing.
        reset();
    }

    @Override
    public final int getContentSize() {
        // This is the measured height, which stays 0 until the inner layout has been laid out.
        return mInnerLayout.getHeight();
    }

    @Override
    public final void pullToRefresh() {
        mSubHeaderText.setText(mPullLabel);
    }

    @Override
    public final void onPull(float scaleOfLayout) {
        // 按下拉比例切换帧图片
        QxqLogUtil.getInstance().i("scaleOfLayout", ""+scaleOfLayout);

        // Maps the pull scale onto frames 1 to 32. Bands are 0.02 wide from 0.5 to 0.88, mostly
        // 0.01 wide up to 1, then one band up to 1.1 and one band above that. For example, 0.63
        // falls in (0.62, 0.64] and shows frame 7. A scale of 0.5 or less matches no branch, so
        // the last frame set stays.
        if(scaleOfLayout > 0.5 && scaleOfLayout <= 0.52) {
            image.setImageResource(R.mipmap.refresh_admin_image1);
        } else if(scaleOfLayout > 0.52 && scaleOfLayout <= 0.54) {
            image.setImageResource(R.mipmap.refresh_admin_image2);
        } else if(scaleOfLayout > 0.54 && scaleOfLayout <= 0.56) {
            image.setImageResource(R.mipmap.refresh_admin_image3);
        } else if(scaleOfLayout > 0.56 && scaleOfLayout <= 0.58) {
            image.setImageResource(R.mipmap.refresh_admin_image4);
        } else if(scaleOfLayout > 0.58 && scaleOfLayout <= 0.6) {
            image.setImageResource(R.mipmap.refresh_admin_image5);
        } else if(scaleOfLayout > 0.6 && scaleOfLayout <= 0.62) {
            image.setImageResource(R.mipmap.refresh_admin_image6);
        } else if(scaleOfLayout > 0.62 && scaleOfLayout <= 0.64) {
            image.setImageResource(R.mipmap.refresh_admin_image7);
        } else if(scaleOfLayout > 0.64 && scaleOfLayout <= 0.66) {
            image.setImageResource(R.mipmap.refresh_admin_image8);
        } else if(scaleOfLayout > 0.66 && scaleOfLayout <= 0.68) {
            image.setImageResource(R.mipmap.refresh_admin_image9);
        } else if(scaleOfLayout > 0.68 && scaleOfLayout <= 0.7) {
            image.setImageResource(R.mipmap.refresh_admin_image10);
        } else if(scaleOfLayout > 0.7 && scaleOfLayout <= 0.72) {
            image.setImageResource(R.mipmap.refresh_admin_image11);
        } else if(scaleOfLayout > 0.72 && scaleOfLayout <= 0.74) {
            image.setImageResource(R.mipmap.refresh_admin_image12);
        } else if(scaleOfLayout > 0.74 && scaleOfLayout <= 0.76) {
            image.setImageResource(R.mipmap.refresh_admin_image13);
        } else if(scaleOfLayout > 0.76 && scaleOfLayout <= 0.78) {
            image.setImageResource(R.mipmap.refresh_admin_image14);
        } else if(scaleOfLayout > 0.78 && scaleOfLayout <= 0.8) {
            image.setImageResource(R.mipmap.refresh_admin_image15);
        } else if(scaleOfLayout > 0.8 && scaleOfLayout <= 0.82) {
            image.setImageResource(R.mipmap.refresh_admin_image16);
        } else if(scaleOfLayout > 0.82 && scaleOfLayout <= 0.84) {
            image.setImageResource(R.mipmap.refresh_admin_image17);
        } else if(scaleOfLayout > 0.84 && scaleOfLayout <= 0.86) {
            image.setImageResource(R.mipmap.refresh_admin_image18);
        } else if(scaleOfLayout > 0.86 && scaleOfLayout <= 0.88) {
            image.setImageResource(R.mipmap.refresh_admin_image19);
        } else if(scaleOfLayout > 0.88 && scaleOfLayout <= 0.89) {
            image.setImageResource(R.mipmap.refresh_admin_image20);
        } else if(scaleOfLayout > 0.89 && scaleOfLayout <= 0.9) {
            image.setImageResource(R.mipmap.refresh_admin_image21);
        } else if(scaleOfLayout > 0.9 && scaleOfLayout <= 0.91) {
            image.setImageResource(R.mipmap.refresh_admin_image22);
        } else if(scaleOfLayout > 0.91 && scaleOfLayout <= 0.92) {
            image.setImageResource(R.mipmap.refresh_admin_image23);
        } else if(scaleOfLayout > 0.92 && scaleOfLayout <= 0.94) {
            image.setImageResource(R.mipmap.refresh_admin_image24);
        } else if(scaleOfLayout > 0.94 && scaleOfLayout <= 0.95) {
            image.setImageResource(R.mipmap.refresh_admin_image25);
        } else if(scaleOfLayout > 0.95 && scaleOfLayout <= 0.96) {
            image.setImageResource(R.mipmap.refresh_admin_image26);
        } else if(scaleOfLayout > 0.96 && scaleOfLayout <= 0.97) {
            image.setImageResource(R.mipmap.refresh_admin_image27);
        } else if(scaleOfLayout > 0.97 && scaleOfLayout <= 0.98) {
            image.setImageResource(R.mipmap.refresh_admin_image28);
        } else if(scaleOfLayout > 0.98 && scaleOfLayout <= 0.99) {
            image.setImageResource(R.mipmap.refresh_admin_image29);
        } else if(scaleOfLayout > 0.99 && scaleOfLayout <= 1) {
            image.setImageResource(R.mipmap.refresh_admin_image30);
        } else if(scaleOfLayout > 1 && scaleOfLayout <= 1.1) {
            image.setImageResource(R.mipmap.refresh_admin_image31);
        } else if(scaleOfLayout > 1.1) {
            // Any pull past 1.1 keeps showing the final frame.
            image.setImageResource(R.mipmap.refresh_admin_image32);
        }
    }

    @Override
    public final void refreshing() {
        mSubHeaderText.setText(mRefreshingLabel);
        // The animation drawable is loaded into the image only on the first refresh after a reset.
        // Later calls restart the same instance.
        if (animP == null) {
            image.setImageResource(R.drawable.refreshing_anim);
            animP = (AnimationDrawable) image.getDrawable();
        }
        animP.start();
    }

    @Override
    public final void releaseToRefresh() {
        mSubHeaderText.setText(mReleaseLabel);
    }

    @Override
    public final void reset() {
        // Stopping and clearing the animation here makes the next refreshing call load it again.
        // Otherwise it would restart a drawable that frame one has replaced.
        if (animP != null) {
            animP.stop();
            animP = null;
        }
        // Restores the frame that onPull starts from, so a new pull begins from the first image.
        image.setImageResource(R.mipmap.refresh_admin_image1);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // Because the text view is shared, the next pull, release or refreshing callback replaces
        // this label.
        mSubHeaderText.setText(label);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // Only stores the label; it appears the next time pullToRefresh runs.
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        // Only stores the label; it appears the next time refreshing runs.
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        // Only stores the label; it appears the next time releaseToRefresh runs.
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setTextTypeface(Typeface tf) {

    }
}
