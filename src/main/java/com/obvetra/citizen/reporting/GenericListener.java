package com.obvetra.citizen.reporting;

/**
 * Listener for receiving service callbacks.
 *
 * @param <T> the generic type of data which was an output of the web service
 */
public interface GenericListener<T> {
    /**
     * Receives the web service output on success.
     */
    void onSuccess(T data);

    void onError(Exception e);
}
