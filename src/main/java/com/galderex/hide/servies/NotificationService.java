package com.galderex.hide.servies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import com.galderex.hide.R;
import com.galderex.hide.activities.MessagesDetailActivity;
import com.galderex.hide.adapters.DatabaseAdapter;
import com.galderex.hide.reply.model.NotificationWear;
import com.galderex.hide.reply.model.UserImages;
import com.galderex.hide.utils.Singlton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the messages that the messaging apps post as notifications: each one is stored in
 * DatabaseAdapter under the app's tag, its reply action is kept for MessagesDetailActivity, the
 * sender's picture is saved, and a message that the sender deleted is announced.
 */
public class NotificationService extends NotificationListenerService {

    private static final int DELETED_MESSAGE_NOTIFICATION_ID = 201;
    private static final String DELETED_MESSAGE_CHANNEL_ID = "deleted_messages";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            String tag = getTag(sbn.getPackageName());
            if (tag == null) {
                return;
            }
            // The per-app switch of the settings screen; a missing key means on.
            SharedPreferences preferences = getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
            if (!preferences.getBoolean("show" + getAppName(tag) + "Notific", true)) {
                return;
            }

            Notification notification = sbn.getNotification();
            // A group summary only repeats the conversations posted on their own.
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                return;
            }

            Bundle extras = notification.extras;
            if (extras == null) {
                return;
            }
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            String type = DatabaseAdapter.TYPE_INDIVIDUAL;
            // The time the app gives the message (0 when it gives none: stored with the time it
            // arrives).
            long timestamp = notification.when;

            // A messaging-style notification carries the conversation: each of its messages with
            // its own time, and one without a person is the user's own. Otherwise the text is the
            // message.
            NotificationCompat.MessagingStyle messagingStyle =
                    NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
            List<NotificationCompat.MessagingStyle.Message> styleMessages = new ArrayList<>();
            if (messagingStyle != null) {
                if (messagingStyle.getConversationTitle() != null) {
                    title = messagingStyle.getConversationTitle();
                    type = DatabaseAdapter.TYPE_GROUP;
                }
                styleMessages = messagingStyle.getMessages();
            }
            boolean isStyled = !styleMessages.isEmpty();
            if (!isStyled) {
                styleMessages = Collections.singletonList(
                        new NotificationCompat.MessagingStyle.Message(text, timestamp, (Person) null));
            }
            // With no title the sender is "Unknown", the name DatabaseAdapter stores such a row
            // under, so its repeat is found.
            String sender = title == null ? "" : title.toString().trim();
            sender = sender.length() == 0 ? "Unknown" : sender;

            saveReplyAction(notification, tag, sender);
            saveSenderImage(notification, tag, sender);

            DatabaseAdapter db = new DatabaseAdapter(getApplicationContext());
            boolean isStored = false;
            for (NotificationCompat.MessagingStyle.Message styleMessage : styleMessages) {
                String message = styleMessage.getText() == null ? "" : styleMessage.getText().toString().trim();
                if (message.length() == 0) {
                    continue;
                }
                int messageBy = (isStyled && styleMessage.getPerson() == null)
                        ? DatabaseAdapter.MESSAGE_BY_SELF : DatabaseAdapter.MESSAGE_BY_OTHER;
                // The app posts the conversation again when it updates it: a message stored with
                // its time is kept once. A plain text, or an own message (the app repeats a reply
                // sent from MessagesDetailActivity with its own time), equal to the newest one
                // stored is kept once too.
                if (db.isMessageExist(sender, tag, message, styleMessage.getTimestamp())
                        || ((!isStyled || messageBy == DatabaseAdapter.MESSAGE_BY_SELF) && db.isMessageExist(sender, tag, message))) {
                    continue;
                }
                boolean isDeleted = message.equalsIgnoreCase(getString(R.string.deleted_msg_indicator));
                String deletedMessage = null;
                if (isDeleted) {
                    deletedMessage = db.getLastMessage(sender, tag);
                }
                // The message's own time in ms: the conversation is ordered by it, and for WhatsApp
                // DatabaseAdapter drops one that is not on a whole second right after a deleted one.
                db.insertMessage(sender, message, tag, DatabaseAdapter.SET_SHOWN, type, messageBy,
                        styleMessage.getTimestamp());
                isStored = true;

                if (isDeleted && deletedMessage != null
                        && !deletedMessage.equalsIgnoreCase(getString(R.string.deleted_msg_indicator))) {
                    showDeletedMessageNotification(tag, sender, deletedMessage);
                }
            }
            db.close();

            if (isStored) {
                sendBroadcast(new Intent("com.spychat.android.updatemessage"));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tag of the messaging app, or null for any other package.
     */
    private String getTag(String packageName) {
        switch (packageName) {
            case "com.whatsapp":
            case "com.whatsapp.w4b":
                return "w";
            case "com.facebook.orca":
                return "m";
            case "com.viber.voip":
                return "v";
            case "com.imo.android.imoim":
                return "imo";
            case "jp.naver.line.android":
            case "com.linecorp.linelite":
                return "line";
            case "org.telegram.messenger":
            case "org.thunderdog.challegram":
                return "tel";
            case "com.instagram.android":
                return "insta";
            case "com.skype.raider":
            case "com.skype.m2":
            case "com.skype.insiders":
            case "com.microsoft.office.lync15":
                return "skype";
            default:
                return null;
        }
    }

    /**
     * The app's part of the settings keys "show&lt;App&gt;Notific" (captured) and
     * "show&lt;App&gt;Notification" (shown on the home list).
     */
    public static String getAppName(String tag) {
        switch (tag) {
            case "w":
                return "Whatsapp";
            case "m":
                return "Facebook";
            case "v":
                return "Viber";
            case "imo":
                return "Imo";
            case "line":
                return "Line";
            case "tel":
                return "Tel";
            case "insta":
                return "Insta";
            default:
                return "Skype";
        }
    }

    /**
     * Keeps the notification's reply action (one with a text input) for the conversation, so
     * MessagesDetailActivity can answer in place: the wearable action as androidx objects, and the
     * platform action as android.app objects.
     */
    private void saveReplyAction(Notification notification, String tag, String sender) {
        NotificationWear notificationWear = new NotificationWear();

        List<NotificationCompat.Action> wearableActions = new NotificationCompat.WearableExtender(notification).getActions();
        for (NotificationCompat.Action action : wearableActions) {
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                notificationWear.setAction(action);
                notificationWear.setRemoteInputs(action.getRemoteInputs());
                break;
            }
        }
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                    notificationWear.setActionExtra(action);
                    notificationWear.setRemoteInputsExtra(action.getRemoteInputs());
                    break;
                }
            }
        }
        if (notificationWear.getAction() == null && notificationWear.getActionExtra() == null) {
            return;
        }

        HashMap<String, HashMap<String, NotificationWear>> wearableHashMap = Singlton.getInstance().getWearableHashMap();
        HashMap<String, NotificationWear> senders = wearableHashMap.get(tag);
        if (senders == null) {
            senders = new HashMap<>();
            wearableHashMap.put(tag, senders);
        }
        senders.put(sender, notificationWear);
    }

    /**
     * The notification's large icon is the sender's picture: kept in memory as an Icon, and
     * written as &lt;tag&gt;_&lt;sender&gt;.jpg at most once a day.
     */
    private void saveSenderImage(Notification notification, String tag, String sender) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon icon = notification.getLargeIcon();
            if (icon != null) {
                UserImages.setImage(this, tag, sender, icon);
                Drawable drawable = icon.loadDrawable(this);
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
        } else {
            bitmap = notification.largeIcon;
        }
        if (bitmap != null && UserImages.canSaveImage(this, tag, sender)) {
            UserImages.setImage(this, tag, sender, bitmap);
        }
    }

    /**
     * Tells the user that a message was deleted; the notification opens the conversation with the
     * deleted text marked.
     */
    private void showDeletedMessageNotification(String tag, String sender, String deletedMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DELETED_MESSAGE_CHANNEL_ID,
                    getString(R.string.deleted_message_title), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, MessagesDetailActivity.class);
        intent.putExtra("notification_type", "deleted_msg");
        intent.putExtra("SENDER", sender);
        intent.putExtra("TAG", tag);
        intent.putExtra("msg", deletedMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, DELETED_MESSAGE_NOTIFICATION_ID, intent, flags);

        Notification deletedNotification = new NotificationCompat.Builder(this, DELETED_MESSAGE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.deleted_message_title))
                .setContentText(getString(R.string.deleted_message_msg, sender))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(DELETED_MESSAGE_NOTIFICATION_ID, deletedNotification);
    }
}
