package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteDatabase.loadLibs, the one member the app calls. The served AAR
 * holds only Android-built native libraries that no JVM can load, and the app's databases are
 * plain android.database.sqlite, so there is nothing to load.
 */
public class SQLiteDatabase {
    public static void loadLibs(Context context) {
    }
}
