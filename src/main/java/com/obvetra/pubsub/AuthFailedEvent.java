package com.obvetra.pubsub;

/**
 * Raised when an Authentication failure occurs when attempting to communicate with gateway.
 */
public class AuthFailedEvent {
}
