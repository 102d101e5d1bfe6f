/*
 * Loads images by URL. It first checks for a bitmap already saved on disk through FileUtil and
 * downloads with Picasso only when none is found. getImage blocks the calling thread for the
 * download, getImageAsync reports through a GenericListener, and getImageInto hands the ImageView
 * to Picasso. The static LOADING set is shared by all instances of this class.
 */
package com.obvetra.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obvetra.citizen.reporting.GenericListener;
import com.obvetra.common.FileUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ImageCacheImplementation implements ImageCache {
    /** Picasso holds a target weakly, so each one is held here until its download ends. */
    private static final Set<Target> LOADING = new HashSet<>();

    private final Context context;

    public ImageCacheImplementation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap getImage(String url) {

        FileUtil fileUtil = new FileUtil(context);
        Bitmap bitmap = fileUtil.getBitmapFromDisk(url);

        if (bitmap == null) {
            try {
                // Picasso's get() downloads synchronously and throws if it is called on the main
                // thread, so getImage belongs on a background thread. An IOException yields null.
                bitmap = Picasso.with(context).load(url).get();
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
        }

        return bitmap;
    }

    @Override
    public void getImageAsync(String url, final GenericListener<Bitmap> callback) {
        FileUtil fileUtil = new FileUtil(context);
        Bitmap bitmap = fileUtil.getBitmapFromDisk(url);

        if (bitmap == null) {
            // The target removes itself from LOADING on both success and failure. A failure
            // reports onError with null.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    LOADING.remove(this);
                    callback.onSuccess(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    LOADING.remove(this);
                    callback.onError(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // The target is added before into() so that it stays strongly reachable for the whole
            // request.
            LOADING.add(target);
            Picasso.with(context).load(url).into(target);

        } else {
            // A disk hit calls back synchronously on the calling thread, before this method
            // returns.
            callback.onSuccess(bitmap);
        }
    }

    @Override
    public void getImageInto(String url, final ImageView imageView) {
        FileUtil fileUtil = new FileUtil(context);
        Bitmap bitmap = fileUtil.getBitmapFromDisk(url);

        if (bitmap == null) {
            // On a disk miss, Picasso sets the downloaded image on the view itself.
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (imageView != null) {
                    }
                }

                @Override
                public void onError() {

                }
            });
        } else {
            // A disk hit is set on the view directly, without Picasso.
            imageView.setImageBitmap(bitmap);
        }
    }
}
