/*
 * Checked exception that carries only a message, never a cause.
 */
package com.obvetra.repository;

public class RepositoryException extends Exception {
    public RepositoryException(String detailMessage)
    {
        super(detailMessage);
    }
}
