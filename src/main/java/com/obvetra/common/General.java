package com.obvetra.common;

/**
 * Process-wide counters.
 */
public class General {
    /** How many "GPS is off" warnings the map has shown since it was last opened. */
    public static int gpsEnableWarningCount;
}
