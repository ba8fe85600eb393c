/*
 * Loads images into ImageViews with Glide, always through the application context. Network URLs go
 * either straight into the view or through loadRounded, which decodes a center-cropped bitmap and
 * wraps it in a RoundedBitmapDrawable. Local paths are loaded as files. Every method returns
 * without loading when the context is null or the source is null or empty, so the view keeps
 * whatever it already shows.
 */
package com.telvivo.jdzs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

// Glide image loading: plain, rounded-corner, circular and local-file images. Null or empty sources are ignored.
public class ImgDisPlayUtils {

    public static void LoadNetImage(ImageView iv, Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Binding the request to the application context ties it to the app's lifecycle instead of
        // the calling screen's.
        Glide.with(context.getApplicationContext()).load(url).into(iv);
    }

    public static void LoadRoundCornerImage(ImageView iv, Context context, String url) {
        loadRounded(iv, context, url, 4, false);
    }

    public static void LoadRoundCornerSamllImage(ImageView iv, Context context, String url) {
        loadRounded(iv, context, url, 2, false);
    }

    public static void loadCircleHeadImage(Context context, ImageView iv, String url) {
        // The radius of 0 has no effect, because loadRounded takes the circular branch.
        loadRounded(iv, context, url, 0, true);
    }

    public static void LoadDisImage(ImageView iv, Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        Glide.with(context.getApplicationContext()).load(new File(path)).into(iv);
    }

    private static void loadRounded(ImageView iv, Context context, String url, final int radiusDp, final boolean circular) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // asBitmap is required because RoundedBitmapDrawable wraps a Bitmap. centerCrop runs
        // first, so the rounding applies to the cropped edges.
        Glide.with(context.getApplicationContext()).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                if (circular) {
                    drawable.setCircular(true);
                } else {
                    // Converts dp to px: 4dp at density 2.0 gives an 8px radius.
                    drawable.setCornerRadius(radiusDp * view.getResources().getDisplayMetrics().density);
                }
                view.setImageDrawable(drawable);
            }
        });
    }
}
