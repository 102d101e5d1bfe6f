package com.obvetra.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.obvetra.citizen.reporting.R;
import com.obvetra.model.ListImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Small stores of the app: string preferences, kept in the preference file the category storage
 * uses (getSharePreference gives null for a key never set); photos and cached images in the app
 * folder (R.string.appImageDir on external storage); and the crash log.
 */
public class FileUtil {
    private static final String LOG_FILE = "CitRepErrorLog.txt";

    private final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static String getSharePreference(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void setSharePreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean DoesFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static void WriteFile(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static void DeleteImageFile(String path) {
        new File(path).delete();
    }

    /** Deletes a file of the app folder by name. */
    public static void DeleteFile(String name, Context context) {
        new File(ListImageData.getLocalImagePath(context), name).delete();
    }

    /** Empties the app folder: the user's photos and cached images. */
    public static void DeleteAppFolder(Context context) {
        File[] files = new File(ListImageData.getLocalImagePath(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Adds a report to the crash log, which outlives sign-outs so that feedback can carry it. */
    public static void WriteToLogFile(String report, Context context) {
        try (FileOutputStream out = new FileOutputStream(logFile(), true)) {
            out.write((report + "\n").getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The crash log, or null when nothing was logged. */
    public static byte[] GetLogFile() {
        try {
            return logFile().isFile() ? Files.readAllBytes(logFile().toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static File logFile() {
        return new File(Environment.getExternalStorageDirectory(), LOG_FILE);
    }

    /** Where the local copy of a downloaded image goes: named by the last 40 characters of its URL. */
    public static String getLocalCopyPath(Context context, String url) {
        return ListImageData.getLocalImagePath(context) + url.substring(Math.max(0, url.length() - 40));
    }

    /** The local copy of a downloaded image, or null when there is none. */
    public Bitmap getBitmapFromDisk(String url) {
        if (url == null) {
            return null;
        }
        String path = getLocalCopyPath(context, url);
        return DoesFileExist(path) ? BitmapFactory.decodeFile(path) : null;
    }
}
