/*
 * Exercises the hide-media screens end to end under Robolectric on real files under the hidden
 * folder. The screens are HideMediaActivityV2 with its Images and Videos tabs, the
 * CustomGalleryActivity picker, the FullScreenImageActivity viewer, the first-generation
 * HideMediaActivity, and the HideMedia and GalleryHelper statics. MediaStoreProvider stands in for
 * the device's MediaStore as an in-memory row list that the picker reads and hiding deletes from;
 * a FileProvider under the app's authority lets shared content Uris be resolved to file sizes.
 * setUp points AppStorage at the device storage, wipes the hidden and export folders and the fake
 * store, and runs AsyncTask work inline. Activities are started by hand: a test takes the Intent
 * the app asked to start, builds the target from it, and feeds its result back with receiveResult,
 * idling the main looper after each step.
 */
package com.galderex.hide.hideMediaModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galderex.hide.AppStorage;
import com.galderex.hide.R;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.helper.GalleryHelper;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.galderex.hide.hideMediaModule.ui.HideMediaActivity;
import com.galderex.hide.hideMediaModule.v2.CustomGalleryActivity;
import com.galderex.hide.hideMediaModule.v2.HideMediaActivityV2;
import com.galderex.hide.hideMediaModule.v2.adapters.FolderImagesAdapter;
import com.galderex.hide.hideMediaModule.v2.fragments.HiddenMediaFrag;
import com.galderex.hide.utils.Constants;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The hide-media tab (HideMediaActivityV2), its picker and viewer, on files under the hidden folder. */
@RunWith(RobolectricTestRunner.class)
public class HideMediaJobsTest {

    /**
     * Root of every hidden(...) path and of the folders wiped around each test.
     */
    private static final String HIDDEN = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER;
    /**
     * Where unhiding and exporting write files; the last test checks that its parent folder is
     * DCIM.
     */
    private static final String EXPORT = Constants.HideMediaConstant.FILE_EXPORT_PATH;
    /**
     * Device storage root returned by AppStorage.use(); test media that has not been hidden yet is
     * created under it.
     */
    private File storage;
    /**
     * Kept so a test can recreate the viewer and returnFromViewer can destroy it before handing
     * its result back.
     */
    private ActivityController<FullScreenImageActivity> viewer;

    /**
     * The device's MediaStore: rows with a _data path, for images and videos. Queried by the
     * picker, rows deleted when media is hidden.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each entry is {kind, absolute path}. The id a query reports is the list position + 1, so
         * deleting a row renumbers every later row.
         */
        static final List<String[]> rows = new ArrayList<>();
        /**
         * Every cursor query() returned, so a test can check both how many queries ran and that
         * each cursor was closed.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        /**
         * A Uri path containing /video/ (as the Video.Media tables' paths do) counts as video; any
         * other table, images included, counts as images.
         */
        private static String kind(Uri uri) {
            return uri.getPath().contains("/video/") ? "video" : "images";
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A caller that passes no projection gets both the DATA and _ID columns.
            if (projection == null) projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID};
            MatrixCursor cursor = new MatrixCursor(projection);
            cursors.add(cursor);
            // Only rows of the queried kind are returned. With rows [images a, video v, images b],
            // an image query gives a with id 1 and b with id 3.
            for (int i = 0; i < rows.size(); i++) {
                if (!rows.get(i)[0].equals(kind(uri))) continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // The DATA column gets the stored path; every other requested column gets the
                    // row's position-based id.
                    row[c] = projection[c].equals(MediaStore.MediaColumns.DATA) ? rows.get(i)[1] : (Object) (i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the DATA value is kept, with the kind taken from the table Uri.
            rows.add(new String[]{kind(uri), values.getAsString(MediaStore.MediaColumns.DATA)});
            // The returned id equals the one query() will report for this row, as long as no
            // earlier row has been deleted.
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Selection text is ignored and args[0] is read as the path. Only rows of the Uri's
            // kind with that exact path are removed, and the return value is how many went, 0 when
            // none matched.
            rows.removeIf(r -> r[0].equals(kind(uri)) && r[1].equals(args[0]));
            return before - rows.size();
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The hidden folder's path is fixed once per JVM, while Robolectric gives each test its own
        // external storage: the device storage here is the one the constant points into.
        storage = AppStorage.use();
        // Hidden and export folders are emptied so that files from an earlier test cannot show up
        // as albums here.
        AppStorage.deleteAll(new File(HIDDEN));
        AppStorage.deleteAll(new File(EXPORT));
        // FileProvider refuses to attach unless grantUriPermissions is set; the authority matches
        // the one the content Uris in the video and share tests carry.
        ProviderInfo fileProvider = new ProviderInfo();
        fileProvider.authority = "com.galderex.hide.provider";
        fileProvider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(fileProvider);
        // The provider's lists are static, so they are cleared before the provider is registered
        // again.
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.cursors.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // AsyncTask work runs on the calling thread, so its results are ready once the main looper
        // has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        AppStorage.deleteAll(new File(HIDDEN));
        AppStorage.deleteAll(new File(EXPORT));
        // Drops the provider roots AppStorage set up, so the next test starts without them.
        AppStorage.clearFileProviderRoots();
    }


    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 JPEG, so anything that decodes or thumbnails the file gets a valid image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File mp4(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a short fixed header is written, so the file is not playable; the tests need
            // the file to exist, be listed and move by name, and durations come from
            // ShadowMediaMetadataRetriever instead.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return file;
    }

    /**
     * Resolves a path such as "Images/Trip/a.jpg" under the hidden root, where type folder, then
     * album folder, then file is the layout the listing tests rely on.
     */
    private static File hidden(String relative) {
        return new File(HIDDEN, relative);
    }

    private static HideMediaActivityV2 openHideMedia() {
        HideMediaActivityV2 activity = Robolectric.buildActivity(HideMediaActivityV2.class).setup().get();
        // Idling lets the tabs load their albums from disk before the test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the FAB and opens the picker it asks for. */
    private static CustomGalleryActivity openPicker(HideMediaActivityV2 activity) {
        activity.findViewById(R.id.fab).performClick();
        // The FAB starts the picker for a result; its Intent carries the media type the picker
        // opens on.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CustomGalleryActivity.class, pick).setup().get();
    }

    /** In the picker, opens the first album, selects all and taps the lock. */
    private static CustomGalleryActivity pickAll(HideMediaActivityV2 activity) {
        CustomGalleryActivity picker = openPicker(activity);
        // Row 0 is the first device album; the caller must still deliver the picker's result to
        // the hide screen itself.
        row(laidOut(picker.findViewById(R.id.rcv)), 0).performClick();
        picker.findViewById(R.id.selectAll).performClick();
        picker.findViewById(R.id.lockIc).performClick();
        return picker;
    }

    private static HiddenMediaFrag tab(HideMediaActivityV2 activity, String media) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are found by their "media" argument rather than by position, so a recreated
            // activity's fragments are matched the same way.
            if (f instanceof HiddenMediaFrag && media.equals(f.getArguments().getString("media"))) {
                return (HiddenMediaFrag) f;
            }
        }
        // Failing here, instead of returning null, names the missing tab in the failure.
        throw new AssertionError("no tab " + media);
    }

    private static RecyclerView laidOut(RecyclerView rcv) {
        // Idling first applies any posted adapter changes before measuring.
        ShadowLooper.idleMainLooper();
        // An exact 1080x4000 size is large enough to bind every row the small test albums have, so
        // their view holders exist.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
        return rcv;
    }

    /**
     * Reads the tab fragment's current view, so after a recreation this finds the new fragment's
     * list.
     */
    private static RecyclerView list(HideMediaActivityV2 activity, String media) {
        return laidOut(tab(activity, media).getView().findViewById(R.id.rcv));
    }

    private static View row(RecyclerView rcv, int position) {
        // Relayout on each call makes sure a holder exists for the position after an adapter
        // switch or data change; a position outside the 4000 px area has no holder.
        return laidOut(rcv).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Album rows as "name count". */
    private static List<String> albums(RecyclerView rcv) {
        // Each entry joins the name and count text views, for example "Trip 2" for an album of two
        // pictures.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rcv.getAdapter().getItemCount(); i++) {
            View row = row(rcv, i);
            rows.add(((TextView) row.findViewById(R.id.textView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textView2)).getText());
        }
        return rows;
    }

    /**
     * Reads the row's checkbox, which the picker and album grids use to show selection.
     */
    private static boolean checked(RecyclerView rcv, int position) {
        return ((android.widget.CheckBox) row(rcv, position).findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * Index 0 is the Images tab and 1 the Videos tab, as the FAB check after selectTab(activity,
     * 1) shows.
     */
    private static void selectTab(HideMediaActivityV2 activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
    }

    /** Presses "Yes" on the app's confirm dialog now showing. */
    private static void confirm() {
        // Takes the most recent dialog, which must still be showing; pressing txt_yes is what runs
        // the export or delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txt_yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an image of the open album and opens the viewer the way the app starts it. */
    private FullScreenImageActivity openViewer(HideMediaActivityV2 activity, RecyclerView items, int position) {
        // Tapping an image inside an open album starts the viewer for a result.
        row(items, position).performClick();
        return openViewerFrom(activity);
    }

    private FullScreenImageActivity openViewerFrom(Activity caller) {
        // The viewer is built from the exact Intent the caller started, so its extras (pictures
        // and start position) are whatever the app passed.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // setup() runs the viewer to resumed, and the controller is kept in the field for recreate
        // and destroy.
        viewer = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return viewer.get();
    }

    /** The viewer closed itself: the system destroys it and hands its result to the caller. */
    private void returnFromViewer(Activity caller) {
        // The viewer must have finished itself with result code 98; an action that does not close
        // it fails here.
        assertTrue(viewer.get().isFinishing());
        assertEquals(98, shadowOf(viewer.get()).getResultCode());
        Intent result = shadowOf(viewer.get()).getResultIntent();
        // The viewer is destroyed before the caller gets the result, in the order the system uses
        // when an activity closes.
        viewer.pause().stop().destroy();
        // The fresh request Intent names the viewer, as the one the caller started did, which is
        // how the shadow matches it to the pending request.
        shadowOf(caller).receiveResult(new Intent(caller, FullScreenImageActivity.class), 98, result);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only DATA is put; the kind comes from the table Uri and the id from the row's position.
     */
    private static void insertIntoMediaStore(Uri table, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** The size another app reads for a shared content Uri: FileProvider resolves it to the file. */
    private static long providedSize(Uri uri) {
        // With a null projection FileProvider answers with the display name and size of the file
        // the Uri maps to.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /**
     * Returns a TextView's current text as a plain String for comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Two pictures in Trip and one video in Clips. The bottom navigation's hide-media item starts
     * HideMediaActivityV2, each tab lists only its own type, and the screen asks for
     * READ_MEDIA_IMAGES.
     */
    @Test
    public void hiddenAlbumsAreListedByTypeFromTheBottomNavigationTab() throws Exception {
        jpeg(hidden("Images/Trip/a.jpg"));
        jpeg(hidden("Images/Trip/b.jpg"));
        mp4(hidden("Videos/Clips/v.mp4"));

        MessagesActivity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.hideMedia);
        // The started Intent is reused to build the screen, so anything home puts in it reaches
        // HideMediaActivityV2.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HideMediaActivityV2.class.getName(), intent.getComponent().getClassName());
        HideMediaActivityV2 activity = Robolectric.buildActivity(HideMediaActivityV2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("Trip 2"), albums(list(activity, "Images")));
        assertEquals(Arrays.asList("Clips 1"), albums(list(activity, "Videos")));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_IMAGES));
    }

    /**
     * Two device pictures are picked through the picker and hidden; the device video is left
     * untouched.
     */
    @Test
    public void pickedPicturesMoveIntoTheHiddenAlbumAndLeaveTheMediaStore() throws Exception {
        File a = jpeg(new File(storage, "DCIM/Camera/a.jpg"));
        File b = jpeg(new File(storage, "DCIM/Camera/b.jpg"));
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a);
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b);
        insertIntoMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mp4(new File(storage, "Movies/v.mp4")));
        HideMediaActivityV2 activity = openHideMedia();

        activity.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomGalleryActivity.class.getName(), pick.getComponent().getClassName());
        // The FAB asks for Images while the first tab is selected.
        assertEquals("Images", pick.getStringExtra("media"));
        CustomGalleryActivity picker = Robolectric.buildActivity(CustomGalleryActivity.class, pick).setup().get();
        RecyclerView grid = laidOut(picker.findViewById(R.id.rcv));
        // The two DCIM/Camera pictures group into one album named after their parent folder.
        assertEquals(Arrays.asList("Camera 2"), albums(grid));

        // Tapping the album opens its pictures and puts the folder name in the action bar.
        row(grid, 0).performClick();
        assertEquals("Camera", picker.getSupportActionBar().getTitle().toString());
        row(grid, 1).performClick();
        assertTrue(checked(grid, 1));
        picker.findViewById(R.id.selectAll).performClick();
        // Select all checks every picture and leaves the already checked one checked, rather than
        // toggling it.
        assertTrue(checked(grid, 0) && checked(grid, 1));
        // The lock button returns the choice and finishes the picker; the hiding itself happens in
        // the hide screen once it receives the result.
        picker.findViewById(R.id.lockIc).performClick();
        assertTrue(picker.isFinishing());
        // The picker's own result Intent is handed to the hide screen, as the system would deliver
        // it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertTrue(hidden("Images/Camera/a.jpg").isFile() && hidden("Images/Camera/b.jpg").isFile());
        // Hiding moves the files: both sources are gone, and only the video's row is left in the
        // store.
        assertFalse(a.exists() || b.exists());
        assertEquals(1, MediaStoreProvider.rows.size());
        assertEquals("video", MediaStoreProvider.rows.get(0)[0]);
        assertEquals(Arrays.asList("Camera 2"), albums(list(activity, "Images")));
        // No video was hidden, so the Videos tab has no albums.
        assertEquals(0, list(activity, "Videos").getAdapter().getItemCount());

        // With the Videos tab selected, the FAB asks the picker for Videos.
        selectTab(activity, 1);
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Videos", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("media"));
    }

    /**
     * The screen is recreated before any picking, and the recreated instance must still receive
     * the result and list the hidden picture in its Images tab.
     */
    @Test
    public void afterARotationHiddenPicturesShowInTheTabOnScreen() throws Exception {
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpeg(new File(storage, "DCIM/Camera/a.jpg")));
        ActivityController<HideMediaActivityV2> controller = Robolectric.buildActivity(HideMediaActivityV2.class).setup();
        ShadowLooper.idleMainLooper();
        // recreate() runs a full destroy and create, as a rotation does.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        HideMediaActivityV2 activity = controller.get();
        assertEquals(0, list(activity, "Images").getAdapter().getItemCount());

        // pickAll leaves the picker finished with its result; the result is delivered to the
        // recreated activity.
        CustomGalleryActivity picker = pickAll(activity);
        shadowOf(activity).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(hidden("Images/Camera/a.jpg").isFile());
        assertEquals(Arrays.asList("Camera 1"), albums(list(activity, "Images")));
    }

    /**
     * Here the result is delivered and the activity recreated before the looper is idled, so any
     * follow-up work the result posted runs around the recreation, and the new screen must still
     * list the album.
     */
    @Test
    public void aRotationWhileHidingLeavesTheHiddenPicturesListed() throws Exception {
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpeg(new File(storage, "DCIM/Camera/a.jpg")));
        ActivityController<HideMediaActivityV2> controller = Robolectric.buildActivity(HideMediaActivityV2.class).setup();
        ShadowLooper.idleMainLooper();
        HideMediaActivityV2 activity = controller.get();
        CustomGalleryActivity picker = pickAll(activity);
        shadowOf(activity).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(hidden("Images/Camera/a.jpg").isFile());
        assertEquals(Arrays.asList("Camera 1"), albums(list(controller.get(), "Images")));
    }

    /**
     * Five device pictures make one album; no files are created, because only paths travel through
     * the picker.
     */
    @Test
    public void selectAllInAnAlbumWithAnAdRowReturnsOnlyItsPictures() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            File f = new File(storage, "DCIM/Camera/" + i + ".jpg");
            insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f);
            paths.add(f.getAbsolutePath());
        }
        CustomGalleryActivity picker = pickAll(openHideMedia());
        // Six rows for five pictures: the grid holds one row beyond the pictures, the ad row the
        // test name refers to.
        assertEquals(6, ((RecyclerView) picker.findViewById(R.id.rcv)).getAdapter().getItemCount());
        AlbumsModel album = (AlbumsModel) shadowOf(picker).getResultIntent().getSerializableExtra("album");
        // The result's album lists just the five paths, in the order they were inserted.
        assertEquals(paths, album.getImageoffodler());
    }

    /**
     * Twelve one-picture albums come first, then Pair with two pictures, so Pair's row is bound
     * from a recycled view after scrolling.
     */
    @Test
    public void anAlbumOfTwoScrolledIntoARecycledRowShowsItsSecondPicture() throws Exception {
        for (int i = 0; i < 12; i++) {
            insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(storage, "Album" + i + "/a.jpg"));
        }
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(storage, "Pair/a.jpg"));
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(storage, "Pair/b.jpg"));
        RecyclerView grid = openPicker(openHideMedia()).findViewById(R.id.rcv);
        ShadowLooper.idleMainLooper();
        // A 300 px tall grid holds only a few rows, forcing recycling.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 300);
        // 60 scrolls of 100 px (6000 px) reach the end of the list.
        for (int i = 0; i < 60; i++) grid.scrollBy(0, 100);
        View pair = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Pair", ((TextView) pair.findViewById(R.id.textView)).getText().toString());
        // The recycled row must show Pair's second picture slot, whatever the reused row showed
        // before.
        assertEquals(View.VISIBLE, pair.findViewById(R.id.image2).getVisibility());
    }

    /**
     * Opening albums: a picture goes to the in-app viewer, while a video goes out as a content Uri
     * to another app.
     */
    @Test
    public void anAlbumOpensItsItemsAPictureTheViewerAndAVideoThePlayer() throws Exception {
        File a = jpeg(hidden("Images/Trip/a.jpg"));
        jpeg(hidden("Images/Trip/b.jpg"));
        File v = mp4(hidden("Videos/Clips/v.mp4"));
        HideMediaActivityV2 activity = openHideMedia();

        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        assertEquals("Trip", activity.getSupportActionBar().getTitle().toString());
        // Tapping an album switches the tab's list to that album's items, two here.
        assertTrue(laidOut(images).getAdapter() instanceof FolderImagesAdapter);
        assertEquals(2, images.getAdapter().getItemCount());

        // The viewer's counter is 1-based: it starts at "1/2" and reads "2/2" after paging to the
        // second picture.
        FullScreenImageActivity shown = openViewer(activity, images, 0);
        assertEquals("1/2", text(shown, R.id.img_count));
        ((ViewPager) shown.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/2", text(shown, R.id.img_count));

        selectTab(activity, 1);
        RecyclerView videos = list(activity, "Videos");
        // The first tap opens the Clips album; the second tap, on its one video, starts the
        // player.
        row(videos, 0).performClick();
        assertEquals(1, laidOut(videos).getAdapter().getItemCount());
        row(videos, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", play.getData().getScheme());
        assertEquals("com.galderex.hide.provider", play.getData().getAuthority());
        // The size the provider reports equals the video file's length, showing that the Uri
        // resolves to that file.
        assertEquals(v.length(), providedSize(play.getData()));
        // Viewing never moves or removes the hidden files.
        assertTrue(a.exists());
    }

    @Test
    public void theViewerSharesRotatesAndMovesAPictureToANewAlbum() throws Exception {
        File a = jpeg(hidden("Images/Trip/a.jpg"));
        File b = jpeg(hidden("Images/Trip/b.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        // The first path of the open album, which is what the viewer opened at position 0 shows.
        String first = tab(activity, "Images").albumModel.getImageoffodler().get(0);
        FullScreenImageActivity shown = openViewer(activity, images, 0);

        // Share starts a chooser that wraps an ACTION_SEND whose stream is a provider Uri for the
        // shown picture.
        shown.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galderex.hide.provider", stream.getAuthority());
        assertEquals(new File(first).length(), providedSize(stream));

        View photo = shown.findViewById(R.id.imageView);
        shown.findViewById(R.id.action_rotate).performClick();
        // One rotate click turns the image view by 90 degrees.
        assertEquals(90f, photo.getRotation(), 0f);

        // Move opens the album sheet, and "create album" asks for a name through a dialog.
        shown.findViewById(R.id.action_move).performClick();
        shown.findViewById(R.id.createAlbum).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dir_name_et)).setText("Friends");
        ((androidx.appcompat.app.AlertDialog) create).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the Friends album is created, the sheet's list is searched by name because its
        // position among the albums is not fixed.
        RecyclerView sheet = laidOut(shown.findViewById(R.id.bottomSheet).findViewById(R.id.rcv));
        View friends = null;
        for (int i = 0; i < sheet.getAdapter().getItemCount(); i++) {
            View r = row(sheet, i);
            if (((TextView) r.findViewById(R.id.dir_name)).getText().toString().equals("Friends")) friends = r;
        }
        assertNotNull(friends);
        friends.performClick();

        // Moving keeps the file name and puts the file under the new album inside the hidden
        // Images folder.
        File moved = hidden("Images/Friends/" + new File(first).getName());
        assertTrue(moved.isFile());
        assertFalse(new File(first).exists());
        // The viewer closes itself after the move, and the album in the tab drops to one picture.
        returnFromViewer(activity);
        assertEquals(1, laidOut(images).getAdapter().getItemCount());
        // Exactly one of a and b remains in Trip; which one moved depends on the listing order.
        assertTrue(a.exists() != b.exists());
    }

    /**
     * Export and delete both act only after the confirm dialog's Yes; Cancel leaves the file.
     */
    @Test
    public void theViewerExportsToThePhoneAndDeletesAfterConfirming() throws Exception {
        jpeg(hidden("Images/Trip/a.jpg"));
        jpeg(hidden("Images/Trip/b.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        List<String> paths = new ArrayList<>(tab(activity, "Images").albumModel.getImageoffodler());

        FullScreenImageActivity shown = openViewer(activity, images, 0);
        shown.findViewById(R.id.action_export).performClick();
        confirm();
        // Export writes the file under the export folder with its own name and removes it from the
        // hidden album.
        assertTrue(new File(EXPORT, new File(paths.get(0)).getName()).isFile());
        assertFalse(new File(paths.get(0)).exists());
        returnFromViewer(activity);
        assertEquals(1, laidOut(images).getAdapter().getItemCount());

        shown = openViewer(activity, images, 0);
        shown.findViewById(R.id.action_delete).performClick();
        // Cancel leaves the second picture in place and the viewer open.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertTrue(new File(paths.get(1)).exists());
        shown.findViewById(R.id.action_delete).performClick();
        confirm();
        assertFalse(new File(paths.get(1)).exists());
        returnFromViewer(activity);
        // Deleting the album's last picture leaves an empty album, so the tab leaves the folder
        // view and lists no albums.
        assertFalse(tab(activity, "Images").isInsideFolder);
        assertEquals(0, laidOut(images).getAdapter().getItemCount());
    }

    @Test
    public void theViewerSharesThePictureAsAnImage() throws Exception {
        jpeg(hidden("Images/Trip/a.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        FullScreenImageActivity shown = openViewer(activity, images, 0);

        shown.findViewById(R.id.action_share).performClick();
        Intent send = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
    }

    /**
     * The viewer opened on the second picture must keep its pictures and position across a
     * recreation, so a delete then removes the second file only.
     */
    @Test
    public void theViewerKeepsItsPicturesWhenRecreated() throws Exception {
        jpeg(hidden("Images/Trip/a.jpg"));
        jpeg(hidden("Images/Trip/b.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        List<String> paths = new ArrayList<>(tab(activity, "Images").albumModel.getImageoffodler());
        openViewer(activity, images, 1);

        viewer.recreate();
        ShadowLooper.idleMainLooper();
        FullScreenImageActivity shown = viewer.get();
        // The counter still reads "2/2" after the recreation.
        assertEquals("2/2", text(shown, R.id.img_count));
        shown.findViewById(R.id.action_delete).performClick();
        confirm();
        // Only the shown picture is deleted; the first one stays.
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(new File(paths.get(0)).exists());
        returnFromViewer(activity);
        assertEquals(1, laidOut(images).getAdapter().getItemCount());
    }

    /**
     * Long press enters selection mode, and an export or delete then acts on the checked pictures
     * only.
     */
    @Test
    public void aLongPressSelectsAndTheSelectionIsExportedThenDeleted() throws Exception {
        jpeg(hidden("Images/Trip/a.jpg"));
        jpeg(hidden("Images/Trip/b.jpg"));
        jpeg(hidden("Images/Trip/c.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        List<String> paths = new ArrayList<>(tab(activity, "Images").albumModel.getImageoffodler());

        // Selection mode shows the action card and hides the FAB.
        row(images, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        // In selection mode a tap checks the picture instead of opening the viewer.
        row(images, 0).performClick();
        assertTrue(checked(images, 0));
        activity.findViewById(R.id.action_export).performClick();
        confirm();
        assertTrue(new File(EXPORT, new File(paths.get(0)).getName()).isFile());
        // Exporting removes the picture from the album, leaving two, and ends selection mode.
        assertEquals(2, laidOut(images).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.cardView).getVisibility());

        row(images, 0).performLongClick();
        // Select all checks both remaining pictures.
        activity.findViewById(R.id.selectAll).performClick();
        assertTrue(checked(images, 0) && checked(images, 1));
        activity.findViewById(R.id.action_delete).performClick();
        confirm();
        assertFalse(new File(paths.get(1)).exists() || new File(paths.get(2)).exists());
        assertFalse(tab(activity, "Images").isInsideFolder);
        assertEquals(0, laidOut(images).getAdapter().getItemCount());
        // Once the last pictures are deleted, the tab leaves the emptied folder and the title
        // returns to the screen's own name.
        assertEquals(activity.getString(R.string.hide_media), activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * A selection made before Back, or before a tab switch, must not carry over: a later long
     * press followed straight by delete or export leaves both files.
     */
    @Test
    public void aSelectionLeftByBackOrATabSwitchIsNeitherDeletedNorExported() throws Exception {
        File a = jpeg(hidden("Images/Trip/a.jpg"));
        File d = jpeg(hidden("Images/Trip/d.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();

        row(images, 0).performLongClick();
        row(images, 0).performClick();
        // Back here ends the selection made with the tap above.
        activity.onBackPressed();
        row(images, 0).performLongClick();
        activity.findViewById(R.id.action_delete).performClick();
        confirm();
        assertTrue(a.exists() && d.exists());

        // The tap before the tab switch is the second case; switching away and back must forget
        // whatever it selected.
        row(images, 1).performClick();
        selectTab(activity, 1);
        selectTab(activity, 0);
        row(images, 0).performLongClick();
        activity.findViewById(R.id.action_export).performClick();
        confirm();
        assertTrue(a.exists() && d.exists());
    }

    @Test
    public void backLeavesTheAlbumThenTheScreen() throws Exception {
        jpeg(hidden("Images/Trip/a.jpg"));
        HideMediaActivityV2 activity = openHideMedia();
        RecyclerView images = list(activity, "Images");
        row(images, 0).performClick();
        assertTrue(tab(activity, "Images").isInsideFolder);

        // The first Back leaves the album, restoring the album list and the screen title without
        // finishing.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Trip 1"), albums(images));
        assertEquals(activity.getString(R.string.hide_media), activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.isFinishing());

        // With no album open, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The first-generation screen starts the picker with a plain startActivity carrying the media
     * type, and its grid opens the same viewer, whose delete result empties the grid.
     */
    @Test
    public void theFirstGenerationScreenHandsThePickerItsTypeAndTheViewerItsPictures() throws Exception {
        File a = jpeg(hidden("Images/Main Album/a.jpg"));
        HideMediaActivity screen = firstGenerationScreen().get();

        screen.findViewById(R.id.createAlbumFab).performClick();
        // This screen's picker is started without a request for a result, so it is read with
        // getNextStartedActivity.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("Images", pick.getStringExtra("media"));
        // Building the picker from that Intent checks that it can start with what the screen
        // passed.
        Robolectric.buildActivity(CustomGalleryActivity.class, pick).setup();

        RecyclerView grid = laidOut(screen.findViewById(R.id.media_rcv));
        // The tap has to land on the row's imgGallery view; the row itself is not the click target
        // here.
        row(grid, 0).findViewById(R.id.imgGallery).performClick();
        FullScreenImageActivity photo = openViewerFrom(screen);
        assertEquals("1/1", text(photo, R.id.img_count));
        photo.findViewById(R.id.action_delete).performClick();
        confirm();
        assertFalse(a.exists());
        // The viewer's result comes back to this screen, and its grid is then empty.
        returnFromViewer(screen);
        assertEquals(0, laidOut(grid).getAdapter().getItemCount());
    }

    /** The first-generation screen with storage permission, laid out by its window. */
    private static ActivityController<HideMediaActivity> firstGenerationScreen() {
        // Both read-media permissions are granted before creation, so the screen sets up its tabs
        // at once instead of waiting on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityController<HideMediaActivity> controller = Robolectric.buildActivity(HideMediaActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The files of a hidden folder in the order the first-generation grid shows them. */
    private static List<String> shownOrder(String folder, String type) {
        // The first-generation grid shows a folder's files in the reverse of the order
        // getMediaFromSelectedDir returns.
        List<String> order = HideMedia.getMediaFromSelectedDir(folder, type);
        java.util.Collections.reverse(order);
        return order;
    }

    /** Lets the grid's background duration reads finish and hands their results to the rows. */
    private static void settle() throws Exception {
        // 40 rounds of 25 ms (1 s of real time), idling after each so that results posted from
        // background threads reach the rows.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Without permission the pager has no adapter. Granting the permissions and reporting the
     * result sets up the tabs without a second request.
     */
    @Test
    public void theFirstGenerationScreenSetsUpItsTabsOncePermissionIsGranted() throws Exception {
        jpeg(hidden("Images/Main Album/a.jpg"));
        // Turning off the first-time preference takes the screen straight to its permission check.
        com.galderex.hide.utils.LocalPreferenceManager.getInstance().setPreference("HiddenMediaFirstTime", false);
        HideMediaActivity screen = Robolectric.buildActivity(HideMediaActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(null, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter());

        // The request the screen made is reused, so the result carries the same request code and
        // permission list.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // permission.
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        assertNotNull(((ViewPager) screen.findViewById(R.id.pager)).getAdapter());
        assertEquals(1, laidOut(screen.findViewById(R.id.media_rcv)).getAdapter().getItemCount());
        // The same request object means the screen asked nothing further after the grant.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    /**
     * After a recreation, selection mode, the viewer and Back must all work on the tabs the
     * recreated screen shows.
     */
    @Test
    public void theFirstGenerationScreenWorksOnTheTabsItShowsAfterARecreation() throws Exception {
        File a = jpeg(hidden("Images/Main Album/a.jpg"));
        ActivityController<HideMediaActivity> controller = firstGenerationScreen();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        HideMediaActivity screen = controller.get();

        RecyclerView grid = laidOut(screen.findViewById(R.id.media_rcv));
        row(grid, 0).findViewById(R.id.imgGallery).performLongClick();
        // Back from selection mode only leaves that mode; the screen stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        row(grid, 0).findViewById(R.id.imgGallery).performClick();
        FullScreenImageActivity photo = openViewerFrom(screen);
        photo.findViewById(R.id.action_delete).performClick();
        confirm();
        assertFalse(a.exists());
        returnFromViewer(screen);
        assertEquals(0, laidOut(grid).getAdapter().getItemCount());
        // With nothing selected, Back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * The first folder row is deleted by long press and confirm; the screen then selects the
     * remaining album, Main Album, and shows it in the title.
     */
    @Test
    public void deletingTheFirstListedOfTwoAlbumsSelectsTheOneLeft() throws Exception {
        hidden("Images/Main Album").mkdirs();
        File album = hidden("Images/Trip0");
        jpeg(new File(album, "a.jpg"));
        // Albums are listed in the file system's order: the album is renamed until it comes first.
        for (int i = 1; HideMedia.getFolderList("Images").get(0).equals("Main Album"); i++) {
            // Renames go Trip0 to Trip1, Trip2 and so on; album keeps tracking the current name so
            // the later existence check uses it.
            File next = hidden("Images/Trip" + i);
            assertTrue(album.renameTo(next));
            album = next;
        }
        HideMediaActivity screen = firstGenerationScreen().get();

        RecyclerView folders = laidOut(screen.findViewById(R.id.folder_rcv));
        assertEquals(2, folders.getAdapter().getItemCount());
        // A long press on a folder row asks to delete that album, and confirming removes its
        // folder.
        row(folders, 0).performLongClick();
        confirm();
        assertFalse(album.exists());
        assertEquals(1, laidOut(folders).getAdapter().getItemCount());
        assertEquals("Main Album", screen.getTitle().toString());
    }

    /**
     * Thirty pictures are more than the grid holds at once, so scrolling away rebinds the first
     * row from a recycled view.
     */
    @Test
    public void aPictureCheckedThenScrolledAwayAndBackStaysSelected() throws Exception {
        for (int i = 0; i < 30; i++) jpeg(hidden("Images/Main Album/p" + i + ".jpg"));
        // The path shown first, read before the screen opens, is the one the delete must remove.
        String first = shownOrder("Main Album", "Images").get(0);
        HideMediaActivity screen = firstGenerationScreen().get();
        RecyclerView grid = screen.findViewById(R.id.media_rcv);

        // Long press starts selection mode, and the checkbox tap then selects the first picture.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgGallery).performLongClick();
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        // Scrolling 5000 px down and back rebinds the first row; it must come back checked.
        grid.scrollBy(0, 5000);
        grid.scrollBy(0, -5000);
        ShadowLooper.idleMainLooper();
        assertTrue(((android.widget.CheckBox) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.checkbox)).isChecked());

        screen.findViewById(R.id.action_delete).performClick();
        confirm();
        assertFalse(new File(first).exists());
        // Only the checked picture is deleted, leaving 29 of 30.
        assertEquals(29, hidden("Images/Main Album").listFiles(File::isFile).length);
    }

    /**
     * Video rows get their durations from background reads, and a reused row must show its own
     * video's duration.
     */
    @Test
    public void aVideoRowShowsItsOwnDurationAfterItsRowIsReused() throws Exception {
        for (int i = 0; i < 30; i++) {
            mp4(hidden("Videos/Main Album/v" + i + ".mp4"));
            // Each thumbnail is a JPEG named like its video inside the thumbNails folder;
            // shownOrder reads that folder to give the grid's order.
            jpeg(hidden("Videos/Main Album/thumbNails/v" + i + ".mp4"));
        }
        // The first three videos are readable; the rest have no duration, and their tiles hide.
        List<String> order = shownOrder("Main Album/thumbNails", "Videos");
        // Thumbnail paths map to their videos by dropping "thumbNails/". The first three shown get
        // a 5000 ms duration, which a row displays as 00:00:05.
        for (int i = 0; i < 3; i++) {
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                    org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                            Uri.parse(order.get(i).replace("thumbNails/", ""))),
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        HideMediaActivity screen = firstGenerationScreen().get();
        settle();
        RecyclerView grid = null;
        // Finds the video fragment's own grid, because the screen holds a media_rcv in more than
        // one tab.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.galderex.hide.hideMediaModule.ui.fragments.HideGalleryVideoFragment) {
                grid = f.getView().findViewById(R.id.media_rcv);
            }
        }
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.getVisibility());

        // Scrolling away and back reuses row views before the durations are read again.
        grid.scrollBy(0, 5000);
        grid.scrollBy(0, -5000);
        settle();
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertEquals("00:00:05", ((TextView) tile.findViewById(R.id.tv_duration)).getText().toString());
    }

    /**
     * A pick names a MediaStore row by id. With no row for that id nothing is hidden, and once the
     * row exists the file moves into Main Album.
     */
    @Test
    public void theFirstGenerationScreenHidesAPickedPictureByItsMediaRowAndSkipsAGoneRow() throws Exception {
        File a = jpeg(new File(storage, "DCIM/Camera/a.jpg"));
        HideMediaActivity screen = firstGenerationScreen().get();
        // Id 1 is the row that the insert further down creates first in the empty store.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        screen.findViewById(R.id.hideImgFab).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The first pick arrives while the store has no rows, so the file must stay where it is.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFile());

        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a);
        screen.findViewById(R.id.hideImgFab).performClick();
        chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        assertTrue(hidden("Images/Main Album/a.jpg").isFile());
        assertFalse(a.exists());
        // Two queries, one per pick, and every cursor closed, including the one that found no row.
        assertEquals(2, MediaStoreProvider.cursors.size());
        for (Cursor c : MediaStoreProvider.cursors) assertTrue(c.isClosed());
    }

    @Test
    public void hidingCopiesIntoTypeAndAlbumFolderUnderTheSameNameAndRemovesTheSource() throws Exception {
        // createNewDir reports true when it makes the album and false when the album already
        // exists.
        assertTrue(HideMedia.createNewDir("Camera", "Videos"));
        assertFalse(HideMedia.createNewDir("Camera", "Videos"));
        File src = mp4(new File(storage, "DCIM/Camera/clip.mp4"));
        insertIntoMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, src);
        // A plain path parsed as a Uri is accepted as the source, and the target is the album
        // folder under the hidden Videos folder.
        HideMedia.moveToAppFolder2(RuntimeEnvironment.getApplication(), Uri.parse(src.getAbsolutePath()),
                HIDDEN + "/Videos/Camera", 0, null);
        assertTrue(hidden("Videos/Camera/clip.mp4").isFile());
        assertFalse(src.exists());
        // The clip keeps its name in the album; the source file and its store row are both
        // removed.
        assertTrue(MediaStoreProvider.rows.isEmpty());

        // Initialising a type's media directory creates its Main Album.
        HideMedia.initMediaDirectory("Images");
        assertTrue(hidden("Images/Main Album").isDirectory());
    }

    @Test
    public void albumsAreListedByTypeAndOnlyWithFiles() throws Exception {
        // With nothing hidden, no albums are listed.
        assertTrue(GalleryHelper.getHidenMedia("Images").isEmpty());
        jpeg(hidden("Images/Trip/a.jpg"));
        hidden("Images/Empty").mkdirs();
        mp4(hidden("Videos/Clips/v.mp4"));
        List<AlbumsModel> images = GalleryHelper.getHidenMedia("Images");
        // Albums with no files, like Empty, are left out, and an album's image path is one of its
        // files.
        assertEquals(1, images.size());
        assertEquals("Trip", images.get(0).getFolderName());
        assertEquals(hidden("Images/Trip/a.jpg").getAbsolutePath(), images.get(0).getFolderImagePath());
        assertEquals("Clips", GalleryHelper.getHidenMedia("Videos").get(0).getFolderName());

        // The picker groups the device's media by parent folder, each type on its own.
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(storage, "DCIM/Camera/1.jpg"));
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(storage, "Pictures/2.jpg"));
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(storage, "DCIM/Camera/3.jpg"));
        insertIntoMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(storage, "Movies/4.mp4"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Device albums are grouped by parent folder: Camera gets 1.jpg and 3.jpg, Pictures gets
        // 2.jpg, and the video's Movies folder appears only in the video listing.
        List<AlbumsModel> device = GalleryHelper.getGalleryAlbumImages(activity);
        // Camera comes first because it holds the first row the store returns.
        assertEquals(2, device.size());
        assertEquals("Camera", device.get(0).getFolderName());
        assertEquals(2, device.get(0).folderImages.size());
        assertEquals("Pictures", device.get(1).getFolderName());
        assertEquals("Movies", GalleryHelper.getGalleryAlbumVideos(activity).get(0).getFolderName());
    }

    @Test
    public void unhidingGoesToTheExportFolderUnderDcimAndReportsOnlyWhatMoved() throws Exception {
        // The export folder's parent must be DCIM.
        assertEquals("DCIM", new File(EXPORT).getParentFile().getName());
        File a = jpeg(hidden("Images/Trip/a.jpg"));
        String missing = hidden("Images/Trip/gone.jpg").getAbsolutePath();
        List<String> reported = new ArrayList<>();
        // An empty album name sends the files to the export folder; the missing path is skipped.
        HideMedia.moveToAlbum2(Arrays.asList(a.getAbsolutePath(), missing), "", RuntimeEnvironment.getApplication(),
                "Images", reported::addAll);
        // The callback receives only the paths that actually moved.
        assertEquals(Arrays.asList(a.getAbsolutePath()), reported);
        assertTrue(new File(EXPORT, "a.jpg").isFile());

        // With an album name the files move between hidden albums instead.
        File b = jpeg(hidden("Images/Trip/b.jpg"));
        // A named album moves the files into that hidden album and creates it as needed.
        HideMedia.moveToAlbum2(Arrays.asList(b.getAbsolutePath()), "Friends", RuntimeEnvironment.getApplication(),
                "Images", paths -> { });
        assertTrue(hidden("Images/Friends/b.jpg").isFile());

        List<String> deleted = new ArrayList<>();
        // deleteMedia reports only the files it removed; the path that never existed is left out.
        HideMedia.deleteMedia(Arrays.asList(hidden("Images/Friends/b.jpg").getAbsolutePath(), missing), deleted::addAll);
        assertArrayEquals(new Object[]{hidden("Images/Friends/b.jpg").getAbsolutePath()}, deleted.toArray());
    }
}
