package com.galderex.hide.servies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galderex.hide.R;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.activities.PreferenceActivity;
import com.galderex.hide.database.helper.DatabaseHelper;
import com.galderex.hide.database.tables.ServiceDataCache;
import com.galderex.hide.server.StandInServer;
import com.galderex.hide.webConnection.ApiClient;
import com.galderex.hide.webConnection.WebConnectionHandler;
import com.galderex.hide.webConnection.WebConnectionModel;
import com.j256.ormlite.dao.Dao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The jobs that go through the app's server (update check, its cache, feedback), against the
 * stand-in server of stubs/server on a free loopback port; then the rules of answer and cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static final String URL = "https://example.com/hide-13";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, folder.getRoot());
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.SERVER_PROPERTY);
    }

    private void serve(String version, boolean mandatory, String message) throws Exception {
        String json = new JSONObject().put("currentVersion", version).put("isMandatoryUpdate", mandatory)
                .put("message", message).put("url", URL).put("osVersion", 36).toString();
        Files.write(new File(folder.getRoot(), "MandatoryUpdate.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the home screen (which checks for an update) and waits for the server's answer. */
    private MessagesActivity openHome() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        settle(before);
        return activity;
    }

    /** Waits for the request threads started since {@code before}, then runs what they posted on the main thread. */
    private static void settle(Set<Thread> before) {
        long deadline = System.currentTimeMillis() + 10000;
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        for (Thread thread : started) {
            if (thread.getName().matches("Thread-\\d+")) {
                try {
                    thread.join(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The update dialog on screen, or null. */
    private static AlertDialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Dao<ServiceDataCache, Integer> cache() throws Exception {
        return new DatabaseHelper(context).getServiceDataCache();
    }

    private void clearCache() throws Exception {
        cache().delete(cache().queryForAll());
        ShadowDialog.reset();
    }

    @Test
    public void updateCheckShowsTheServersMessageAndUpdateNowOpensTheUrl() throws Exception {
        serve("13.0", false, "Hide 13.0 is out");
        Activity activity = openHome();
        AlertDialog dialog = updateDialog();
        assertEquals("Hide 13.0 is out", message(dialog));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondCheckAnswersFromTheCacheTheFirstFilled() throws Exception {
        serve("13.0", false, "Hide 13.0 is out");
        openHome();
        serve("14.0", false, "Hide 14.0 is out");
        ShadowDialog.reset();
        openHome();
        assertEquals("Hide 13.0 is out", message(updateDialog()));
        assertEquals(1, server.getRequests());
    }

    @Test
    public void feedbackIsPostedAndTheServerStoresIt() throws Exception {
        Activity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new ProjectService().feedBackService(activity, "Ann", "ann@example.com", "Nice app", null);
        settle(before);
        List<String> received = server.getFeedback();
        assertEquals(1, received.size());
        JSONObject body = new JSONObject(received.get(0));
        assertEquals("Ann", body.getString("name"));
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("Nice app", body.getString("comment"));
        String stored = new String(Files.readAllBytes(new File(folder.getRoot(), "Feedback.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals(received.get(0) + "\n", stored);
    }

    @Test
    public void feedbacksAnswerReachesTheCallersCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new ProjectService().feedBackService(activity, "Ann", "ann@example.com", "Nice app",
                (model, response, request, from) -> answers.add(response));
        settle(before);
        assertEquals(Collections.singletonList("{\"status\":\"ok\"}"), answers);
    }

    /** Shown only for a newer version that is mandatory or not dismissed with Later. */
    @Test
    public void theDialogFollowsVersionDismissalAndMandatoryRules() throws Exception {
        serve("12.8", false, "Same version");
        openHome();
        assertNull(updateDialog());

        clearCache();
        serve("13.0", false, "Hide 13.0 is out");
        openHome();
        click(updateDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("13.0", context.getSharedPreferences("com.spychat.android", Context.MODE_PRIVATE)
                .getString("currentVersion", null));

        clearCache();
        openHome();
        assertNull(updateDialog());

        clearCache();
        serve("13.0", true, "Hide 13.0 is required");
        openHome();
        AlertDialog dialog = updateDialog();
        assertEquals("Hide 13.0 is required", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
    }

    /** A missing answer (404) or no network with the server gone: no dialog, nothing cached, the screen stays. */
    @Test
    public void withoutAnAnswerNothingShowsAndNothingBreaks() throws Exception {
        openHome();
        assertNull(updateDialog());
        assertEquals(0, cache().countOf());

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = openHome();
        assertNull(updateDialog());
        assertFalse(activity.isFinishing());
    }

    /** A cache older than a day asks the server again and keeps one row; when the server fails it still answers. */
    @Test
    public void aStaleCacheIsRefreshedAndServesWhenTheServerFails() throws Exception {
        ServiceDataCache row = new ServiceDataCache();
        row.url = "https://api-host.example/api/MandatoryUpdate.json";
        row.module = "default";
        row.response = new JSONObject().put("currentVersion", "13.0").put("isMandatoryUpdate", false)
                .put("message", "Old answer").put("url", URL).toString();
        row.timestamp = String.valueOf(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        cache().create(row);
        serve("14.0", false, "Hide 14.0 is out");
        openHome();
        assertEquals("Hide 14.0 is out", message(updateDialog()));
        List<ServiceDataCache> rows = cache().queryForAll();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).response.contains("Hide 14.0 is out"));

        rows.get(0).timestamp = row.timestamp;
        cache().update(rows.get(0));
        new File(folder.getRoot(), "MandatoryUpdate.json").delete();
        ShadowDialog.reset();
        openHome();
        assertEquals("Hide 14.0 is out", message(updateDialog()));
    }

    /** The same cacheable request asked again keeps one row, and the cache then answers with the newer answer. */
    @Test
    public void aRepeatedRequestReplacesItsCachedAnswer() throws Exception {
        for (String version : new String[]{"13.0", "14.0"}) {
            serve(version, false, "Hide " + version + " is out");
            WebConnectionModel model = new WebConnectionModel().setUrl("https://api-host.example/api/MandatoryUpdate.json")
                    .setForceRefresh(true).setShouldCache(true);
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            new WebConnectionHandler().fetchAsyncRequestForModel(context, model, (response, from, request) -> { });
            settle(before);
        }
        assertEquals(1, cache().countOf());
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        openHome();
        assertEquals("Hide 14.0 is out", message(updateDialog()));
    }
}
