/*
 * Immutable holder pairing an error message with whether fingerprint authentication can be used;
 * both values are set by the constructor and only read afterwards.
 */
package com.galderex.hide.applock.model;

public class FingerAuthStatusModel {
    private String errorMsg;
    private boolean
            canUseFingerPrint;

    public FingerAuthStatusModel(String errorMsg, boolean canUseFingerPrint) {
        this.errorMsg = errorMsg;
        this.canUseFingerPrint = canUseFingerPrint;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isCanUseFingerPrint() {
        return canUseFingerPrint;
    }
}
