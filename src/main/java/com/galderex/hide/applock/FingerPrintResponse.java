package com.galderex.hide.applock;

public interface FingerPrintResponse {
    /**
     * Receives the status message; succeeded is true only when authentication succeeded.
     */
    void onResponse(String message, boolean succeeded);
}
