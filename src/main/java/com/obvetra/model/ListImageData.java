/*
 * Static helpers for image storage. newGuid makes a random UUID string. getLocalImagePath builds a
 * folder path under the external storage root, first creating the folder named by the appImageDir
 * string resource when it is missing.
 */
package com.obvetra.model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obvetra.citizen.reporting.R;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class ListImageData {

    public static List<ImageData> IMAGES;

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public static String getLocalImagePath(Context context) {
        String fullImagePath;
        String imageDir = context.getString(R.string.appImageDir);

        if (createImageDirectoryIfNotExists(imageDir)) {
            fullImagePath = Environment.getExternalStorageDirectory().toString() + "/" + imageDir;
        } else {
            // Falls back to the storage root when the folder can't be made; this path ends with a
            // slash while the one above does not, e.g. root + "/images" versus root + "/".
            fullImagePath = Environment.getExternalStorageDirectory().toString() + "/";
        }

        return fullImagePath;
    }

    private static boolean createImageDirectoryIfNotExists(String dirName) {
        boolean res = true;
        File f = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!f.exists() && !f.mkdirs()) {
            Log.e("CitRep :: ", "Problem creating Image folder");
            res = false;
        }
        return res;
    }

}
