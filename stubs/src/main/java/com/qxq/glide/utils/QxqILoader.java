/*
 * Stand-in for the maker's Glide helper (com.qxq.glide.utils.QxqILoader): written from the app's
 * callers, not from the library. Loads a network image into an ImageView with the given options.
 */
package com.qxq.glide.utils;

import android.widget.ImageView;

public interface QxqILoader {

    void loadNet(ImageView view, String url, Options options);

    /** Placeholder and error images (drawable, mipmap or colour resource ids) and the image shape. */
    class Options {
        final int placeholderResId;
        final int errorResId;
        final QxqGlideType type;

        public Options(int placeholderResId, int errorResId, QxqGlideType type) {
            this.placeholderResId = placeholderResId;
            this.errorResId = errorResId;
            this.type = type;
        }
    }
}
