/*
 * Drives the app's message features under Robolectric: captured notifications, the home list of
 * chats, one chat with replies, deletion and e-mail export, and the chat's media gallery.
 * Notifications go straight into NotificationService, and the database is seeded through
 * DatabaseAdapter. Screens are built with Robolectric and checked through their views, started
 * intents and sent broadcasts. Each test starts with an emptied reply-action map in the Singlton,
 * an in-place AsyncTask executor, and storage pointed at the app's folders with media folders
 * removed. The tall-screen qualifier keeps every row of a short list laid out, so a RecyclerView's
 * child count equals its item count.
 */
package com.galderex.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galderex.hide.activities.GalleryActivity;
import com.galderex.hide.activities.GoPremiumActivity;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.activities.PreferenceActivity;
import com.galderex.hide.activities.MessagesDetailActivity;
import com.galderex.hide.adapters.DatabaseAdapter;
import com.galderex.hide.adapters.MessageListAdapter;
import com.galderex.hide.dto.MessageOverviewModel;
import com.galderex.hide.adapters.GridVideoListAdapter;
import com.galderex.hide.fragments.AudioGalleryFragment;
import com.galderex.hide.fragments.ImageGalleryFragment;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.galderex.hide.reply.model.NotificationWear;
import com.galderex.hide.reply.model.UserImages;
import com.galderex.hide.servies.NotificationService;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.Singlton;
import com.galderex.hide.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The messages jobs as a user meets them; the messaging apps' part is played through the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: every row of a short chat is laid out
public class MessagesJobsTest {
    /**
     * Action of the reply broadcast; replies() keeps only the sent broadcasts with this action,
     * which is how a reply-in-place is observed.
     */
    private static final String REPLY = "com.whatsapp.REPLY";
    private Application app;

    /**
     * The order matters. The static map is cleared so an action captured in an earlier test can't
     * bring up a reply input. The executor is set before any gallery opens. Storage is repointed
     * before cleanMedia resolves paths against it.
     */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singlton.getInstance().getWearableHashMap().clear();
        // The gallery loads on an AsyncTask: run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This also clears FileProvider's cached roots, so file content URIs are built against
        // this test's storage.
        AppStorage.use();
        cleanMedia();
    }

    /**
     * This also runs from start, so leftovers from an aborted run are gone before a test writes
     * files. deleteAll copes with a missing folder: listFiles returns null and delete just returns
     * false.
     */
    @After
    public void cleanMedia() {
        for (String folder : new String[]{"WhatsApp", "Telegram", ".Hide/DeletedImages"}) AppStorage.deleteAll(new File(storage(), folder));
    }

    /**
     * The parent of the app's hidden folder is the folder AppStorage.use makes the device storage,
     * so once start has run this agrees with sdcard().
     */
    private static File storage() {
        return new File(Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER).getParentFile();
    }

    /**
     * Advances the paused main looper by one second, running posted work and delayed work due in
     * that time, such as the list refresh after a capture.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds the notification a messaging app would post; when becomes the stored timestamp, which
     * the capture test reads back as 1700000000000.
     */
    private NotificationCompat.Builder message(String sender, String text, long when) {
        return new NotificationCompat.Builder(app, "chats").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(sender).setContentText(text).setWhen(when);
    }

    /** WhatsApp's reply action: a text input on a broadcast the app receives. */
    private NotificationCompat.Action replyAction() {
        // FLAG_MUTABLE lets the remote input result be filled into the intent. With request code 0
        // and the same action, every call yields an equivalent PendingIntent.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent(REPLY), PendingIntent.FLAG_MUTABLE);
        // The result key reply_text is later read both from the captured action and from the reply
        // broadcast's results.
        return new NotificationCompat.Action.Builder(0, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("reply_text").setLabel("Reply").build()).build();
    }

    /** WhatsApp posts a notification; the host hands it to the app's listener. */
    private void whatsappPosts(Notification notification) {
        // A fresh service per notification, built through create so its onCreate has run before
        // onNotificationPosted is called.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Package com.whatsapp, id 1, no tag; the tests then find what was captured under tag w,
        // the tag the chat intents and database queries use.
        service.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
        // Lets the broadcasts and refreshes the service posted reach open screens before the test
        // inspects them.
        idle();
    }

    /**
     * Seeds a shown, individual message for tag w straight into the database, bypassing capture;
     * by is MESSAGE_BY_OTHER or MESSAGE_BY_SELF, and it decides which bubble side the row uses.
     */
    private void insert(String sender, String text, int by, long timestamp) {
        DatabaseAdapter db = new DatabaseAdapter(app);
        db.insertMessage(sender, text, "w", DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL, by, timestamp);
        db.close();
    }

    /**
     * Opens the chat screen the way a home-list tap does, with extras TAG and SENDER, which the
     * home-list test checks on the intent it sees started.
     */
    private MessagesDetailActivity openChat(String sender) {
        Intent intent = new Intent(app, MessagesDetailActivity.class).putExtra("TAG", "w").putExtra("SENDER", sender);
        MessagesDetailActivity activity = Robolectric.buildActivity(MessagesDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Only the RecyclerView's laid-out children, in screen order; with the tall-screen qualifier,
     * that is every item of the short lists used here.
     */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Throws ClassCastException if the id is not a TextView in that row, or NullPointerException
     * if the row lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource a background was inflated from, which tells the plain bubble apart
     * from the deleted-marked one.
     */
    private static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Removes and returns the oldest started-activity intent not yet taken, or null; each call
     * consumes one, so a second call sees the next start.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Keeps just the reply broadcasts, so other broadcasts, such as the message-update notice,
     * don't count.
     */
    private List<Intent> replies() {
        List<Intent> replies = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (REPLY.equals(intent.getAction())) replies.add(intent);
        return replies;
    }

    /**
     * Creates an empty file and its parent folders; the gallery tests only count and open entries.
     */
    private static File file(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Resolves through the shadowed environment, so after start it names the same folder storage()
     * returns.
     */
    private static String sdcard() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * One fragment type serves both the normal and the deleted-images page, so the
     * IsForDeletedImage argument picks between them. The test fails when no such page is attached.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type, boolean deleted) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.requireArguments().getBoolean("IsForDeletedImage") == deleted) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The last dialog shown; the cast fails for other dialog classes, which is why the reply-app
     * test reads its AppCompat dialog directly.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * One capture does four things. It stores the message under tag w, with its when value as the
     * timestamp and MESSAGE_BY_OTHER. It keeps the reply action's remote input for the sender and
     * saves the large icon as the sender's picture. It sends the updatemessage broadcast.
     */
    @Test
    public void captureStoresTheMessageKeepsTheReplyActionAndThePictureAndTellsTheScreens() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        whatsappPosts(message("Alice", "See you at six", 1700000000000L).setLargeIcon(picture).addAction(replyAction()).build());

        DatabaseAdapter db = new DatabaseAdapter(app);
        Cursor cursor = db.getAllMessagesBySender("Alice", "w");
        assertTrue(cursor.moveToFirst());
        assertEquals("See you at six", cursor.getString(0));
        // The timestamp column reads back as text holding the when value unchanged.
        assertEquals("1700000000000", cursor.getString(1));
        assertEquals(DatabaseAdapter.MESSAGE_BY_OTHER, cursor.getInt(2));
        // Exactly one row, so one capture stores the message once.
        assertFalse(cursor.moveToNext());
        cursor.close();
        NotificationWear wear = Singlton.getInstance().getWearableHashMap().get("w").get("Alice");
        assertEquals("reply_text", wear.getRemoteInputsExtra()[0].getResultKey());
        assertNotNull(UserImages.getIcon(app, "w", "Alice"));
        boolean told = false;
        // |= keeps the flag set once any broadcast matches, whatever else was sent before or after
        // it.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) told |= "com.spychat.android.updatemessage".equals(intent.getAction());
        assertTrue(told);
    }

    /**
     * Ben is in the database before the home screen opens, and Hana arrives while it is showing,
     * so the second half checks the live refresh, not the first load.
     */
    @Test
    public void homeListShowsChatsNewestFirstWithPictureOrInitialAndANewCaptureAppears() {
        insert("Ben", "old news", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        Activity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        assertEquals(1, rows(home).size());

        whatsappPosts(message("Hana", "fresh news", 0).setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build());
        List<View> rows = rows(home);
        assertEquals(2, rows.size());
        assertEquals("Hana", text(rows.get(0), R.id.firstLine));
        assertEquals("fresh news", text(rows.get(0), R.id.secondLine));
        assertFalse(text(rows.get(0), R.id.time).isEmpty());
        // A sender with a picture hides the initial letter. Ben, who has none, shows his first
        // letter on the #43D854 colour background.
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.contact_text).getVisibility());
        assertEquals("Ben", text(rows.get(1), R.id.firstLine));
        assertEquals("B", text(rows.get(1), R.id.contact_text));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.contact_text).getVisibility());
        assertEquals(Color.parseColor("#43D854"),
                ((ColorDrawable) rows.get(1).findViewById(R.id.contact_background).getBackground()).getColor());

        // A tap on the row's layout starts the chat with the tag and sender in its extras.
        rows.get(0).findViewById(R.id.layout).performClick();
        Intent chat = nextStarted();
        assertEquals(MessagesDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("w", chat.getStringExtra("TAG"));
        assertEquals("Hana", chat.getStringExtra("SENDER"));
    }

    /**
     * One click on the w visibility checkbox in the settings screen, from its default state, keeps
     * tag w's chats off a fresh home screen, so only the v chat is listed.
     */
    @Test
    public void aMessengerSwitchedOffInTheSettingsLeavesTheHomeList() {
        insert("Ben", "hi", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        DatabaseAdapter db = new DatabaseAdapter(app);
        db.insertMessage("Vera", "hello", "v", DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL, DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        db.close();
        Robolectric.buildActivity(PreferenceActivity.class).setup().get().findViewById(R.id.w_checkbox_visib).performClick();

        Activity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        assertEquals(1, rows(home).size());
        assertEquals("Vera", text(rows(home).get(0), R.id.firstLine));
    }

    /**
     * With three chats, an ad row sits at position 2, after the first two. It has no firstLine
     * view, holds a banner view as the last child of its frame, hides its progress bar and starts
     * nothing when tapped.
     */
    @Test
    public void theHomeListShowsAnAdRowAfterTwoChatsThatOpensNoChatAndNoneForPremium() {
        for (String sender : new String[]{"Ada", "Ben", "Cy"}) insert(sender, "hi", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        Activity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        List<View> rows = rows(home);
        assertEquals(4, rows.size());
        assertNull(rows.get(2).findViewById(R.id.firstLine));
        ViewGroup frame = rows.get(2).findViewById(R.id.googleBannerAdFrameLayout);
        com.facebook.ads.AdView banner = (com.facebook.ads.AdView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.ad_progress_bar_layout).getVisibility());
        // Drops the starts queued while the home screen opened, so the null below shows the ad tap
        // itself started nothing.
        shadowOf(app).clearNextStartedActivities(); // the notification permission's request
        rows.get(2).findViewById(R.id.layout).performClick();
        assertNull(nextStarted());

        // commit writes areNewAdsPurchased at once, before the next home screen reads it; three
        // chats then give three rows, with no ad row.
        app.getSharedPreferences("com.spychat.android", Context.MODE_PRIVATE).edit().putBoolean("areNewAdsPurchased", true).commit();
        home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        assertEquals(3, rows(home).size());
    }

    /**
     * Binds the adapter by hand with a model that has no sender, so the row falls back to Unknown
     * and the initial U. The click callback does nothing because nothing is tapped.
     */
    @Test
    public void aHomeListRowWithoutASenderShowsAsUnknown() {
        Activity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        MessageOverviewModel untitled = new MessageOverviewModel();
        untitled.setMessage("hello");
        untitled.setFormattedTimeStamp("10:00 AM");
        ArrayList<MessageOverviewModel> list = new ArrayList<>();
        list.add(untitled);
        MessageListAdapter adapter = new MessageListAdapter(home, list, position -> { });
        // The view type comes from the adapter for position 0, so the created holder matches what
        // binding position 0 expects.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(home.findViewById(R.id.list), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("Unknown", text(row.itemView, R.id.firstLine));
        assertEquals("U", text(row.itemView, R.id.contact_text));
        assertEquals("hello", text(row.itemView, R.id.secondLine));
    }

    /**
     * Four stored messages give four rows in timestamp order. The self-sent one shows in frame_me
     * with frame hidden. The message stored just before the deleted indicator gets the
     * deleted-marked background.
     */
    @Test
    public void conversationShowsOwnRepliesRightAndMarksTheDeletedMessage() {
        // The app's own indicator text is stored as an ordinary message, as a captured deletion
        // notice would be.
        String indicator = app.getString(R.string.deleted_msg_indicator);
        insert("Lia", "Hi", DatabaseAdapter.MESSAGE_BY_OTHER, 1700000000000L);
        insert("Lia", "Hello back", DatabaseAdapter.MESSAGE_BY_SELF, 1700000001000L);
        insert("Lia", "secret", DatabaseAdapter.MESSAGE_BY_OTHER, 1700000002000L);
        insert("Lia", indicator, DatabaseAdapter.MESSAGE_BY_OTHER, 1700000003000L);
        Activity chat = openChat("Lia");

        assertEquals("Lia", chat.getTitle().toString());
        List<View> rows = rows(chat);
        assertEquals(4, rows.size());
        assertEquals("Hi", text(rows.get(0), R.id.messageTextView));
        assertEquals(R.drawable.chat_othermsg_background, backgroundRes(rows.get(0).findViewById(R.id.reciveMsgLinerLayout)));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.frame_me).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.frame).getVisibility());
        assertEquals("Hello back", text(rows.get(1), R.id.sendermessageTextView));
        assertEquals("secret", text(rows.get(2), R.id.messageTextView));
        assertEquals(R.drawable.chat_othermsg_background_del, backgroundRes(rows.get(2).findViewById(R.id.reciveMsgLinerLayout)));
    }

    /**
     * Two captures from Zoe, the second carrying the deleted indicator, lead to notification 201.
     * Its content intent, opened as a tap would, must cancel that notification and open Zoe's chat
     * with the earlier message marked. Back then starts the home screen and finishes the chat.
     */
    @Test
    public void theDeletedMessageNoticeOpensTheChatWithTheMessageMarkedAndBackLeadsHome() {
        whatsappPosts(message("Zoe", "meet at nine", 1700000001000L).build());
        whatsappPosts(message("Zoe", app.getString(R.string.deleted_msg_indicator), 1700000002000L).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads the intent wrapped in the PendingIntent, which is what the system
        // would start on a tap.
        Intent tap = shadowOf(shadowOf(manager).getNotification(201).contentIntent).getSavedIntent();

        Activity chat = Robolectric.buildActivity(MessagesDetailActivity.class, tap).setup().get();
        idle();
        assertNull(shadowOf(manager).getNotification(201));
        assertEquals("Zoe", chat.getTitle().toString());
        View deleted = rows(chat).get(0);
        assertEquals("meet at nine", text(deleted, R.id.messageTextView));
        assertEquals(R.drawable.chat_othermsg_background_del, backgroundRes(deleted.findViewById(R.id.reciveMsgLinerLayout)));

        chat.onBackPressed();
        assertEquals(MessagesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    /**
     * A MessagingStyle notification with a reply action allows replying in place. An empty field
     * sends nothing. Typed text goes out as a reply broadcast carrying the remote input result,
     * then the field clears and the reply shows as an own row.
     */
    @Test
    public void replyInPlaceSendsThroughTheCapturedActionAndShowsTheReply() {
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(new Person.Builder().setName("Me").build())
                .addMessage("Where are you?", 1700000000000L, new Person.Builder().setName("Max").build());
        whatsappPosts(message("Max", "Where are you?", 0).setStyle(style).addAction(replyAction()).build());
        Activity chat = openChat("Max");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_lin_lay).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.reply_text).getVisibility());
        EditText field = chat.findViewById(R.id.reply_text_edit);

        chat.findViewById(R.id.reply_text_btn).performClick();
        idle();
        assertTrue(replies().isEmpty());

        field.setText("On my way");
        chat.findViewById(R.id.reply_text_btn).performClick();
        idle();
        assertEquals(1, replies().size());
        // The platform RemoteInput reads the result bundle that the app put into the broadcast
        // under the action's result key.
        Bundle results = android.app.RemoteInput.getResultsFromIntent(replies().get(0));
        assertEquals("On my way", results.getCharSequence("reply_text").toString());
        assertEquals("", field.getText().toString());
        List<View> rows = rows(chat);
        assertEquals(2, rows.size());
        assertEquals("On my way", text(rows.get(1), R.id.sendermessageTextView));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.frame_me).getVisibility());

        // WhatsApp repeats the reply in its updated notification: it stays one row.
        style.addMessage("On my way", 1700000100000L, (Person) null);
        // A null person marks the line as the user's own; the chat still has two rows, so the
        // repeated reply is not stored again.
        whatsappPosts(message("Max", "On my way", 0).setStyle(style).addAction(replyAction()).build());
        assertEquals(2, rows(chat).size());
    }

    /**
     * A chat opened without a captured action shows the reply_text button. A later capture with an
     * action for the same sender swaps it for the input row, field and send button, and a reply
     * then appears as the third row.
     */
    @Test
    public void aReplyActionCapturedAfterTheChatOpenedBringsTheInputRow() {
        insert("Max", "Where are you?", DatabaseAdapter.MESSAGE_BY_OTHER, 1700000000000L);
        Activity chat = openChat("Max");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_text).getVisibility());

        whatsappPosts(message("Max", "Are you there?", 1700000060000L).addAction(replyAction()).build());
        assertEquals(2, rows(chat).size());
        assertEquals(View.GONE, chat.findViewById(R.id.reply_text).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_lin_lay).getVisibility());
        EditText field = chat.findViewById(R.id.reply_text_edit);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_text_btn).getVisibility());
        field.setText("Coming");
        chat.findViewById(R.id.reply_text_btn).performClick();
        idle();
        assertEquals(1, replies().size());
        assertEquals("Coming", text(rows(chat).get(2), R.id.sendermessageTextView));
    }

    /**
     * With no captured action, the button opens the messaging app. The first tap needs the confirm
     * dialog's positive button. Once replyInWhatsappCount holds 4, a tap starts the app while the
     * latest dialog is not showing.
     */
    @Test
    public void withoutACapturedActionTheButtonOpensTheMessagingApp() {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.whatsapp";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.whatsapp";
        // The package, its activity and the launcher filter are all registered, so the package
        // manager can build a launch intent naming that component.
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        insert("Ivy", "call me", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        Activity chat = openChat("Ivy");
        TextView button = chat.findViewById(R.id.reply_text);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.reply_in_whatsapp), button.getText().toString());

        button.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(whatsapp, nextStarted().getComponent());

        app.getSharedPreferences("com.spychat.android", Context.MODE_PRIVATE).edit().putInt("replyInWhatsappCount", 4).commit();
        button.performClick();
        idle();
        assertEquals(whatsapp, nextStarted().getComponent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The home screen is stopped while the chat is in use and then restarted. Its final empty list
     * and visible no_messages view therefore come from a reload on resume, not from a fresh
     * screen.
     */
    @Test
    public void deleteChatEmptiesTheHomeListAndEmailChatHoldsTheLines() {
        insert("Ola", "first line", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        insert("Ola", "second line", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        ActivityController<MessagesActivity> home = Robolectric.buildActivity(MessagesActivity.class).setup();
        home.pause().stop();
        MessagesDetailActivity chat = openChat("Ola");

        // E-mail export starts a chooser wrapping an ACTION_SENDTO mailto intent. The subject and
        // lines travel in the URI, decoded before matching, and each line is prefixed with the
        // sender's name.
        shadowOf(chat).clickMenuItem(R.id.action_email);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = Uri.decode(mail.getData().toString());
        assertTrue(body, body.contains("subject=Hide with Ola"));
        assertTrue(body, body.contains("Ola: first line"));
        assertTrue(body, body.contains("Ola: second line"));

        shadowOf(chat).clickMenuItem(R.id.action_delete);
        // Deletion goes through the yes button of the confirm dialog, after which the chat
        // finishes.
        latestDialog().findViewById(R.id.txt_yes).performClick();
        assertTrue(chat.isFinishing());
        home.restart().resume();
        idle();
        assertEquals(0, ((RecyclerView) home.get().findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.no_messages).getVisibility());
    }

    /**
     * Ann exists under both tags w and v. The w chat shows and deletes only its own row, so a
     * fresh home list still has Ann with the v message.
     */
    @Test
    public void aChatShowsAndDeletesOnlyItsAppsMessagesOfASenderNamedInTwoApps() {
        insert("Ann", "on whatsapp", DatabaseAdapter.MESSAGE_BY_OTHER, 1700000000000L);
        DatabaseAdapter db = new DatabaseAdapter(app);
        db.insertMessage("Ann", "on viber", "v", DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL,
                DatabaseAdapter.MESSAGE_BY_OTHER, 1700000001000L);
        db.close();
        MessagesDetailActivity chat = openChat("Ann");
        assertEquals(1, rows(chat).size());
        assertEquals("on whatsapp", text(rows(chat).get(0), R.id.messageTextView));

        shadowOf(chat).clickMenuItem(R.id.action_delete);
        latestDialog().findViewById(R.id.txt_yes).performClick();
        Activity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        assertEquals(1, rows(home).size());
        assertEquals("Ann", text(rows(home).get(0), R.id.firstLine));
        assertEquals("on viber", text(rows(home).get(0), R.id.secondLine));
    }

    /**
     * Three image files, one of them in Sent, plus one audio file. The grid counts 2, so the Sent
     * subfolder is not listed. The pager has three pages, with images first and current.
     */
    @Test
    public void chatGalleryShowsTheMessengersImagesAndAudioOnceAndOpensTheViewerAndPlayer() throws IOException {
        file(sdcard() + "/WhatsApp/Media/WhatsApp Images/IMG-1.jpg");
        file(sdcard() + "/WhatsApp/Media/WhatsApp Images/IMG-2.jpg");
        file(sdcard() + "/WhatsApp/Media/WhatsApp Images/Sent/IMG-3.jpg");
        file(sdcard() + "/WhatsApp/Media/WhatsApp Audio/AUD-1.opus");
        // A photo message row; tapping its bubble at the end opens the gallery with type Image.
        insert("Pia", "\uD83D\uDCF7 Photo", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        MessagesDetailActivity chat = openChat("Pia");
        shadowOf(chat).clickMenuItem(R.id.action_gallery);
        Intent open = nextStarted();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("w", open.getStringExtra("TAG"));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        RecyclerView grid = page(gallery, ImageGalleryFragment.class, false).requireView().findViewById(R.id.rcv);
        assertEquals(2, grid.getAdapter().getItemCount());
        // A child count equal to the item count shows both items were laid out and can be tapped.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        assertEquals(FullScreenImageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The audio page is the third; it is made current and the looper idled before its
        // fragment's view is looked up.
        pager.setCurrentItem(2);
        idle();
        ListView audio = page(gallery, AudioGalleryFragment.class, false).requireView().findViewById(R.id.listview);
        assertEquals(1, audio.getAdapter().getCount());
        audio.performItemClick(audio.getAdapter().getView(0, null, audio), 0, 0);
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertTrue(play.getData().toString().endsWith("AUD-1.opus"));

        // A tap on the photo bubble opens the gallery too.
        rows(chat).get(0).findViewById(R.id.reciveMsgLinerLayout).performClick();
        Intent fromBubble = nextStarted();
        assertEquals(GalleryActivity.class.getName(), fromBubble.getComponent().getClassName());
        assertEquals("Image", fromBubble.getStringExtra("type"));
    }

    /** MediaStore as the phone holds it: one Telegram image and one Viber image. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with the same two rows of _id and _data, whatever the URI,
         * projection or selection; registered under the authority media, it answers the app's
         * MediaStore queries.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            // Row 7 is the one whose content URI the Telegram tests expect a tap to open; row 8's
            // path lies outside the Telegram folder.
            cursor.addRow(new Object[]{7L, "/storage/emulated/0/Telegram/Telegram Images/t.jpg"});
            cursor.addRow(new Object[]{8L, "/storage/emulated/0/Pictures/Viber/v.jpg"});
            return cursor;
        }
        /**
         * Only queries are used here; the other operations return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Six picture files give seven grid items. The viewer's counter and pager use only the six
     * pictures, so tapping child 5 shows 5/6 with a six-page pager.
     */
    @Test
    public void theChatGalleryViewerShowsThePicturesAloneCountedAmongThemselves() throws IOException {
        for (int i = 1; i <= 6; i++) file(sdcard() + "/WhatsApp/Media/WhatsApp Images/IMG-" + i + ".jpg");
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "w");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        RecyclerView grid = page(gallery, ImageGalleryFragment.class, false).requireView().findViewById(R.id.rcv);
        assertEquals(7, grid.getAdapter().getItemCount());
        grid.getChildAt(5).performClick();

        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class, nextStarted()).setup().get();
        assertEquals("5/6", ((TextView) viewer.findViewById(R.id.img_count)).getText().toString());
        assertEquals(6, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /**
     * Tag tel with type NA gives two pages. The one Telegram row is listed, and its tap opens the
     * content URI built from id 7.
     */
    @Test
    public void telegramTabsListTelegramImagesOnly() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        file(sdcard() + "/Telegram/Telegram Images/t.jpg");
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "tel").putExtra("type", "NA");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewPager)).getAdapter().getCount());
        RecyclerView grid = page(gallery, ImageGalleryFragment.class, false).requireView().findViewById(R.id.rcv);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertEquals("content://media/external/images/media/7", nextStarted().getData().toString());
    }

    /**
     * No file is created here, so the single grid item comes from the provider's rows alone, and
     * the empty-gallery view stays gone.
     */
    @Test
    public void telegramImagesOnlyTheMediaStoreHoldsAreShown() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "tel");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        View images = page(gallery, ImageGalleryFragment.class, false).requireView();
        assertEquals(View.GONE, images.findViewById(R.id.no_gallery_item).getVisibility());
        RecyclerView grid = images.findViewById(R.id.rcv);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertEquals("content://media/external/images/media/7", nextStarted().getData().toString());
    }

    /**
     * A file in the deleted-images folder and type DeletedImage open the gallery on page 1, behind
     * a dialog titled view_deleted_iamges. The deleted page already lists the file, and the
     * dialog's yes button closes it and starts GoPremiumActivity.
     */
    @Test
    public void deletedWhatsappImagesWaitBehindThePremiumOrVideoDialog() throws IOException {
        file(Utilities.pathToDeletedImagesWhatsapp() + "gone.jpg");
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "w").putExtra("type", "DeletedImage");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewPager)).getCurrentItem());
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.view_deleted_iamges), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        RecyclerView grid = page(gallery, ImageGalleryFragment.class, true).requireView().findViewById(R.id.rcv);
        assertEquals(1, grid.getAdapter().getItemCount());

        dialog.findViewById(R.id.txt_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GoPremiumActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Calls the permission callback directly with request code 1 granted. The first nextStarted
     * finds the gallery, and the second returns null, so exactly one start happened.
     */
    @Test
    public void grantingStoragePermissionOpensTheGalleryOnce() {
        insert("Pia", "hello", DatabaseAdapter.MESSAGE_BY_OTHER, 0);
        MessagesDetailActivity chat = openChat("Pia");
        chat.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    /** MediaStore on a phone where WhatsApp keeps its media under Android/media: one image, one voice note. */
    public static class WhatsappMediaStore extends ContentProvider {
        /**
         * Holds every cursor handed out; it is static, so it spans tests, which clear it before
         * use and then check that the app closed each one.
         */
        static final List<MatrixCursor> cursors = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Audio URIs get a voice-note row with id 9, and any other URI gets an image row with id
         * 7, both under the Android/media path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String media = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/";
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name"});
            if (uri.getPath().contains("audio")) cursor.addRow(new Object[]{9L, media + "WhatsApp Voice Notes/PTT-9.opus", "PTT-9.opus"});
            else cursor.addRow(new Object[]{7L, media + "WhatsApp Images/IMG-7.jpg", "IMG-7.jpg"});
            cursors.add(cursor);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Fails when no query happened, so a pass means at least one cursor was handed out and each
     * one was closed.
     */
    private static void assertCursorsClosed() {
        assertFalse(WhatsappMediaStore.cursors.isEmpty());
        for (Cursor cursor : WhatsappMediaStore.cursors) assertTrue(cursor.isClosed());
    }

    /**
     * With one file on storage and one image row in the provider, the grid lists a single item.
     * Its tap views the provider's content URI with id 7.
     */
    @Test
    public void aMediaStoreImageInTheChatGalleryOpensAsThatImage() throws IOException {
        WhatsappMediaStore.cursors.clear();
        Robolectric.setupContentProvider(WhatsappMediaStore.class, "media");
        file(sdcard() + "/WhatsApp/Media/WhatsApp Images/IMG-1.jpg");
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "w");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        RecyclerView grid = page(gallery, ImageGalleryFragment.class, false).requireView().findViewById(R.id.rcv);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://media/external/images/media/7", view.getData().toString());
    }

    /**
     * Loads are queued, not run, so the screen is caught with its progress bar showing. The queued
     * loads then run, the screen stops, and it restarts with an in-place executor. At the end the
     * grid has one item, the bar is gone and every cursor is closed.
     */
    @Test
    public void leavingTheChatGalleryWhileItLoadsLoadsItOnceOnReturn() {
        WhatsappMediaStore.cursors.clear();
        Robolectric.setupContentProvider(WhatsappMediaStore.class, "media");
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "w");
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup();
        View images = page(gallery.get(), ImageGalleryFragment.class, false).requireView();
        assertEquals(View.VISIBLE, images.findViewById(R.id.progress_bar).getVisibility());
        // The images are read while the user leaves the screen.
        for (Runnable load : new ArrayList<>(loads)) load.run();
        // Stopped after the loads ran but before the main looper, not idled since they ran,
        // delivered their results.
        gallery.pause().stop();
        // From here on, any load the restart starts runs in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gallery.restart().resume();
        idle();
        assertEquals(View.GONE, images.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, ((RecyclerView) images.findViewById(R.id.rcv)).getAdapter().getItemCount());
        assertCursorsClosed();
    }

    /**
     * Type Audio opens the audio page; the single voice note plays by its content URI with id 9,
     * and every cursor the queries returned ends closed.
     */
    @Test
    public void theChatAudioPlaysAMediaStoreVoiceNoteAndClosesTheQuery() {
        WhatsappMediaStore.cursors.clear();
        Robolectric.setupContentProvider(WhatsappMediaStore.class, "media");
        Intent open = new Intent(app, GalleryActivity.class).putExtra("TAG", "w").putExtra("type", "Audio");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        idle();
        ListView audio = page(gallery, AudioGalleryFragment.class, false).requireView().findViewById(R.id.listview);
        assertEquals(1, audio.getAdapter().getCount());
        audio.performItemClick(audio.getAdapter().getView(0, null, audio), 0, 0);
        assertEquals("content://media/external/audio/media/9", nextStarted().getData().toString());
        assertCursorsClosed();
    }

    /**
     * Counts live threads named Picasso-Dispatcher; a Picasso instance runs a thread by this name,
     * so the count tracks how many instances were built.
     */
    private static int picassoDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().equals("Picasso-Dispatcher")) count++;
        return count;
    }

    /**
     * The first adapter may build the shared instance, so the count is taken after it; two more
     * adapters, through both constructors, must not add a dispatcher thread.
     */
    @Test
    public void videoGridsShareOnePicasso() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).putExtra("TAG", "m")).setup().get();
        new GridVideoListAdapter(gallery, new ArrayList<>());
        int dispatchers = picassoDispatchers();
        new GridVideoListAdapter(gallery, new ArrayList<>());
        new GridVideoListAdapter(gallery, new ArrayList<>(), new ArrayList<>());
        assertEquals(dispatchers, picassoDispatchers());
    }
}
