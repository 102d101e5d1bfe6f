/*
 * Tracks one image in several forms at once: a Uri, a full path string, a File, a loaded Drawable,
 * a GUID string and a count. The fields are independent: no setter updates another, so callers
 * must keep them consistent.
 */
package com.obvetra.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class ImageData {

    private Uri mImagePath;
    private String mFullImagePath;
    private File mImageFile;
    private Drawable mImage;
    private String mImageGuid;
    private Integer mImageCount;

    public ImageData() {
        // Starts the count at 0 rather than null, so getImageCount on a new object unboxes without
        // a NullPointerException; setImageCount(null) can still make it null.
        mImageCount = 0;
    }

    public String getImageGuid() {
        return mImageGuid;
    }

    public final void setImageGuid(String ImageGuid) {
        mImageGuid = ImageGuid;
    }

    public Integer getImageCount() {
        return mImageCount;
    }

    public final void setImageCount(Integer imageCount) {
        this.mImageCount = imageCount;
    }

    public Uri getImagePath() {
        return mImagePath;
    }

    public final void setImagePath(Uri imagePath) {
        this.mImagePath = imagePath;
    }

    public String getFullImagePath() {
        return mFullImagePath;
    }

    public final void setFullImagePath(String fullImagePath) {
        this.mFullImagePath = fullImagePath;
    }

    public File getImageFile() {
        return mImageFile;
    }

    public final void setImageFile(File imageFile) {
        this.mImageFile = imageFile;
    }

    public Drawable getImage() {
        return mImage;
    }

    public final void setImage(Drawable image) {
        this.mImage = image;
    }

}
