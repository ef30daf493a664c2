/*
 * Builds the settings screen. It reads saved switches from the "com.spychat.android" shared
 * preferences, shows them in check boxes, and writes each change back under the same key. For each
 * messaging app there are two check boxes: a visibility box and a plain box. The visibility box
 * also shows or hides that app's row and adds or removes the app's string id in the shared
 * Singlton list. The plain box only stores its own flag. Other entries open the about and privacy
 * screens, the notification listener settings, the store page, chat and FAQ pages, and a feedback
 * dialog. Ads are hidden once the "isPurchased" flag is set.
 */
package com.galderex.hide.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.servies.ProjectService;
import com.galderex.hide.utils.Singlton;
import com.galderex.hide.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings activity. Every view reference and listener is set up in onCreate, so the check box
 * fields are only non-null after it runs, and only on the branch where isVersionBelowTwentyOne()
 * is false.
 */
public class PreferenceActivity extends BaseActivity {
    private LinearLayout mRateUsLinearLayout;
    private LinearLayout mChatWithUsLayout;
    private LinearLayout mFAQsLayout;
    private LinearLayout mAccessibilityLinearLayout;
    private ScrollView mScrollView;
    /**
     * Opened from the same preferences file as the local mPreferences in onCreate, so both objects
     * read and write one shared set of keys.
     */
    private SharedPreferences mSharedPreferences;
    private Boolean mIsDialogOpen;
    /**
     * The fields ending in Visib store the showXNotification keys and control row visibility plus
     * Singlton membership. The same-named fields without the suffix store the showXNotific keys.
     * momentsNotifCheckBox stores the promotional moments subscription.
     */
    private CheckBox mFacebookCheckBox, mLineCheckBox, mTelCheckBox, mInstaCheckBox, mWhatsappCheckBox, mViberCheckBox, mSkypeCheckBox, mImoCheckBox,
            mFacebookCheckBoxVisib, mLineCheckBoxVisib, mTelCheckBoxVisib, mInstaCheckBoxVisib, mWhatsappCheckBoxVisib, mViberCheckBoxVisib, mSkypeCheckBoxVisib, mImoCheckBoxVisib
            , momentsNotifCheckBox;
    private SpyChatApplication spyChatApplication;
    /**
     * Row layouts for the about and privacy entries; both open AboutAcitivity, and the privacy one
     * adds an extra flag.
     */
    private LinearLayout aboutUs, privacyPolicy;

    /**
     * The order matters: views are found, each check box gets its stored state through setChecked,
     * and only then is its listener attached. Restoring state this way does not fire the
     * listeners, so it neither rewrites preferences nor changes the Singlton list.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        // Runs only on VANILLA_ICE_CREAM or later. Any exception from this block is ignored, so
        // the screen still opens without the extra padding.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            try{


                // Pad the content view by the system bar insets
                getWindow().getDecorView().post(
                        () -> {

                            // The lookup is posted to the decor view so it runs after the current
                            // layout pass, when the android.R.id.content view is reachable.
                            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                                int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                                int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                                if (rootView != null) {
                                    // Only the top and bottom padding change, to the status bar
                                    // and navigation bar heights. Left and right padding keep
                                    // their current values, so each new inset dispatch resizes the
                                    // gap instead of adding to it.
                                    rootView.setPadding(rootView.getPaddingLeft(), top, rootView.getPaddingRight(), bottom);
                                }

                                // Returning the insets unconsumed lets child views still receive
                                // them.
                                return insets;
                            });
                        });
            } catch (Exception e) {
            }
        }
        setToolbar(this, getResources().getString(R.string.settings), false);
        try {
            // If the cast or the tracker call throws, the exception is dropped and setup carries
            // on, leaving spyChatApplication possibly null.
            spyChatApplication = (SpyChatApplication) getApplication();
            SpyChatApplication.applicationInstance().setTrackerScreenName("Setting", this);
        } catch (Exception ex) {
        }
        // One shared list object for the whole activity. The visibility listeners below add or
        // remove R.string ids on it as rows are shown or hidden.
        Singlton array = Singlton.getInstance(PreferenceActivity.this);
        mIsDialogOpen = false;
        mSharedPreferences = getSharedPreferences("com.spychat.android", MODE_MULTI_PROCESS);
        aboutUs = findViewById(R.id.action_about);
        privacyPolicy = findViewById(R.id.action_policy);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferenceActivity.this, AboutAcitivity.class);
                startActivity(intent);
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferenceActivity.this, AboutAcitivity.class);
                // With this extra set to true, AboutAcitivity gets the same intent as the about
                // entry plus the privacy flag.
                intent.putExtra("open_privacy", true);
                startActivity(intent);
            }
        });
        mScrollView = findViewById(R.id.scrollView);
        mAdView = findViewById(R.id.adView);
        TextView verTextView = findViewById(R.id.ver);
        verTextView.setText("v12.8");

         momentsNotifCheckBox = findViewById(R.id.check_moments_promotion);
        mAccessibilityLinearLayout = findViewById(R.id.accessibility_layout);
        SharedPreferences mPreferences = getSharedPreferences("com.spychat.android", MODE_MULTI_PROCESS);

        // The default is true, so a preference file with no such key shows the box checked and
        // counts the user as subscribed.
        if (mPreferences.getBoolean("KEY_IS__PROMOTIONAL_MOMENTS_NOTIF_SUBSCRIBED", true)) {
            momentsNotifCheckBox.setChecked(true);
        } else {
            momentsNotifCheckBox.setChecked(false);
        }

        // The listener is attached after the initial setChecked above, so it only runs on user
        // toggles.
        momentsNotifCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Uses commit, so the new value is written before
                    // Utilities.managePromotionalNotifs is handed the same preferences object on
                    // the next line.
                    mPreferences.edit().putBoolean("KEY_IS__PROMOTIONAL_MOMENTS_NOTIF_SUBSCRIBED", true).commit();
                } else {
                    mPreferences.edit().putBoolean("KEY_IS__PROMOTIONAL_MOMENTS_NOTIF_SUBSCRIBED", false).commit();
                }
                Utilities.managePromotionalNotifs(mPreferences);
            }
        });

        // Converts dp to pixels, truncating. At density 2.0 the margins become 20 and 80 px; at
        // 2.625 they become (int)26.25 = 26 and 105.
        float density = getResources().getDisplayMetrics().density;
        marginPixel[0] = (int) (10 * density);
        marginPixel[1] = (int) (40 * density);


        // For buyers the banner is removed, and the scroll view gets a top margin of
        // marginPixel[0] and a bottom margin of marginPixel[1], with no side margins. Everyone
        // else gets loadBannerAds().
        if (mSharedPreferences.getBoolean("isPurchased", false)) {
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            parms.setMargins(0, marginPixel[0], 0, marginPixel[1]);
            mScrollView.setLayoutParams(parms);
        } else {
            loadBannerAds();
        }
        mAccessibilityLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system notification listener settings open at once. About 20 ms later the
                // timer thread starts TranslucentActivity on top of them. timer.cancel() inside
                // the task ends the timer thread after its single run.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        startActivity(new Intent(PreferenceActivity.this, TranslucentActivity.class));
                        timer.cancel();
                    }
                };
                timer.schedule(task, 20);
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
        mRateUsLinearLayout = findViewById(R.id.ratinglay);
        mRateUsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = null;
                // Builds a market: details URI from this app's own package name, so it always
                // points at the installed package.
                goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(goToMarket);
            }
        });

        mChatWithUsLayout = findViewById(R.id.chatlay);
        mChatWithUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/examplepage"));
                startActivity(myIntent);
            }
        });

        mFAQsLayout = findViewById(R.id.faqlay);
        mFAQsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/index.html#FAQ"));
                startActivity(myIntent);
            }
        });
        // Each row container wraps one app's plain notification box. Both branches below need
        // these references, which is why they are looked up before the version check.
        final RelativeLayout mMessenger = findViewById(R.id.f_notif),
                mLine = findViewById(R.id.line_notif),
                mTel = findViewById(R.id.t_notif),
                mInsta = findViewById(R.id.i_notif),
                mWhatsapp = findViewById(R.id.w_notif),
                mViber = findViewById(R.id.v_notif),
                mSkype = findViewById(R.id.a_notif),
                mImo = findViewById(R.id.imo_notif);
        CheckBox storiesNotification = findViewById(R.id.stories_checkbox);

        // A missing key counts as enabled; every toggle is then stored through apply.
        storiesNotification.setChecked(mSharedPreferences.getBoolean("storiesNotification", true));

        storiesNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("storiesNotification", isChecked);
                editor.apply();
            }
        });

        // On this branch all sixteen app check boxes are bound and restored. On the else branch
        // they are never looked up and stay null, so any new code that touches them must check the
        // same condition.
        if (!Singlton.getInstance(PreferenceActivity.this).isVersionBelowTwentyOne()) {
            //api >=21
            mFacebookCheckBoxVisib = findViewById(R.id.f_checkbox_vis);
            mWhatsappCheckBoxVisib = findViewById(R.id.w_checkbox_visib);
            mViberCheckBoxVisib = findViewById(R.id.v_checkbox_visib);
            mSkypeCheckBoxVisib = findViewById(R.id.a_checkbox_visib);
            mImoCheckBoxVisib = findViewById(R.id.imo_checkbox_visib);
            mLineCheckBoxVisib = findViewById(R.id.line_checkbox_vis);
            mTelCheckBoxVisib = findViewById(R.id.t_checkbox_vis);
            mInstaCheckBoxVisib = findViewById(R.id.i_checkbox_vis);
            mFacebookCheckBox = findViewById(R.id.f_checkbox);
            mLineCheckBox = findViewById(R.id.line_checkbox);
            mTelCheckBox = findViewById(R.id.t_checkbox);
            mInstaCheckBox = findViewById(R.id.i_checkbox);
            mWhatsappCheckBox = findViewById(R.id.w_checkbox);
            mViberCheckBox = findViewById(R.id.v_checkbox);
            mSkypeCheckBox = findViewById(R.id.a_checkbox);
            mImoCheckBox = findViewById(R.id.imo_checkbox);
            // Each showXNotification flag that is false unchecks the visibility box and hides the
            // app's row. A true or missing flag leaves the layout's initial state untouched.
            if (!mSharedPreferences.getBoolean("showFacebookNotification", true)) {
                mFacebookCheckBoxVisib.setChecked(false);
                mMessenger.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showLineNotification", true)) {
                mLineCheckBoxVisib.setChecked(false);
                mLine.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showTelNotification", true)) {
                mTelCheckBoxVisib.setChecked(false);
                mTel.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showInstaNotification", true)) {
                mInstaCheckBoxVisib.setChecked(false);
                mInsta.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showImoNotification", true)) {
                mImoCheckBoxVisib.setChecked(false);
                mImo.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showSkypeNotification", true)) {
                mSkypeCheckBoxVisib.setChecked(false);
                mSkype.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showWhatsappNotification", true)) {
                mWhatsappCheckBoxVisib.setChecked(false);
                mWhatsapp.setVisibility(View.GONE);
            }
            if (!mSharedPreferences.getBoolean("showViberNotification", true)) {
                mViberCheckBoxVisib.setChecked(false);
                mViber.setVisibility(View.GONE);
            }
            // The showXNotific flags are only reflected in the plain boxes; they do not affect row
            // visibility.
            if (!mSharedPreferences.getBoolean("showFacebookNotific", true)) {
                mFacebookCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showLineNotific", true)) {
                mLineCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showTelNotific", true)) {
                mTelCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showInstaNotific", true)) {
                mInstaCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showImoNotific", true)) {
                mImoCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showSkypeNotific", true)) {
                mSkypeCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showWhatsappNotific", true)) {
                mWhatsappCheckBox.setChecked(false);
            }
            if (!mSharedPreferences.getBoolean("showViberNotific", true)) {
                mViberCheckBox.setChecked(false);
            }
            // Each visibility listener does three things in step: it saves the flag, changes list
            // membership, and changes the row. Unchecking the box for R.string.messenger stores
            // false, removes that id from the list and hides mMessenger. Checking it again
            // reverses all three.
            mFacebookCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showFacebookNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.messenger);
                        mMessenger.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.messenger);
                        mMessenger.setVisibility(View.GONE);
                    }
                }
            });
            // Each plain box only stores its showXNotific flag through apply. Nothing else on this
            // screen reads it back until the next onCreate.
            mFacebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showFacebookNotific", isChecked);
                    editor.apply();
                }

            });
            // Same pattern as the messenger pair, for showLineNotification, R.string.line and
            // mLine.
            mLineCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showLineNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.line);
                        mLine.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.line);
                        mLine.setVisibility(View.GONE);
                    }
                }

            });
            mLineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showLineNotific", isChecked);
                    editor.apply();
                }
            });
            // Same three-step pattern, for showInstaNotification, R.string.insta and mInsta.
            mInstaCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showInstaNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.insta);
                        mInsta.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.insta);
                        mInsta.setVisibility(View.GONE);
                    }
                }
            });
            mInstaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showInstaNotific", isChecked);
                    editor.apply();
                }
            });
            // Same three-step pattern, for showTelNotification, R.string.tel and mTel.
            mTelCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showTelNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.tel);
                        mTel.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.tel);
                        mTel.setVisibility(View.GONE);
                    }
                }
            });
            mTelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showTelNotific", isChecked);
                    editor.apply();
                }
            });
            // Same three-step pattern, for showImoNotification, R.string.imo and mImo.
            mImoCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showImoNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.imo);
                        mImo.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.imo);
                        mImo.setVisibility(View.GONE);
                    }
                }
            });
            mImoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showImoNotific", isChecked);
                    editor.apply();
                }
            });
            // Same three-step pattern, for showSkypeNotification, R.string.skype and mSkype.
            mSkypeCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showSkypeNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.skype);
                        mSkype.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.skype);
                        mSkype.setVisibility(View.GONE);
                    }
                }
            });
            mSkypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showSkypeNotific", isChecked);
                    editor.apply();
                }
            });
            // Same three-step pattern, for showWhatsappNotification, R.string.whatsapp and
            // mWhatsapp.
            mWhatsappCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showWhatsappNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        array.addEntityToArray(R.string.whatsapp);
                        mWhatsapp.setVisibility(View.VISIBLE);
                    } else {
                        array.removeEntityFromArray(R.string.whatsapp);
                        mWhatsapp.setVisibility(View.GONE);
                    }
                }
            });
            mWhatsappCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showWhatsappNotific", isChecked);
                    editor.apply();
                }
            });
            // Here the row visibility changes before the list update, the reverse of the other
            // listeners. Both calls happen in the same callback, so the end state is the same.
            mViberCheckBoxVisib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showViberNotification", isChecked);
                    editor.apply();
                    if (isChecked) {
                        mViber.setVisibility(View.VISIBLE);
                        array.addEntityToArray(R.string.viber);
                    } else {
                        mViber.setVisibility(View.GONE);
                        array.removeEntityFromArray(R.string.viber);
                    }
                }
            });
            mViberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("showViberNotific", isChecked);
                    editor.apply();
                }
            });
        } else {
            //api <21 so view gone
            mSkype.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mMessenger.setVisibility(View.GONE);
            mTel.setVisibility(View.GONE);
            mInsta.setVisibility(View.GONE);
            mViber.setVisibility(View.GONE);
            mWhatsapp.setVisibility(View.GONE);
            mImo.setVisibility(View.GONE);
            findViewById(R.id.notif_setting_label_linear_layout).setVisibility(View.GONE);
            findViewById(R.id.line_visib).setVisibility(View.GONE);
            findViewById(R.id.f_visib).setVisibility(View.GONE);
            findViewById(R.id.w_notif_visib).setVisibility(View.GONE);
            findViewById(R.id.v_notif_visib).setVisibility(View.GONE);
            findViewById(R.id.a_visib).setVisibility(View.GONE);
            findViewById(R.id.imo_notif_visib).setVisibility(View.GONE);
            findViewById(R.id.t_visib).setVisibility(View.GONE);
            findViewById(R.id.i_visib).setVisibility(View.GONE);
            findViewById(R.id.v1).setVisibility(View.GONE);
            findViewById(R.id.v2).setVisibility(View.GONE);
            findViewById(R.id.v3).setVisibility(View.GONE);
            findViewById(R.id.v4).setVisibility(View.GONE);
            findViewById(R.id.v5).setVisibility(View.GONE);
            findViewById(R.id.v6).setVisibility(View.GONE);
            findViewById(R.id.v7).setVisibility(View.GONE);
            findViewById(R.id.v8).setVisibility(View.GONE);
            findViewById(R.id.v9).setVisibility(View.GONE);
            findViewById(R.id.v10).setVisibility(View.GONE);
            findViewById(R.id.v11).setVisibility(View.GONE);
            findViewById(R.id.v12).setVisibility(View.GONE);
            findViewById(R.id.v13).setVisibility(View.GONE);
            findViewById(R.id.v14).setVisibility(View.GONE);
            findViewById(R.id.access_layout).setVisibility(View.GONE);
            // Hiding accessibility_layout here leaves its click listener attached but unreachable.
            findViewById(R.id.accessibility_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the purchase check from onCreate so a purchase made while this screen was in the
        // background takes effect on return. It only hides the banner and never shows it again.
        if (mSharedPreferences.getBoolean("isPurchased", false)) {
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            parms.setMargins(0, marginPixel[0], 0, marginPixel[1]);
            mScrollView.setLayoutParams(parms);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
    }

    /**
     * Builds a three-field feedback form in code and shows it in a dialog that stays open until
     * the input passes validation or the user cancels.
     */
    private void onFeedBackClick() {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText nameEditText = new EditText(this);
        nameEditText.setLayoutParams(parms);
        nameEditText.setHint("Name");

        final EditText emailEditText = new EditText(this);
        emailEditText.setLayoutParams(parms);
        emailEditText.setHint("Email");

        final EditText commentsEditText = new EditText(this);
        commentsEditText.setLayoutParams(parms);
        commentsEditText.setHint("Enter Comment");

        LinearLayout myLayout = new LinearLayout(this);
        myLayout.setLayoutParams(parms);
        myLayout.setOrientation(LinearLayout.VERTICAL);
        // These are raw pixels, not dp, so the visual padding shrinks as screen density grows,
        // unlike marginPixel.
        myLayout.setPadding(50, 50, 50, 50);

        myLayout.addView(nameEditText);
        myLayout.addView(emailEditText);
        myLayout.addView(commentsEditText);

        // Both buttons are created with null listeners and rewired in onShow. Buttons set up
        // through the builder would dismiss the dialog on any click, even when validation fails.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(myLayout)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Cancel", null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton only returns the buttons once the dialog has been shown, which is why
                // this wiring sits in the show listener.
                Button submitButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String name = nameEditText.getText().toString().trim();
                        String email = emailEditText.getText().toString().trim();
                        String comment = commentsEditText.getText().toString().trim();

                        // Checks run in this order: email format, then network, then non-empty
                        // fields. An empty email fails the format check and shows the error dialog
                        // instead of the "fill all fields" toast. With a valid email and network
                        // but an empty name, only the toast appears and the form stays open.
                        boolean isValidEmailId = isValidEmail(email);
                        if (isValidEmailId) {
                            if (Utilities.isNetworkAvailable(PreferenceActivity.this)) {
                                if (name.length() > 0 && email.length() > 0 && comment.length() > 0) {
                                    // The thanks toast and the dismissal follow straight after
                                    // this call returns, without checking anything it produced.
                                    new ProjectService().feedBackService(PreferenceActivity.this, name, email, comment, null);
                                    Toast.makeText(PreferenceActivity.this, getResources().getString(R.string.feedback_thanks), Toast.LENGTH_SHORT).show();
                                    alertDialog.dismiss();
                                } else {
                                    Toast.makeText(PreferenceActivity.this, "Please fill all fields.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PreferenceActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The error dialog opens on top of the form, which stays open with its
                            // input kept. Its only button cancels just the error dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceActivity.this);
                            builder.setMessage(getResources().getString(R.string.valid_email));
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    SpyChatApplication.applicationInstance().getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog errorDialog = builder.create();
                            errorDialog.show();
                        }
                    }
                });
                // Rewired the same way as the submit button, so cancelling dismisses the form on
                // purpose.
                Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }

        });
        alertDialog.show();
    }

    /**
     * This field initializer runs when the instance is constructed, before onCreate, so the array
     * already exists when onCreate writes its two slots. Slot 0 holds the top margin and slot 1
     * the bottom margin.
     */
    private int[] marginPixel = new int[2];

    /**
     * A null input returns false. Otherwise the whole sequence must match Patterns.EMAIL_ADDRESS,
     * because matches() rejects partial matches; a string with no @ sign, or with text after a
     * valid address, fails. Callers pass trimmed text, so outer spaces do not cause a rejection.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
