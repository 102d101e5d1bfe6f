package com.obvetra.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obvetra.DependencyFactory;

/**
 * Shows the image at a URL in a view, keeping a copy in the app folder under the last 40
 * characters of the URL, where the image viewers look for it. A view whose tag names another
 * address by the time the image arrives has been reused, and keeps what it shows.
 */
public class DownloadImageTaskCached1 extends AsyncTask<String, Void, Bitmap> {
    private final ImageView imageView;
    private final Context context;
    private String url;

    public DownloadImageTaskCached1(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        Bitmap bitmap = DependencyFactory.getInstance(context).getImageCache().getImage(url);
        String path = FileUtil.getLocalCopyPath(context, url);
        if (bitmap != null && !FileUtil.DoesFileExist(path)) {
            new ImageUtil().saveBitmap(bitmap, path, 99);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && (imageView.getTag() == null || imageView.getTag().equals(url))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
