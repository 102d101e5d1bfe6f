package com.obvetra.citizen.reporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for screens: pixel sizes, pin images, dates, colours and image payloads.
 */
public class Utils {

    public static String encodeTobase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static int getPixelsForDP(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A drawable resource as a square bitmap of the given size in pixels. */
    public static Bitmap resize(int drawableRes, float sizePx, Context context) {
        return resizeBitmap(BitmapFactory.decodeResource(context.getResources(), drawableRes), Math.round(sizePx));
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int sizePx) {
        return Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** The colour with its opacity scaled by alpha (0 to 1). */
    public static int getColorWithAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
