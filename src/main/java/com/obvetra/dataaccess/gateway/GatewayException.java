/*
 * Checked exception carrying a message, thrown by DataGateway calls when a request or its reply
 * fails.
 */
package com.obvetra.dataaccess.gateway;

public class GatewayException extends Exception {
    public GatewayException(String message) {
        super(message);
    }
}
