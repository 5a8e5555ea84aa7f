/*
 * Stand-in for the maker's Glide helper (com.qxq.glide.utils.QxqGlideLoaderUtil): written from the
 * app's callers, not from the library. Its loader hands on to Glide 3.7.0: the placeholder shows
 * while loading, the error image when the url is empty or fails, a new load into a view replaces
 * the earlier one, and CIRCLE crops the image to a circle.
 */
package com.qxq.glide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class QxqGlideLoaderUtil {

    private static final QxqILoader LOADER = new QxqILoader() {
        @Override
        public void loadNet(ImageView view, String url, Options options) {
            Context context = view.getContext();
            DrawableRequestBuilder<String> request = Glide.with(context).load(url)
                    .placeholder(options.placeholderResId)
                    .error(options.errorResId);
            if (options.type == QxqGlideType.CIRCLE) {
                request = request.transform(new CircleTransformation(context));
            }
            request.into(view);
        }
    };

    private QxqGlideLoaderUtil() {
    }

    public static QxqILoader getLoader() {
        return LOADER;
    }

    /** Crops the centre square of a bitmap to a circle. */
    private static final class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "com.qxq.glide.utils.CircleTransformation";
        }
    }
}
