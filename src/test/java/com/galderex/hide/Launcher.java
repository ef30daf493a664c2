/*
 * Starts the app the way a home screen would and reports what it shows. The package manager
 * supplies the launch intent, and that intent's component names the activity class. Robolectric
 * builds the activity through setup, then the main looper is idled so posted work settles. The
 * decor view is walked for its visible texts and drawn into a bitmap saved as a PNG under target;
 * that folder must already exist for the stream to open.
 */
package com.galderex.hide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: plays the host's part, launching the app from the manifest's MAIN/LAUNCHER intent under Robolectric,
 * then prints the screen's class, title and visible texts and writes target/screen.png.
 * Run with: mvn -B -ntp test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // This is null when the manifest declares no MAIN/LAUNCHER activity, and getComponent on
        // the next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view has a laid-out size before it is measured and drawn.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs work the activity posted to the main thread during setup, so texts set by posted
        // work reach both the dump and the picture.
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; under the class's NATIVE graphics mode,
        // draw fills it with rendered pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /**
     * A depth-first walk that prints non-empty texts; a view that is not VISIBLE is skipped with
     * its whole subtree, so texts under a GONE or INVISIBLE parent are left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
