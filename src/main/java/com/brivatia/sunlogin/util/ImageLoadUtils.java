package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.brivatia.sunlogin.interfaces.IRequestListener;
import com.brivatia.sunlogin.service.R;

/**
 * Image loading through Glide: network icons with a default picture, a grey "offline" variant,
 * GIF resources, and preloading into the disk cache.
 */
public class ImageLoadUtils {
    private static final String TAG = "SunloginClient";

    /**
     * Picture shown while a service icon loads, when it fails, or when there is no icon URL.
     */
    public static int getDefaultServiceIcon() {
        return R.drawable.icon_default_logo;
    }

    /**
     * Glide refuses to start a load for a destroyed activity, so such views are skipped.
     */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Loads url into the view in full color. An empty url shows defaultRes.
     */
    public static void loadImage(ImageView imageView, String url, int defaultRes) {
        if (imageView == null || !canLoad(imageView.getContext())) {
            return;
        }
        imageView.clearColorFilter();
        load(imageView, url, defaultRes);
    }

    /**
     * Same picture as loadImage, but drawn in greyscale to mark the host as offline.
     */
    public static void loadOfflineImage(ImageView imageView, String url, int defaultRes) {
        if (imageView == null || !canLoad(imageView.getContext())) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        load(imageView, url, defaultRes);
    }

    private static void load(ImageView imageView, String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(defaultRes);
            return;
        }
        Glide.with(imageView)
                .load(url)
                .placeholder(defaultRes)
                .error(defaultRes)
                .into(imageView);
    }

    /**
     * Plays an animated GIF from the drawable resource.
     */
    public static void loadGifImage(ImageView imageView, int gifRes) {
        if (imageView == null || !canLoad(imageView.getContext())) {
            return;
        }
        Glide.with(imageView)
                .asGif()
                .load(gifRes)
                .into(imageView);
    }

    /**
     * Downloads url into Glide's disk cache so a later load (e.g. the splash ad) shows at once.
     */
    public static void prepareLoad(String url, Context context) {
        if (TextUtils.isEmpty(url) || !canLoad(context)) {
            return;
        }
        Glide.with(context.getApplicationContext() != null ? context.getApplicationContext() : context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload();
    }

    /**
     * Loads url (from cache when preloaded) and hands the drawable to listener on the main
     * thread; failures go to onLoadFailed.
     */
    public static void prepareLoad(String url, Context context, final IRequestListener listener) {
        if (!canLoad(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadFailed(new IllegalArgumentException("empty url"));
            }
            return;
        }
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        LogUtil.i(TAG, "[ImageLoadUtils] load fail " + (e != null ? e.getMessage() : ""));
                        if (listener != null) {
                            listener.onLoadFailed(e != null ? e : new Exception("load failed"));
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        if (listener != null) {
                            listener.onResourceRead(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
}
