package com.obvetra;

import android.os.AsyncTask;

/**
 * Starts background tasks side by side on the shared thread pool: some of the app's tasks never
 * end, and on the serial executor they would starve the rest.
 */
public class TaskHelper {
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
