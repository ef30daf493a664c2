package com.galderex.hide.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.adapters.DatabaseAdapter;
import com.galderex.hide.adapters.MessageListAdapter;
import com.galderex.hide.dto.MessageOverviewModel;
import com.galderex.hide.interfaces.CallForDialog;
import com.galderex.hide.interfaces.MessagesAdapterListener;
import com.galderex.hide.servies.NotificationService;
import com.galderex.hide.theme.ThemesActivity;
import com.galderex.hide.utils.CheckForUpdates;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Utilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Home screen: one row for each conversation (sender and app) kept by the notification listener,
 * newest first. A row opens the conversation in MessagesDetailActivity.
 */
public class MessagesActivity extends BaseActivity implements CallForDialog {

    /**
     * The living instance, so a purchase can refresh this screen (NewBillingSingleton).
     */
    public static MessagesActivity messagesActivity;

    private BottomNavigationView navView;
    private RecyclerView recyclerView;
    private TextView noMessagesView;
    private MessageListAdapter messageListAdapter;
    private ArrayList<MessageOverviewModel> messages = new ArrayList<>();
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        messagesActivity = this;

        setToolbar(this, getString(R.string.Messages), false);

        navView = findViewById(R.id.bottom_navigation);
        initBottomNav(navView);

        noMessagesView = findViewById(R.id.no_messages);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageListAdapter = new MessageListAdapter(this, messages, new MessagesAdapterListener() {
            @Override
            public void onItemClick(int position) {
                MessageOverviewModel message = messages.get(position);
                Intent intent = new Intent(MessagesActivity.this, MessagesDetailActivity.class);
                intent.putExtra("TAG", message.getTag());
                intent.putExtra("SENDER", message.getSender());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(messageListAdapter);

        // Android 13 and later show the app's notifications (the deleted-message notice, the lock
        // service's) only once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 201);
        }

        new CheckForUpdates(this, CheckForUpdates.MESSAGES, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This screen's tab stays marked in the bottom navigation.
        navView.getMenu().findItem(R.id.msg).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, e.g. after a chat was deleted in MessagesDetailActivity.
        updateList();
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new UpdateBroadcastReceiver();
            // Only this app sends the action, so the receiver is not exported where Android asks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mBroadcastReceiver, new IntentFilter("com.spychat.android.updatemessage"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mBroadcastReceiver, new IntentFilter("com.spychat.android.updatemessage"));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (messagesActivity == this) {
            messagesActivity = null;
        }
        if (messageListAdapter != null) {
            messageListAdapter.cleanEverything();
            messageListAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the newest message of each conversation (sender, message, tag, timestamp, status,
     * messageBy) and shows the list, or the empty text when there is none.
     */
    private void updateList() {
        messages.clear();
        SharedPreferences preferences = getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
        DatabaseAdapter db = new DatabaseAdapter(this);
        Cursor cursor = db.getAllMessages();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A messenger whose "Show" switch in the settings is off stays off the list; a
                // missing key means shown.
                if (!preferences.getBoolean("show" + NotificationService.getAppName(cursor.getString(2)) + "Notification", true)) {
                    continue;
                }
                MessageOverviewModel model = new MessageOverviewModel();
                model.setSender(cursor.getString(0));
                model.setMessage(cursor.getString(1));
                model.setTag(cursor.getString(2));
                String timeStamp = cursor.getString(3);
                if (DateUtils.isToday(Long.parseLong(timeStamp))) {
                    model.setFormattedTimeStamp(Utilities.dateFormat(timeStamp, "hh:mm a"));
                } else {
                    model.setFormattedTimeStamp(Utilities.dateFormat(timeStamp, "dd/MM/yy"));
                }
                messages.add(model);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        // Banner rows as in a conversation (MessagesDetailActivity.addAdViewTypes): the first after
        // two chats, then one every six rows; none for a premium user.
        if (!preferences.getBoolean("areNewAdsPurchased", false)) {
            for (int i = 2; i < messages.size(); i = i + 6) {
                MessageOverviewModel adModel = new MessageOverviewModel();
                adModel.setForBannerAd(true);
                messages.add(i, adModel);
            }
        }

        if (messageListAdapter != null) {
            messageListAdapter.notifyDataSetChanged();
        }
        noMessagesView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called after a purchase: the Premium tab goes away and the list is shown again.
     */
    public void onPurchaseUpdated() {
        if (proMenuItem != null) {
            proMenuItem.setVisible(false);
        }
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, PreferenceActivity.class));
            return true;
        } else if (id == R.id.theme) {
            startActivity(new Intent(this, ThemesActivity.class));
            return true;
        } else if (id == R.id.moreApps) {
            startActivity(new Intent(this, MoreActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Update dialog from CheckForUpdates. "Later" (only for an optional update) remembers the
     * offered version, so the same version is not offered again.
     */
    @Override
    public void callForDialog(boolean isMandatoryUpdate, String message, final String currentVersion, final String url) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.update_available)
                .setMessage(message)
                .setCancelable(!isMandatoryUpdate)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception ignored) {
                        }
                        dialog.dismiss();
                    }
                });
        if (!isMandatoryUpdate) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LocalPreferenceManager.getInstance().setPreference("currentVersion", currentVersion);
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Handles "com.spychat.android.updatemessage", sent when a message was stored.
     */
    private class UpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    }
}
