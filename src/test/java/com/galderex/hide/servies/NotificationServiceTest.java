package com.galderex.hide.servies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import com.galderex.hide.R;
import com.galderex.hide.activities.MessagesDetailActivity;
import com.galderex.hide.adapters.DatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The capture rules: which app a notification belongs to, the per-app switch, repeats, deleted messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    private NotificationService service;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    private NotificationCompat.Builder message(String title, String text, long when) {
        return new NotificationCompat.Builder(app, "chats").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setWhen(when);
    }

    /** The messaging app posts: the host hands the notification to the listener. */
    private void post(String pkg, Notification notification) {
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis()));
    }

    /** sender|message|tag of each conversation's newest row. */
    private List<String> conversations() {
        List<String> rows = new ArrayList<>();
        DatabaseAdapter db = new DatabaseAdapter(app);
        Cursor cursor = db.getAllMessages();
        while (cursor.moveToNext()) rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2));
        cursor.close();
        db.close();
        return rows;
    }

    private int updateBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.spychat.android.updatemessage".equals(intent.getAction())) count++;
        }
        return count;
    }

    @Test
    public void eachMessagingPackageHasItsTagAndOtherPackagesAreIgnored() {
        String[][] packages = {{"com.whatsapp.w4b", "w"}, {"com.facebook.orca", "m"}, {"com.viber.voip", "v"},
                {"org.thunderdog.challegram", "tel"}, {"com.linecorp.linelite", "line"}, {"com.imo.android.imoim", "imo"},
                {"com.instagram.android", "insta"}, {"com.microsoft.office.lync15", "skype"}};
        for (String[] pkg : packages) post(pkg[0], message("From " + pkg[1], "hello", 0).build());
        post("com.example.chat", message("Stranger", "hello", 0).build());

        List<String> rows = conversations();
        assertEquals(packages.length, rows.size());
        for (String[] pkg : packages) assertTrue(rows.contains("From " + pkg[1] + "|hello|" + pkg[1]));
        assertEquals(packages.length, updateBroadcasts());
    }

    @Test
    public void anAppWhoseSwitchIsOffIsNotCaptured() {
        app.getSharedPreferences("com.spychat.android", Context.MODE_PRIVATE).edit()
                .putBoolean("showWhatsappNotific", false).putBoolean("showViberNotific", true).commit();
        post("com.whatsapp", message("Ann", "not kept", 0).build());
        post("com.viber.voip", message("Ann", "kept", 0).build());
        assertEquals(List.of("Ann|kept|v"), conversations());
        assertEquals(1, updateBroadcasts());
    }

    @Test
    public void repeatsAndGroupSummariesAreStoredOnceAndAConversationKeepsItsNewestMessage() {
        post("com.whatsapp", message("Ann", "same text", 0).build());
        post("com.whatsapp", message("Ann", "same text", 0).build());
        post("com.whatsapp", message("3 new messages", "from 2 chats", 0).setGroup("all").setGroupSummary(true).build());
        Person bob = new Person.Builder().setName("Bob").build();
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(new Person.Builder().setName("Me").build())
                .setConversationTitle("Family").setGroupConversation(true)
                .addMessage("older", 1700000000000L, bob).addMessage("newest", 1700000060000L, bob);
        post("com.whatsapp", message("Family", "Bob: newest", 0).setStyle(style).build());
        post("com.whatsapp", message("Family", "Bob: newest", 0).setStyle(style).build());
        post("com.whatsapp", message(null, "Call me when you land", 0).build());
        post("com.whatsapp", message(null, "Call me when you land", 0).build());

        assertEquals(List.of("Unknown|Call me when you land|w", "Family|newest|w", "Ann|same text|w"), conversations());
        assertEquals(List.of("older|1700000000000|0", "newest|1700000060000|0"), chat("Family", "w"));
        assertEquals(1, chat("Unknown", "w").size());
    }

    @Test
    public void theSameTextFromOneNameInTwoAppsIsKeptInEach() {
        post("com.whatsapp", message("Ann", "ok", 0).build());
        post("com.viber.voip", message("Ann", "ok", 0).build());
        assertEquals(List.of("Ann|ok|v", "Ann|ok|w"), conversations());
        assertEquals(1, chat("Ann", "w").size());
    }

    /** text|timestamp|messageBy of each message of the chat, oldest first. */
    private List<String> chat(String sender, String tag) {
        List<String> rows = new ArrayList<>();
        DatabaseAdapter db = new DatabaseAdapter(app);
        Cursor cursor = db.getAllMessagesBySender(sender, tag);
        while (cursor.moveToNext()) rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2));
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void everyNewMessageOfAnUpdateIsKeptOnceAndOneWithoutAPersonIsTheUsersOwn() {
        Person kim = new Person.Builder().setName("Kim").build();
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(new Person.Builder().setName("Me").build())
                .addMessage("are you coming?", 1700000000000L, kim).addMessage("bring the cake", 1700000030000L, kim);
        post("org.telegram.messenger", message("Kim", "bring the cake", 0).setStyle(style).build());
        style.addMessage("yes, see you", 1700000090000L, (Person) null);
        post("org.telegram.messenger", message("Kim", "yes, see you", 0).setStyle(style).build());

        assertEquals(List.of("are you coming?|1700000000000|0", "bring the cake|1700000030000|0",
                "yes, see you|1700000090000|1"), chat("Kim", "tel"));
        assertEquals(2, updateBroadcasts());
    }

    @Test
    public void theDeletedIndicatorIsStoredAndAnnouncedWithTheDeletedText() {
        String indicator = app.getString(R.string.deleted_msg_indicator);
        post("com.whatsapp", message("Ann", indicator, 1700000000000L).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        post("com.whatsapp", message("Ann", "meet at nine", 1700000001000L).build());
        post("com.whatsapp", message("Ann", indicator, 1700000002000L).build());
        assertEquals(List.of("Ann|" + indicator + "|w"), conversations());
        Notification notice = shadowOf(manager).getNotification(201);
        assertEquals(app.getString(R.string.deleted_message_title), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.deleted_message_msg, "Ann"), notice.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MessagesDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("deleted_msg", open.getStringExtra("notification_type"));
        assertEquals("Ann", open.getStringExtra("SENDER"));
        assertEquals("w", open.getStringExtra("TAG"));
        assertEquals("meet at nine", open.getStringExtra("msg"));

        // WhatsApp's echo right after a deletion carries a time off the whole second: not kept.
        post("com.whatsapp", message("Ann", "echo", 1700000002123L).build());
        assertEquals(List.of("Ann|" + indicator + "|w"), conversations());
        post("com.whatsapp", message("Ann", "new one", 1700000003000L).build());
        assertEquals(List.of("Ann|new one|w"), conversations());
    }
}
