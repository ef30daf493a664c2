/*
 * Boots the app under Robolectric the way the launcher does and checks what the first screen
 * shows. launch() asks the package manager for the package's launcher intent, loads the class
 * named in its component, drives it through setup and idles the main looper. shows() then searches
 * the window's view tree for visible text. One test seeds the message database before launching,
 * so the row it finds must come from stored data. The last test walks every activity that the
 * package manager reports for the package.
 */
package com.galderex.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.adapters.DatabaseAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start as Android does it: the application, then the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity launch() throws Exception {
        // The component of the launch intent names the manifest's launcher activity, so the test
        // follows the manifest rather than a hard-coded class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails with ClassCastException if the declared launcher is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // setup() only runs the lifecycle; idling the looper lets work that onCreate or onResume
        // posted reach the views before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static boolean shows(View view, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Only an exact match of the whole text counts; "See you" would not match a row reading
        // "See you at six".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void launcherIsTheHomeWithBottomNavigationAndEmptyState() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SpyChatApplication);
        Activity activity = launch();
        assertTrue(activity instanceof MessagesActivity);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertNotNull(nav);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The empty-state string is looked up through the activity, so it matches whatever locale
        // the resources resolve to.
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_messages_text)));
    }

    @Test
    public void aStoredMessageIsARow() throws Exception {
        // The row is written before launch(), so the home screen has to read it from the database
        // while it starts.
        new DatabaseAdapter(RuntimeEnvironment.getApplication()).insertMessage("Alice", "See you at six", "w",
                DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL, DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "Alice"));
        assertTrue(shows(root, "See you at six"));
    }

    @Test
    public void everyDeclaredActivityOpensOnItsLayout() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // Every activity gets the same extras, so screens that read TAG, SENDER or media find
            // a value while the rest ignore them.
            Intent intent = new Intent().setClassName(info.packageName, info.name)
                    .putExtra("TAG", "w").putExtra("SENDER", "Alice").putExtra("media", "Images");
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // HidenGalleryActivity sets no layout of its own
            boolean layoutless = info.name.endsWith(".HidenGalleryActivity");
            // The > binds first, then !=, then ||. A screen passes if it is finishing, or if it
            // has content exactly when it is not the layoutless one: for example, layoutless true
            // with 0 children gives true != false, which passes.
            assertTrue(info.name, layoutless != content.getChildCount() > 0 || activity.isFinishing());
        }
    }
}
