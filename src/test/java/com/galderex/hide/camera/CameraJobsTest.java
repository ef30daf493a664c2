/*
 * Drives the camera preview activity under Robolectric, with shadows standing in for the hardware
 * and a fake gallery provider standing in for MediaStore. Before each test, device() registers a
 * back camera (id 0) and a front camera (id 1), encodes one 1600x1200 JPEG for the shutter and
 * empties the gallery. A test opens the activity, then surfaceUp() fires the surface callbacks so
 * the newest preview starts its camera. Only after that does a capture click lead JpegCamera to
 * post the JPEG, and idling the main looper delivers it. The test can then check the written file,
 * the strip and the next preview. Hold gestures mix event times with real sleeps because the
 * strip's long-press timer runs on its own thread.
 */
package com.galderex.hide.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/**
 * The camera screen (another version's), started by its Intent. The device plays its part through shadows: a back
 * and a front camera, surfaces created and changed as the system does, and a shutter that delivers a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraJobsTest.JpegCamera.class)
public class CameraJobsTest {

    /** The device camera's shutter: the JPEG arrives later on the main thread (Robolectric's delivers no bytes at once). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric makes one shadow per Camera object, and the test cannot reach
         * the instance the activity opened; device() sets it before each test.
         */
        static byte[] jpeg;
        /**
         * The Camera this shadow backs, handed to the callback as its second argument just as the
         * platform passes the camera that took the picture.
         */
        @RealObject private Camera camera;

        /**
         * The shutter and raw callbacks are never called. The JPEG callback is posted rather than
         * called, so no bytes arrive until the test idles the main looper, as click() does.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   final Camera.PictureCallback jpegCallback) {
            new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(jpeg, camera));
        }
    }

    /** The device's gallery: MediaStore image rows with ids 1..n. */
    public static class Gallery extends ContentProvider {
        /**
         * How many rows query() returns; device() resets it to 0 and atMostFivePicturesAreSelected
         * raises it to 6.
         */
        static int rows;
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection, arguments and sort order are ignored, and the cursor has the
         * single _ID column: rows = 3 gives ids 1, 2, 3, and rows = 0 gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (int i = 1; i <= rows; i++) cursor.addRow(new Object[]{i});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing, so whatever the activity inserts, deletes or updates never
         * appears in a later query.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Rebuilds the static state that the shadows and the activity read, so no test sees another
     * test's cameras, photo, gallery rows or pending-shot flag.
     */
    @Before
    public void device() {
        // Drops camera infos left in ShadowCamera's static table before the two below are added.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // thePreviewOpensOnTheBackCamera expects a display orientation of 90 from this back
        // camera.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front sensor is mounted at 270, yet switchingOpensTheFrontCameraWithTheChosenFlash
        // also expects a display orientation of 90 after the switch.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // The strip test expects its compressed copy at 816x612, a factor of 0.51 on both sides
        // (1600 * 0.51 = 816, 1200 * 0.51 = 612).
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The exact bytes are kept so that a written shot can be compared byte for byte with what
        // the shutter delivered.
        JpegCamera.jpeg = out.toByteArray();
        Gallery.rows = 0;
        // Registering under the MediaStore authority routes the strip's image queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // a new process: no shot taken or pending
        CameraPreviewActivity.safeToTakePicture = false;
    }

    /**
     * setup() runs the activity through create and resume, but no surface is created, so no camera
     * previews until surfaceUp() runs.
     */
    private static Activity open() {
        return Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)).setup().get();
    }

    private static CameraPreviewClass preview(Activity activity) {
        FrameLayout lay = activity.findViewById(R.id.camera_preview);
        // A shot adds a new preview to the frame, so the last child is the newest one.
        return (CameraPreviewClass) lay.getChildAt(lay.getChildCount() - 1);
    }

    /** The system creates the preview's surface and gives it its size. */
    private static CameraPreviewClass surfaceUp(Activity activity) {
        CameraPreviewClass preview = preview(activity);
        // Robolectric never creates the surface itself; its fake holder keeps the callbacks the
        // preview registered so the test can invoke them.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // The surface is created first and then changed to 1080x1920, in the order the system
        // reports a new surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1080, 1920);
        return preview;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the posted JPEG delivery and anything the activity posts in response.
        ShadowLooper.idleMainLooper();
    }

    private static File[] shots() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles();
        // listFiles() returns null both when the folder is missing and when the name is a plain
        // file, so either case counts as no shots.
        return files == null ? new File[0] : files;
    }

    private static RecyclerView strip(Activity activity) {
        RecyclerView strip = activity.findViewById(R.id.gallery_images);
        // Idling before returning lets the strip's adapter and rows reflect the latest shot or
        // query.
        ShadowLooper.idleMainLooper();
        return strip;
    }

    /** A finger on a strip picture for the given time. */
    private static void touch(View row, long heldMs, Runnable whileHeld) {
        View image = row.findViewById(R.id.gallery_image);
        // Down and up share one down time, and the up's event time is down + heldMs. whileHeld
        // runs between the two events, so a test can wait there in real time for timers started by
        // the down event.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        whileHeld.run();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMs, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View row) {
        // A 100 ms press with nothing done while held, which the selection tests treat as a tap.
        touch(row, 100, () -> { });
    }

    private static boolean ticked(View row) {
        // A picture counts as selected while its tick image is visible.
        return row.findViewById(R.id.tick_imgview).getVisibility() == View.VISIBLE;
    }

    /**
     * The camera opens only after surfaceUp(). It must be id 0, previewing into the preview's own
     * holder and turned 90 degrees, with the flash button shown and the flash starting on auto.
     */
    @Test
    public void thePreviewOpensOnTheBackCamera() {
        Activity activity = open();
        CameraPreviewClass preview = surfaceUp(activity);
        ShadowCamera camera = shadowOf(preview.mCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isPreviewing());
        assertTrue(preview.inPreview);
        assertEquals(preview.getHolder(), camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, preview.mCamera.getParameters().getFlashMode());
    }

    /**
     * One capture click after the surface is up writes one file, lists it in the strip and
     * replaces the preview.
     */
    @Test
    public void aPictureIsWrittenCompressedAndListedFirstInTheStrip() {
        Activity activity = open();
        CameraPreviewClass first = surfaceUp(activity);
        click(activity, R.id.button_capture);

        File[] shots = shots();
        assertEquals(1, shots.length);
        // The name is IMG_, eight digits, an underscore, six digits and .jpg, so the time part
        // resolves to whole seconds.
        assertTrue(shots[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The written file holds exactly the JPEG the shutter delivered, with no re-encoding.
        assertTrue(Arrays.equals(JpegCamera.jpeg, readAll(shots[0])));
        RecyclerView strip = strip(activity);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, strip.getChildCount());
        // the strip shows a compressed copy: 1600x1200 scaled to 816x612
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // The strip's copy sits under the cache's compressed folder with the same name as the
        // shot.
        byte[] compressed = readAll(new File(activity.getCacheDir(), "compressed/" + shots[0].getName()));
        BitmapFactory.decodeByteArray(compressed, 0, compressed.length, size);
        assertEquals(816, size.outWidth);
        assertEquals(612, size.outHeight);
        // a fresh preview takes the old one's place and takes the next shot
        CameraPreviewClass next = surfaceUp(activity);
        assertNotSame(first, next);
        // Only one child remains in the frame, so the old preview was removed rather than stacked
        // under the new one.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
        assertTrue(shadowOf(next.mCamera).isPreviewing());
        assertTrue(CameraPreviewActivity.safeToTakePicture);
    }

    /**
     * Two shots within the same second must get distinct names; if the second replaced the first,
     * only two files would exist.
     */
    @Test
    public void twoPicturesWithinOneSecondAreBothKept() {
        Activity activity = open();
        surfaceUp(activity);
        click(activity, R.id.button_capture);
        surfaceUp(activity);
        // the screen has taken its first shot; the next two start just after a second begins, within it
        for (int i = 0; i < 40 && System.currentTimeMillis() % 1000 > 100; i++) pause();
        click(activity, R.id.button_capture);
        surfaceUp(activity);
        click(activity, R.id.button_capture);
        assertEquals(3, shots().length);
        assertEquals(3, strip(activity).getAdapter().getItemCount());
    }

    /**
     * A failed write must list nothing for that shot and must leave the shutter usable without a
     * new surface.
     */
    @Test
    public void aPictureThatCannotBeWrittenIsNotListedAndTheShutterStillWorks() throws Exception {
        Activity activity = open();
        surfaceUp(activity);
        // the storage takes no picture: a file holds the Camera folder's name
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // createNewFile() succeeding shows that nothing of that name existed, so the first shot
        // has no folder to go into.
        assertTrue(folder.createNewFile());
        click(activity, R.id.button_capture);
        assertTrue(folder.delete());

        // No surfaceUp() here: the same preview takes the second shot after the first one failed.
        click(activity, R.id.button_capture);
        assertEquals(1, shots().length);
        assertEquals(1, strip(activity).getAdapter().getItemCount());
    }

    @Test
    public void theVolumeKeysAreShuttersAndLeaveTheVolume() {
        Activity activity = open();
        surfaceUp(activity);
        // The handler returns true, consuming the key, and the shot is still delivered only when
        // the looper is idled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shots().length);
        assertEquals(1, strip(activity).getAdapter().getItemCount());
    }

    @Test
    public void theShutterWaitsForThePreviewAndForThePendingShot() {
        Activity activity = open();
        // A capture before the surface exists writes nothing.
        click(activity, R.id.button_capture);
        assertEquals(0, shots().length);

        surfaceUp(activity);
        // Two clicks with no idling between them: the first shot is still pending, so only one
        // picture reaches the strip.
        activity.findViewById(R.id.button_capture).performClick();
        activity.findViewById(R.id.button_capture).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, strip(activity).getAdapter().getItemCount());
    }

    @Test
    public void theFlashCyclesAutoOnOffAuto() {
        Activity activity = open();
        CameraPreviewClass preview = surfaceUp(activity);
        ImageView flash = activity.findViewById(R.id.flash);
        // Starting from auto, each click moves to the next mode (on, off, then auto again), and
        // the icon resource follows each time.
        String[] modes = {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO};
        int[] icons = {R.drawable.ic_flash_on, R.drawable.ic_flash_off, R.drawable.ic_flash_auto};
        for (int i = 0; i < modes.length; i++) {
            click(activity, R.id.flash);
            assertEquals(modes[i], preview.mCamera.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void switchingOpensTheFrontCameraWithTheChosenFlash() {
        Activity activity = open();
        CameraPreviewClass preview = surfaceUp(activity);
        Camera back = preview.mCamera;
        // This click sets the back camera's flash to on before the switch.
        click(activity, R.id.flash);
        click(activity, R.id.camera_switch);

        // Switching releases the back camera and opens id 1 on the same holder. The chosen flash
        // mode carries over, and the switch button then shows the rear-camera icon.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera front = shadowOf(preview.mCamera);
        assertTrue(front.isPreviewing());
        assertEquals(preview.getHolder(), front.getPreviewDisplay());
        assertEquals(90, front.getDisplayOrientation());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, preview.mCamera.getParameters().getFlashMode());
        ImageView other = activity.findViewById(R.id.camera_switch);
        assertEquals(R.drawable.ic_camera_rear, shadowOf(other.getDrawable()).getCreatedFromResId());

        // A second switch reopens camera 0 and previews again.
        click(activity, R.id.camera_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.mCamera).isPreviewing());
    }

    @Test
    public void theChosenFlashStaysAfterAShot() {
        Activity activity = open();
        surfaceUp(activity);
        click(activity, R.id.flash);
        click(activity, R.id.button_capture);
        // The preview made after the shot keeps the flash mode chosen on the old one.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, surfaceUp(activity).mCamera.getParameters().getFlashMode());
    }

    @Test
    public void aCameraWithoutFlashChoicesHidesTheFlashButton() {
        // Camera 0 is opened only to limit its supported flash modes to off, then released so the
        // activity can open it.
        Camera back = Camera.open(0);
        shadowOf(back.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        back.release();
        Activity activity = open();
        surfaceUp(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.flash).getVisibility());

        // The front camera keeps the shadow's default flash choices, so the button shows again
        // after switching.
        click(activity, R.id.camera_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash).getVisibility());
    }

    @Test
    public void aTapSelectsATakenPictureAndShowsSendAnotherUnselects() {
        Activity activity = open();
        surfaceUp(activity);
        click(activity, R.id.button_capture);
        View row = strip(activity).getChildAt(0);
        View send = activity.findViewById(R.id.send_btn);
        assertEquals(View.GONE, send.getVisibility());

        // Each tap toggles the tick, and the send button shows only while a picture is selected.
        tap(row);
        assertTrue(ticked(row));
        assertEquals(View.VISIBLE, send.getVisibility());

        tap(row);
        assertFalse(ticked(row));
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void sendReturnsTheSelectedPicturesAndCloses() {
        Activity activity = open();
        surfaceUp(activity);
        click(activity, R.id.button_capture);
        tap(strip(activity).getChildAt(0));
        click(activity, R.id.send_btn);
        // Send finishes the activity with RESULT_OK and puts the selected absolute paths under
        // KEY_SELECTED_LIST, here just the one shot.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(shots()[0].getAbsolutePath()), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(CameraPreviewActivity.KEY_SELECTED_LIST));
    }

    /**
     * A 640dp-wide screen lays out all six gallery rows as children. Of six taps, the sixth is
     * refused with the max_pic_selected toast and stays unticked.
     */
    @Test
    @Config(qualifiers = "w640dp")
    public void atMostFivePicturesAreSelected() {
        Gallery.rows = 6;
        Activity activity = open();
        RecyclerView strip = strip(activity);
        assertEquals(6, strip.getChildCount());
        for (int i = 0; i < 6; i++) tap(strip.getChildAt(i));

        for (int i = 0; i < 5; i++) assertTrue(ticked(strip.getChildAt(i)));
        assertFalse(ticked(strip.getChildAt(5)));
        assertEquals(activity.getString(R.string.max_pic_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdingAPictureShowsItEnlargedUntilReleased() {
        Activity activity = open();
        surfaceUp(activity);
        click(activity, R.id.button_capture);
        View row = strip(activity).getChildAt(0);
        View big = activity.findViewById(R.id.big_img_view);

        // Held for 800 ms. While the finger is down, the test polls up to 60 times at 50 ms each
        // (3 s) for the enlarged view to appear.
        touch(row, 800, () -> {
            for (int i = 0; i < 60 && big.getVisibility() != View.VISIBLE; i++) {
                pause();
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.VISIBLE, big.getVisibility());
        });
        // Release hides the enlarged view, and a long hold does not select the picture.
        assertEquals(View.GONE, big.getVisibility());
        assertFalse(ticked(row));
    }

    /** Real time for the strip's long-press timer thread. */
    private static void pause() {
        // An interrupted sleep fails the test as an AssertionError, so callers need not declare
        // InterruptedException.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An IOException becomes a test failure, so tests can read files without a throws clause.
     */
    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
