/*
 * Callbacks for a dialog's positive and negative button clicks.
 */
package com.galderex.hide.applock;

public interface DgBtnListener {
    void onPositiveBtnClick();
    void onNegativeBtnClick();
}
