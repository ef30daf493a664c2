/*
 * A RelativeLayout for use as a window-manager view that removes itself when the back key is
 * pressed. When built from code it gets a red background and keeps a weak reference to its
 * context. Views built through the XML constructors leave mContext null, so back is still consumed
 * but the view is not removed.
 */
package com.galderex.hide.applock.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galderex.hide.SpyChatApplication;

import java.lang.ref.WeakReference;

public class CustomLay extends RelativeLayout {

    public static final String TAG = "CustomSystemAlertWindow";
    private WeakReference<Context> mContext;

    public CustomLay(Context context) {
        super(context);

        // A weak reference keeps this view from holding the context alive.
        mContext = new WeakReference<Context>(context);

        setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
    }

    public CustomLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Handles the back button by removing this view from the window manager.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event != null) {
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.d(TAG, "back button pressed");

                // Removal happens only while the stored context is still alive; the key is
                // consumed either way.
                if (mContext != null && mContext.get() != null) {
                    // The window manager comes from the application instance, not from the stored
                    // context.
                    WindowManager wm = (WindowManager) SpyChatApplication.applicationInstance()
                            .getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(this);
                }

                // returning true here so that the hardware back button will not
                // do it's operation after handling this event
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
