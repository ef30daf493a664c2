package com.galderex.hide.applock;

public interface FingerPrintResponse {
    /**
     * Receives the status message s; z is true only when authentication succeeded.
     */
    void onResponse(String s, boolean z);
}
