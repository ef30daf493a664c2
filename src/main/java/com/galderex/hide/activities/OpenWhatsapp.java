/*
 * Lets the user type a phone number and pick a country code, then passes both with an optional
 * message text to Utilities.openInWhatsapp, without saving a contact. The country picker is preset
 * from the SIM's country. A tel: URI in the launching intent fills the number field, and any
 * leading international code in it moves into the picker. While ad removal is not purchased,
 * onResume builds a fresh inline adaptive banner in the ad frame and hides the placeholder layout.
 * onPause stops the sticky placement's auto reload and detaches that placement's view.
 */
package com.galderex.hide.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hbb20.CountryCodePicker;
import com.intentsoftware.addapptr.StickyBannerPlacement;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class OpenWhatsapp extends BaseActivity {

    private EditText phoneNumberEditText, contentTxt;
    private Button btnOpenInWhatsApp;
    /**
     * Set when onResume sets up ads, so that onPause knows there is a sticky placement to stop and
     * detach.
     */
    private boolean isAATBanner = false;
    private CountryCodePicker countryCodePicker;
    private AdView googleBannerAd;
    private FrameLayout adContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_open_whatsapp);

        try {
            // On API 35 and later, where apps draw edge to edge by default, the content view is
            // padded by the system bar insets. The listener is attached inside a posted runnable,
            // and any failure while setting it up is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                getWindow().getDecorView().post(() -> {
                    View view = getWindow().getDecorView().findViewById(android.R.id.content);
                    ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                        int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                        int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                        if (view != null)
                            view.setPadding(view.getPaddingLeft(), topInset, view.getPaddingRight(), bottomInset);
                        return insets;
                    });
                });
            }
        } catch (Exception ignore) {
        }

        setToolbar(this, getResources().getString(R.string.open_whatsapp_without_save_title), false);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditTxt);
        countryCodePicker = findViewById(R.id.ccp);
        phoneNumberEditText.requestFocus();
        String deviceCountryIsoCode;
        TelephonyManager tm = (TelephonyManager) SpyChatApplication.applicationInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The picker is set to the SIM's ISO country code, so the calling code matches the SIM's
        // country unless the user changes it.
        deviceCountryIsoCode = tm.getSimCountryIso();
        countryCodePicker.setCountryForNameCode(deviceCountryIsoCode);
        /* Cursor in last position of edit text */
        phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
        contentTxt = findViewById(R.id.content_txt);
        btnOpenInWhatsApp = findViewById(R.id.btnopeninwhatsapp);
        btnOpenInWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input sets an error on the field instead of opening
                // anything.
                if (phoneNumberEditText.getText() != null && !phoneNumberEditText.getText().toString().trim().isEmpty()) {
                    // Example: picker code 44 and typed text 20123 give 4420123. No plus sign is
                    // added, and the typed text is not trimmed here.
                    String phoneNumber = countryCodePicker.getSelectedCountryCode() + phoneNumberEditText.getText().toString();
                    Utilities.openInWhatsapp(phoneNumber, OpenWhatsapp.this, contentTxt.getText().toString());

                } else {
                    phoneNumberEditText.setError(getResources().getString(R.string.whatsapp_number_error));
                }
            }
        });

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            String uriString = data.toString();
            // Any data URI whose text contains "tel" counts as a phone link. The "tel:" prefix is
            // stripped, and what remains goes into the number field.
            if (uriString.contains("tel")) {
                String tel = uriString.replace("tel:", "");
                // A leading plus means the number carries its own country code, so libphonenumber
                // parses it with no default region. Example: +4420123 yields 44, the picker
                // switches to 44, and "+44" is removed, leaving 20123. If parsing fails, the error
                // is printed and the text is kept whole.
                if (tel.contains("+")) {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(SpyChatApplication.applicationInstance());
                    try {
                        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(tel, "");
                        int countryCode = numberProto.getCountryCode();
                        if (countryCode > 0) {
                            countryCodePicker.setCountryForPhoneCode(countryCode);
                        }
                        tel = tel.replace("+" + countryCode, "");
                    } catch (NumberParseException e) {
                        System.err.println("NumberParseException was thrown: " + e.toString());
                    }
                }
                phoneNumberEditText.setText(tel);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are set up only while ad removal has not been purchased; the isAATBanner flag
        // records that this happened.
        if (!NewBillingSingleton.getInstance(OpenWhatsapp.this).isAdsPurchased()) {
            // Builds and loads a banner in the ad frame through loadAATBanner.
            addPlacementView(AdMob.get().stickyBannerPlacement);
            LinearLayout linearLayout = findViewById(R.id.placeHolderAd);
            linearLayout.setVisibility(View.GONE);
            AdMob.get().stickyBannerPlacement.startAutoReload();
            isAATBanner = true;
        }
    }

    @Override
    protected void onPause() {
        // Skipped when onResume never set up ads.
        if (isAATBanner) {
            AdMob.get().stickyBannerPlacement.stopAutoReload();
            removePlacementView(AdMob.get().stickyBannerPlacement);
        }
        super.onPause();
    }

    private void addPlacementView(StickyBannerPlacement placement) {
        loadAATBanner(placement);
    }


    /**
     * Re-checks the purchase. Any earlier banner is removed from the frame and destroyed before a
     * new one is made, so repeated onResume calls leave at most one banner. The size is an inline
     * adaptive banner 320 dp wide for the current orientation. When ads are purchased, the frame
     * is hidden instead, and any exception is swallowed.
     */
    private void loadAATBanner(StickyBannerPlacement placement) {
        try {
            if (!NewBillingSingleton.getInstance(OpenWhatsapp.this).isAdsPurchased()) {
                adContainerView = findViewById(R.id.googleBannerAdFrameLayout);
                if (googleBannerAd != null) {
                    adContainerView.removeView(googleBannerAd);
                    googleBannerAd.destroy();
                }
                googleBannerAd = new AdView(SpyChatApplication.applicationInstance());
                googleBannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                googleBannerAd.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(SpyChatApplication.applicationInstance(), 320));
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad in the background.
                googleBannerAd.loadAd(adRequest);

                // Wrap-content with centre gravity keeps the banner in the middle of the frame.
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayoutParams.gravity = Gravity.CENTER;
                adContainerView.addView(googleBannerAd, frameLayoutParams);
            } else {
                adContainerView = findViewById(R.id.googleBannerAdFrameLayout);
                View placementView = findViewById(R.id.googleBannerAdFrameLayout);
                placementView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the sticky placement's view from whatever parent holds it; the banner that
     * loadAATBanner added stays in the frame.
     */
    private void removePlacementView(StickyBannerPlacement placement) {
        adContainerView = findViewById(R.id.googleBannerAdFrameLayout);
        View placementView = placement.getPlacementView();
        if (placementView != null) {
            if (placementView.getParent() != null) {
                ((ViewGroup) placementView.getParent()).removeView(placementView);
            }
        }
    }
}
