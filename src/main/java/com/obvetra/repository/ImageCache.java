/*
 * Declares image loading by URL in three forms: a blocking fetch, a callback fetch, and loading
 * directly into an ImageView.
 */
package com.obvetra.repository;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvetra.citizen.reporting.GenericListener;

public interface ImageCache {

    Bitmap getImage(String url);
    void getImageAsync(String url, GenericListener<Bitmap> callback);
    void getImageInto(String url, ImageView view);

}
