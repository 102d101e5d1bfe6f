/*
 * Checked exception that only passes a message string to its superclass.
 */
package com.obvetra.dataaccess;

public class NoConnectionException extends Exception {
    public NoConnectionException(String message) {
        super(message);
    }
}
