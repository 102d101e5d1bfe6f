package com.obvetra.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads, scales, turns and writes the app's JPEG photos.
 */
public class ImageUtil {

    /** The image scaled to the given height, keeping its shape, as JPEG of the given quality. */
    public static byte[] resizeImage(Bitmap bitmap, int newHeight, int quality) {
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * (newHeight / (float) bitmap.getHeight())));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The image in the file, turned clockwise by the given degrees. */
    public static Bitmap getBitmapRotateBitmap(String path, Integer degrees) {
        Bitmap original = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    public Bitmap getBitmapOriginal(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The image in the file at the given size, decoded no larger than needed. */
    public Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), width, height, true);
    }

    public Drawable getDrawable(String path, int width, int height) {
        return new BitmapDrawable(Resources.getSystem(), getBitmap(path, width, height));
    }

    public Drawable getDrawableOriginal(String path) {
        return new BitmapDrawable(Resources.getSystem(), getBitmapOriginal(path));
    }

    public void saveBitmap(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
