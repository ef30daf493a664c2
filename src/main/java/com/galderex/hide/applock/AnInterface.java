/*
 * Callbacks a pattern lock screen calls on a button click and when a pattern is completed.
 */
package com.galderex.hide.applock;

import android.view.View;
import android.widget.Button;

import com.andrognito.patternlockview.PatternLockView;

public interface AnInterface {
    void onClick(PatternLockView patternLockView, Button button, View patternView, String pattern);
    void onPatternComplete(View patternView, String pattern);
}
