/*
 * Callback for bump detection: start, stop and error report text messages, and onChange passes an
 * updated tblBumpDetection record.
 */
package com.obvetra.citizen.reporting;

import com.obvetra.sqlite.table.tblBumpDetection;

public interface BumpDetectionListener {
    void onStart(String message);
    void onStop(String message);
    void onError(String message);
    void onChange(tblBumpDetection bumpDetection);
}
