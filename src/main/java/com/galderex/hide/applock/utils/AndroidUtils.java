package com.galderex.hide.applock.utils;

/**
 * Helpers about the screens the system shows.
 */
public class AndroidUtils {

    /**
     * True when the class is the system's recent-apps screen (e.g.
     * com.android.systemui.recents.RecentsActivity or com.android.quickstep.RecentsActivity).
     */
    public static boolean isRecentActivity(String className) {
        return className != null && className.endsWith("RecentsActivity");
    }
}
