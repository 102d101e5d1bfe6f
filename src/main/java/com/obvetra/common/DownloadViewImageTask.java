/*
 * Loads a bitmap on a background thread and hands it to a GestureImageView. A path naming an
 * existing local file is decoded as is; anything else is looked up in the app's image cache as a
 * URL.
 */
package com.obvetra.common;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obvetra.DependencyFactory;
import com.polites.android.GestureImageView.GestureImageView;

/**
 * Loads an image, from a local file or else from its URL, into the zoomable view.
 */
public class DownloadViewImageTask extends AsyncTask<String, Void, Bitmap> {
    private final GestureImageView view;

    public DownloadViewImageTask(GestureImageView view) {
        this.view = view;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        // Only the first argument is used.
        if (FileUtil.DoesFileExist(paths[0])) {
            return new ImageUtil().getBitmapOriginal(paths[0]);
        }
        return DependencyFactory.getInstance(view.getContext()).getImageCache().getImage(paths[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view showing what it had before.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
