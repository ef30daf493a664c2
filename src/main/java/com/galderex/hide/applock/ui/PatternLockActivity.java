/*
 * Lets the user change the saved unlock pattern in three steps on one PatternLockView: draw the
 * current pattern, draw a new one, then draw it again. canChangePattern switches the listener from
 * checking the old pattern to collecting the new one. newPattern holds the first drawing until the
 * confirming drawing arrives. The pattern is stored through AppLockUtils.savePattern only when
 * both drawings match, and the activity then finishes.
 */
package com.galderex.hide.applock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.galderex.hide.R;
import com.galderex.hide.activities.BaseActivity;
import com.galderex.hide.applock.utils.AppLockUtils;
import com.galderex.hide.theme.ThemePreference;

import java.util.List;

public class PatternLockActivity extends BaseActivity {

    private String newPattern;
    private String tempPattern;
    private TextView textView;
    private PatternLockView mPatternLockView;
    /**
     * False until the current pattern has been drawn correctly.
     */
    private boolean canChangePattern;
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            if (canChangePattern) {
                tempPattern = PatternLockUtils.patternToString(mPatternLockView, pattern);
                // A pattern string of three characters or fewer is shown red and cleared.
                if (tempPattern.length() <= 3) {
                    mPatternLockView.setCorrectStateColor(getResources().getColor(R.color.red_500));
                    Toast.makeText(mContext, getResources().getString(R.string.connect_atleast_dots),
                            Toast.LENGTH_SHORT).show();
                    mPatternLockView.clearPattern();
                } else {
                    textView.setText(getResources().getString(R.string.pattern_draw_again_to_confirm));
                    // On the first drawing newPattern is null, so neither branch runs and the
                    // drawing is stored below. On the second drawing, a match saves and finishes;
                    // a mismatch resets newPattern so the user starts over.
                    if (tempPattern.equals(newPattern)) {
                        // finish only schedules closing, so the save and the toast below still
                        // run.
                        finish();
                        AppLockUtils.savePattern(newPattern);
                        Toast.makeText(PatternLockActivity.this, getResources().getString(R.string.pattern_changed_successfully),
                                Toast.LENGTH_SHORT).show();
                    } else if (newPattern != null) {
                        mPatternLockView.setCorrectStateColor(getResources().getColor(R.color.red_500));
                        textView.setText(getResources().getString(R.string.try_again));
                        newPattern = null;
                        mPatternLockView.clearPattern();
                        Toast.makeText(PatternLockActivity.this, getResources().getString(R.string.pattern_not_matched),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    newPattern = tempPattern;
                    tempPattern = null;
                    mPatternLockView.clearPattern();
                }
            } else {
                // Verify the current pattern before allowing a new one
                String oldPattern = PatternLockUtils.patternToString(mPatternLockView, pattern);
                if (oldPattern.equals(AppLockUtils.getSavedPattern())) {
                    mPatternLockView.setCorrectStateColor(getResources().getColor(R.color.green_500));
                    canChangePattern = true;
                    textView.setText(getResources().getString(R.string.enter_new_pattern));
                    mPatternLockView.clearPattern();
                } else {
                    canChangePattern = false;
                    mPatternLockView.setCorrectStateColor(getResources().getColor(R.color.red_500));
                    // Clearing waits 200 ms so the red wrong-pattern state stays visible briefly.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPatternLockView.clearPattern();
                        }
                    }, 200);
                    Toast.makeText(PatternLockActivity.this, getResources().getString(R.string.wrong_pattern),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before the layout is inflated so the views pick it up; here
        // super.onCreate runs after setContentView.
        getTheme().applyStyle(ThemePreference.getTheme(), true);
        setContentView(R.layout.activity_pattern_lock);
        super.onCreate(savedInstanceState);
        textView = findViewById(R.id.textView);
        textView.setVisibility(View.VISIBLE);
        textView.setText("");
        textView.setText(getResources().getString(R.string.Edit_pattern_msg));

        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    }
}
