package com.obvetra.model;

/**
 * What a background task hands to onPostExecute: either its result or the exception that stopped
 * it. One constructor takes both, so a plain null is an empty result.
 */
public class AsyncResult<T> {
    private final T result;
    private final Exception error;

    @SuppressWarnings("unchecked")
    public AsyncResult(Object resultOrError) {
        if (resultOrError instanceof Exception) {
            error = (Exception) resultOrError;
            result = null;
        } else {
            error = null;
            result = (T) resultOrError;
        }
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
