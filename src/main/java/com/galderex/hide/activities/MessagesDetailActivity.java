/*
 * Shows one stored conversation, picked by the TAG and SENDER extras, and lets the user answer it.
 * updateView reads the rows from DatabaseAdapter into a RecyclerView through ChatAdapter.
 * replyView looks up a NotificationWear for the same tag and sender in the map held by Singlton,
 * then either wires an inline field and send button or turns mTextView into a button that opens
 * the tag's app. A sent reply fires the stored notification action, is saved as a self message,
 * and is announced with the com.spychat.android.updatemessage broadcast. The receiver registered
 * in onResume turns that broadcast back into updateView and replyView calls until onPause
 * unregisters it.
 */
package com.galderex.hide.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.adapters.ChatAdapter;
import com.galderex.hide.adapters.DatabaseAdapter;
import com.galderex.hide.dto.MessageModel;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.reply.model.NotificationWear;
import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.CustomDialog;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Singlton;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * The activity holds one mTag and mSender pair for its whole life. The database query, the reply
 * lookup, the delete action, the log events and the LocalPreferenceManager key are all built from
 * that pair, so both must be set in onCreate before anything else uses them.
 */
public class MessagesDetailActivity extends BaseActivity {

    /**
     * Request codes that onRequestPermissionsResult accepts. Each of them leads to the same
     * gallery launch when the first permission is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int DEVICE_SETTING_REQ = 53;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ChatAdapter chatAdapter;
    private LinearLayout mRootView;
    private RelativeLayout mMainRelativeLayout;
    private RelativeLayout mReplyInRelativeLayout;
    private LinearLayout replyLinLay;
    private TextView mTextView, replyTextHint;
    private RecyclerView mRecyclerView;
    /**
     * Parallel lists that updateView rebuilds on every call. Index i holds a message text in
     * mMessageList and its raw millisecond timestamp string in mTimeList. The email export walks
     * both lists together.
     */
    private ArrayList<String> mMessageList = new ArrayList<>();
    private ArrayList<String> mTimeList = new ArrayList<>();
    private String mSender;
    private String mTag;
    private ImageView mSendButton;
    private int[] marginPixel = new int[3];
    private EditText mTextViewEdit;
    private ImageView mAddMessageImageView;
    /**
     * Display rows passed to ChatAdapter. updateView clears and refills this list only when the
     * query returns rows. The size it had before a reload is the baseline for the adapter's insert
     * notification.
     */
    ArrayList<MessageModel> messages = new ArrayList<>();
    private Context mContext;
    /**
     * Text taken from the msg extra of a deleted-message notification. It starts empty, and
     * updateView compares it with the second-to-last row only when isFromNotification is true.
     */
    private String deletedMsg = "";
    /**
     * Maps a tag to a map from sender to NotificationWear, taken from the Singlton instance. A
     * matching entry is what switches replyView from the open-app button to inline reply.
     */
    public HashMap<String, HashMap<String, NotificationWear>> wearableWrapper = null;
    /**
     * Inner sender map for mTag. replyView fetches it again on each call, and it is null when the
     * outer map has no entry for this tag.
     */
    private HashMap<String, NotificationWear> wrapper = null;

    /**
     * Limits the Chat Send Button log event to one per visible period. Both send paths set it, and
     * onStop clears it.
     */
    private boolean isSendButtonEventSent = false;
    /**
     * Set only when the notification_type extra is deleted_msg. It changes back navigation and
     * turns on the deleted-text match at the end of updateView.
     */
    private boolean isFromNotification = false;
    /**
     * Non-null exactly while the receiver is registered. onResume, onPause and onDestroy all use
     * null as the registration flag.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private AdView adView;
    private boolean isAATBanner = false;
    /**
     * Shared preference file com.spychat.android, opened in multi-process mode. It holds the
     * reply-in counters and the isPurchased flag read in onCreate.
     */
    private SharedPreferences mSharedPreferences;

    private com.google.android.gms.ads.AdView googleBannerAd;
    private FrameLayout adContainerView;

    /**
     * Reads the extras, binds the views, sets up the reply area and loads the conversation. The
     * order matters: replyView, the click handler and updateView all write to views found here, so
     * the findViewById calls must come first.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_detail);
        loadBannerAd();
        mContext = this;
        mSharedPreferences = getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
        // SENDER and TAG are read the same way on every branch. Only a notification_type of
        // deleted_msg, compared without case, also sets isFromNotification, copies the msg extra,
        // cancels notification 201 and logs the opening. Any other type, or no type, keeps just
        // the pair.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                mTag = extras.getString("TAG");
                mSender = extras.getString("SENDER");
                if (extras.getString("notification_type") != null) {
                    if (extras.getString("notification_type").equalsIgnoreCase("deleted_msg")) {
                        mSender = extras.getString("SENDER");
                        isFromNotification = true;
                        if (extras.getString("msg") != null) {
                            deletedMsg = extras.getString("msg");
                        }
                        NotificationManager notificationManager = (NotificationManager) SpyChatApplication.applicationInstance()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(201);
                        Utilities.logEvent("Deleted_Msg_Notification_Opened", "");
                    } else {
                        mSender = extras.getString("SENDER");
                        mTag = extras.getString("TAG");
                    }
                } else {
                    mSender = extras.getString("SENDER");
                    mTag = extras.getString("TAG");
                }
            } catch (Exception e) {
                // If reading the extras threw part way through, this retry reads only the pair,
                // and a second failure leaves the fields as they already were.
                try {
                    mSender = extras.getString("SENDER");
                    mTag = extras.getString("TAG");
                } catch (Exception ignored) {
                }
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // wearableWrapper is a HashMap, which accepts a null key, so an intent without TAG gets a
        // null wrapper instead of an exception.
        wearableWrapper = Singlton.getInstance().getWearableHashMap();
        wrapper = wearableWrapper.get(mTag);
        setTitle(mSender);
        mMainRelativeLayout = findViewById(R.id.main_layout);
        mReplyInRelativeLayout = findViewById(R.id.reply_lay);
        mRootView = findViewById(R.id.root_view);
        replyLinLay = findViewById(R.id.reply_lin_lay);
        replyTextHint = findViewById(R.id.reply_text_hint);
        mRecyclerView = findViewById(R.id.list);
        mTextView = findViewById(R.id.reply_text);
        mTextViewEdit = findViewById(R.id.reply_text_edit);
        mSendButton = findViewById(R.id.reply_text_btn);

        // Scrolls the list toward its end each time the soft keyboard opens or closes, so the
        // newest rows stay above the input row. Before updateView has set an adapter, getAdapter
        // returns null, and the resulting exception is swallowed.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {

            @Override
            public void onVisibilityChanged(boolean isOpen) {
                try {
                    mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                } catch (Exception ignored) {

                }
            }
        });
        // Runs before updateView because it only sets views and listeners and needs no message
        // data.
        replyView();

        // The click handler, the margin setup and the purchase check all sit inside this null
        // check, so a layout without reply_text skips all three.
        if (mTextView != null) {
            mTextView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("QueryPermissionsNeeded")
                @Override
                public void onClick(View v) {
                    // Every case follows the same pattern with its own preference counter. While
                    // the stored count is 3 or less, a tap raises the count by one and shows a
                    // dialog whose OK button starts the app. After that the app starts directly.
                    // Example: stored counts 0, 1, 2 and 3 each show the dialog and write 1 to 4,
                    // so the fifth tap reads 4 and skips the dialog.
                    switch (mTag) {
                        case "w":
                            int count = mSharedPreferences.getInt("replyInWhatsappCount", 0);
                            if (count <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInWhatsappCount", ++count);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_whatsapp))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The first package name is tried, and the second is
                                                // used only when the first has no launch intent. A
                                                // missing app leaves launchIntent null, and nothing
                                                // is started.
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                                                if (launchIntent == null) {
                                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                                                }
                                                if (launchIntent != null) {
                                                    startActivity(launchIntent);
                                                }
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                                if (launchIntent == null) {
                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                                }
                                startActivity(launchIntent);
                            }
                            break;
                        // This whole case runs inside a try block, so any exception from the
                        // prompt or the launch is swallowed here.
                        case "m":
                            int count1 = mSharedPreferences.getInt("replyInMessengerCount", 0);
                            try {
                                if (count1 <= 3) {
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    editor.putInt("replyInMessengerCount", ++count1);
                                    editor.apply();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                    alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                            .setMessage(getResources().getString(R.string.navigation_messenger))
                                            .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                                                    startActivity(new Intent(launchIntent));
                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } else {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                                    startActivity(new Intent(launchIntent));
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        case "line": {
                            int count2 = mSharedPreferences.getInt("replyInLineCount", 0);
                            if (count2 <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInLineCount", ++count2);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_line))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The second package name is used when the first
                                                // returns no launch intent.
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                                                if (launchIntent == null)
                                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.linecorp.linelite");
                                                startActivity(launchIntent);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                                //if this is null then this is lite version
                                if (launchIntent == null)
                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.linecorp.linelite");
                                startActivity(launchIntent);
                            }
                        }
                        break;
                        case "imo": {
                            int count3 = mSharedPreferences.getInt("replyInImoCount", 0);
                            if (count3 <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInImoCount", ++count3);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_imo))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.imo.android.imoim");
                                                startActivity(new Intent(launchIntent));
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.imo.android.imoim");
                                startActivity(new Intent(launchIntent));
                            }

                        }
                        break;
                        case "v": {
                            int count4 = mSharedPreferences.getInt("replyInViberCount", 0);
                            if (count4 <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInViberCount", ++count4);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_viber))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.viber.voip");
                                                startActivity(new Intent(launchIntent));
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.viber.voip");
                                startActivity(new Intent(launchIntent));
                            }
                        }
                        break;
                        case "insta": {
                            int count5 = mSharedPreferences.getInt("replyInInstaCount", 0);
                            if (count5 <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInInstaCount", ++count5);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_insta))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                                startActivity(new Intent(launchIntent));
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                startActivity(new Intent(launchIntent));
                            }

                        }
                        break;
                        case "tel":
                            int count6 = mSharedPreferences.getInt("replyInTelCount", 0);
                            if (count6 <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInTelCount", ++count6);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_telegram))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The second package name is tried only when the
                                                // first yields no launch intent.
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("org.telegram.messenger");
                                                if (launchIntent == null)
                                                    launchIntent = getPackageManager().getLaunchIntentForPackage("org.thunderdog.challegram");
                                                startActivity(launchIntent);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("org.telegram.messenger");
                                if (launchIntent == null)
                                    launchIntent = getPackageManager().getLaunchIntentForPackage("org.thunderdog.challegram");
                                startActivity(launchIntent);
                            }
                            break;
                        // Four package names are tried in order, and the first launch intent found
                        // is the one started.
                        case "skype": {
                            int count7 = mSharedPreferences.getInt("replyInSkypeCount", 0);
                            if (count7 <= 3) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("replyInSkypeCount", ++count7);
                                editor.apply();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                alertDialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                                        .setMessage(getResources().getString(R.string.navigation_skype))
                                        .setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The same four-step fallback as the direct branch
                                                // below, run once the user confirms.
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.skype.raider");
                                                if (launchIntent == null)
                                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.skype.m2");
                                                if (launchIntent == null)
                                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.skype.insiders");
                                                if (launchIntent == null)
                                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.microsoft.office.lync15");
                                                startActivity(launchIntent);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.skype.raider");
                                if (launchIntent == null)
                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.skype.m2");
                                if (launchIntent == null)
                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.skype.insiders");
                                if (launchIntent == null)
                                    launchIntent = getPackageManager().getLaunchIntentForPackage("com.microsoft.office.lync15");
                                startActivity(launchIntent);
                            }
                        }
                        break;
                    }
                }
            });

            // density turns dp into pixels. At density 2.0 the three margins come out as 60, 60
            // and 82 px.
            float scale = getResources().getDisplayMetrics().density;

            marginPixel[0] = (int) (30 * scale);
            marginPixel[1] = (int) (30 * scale);
            marginPixel[2] = (int) (41 * scale);


            // Only users with the isPurchased flag get side margins of 30 dp and a bottom margin
            // of 41 dp on the reply container. The margins are applied by writing back the
            // RelativeLayout params.
            if (mSharedPreferences.getBoolean("isPurchased", false)) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReplyInRelativeLayout.getLayoutParams();
                lp.setMargins(marginPixel[0], 0, marginPixel[1], marginPixel[2]);
                mReplyInRelativeLayout.setLayoutParams(lp);
            }

        }
        // Loads the conversation after the reply area is ready, then logs the tag and sender
        // joined by a dash and names the screen for tracking.
        updateView();
        Utilities.logEvent("Hide Notification", mTag + "-" + mSender);
        SpyChatApplication.applicationInstance().setTrackerScreenName("Message Detail", this);
    }


    /**
     * Hides the gallery item for the insta, skype, m and line tags, compared without case. Any
     * other tag, including a null one, shows it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_gallery);
        if (mTag != null && (mTag.equalsIgnoreCase("insta") || mTag.equalsIgnoreCase("skype") || mTag.equalsIgnoreCase("m") || mTag.equalsIgnoreCase("line"))) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Clearing the flag here lets the first send of the next visible period be logged again.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onStop() {
        super.onStop();
        isSendButtonEventSent = false;
    }

    private void changeEmojiKeyboardIcon(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Sets the bottom area for mTag in one of two modes. With a NotificationWear for mSender, the
     * inline row is shown and the send button is bound to that entry. Without one, mTextView
     * becomes a styled button whose click handler from onCreate opens the matching app. A null tag
     * returns at once. Since the update receiver calls this again, the mode can change while the
     * screen is open.
     */
    @SuppressLint("NewApi")
    private void replyView() {
        if (mTag == null) {
            return;
        }
        NotificationWear messagesWrapper = null;
        // Read again on each call, so an action captured after the screen opened is found.
        wrapper = wearableWrapper.get(mTag);
        if (wrapper != null)
            messagesWrapper = wrapper.get(mSender);
        // An earlier call without an action hid the field and send button inside the input row.
        if (messagesWrapper != null) {
            mTextViewEdit.setVisibility(View.VISIBLE);
            mSendButton.setVisibility(View.VISIBLE);
        }
        // The tags m, tel, line, v, insta, skype and w each have both modes. imo always gets the
        // button, even when an entry exists, and a hides mTextView along with the inline row. An
        // unknown tag keeps whatever the lines above set.
        switch (mTag) {
            case "a":
                if (messagesWrapper == null) {
                    mTextView.setVisibility(View.GONE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_imo));
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setBackgroundResource(R.drawable.reply_imo);
                }
                break;
            // Unlike most other button cases, m hides replyTextHint rather than showing it.
            case "m":
                if (messagesWrapper == null) {
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_facebook));
                    mTextView.setClickable(true);
                    mTextView.setBackgroundResource(R.drawable.reply_facebook);
                } else {
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setVisibility(View.GONE);
                    // Only the inline branches make mReplyInRelativeLayout visible. The button
                    // branches leave it as the layout or an earlier call set it.
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    setSendButtonClickListener(messagesWrapper);
                }
                break;
            case "tel":
                if (messagesWrapper == null) {
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_telegram));
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.VISIBLE);
                    mTextView.setBackgroundResource(R.drawable.reply_telegram);
                } else {
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setClickable(false);
                    setSendButtonClickListener(messagesWrapper);
                }
                break;
            case "line":
                if (messagesWrapper == null) {
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_line));
                    mTextView.setBackgroundResource(R.drawable.reply_line);
                } else {
                    mTextView.setClickable(false);
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setVisibility(View.GONE);
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    setSendButtonClickListener(messagesWrapper);
                }
                break;
            // imo ignores messagesWrapper. Any field and send button made visible above are hidden
            // again here, so imo replies always go through its app.
            case "imo":
                mTextView.setVisibility(View.VISIBLE);
                mTextViewEdit.setVisibility(View.GONE);
                mSendButton.setVisibility(View.GONE);
                mTextView.setText(getResources().getString(R.string.reply_in_imo));
                mTextView.setClickable(true);
                replyLinLay.setVisibility(View.GONE);
                replyTextHint.setVisibility(View.GONE);
                mTextView.setBackgroundResource(R.drawable.reply_imo);
                break;
            case "v":
                if (messagesWrapper == null) {
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_viber));
                    mTextView.setBackgroundResource(R.drawable.reply_viber);
                } else {
                    mTextView.setClickable(false);
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    setSendButtonClickListener(messagesWrapper);
                }
                break;
            case "insta":
                if (messagesWrapper == null) {
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_insta));
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.VISIBLE);
                    mTextView.setBackgroundResource(R.drawable.reply_instagram);
                } else {
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setClickable(false);
                    setSendButtonClickListener(messagesWrapper);
                }

                break;
            case "skype":
                if (messagesWrapper == null) {
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_skype));
                    mTextView.setBackgroundResource(R.drawable.reply_skype);
                } else {
                    mTextView.setClickable(false);
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setVisibility(View.GONE);
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    setSendButtonClickListener(messagesWrapper);
                }
                break;
            case "w":
                if (messagesWrapper == null) {
                    mTextView.setVisibility(View.VISIBLE);
                    mTextViewEdit.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mTextView.setText(getResources().getString(R.string.reply_in_whatsapp));
                    mTextView.setClickable(true);
                    replyLinLay.setVisibility(View.GONE);
                    replyTextHint.setVisibility(View.VISIBLE);
                    mTextView.setBackgroundResource(R.drawable.reply_whatsapp);
                } else {
                    mReplyInRelativeLayout.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    replyLinLay.setVisibility(View.VISIBLE);
                    replyTextHint.setVisibility(View.GONE);
                    mTextView.setClickable(false);
                    setSendButtonClickListener(messagesWrapper);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener on the send button with one bound to this entry, so the latest
     * replyView call decides the target. Text that is blank after trimming sends nothing. The
     * androidx action and inputs are tried first, and the platform-form action and inputs held as
     * extras are used only when the first pair is missing.
     */
    @SuppressLint("NewApi")
    private void setSendButtonClickListener(final NotificationWear messagesWrapper) {
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mTextViewEdit.getText().toString().trim().length() > 0) && (messagesWrapper.getAction() != null) && (messagesWrapper.getRemoteInputs() != null)) {
                    try {
                        Intent msgReply = new Intent();
                        Bundle bundle = new Bundle();
                        // Every remote input gets the same trimmed text under its own result key,
                        // so an action with several inputs receives the reply in each of them.
                        // Example: a field holding two spaces, hi, and a space sends just hi.
                        for (RemoteInput remoteInput : messagesWrapper.getRemoteInputs()) {
                            bundle.putCharSequence(remoteInput.getResultKey(), mTextViewEdit.getText().toString().trim());
                        }
                        // addResultsToIntent stores the bundle in msgReply in the form RemoteInput
                        // readers expect. send then delivers msgReply as the fill-in intent of the
                        // notification's PendingIntent, with result code 0.
                        RemoteInput.addResultsToIntent(messagesWrapper.getRemoteInputs(), msgReply, bundle);
                        if (messagesWrapper.getAction() == null) {
                            Toast.makeText(MessagesDetailActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                        }
                        messagesWrapper.getAction().actionIntent.send(MessagesDetailActivity.this, 0, msgReply);
                        DatabaseAdapter databaseAdapter = new DatabaseAdapter(getApplicationContext());
                        // Saves the reply as a shown, individual message written by the user, with
                        // -1L as the last argument. The stored text is the field content before
                        // trimming.
                        databaseAdapter.insertMessage(mSender, mTextViewEdit.getText().toString(), mTag, DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL, DatabaseAdapter.MESSAGE_BY_SELF, -1L);
                        databaseAdapter.close();
                        // While the screen is resumed, its own receiver gets this broadcast and
                        // reloads the list, so the row saved above appears.
                        sendBroadcast(new Intent("com.spychat.android.updatemessage"));

                        // The field is cleared only after the send and the save, because both read
                        // the text from it.
                        mTextViewEdit.setText("");
                        if (!isSendButtonEventSent) {
                            isSendButtonEventSent = true;
                            Utilities.logEvent("Chat Send Button", mTag);
                        }

                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((mTextViewEdit.getText().toString().trim().length() > 0) && (messagesWrapper.getActionExtra() != null) && (messagesWrapper.getRemoteInputsExtra() != null)) {
                    try {
                        Intent msgReply = new Intent();
                        Bundle bundle = new Bundle();
                        for (android.app.RemoteInput remoteInput : messagesWrapper.getRemoteInputsExtra()) {
                            bundle.putCharSequence(remoteInput.getResultKey(), mTextViewEdit.getText().toString().trim());
                        }
                        android.app.RemoteInput.addResultsToIntent(messagesWrapper.getRemoteInputsExtra(), msgReply, bundle);
                        if (messagesWrapper.getActionExtra() == null) {
                            Toast.makeText(MessagesDetailActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                        }
                        messagesWrapper.getActionExtra().actionIntent.send(MessagesDetailActivity.this, 0, msgReply);
                        // The save, the broadcast and the clear happen in the same order as in the
                        // first branch, so the refreshed list shows the stored row.
                        DatabaseAdapter databaseAdapter = new DatabaseAdapter(getApplicationContext());
                        databaseAdapter.insertMessage(mSender, mTextViewEdit.getText().toString(), mTag, DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL, DatabaseAdapter.MESSAGE_BY_SELF, -1L);
                        databaseAdapter.close();

                        sendBroadcast(new Intent("com.spychat.android.updatemessage"));
                        mTextViewEdit.setText("");

                        if (!isSendButtonEventSent) {
                            isSendButtonEventSent = true;
                            Utilities.logEvent("Chat Send Button", mTag);
                        }
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Asks for confirmation through CustomDialog. The dialog object is created first and shown
        // last. Cancel only dismisses it, while OK deletes and closes the screen.
        if (id == R.id.action_delete) {
            CustomDialog alertdialog = new CustomDialog(this);
            android.app.AlertDialog dialog = alertdialog.create();
            alertdialog.setTitle(getResources().getString(R.string.delete_chat));
            alertdialog.setMessage(getResources().getString(R.string.delete_chat_confirm));
            alertdialog.setIconTint(Color.WHITE);
            alertdialog.setDialogIcon(R.drawable.deletechat);
            alertdialog.setPositiveBtn(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Deletes this tag's conversation with the sender, then closes this screen
                    // before dismissing the dialog.
                    DatabaseAdapter dbHelper = new DatabaseAdapter(getApplicationContext());
                    dbHelper.deleteMessagesBySender(mSender, mTag);
                    dbHelper.close();
                    finish();
                    dialog.dismiss();
                }
            });
            alertdialog.setNegativeBtn(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // Builds one HTML paragraph per stored message. Each paragraph starts with mSender and a
        // colon and ends with the time in brackets as hh:mm a. Html.fromHtml turns this into plain
        // text, which is URL-encoded as the body of a mailto URI. The loop stops at the end of the
        // shorter list, and the two lists match because updateView fills them together.
        if (id == R.id.action_email) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            StringBuilder allMessage = new StringBuilder();
            Iterator<String> msgIt = mMessageList.iterator();
            Iterator<String> timIt = mTimeList.iterator();
            while (msgIt.hasNext() && timIt.hasNext()) {
                allMessage.append("<p>").append(mSender).append(": ").append(msgIt.next()).append("  [").append(Utilities.dateFormat(timIt.next(), "hh:mm a")).append("]</p>");
            }

            // The subject is Hide with followed by the sender, and it is encoded separately so
            // spaces and symbols survive in the URI.
            intent.setData(Uri.parse("mailto:?subject=" + Uri.encode("Hide with " + mSender) + "&body="
                    + Uri.encode(Html.fromHtml(allMessage.toString()).toString())));
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
        // The Up button counts as a back navigation, using the same counter that onBackPressed
        // raises.
        if (id == android.R.id.home) {
            SharedPreferences prefs = mContext.getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);

            int backCount = prefs.getInt("userNavigatedBackCount", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("userNavigatedBackCount", ++backCount);
            editor.apply();
        }
        // NA is the type passed when the gallery is opened from the menu rather than from a chat
        // row.
        if (id == R.id.action_gallery) {
            openGallery("NA");
        }

        // Every item, handled or not, also goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts GalleryActivity for the current tag. The type extra is NA when called from the menu,
     * or the uri that a chat row reports through ChatAdapter.ChatListener.
     */
    private void openGallery(String uri) {
        Intent gallery = new Intent(MessagesDetailActivity.this, GalleryActivity.class);
        gallery.putExtra("TAG", mTag);
        gallery.putExtra("type", uri);
        startActivity(gallery);
    }

    /**
     * When the screen was opened from a deleted-message notification, back starts MessagesActivity
     * with CLEAR_TOP and NEW_TASK and the shouldShowAd extra, then finishes this screen. Otherwise
     * the default back handling runs. On both paths userNavigatedBackCount then rises by one.
     */
    @Override
    public void onBackPressed() {
        if (isFromNotification) {
            Intent intent = new Intent(this, MessagesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("shouldShowAd", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        SharedPreferences prefs = mContext.getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);

        int backCount = prefs.getInt("userNavigatedBackCount", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("userNavigatedBackCount", ++backCount);
        editor.apply();
    }

    public void updateView() {
        // Reloads mSender's stored messages in mTag into messages, mMessageList and mTimeList.
        // Cursor column 0 is the text, column 1 a millisecond timestamp held as a string, and
        // column 2 the sender side. The first call with rows creates the adapter. Later calls only
        // report rows appended at the end. When the query returns no rows, the two string lists
        // are cleared but messages keeps its old contents and the adapter is left alone.
        int size = messages.size();
        // size is taken before the lists are touched, so it is the row count from the previous
        // load and the baseline for the insert range below.
        mRecyclerView.invalidate();
        mMessageList.clear();
        mTimeList.clear();
        DatabaseAdapter db = new DatabaseAdapter(this);
        Cursor cursor = db.getAllMessagesBySender(mSender, mTag);
        // moveToFirst returns false on an empty result, and that skips the whole rebuild.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor != null && cursor.moveToFirst()) {
                MessageModel prevMessage = null;
                messages.clear();
                while (true) {
                    mMessageList.add(cursor.getString(0));
                    mTimeList.add(cursor.getString(1));
                    MessageModel messageModel = new MessageModel();
                    messageModel.setMessage(cursor.getString(0));
                    String timeStamp = cursor.getString(1);
                    // isToday chooses the label. A timestamp from today shows only the time, for
                    // example 09:15 PM. Older ones are prefixed with day, month and two-digit year
                    // in dd/MM/yy form.
                    if (DateUtils.isToday(Long.parseLong(timeStamp))) {
                        messageModel.setTimestamp(Utilities.dateFormat(timeStamp, "hh:mm a"));
                    } else {
                        messageModel.setTimestamp(Utilities.dateFormat(timeStamp, "dd/MM/yy hh:mm a"));
                    }
                    messageModel.setMessageBy(cursor.getInt(2));
                    // a "deleted" indicator row marks the message before it as deleted
                    if ((messageModel.getMessage().equalsIgnoreCase(getString(R.string.deleted_msg_indicator))) && prevMessage != null) {
                        prevMessage.setDeletedMsg(true);
                    }
                    messages.add(messageModel);
                    prevMessage = messageModel;
                    // At the last row, a deleted text from the notification is matched against the
                    // second-to-last row, which needs at least two rows. A case-insensitive match
                    // marks that row deleted. Example: with five rows, index 3 is compared with
                    // deletedMsg.
                    if (!cursor.moveToNext()) {
                        if (deletedMsg != null && isFromNotification && messages.size() > 1) {
                            prevMessage = messages.get(messages.size() - 2);
                            if (prevMessage.getMessage().equalsIgnoreCase(deletedMsg)) {
                                prevMessage.setDeletedMsg(true);
                            }
                        }
                        break;
                    }
                }
            }
            // The first load with rows creates the adapter and a vertical LinearLayoutManager
            // together, with a listener that routes gallery requests from rows to openGallery.
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(this, messages, new ChatAdapter.ChatListener() {
                    @Override
                    public void userAskedToOpenGallery(String uriToOpenInGalleryActivity) {
                        openGallery(uriToOpenInGalleryActivity);
                    }
                });
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setAdapter(chatAdapter);
            } else {
                // Example: 5 rows before and 7 now give diff 2, so notifyItemRangeInserted(5, 2)
                // reports positions 5 and 6 after the adapter gets the refreshed list.
                if (size < messages.size()) {
                    chatAdapter.updateMessagesArray(messages);
                    int diff = messages.size() - size;
                    chatAdapter.notifyItemRangeInserted(messages.size() - diff, diff);
                }
            }
            // Jumps without animation to the last index, so each reload with rows ends at the
            // newest message.
            mRecyclerView.scrollToPosition(messages.size() - 1);
        }
        // The cursor is closed whether or not it returned rows, and the database adapter is closed
        // after it.
        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

    private void addAdViewTypes(ArrayList<MessageModel> messages) {
        boolean isPaid = mSharedPreferences.getBoolean("areNewAdsPurchased", false);
        if (isPaid) {
            return;
        }
        int frequency = 6;
        for (int i = 2; i < messages.size(); i = i + frequency) {
            MessageModel messageModel = new MessageModel();
            messageModel.setViewType("add_view");
            messages.add(i, messageModel);
        }
    }

    private void addPlacementView() {
        loadAATBanner();
    }

    /**
     * When ads are not purchased, this builds a fresh inline adaptive banner, loads it and adds it
     * centred in googleBannerAdFrameLayout, making the frame visible. When they are purchased, the
     * frame is hidden. Any exception on either path is swallowed, so a banner failure never stops
     * the screen.
     */
    private void loadAATBanner() {
        try {
            if (!NewBillingSingleton.getInstance(this).isAdsPurchased()) {
                adContainerView = findViewById(R.id.googleBannerAdFrameLayout);

                // onResume can run this many times, so the previous banner is taken out first and
                // the frame holds only the newest one.
                if (googleBannerAd != null) {
                    adContainerView.removeView(googleBannerAd);
                }

                findViewById(R.id.googleBannerAdFrameLayout).setVisibility(View.VISIBLE);

                googleBannerAd = new com.google.android.gms.ads.AdView(SpyChatApplication.applicationInstance());
                googleBannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                // The size is an inline adaptive one for the current orientation with a maximum
                // width of 320 dp, and it must be set before loadAd is called.
                AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(SpyChatApplication.applicationInstance(), 320);
                googleBannerAd.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                googleBannerAd.loadAd(adRequest);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                adContainerView.addView(googleBannerAd, params);
            } else {
                adContainerView = findViewById(R.id.googleBannerAdFrameLayout);
                findViewById(R.id.googleBannerAdFrameLayout).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detaches the sticky placement view from whatever parent holds it, if it has one.
     */
    private void removePlacementView() {
        adContainerView = findViewById(R.id.googleBannerAdFrameLayout);
        View view = AdMob.get().stickyBannerPlacement.getPlacementView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * When ads are not purchased, loads the banner through addPlacementView and hides
     * placeHolderAd. It then registers the update receiver, so list refreshes from the broadcast
     * only happen while the screen is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!NewBillingSingleton.getInstance(this).isAdsPurchased()) {
            addPlacementView();
            LinearLayout placeHolderAd = findViewById(R.id.placeHolderAd);
            placeHolderAd.setVisibility(View.GONE);
        }

        try {
            // The null check keeps a resume that follows no pause from registering a second
            // receiver.
            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new UpdateBroadcastReceiver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(mBroadcastReceiver, new IntentFilter("com.spychat.android.updatemessage"), Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mBroadcastReceiver, new IntentFilter("com.spychat.android.updatemessage"));
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Stops the sticky placement's auto reload and detaches its view when isAATBanner is set. It
     * then writes false under the key mTag, underscore, mSender in LocalPreferenceManager; for
     * example tag w with sender Team gives w_Team. It also turns off the transition animation and
     * unregisters the receiver, setting the field back to null.
     */
    @Override
    protected void onPause() {
        if (isAATBanner) {
            AdMob.get().stickyBannerPlacement.stopAutoReload();
            removePlacementView();
        }
        super.onPause();
        LocalPreferenceManager.getInstance().setPreference(mTag + "_" + mSender, false);
        overridePendingTransition(0, 0);
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Unregisters the receiver only if onPause has not already done so, and destroys adView when
     * one exists, before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    /**
     * On a grant of the first permission, this opens GalleryActivity with only the TAG extra,
     * without the type extra that openGallery adds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unknown request codes return before the trailing grant check, which opens the gallery
        // once for REQUEST_EXTERNAL_STORAGE and DEVICE_SETTING_REQ.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                break;
            case DEVICE_SETTING_REQ:
                break;
            default:
                return;
        }
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Intent gallery = new Intent(MessagesDetailActivity.this, GalleryActivity.class);
            gallery.putExtra("TAG", mTag);
            startActivity(gallery);
        }
    }


    private void loadBannerAd() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Receives com.spychat.android.updatemessage on the main thread while registered. It reloads
     * the conversation and then re-runs replyView, which lets the bottom row switch to inline mode
     * once an entry for this sender exists.
     */
    private class UpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
            replyView();
        }
    }
}
