/*
 * Runs the premium purchase screen. On create it opens the RevenueCat paywall when that SDK's
 * setup is done, and closes as soon as the paywall returns a result; otherwise it records a
 * Crashlytics exception. Alongside that, it holds a three-card price picker and price labels built
 * from NewBillingSingleton product details, plus an auto-rotating offers pager. It also has two
 * server-backed checkouts, "pau" and "ptm", that first require a logged-in user. Those checkouts
 * save an order id, open an external payment screen, verify the order with LoginUtility, and
 * announce success through the "OnAdsFreePurchasedBrodcast" local broadcast.
 */
package com.galderex.hide.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.ProductDetails;
import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.login.LoginUtility;
import com.galderex.hide.login.RazCheckoutProcess;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.newBilling.RevenueCatBillingSingleton;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.Utilities;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"MissingPermission", "deprecation"})
public class GoPremiumActivity extends BaseActivity implements View.OnClickListener, PaywallResultHandler {


    // The offer pager, its adapter and its dot indicator are built by doSlideOffers and set to
    // null in onDestroy, so the delayed rotation task in loopOffers finds them null and stops.
    private ViewPager viewPager;
    private PageAdapterForOffers pageAdapterForOffers;
    private TabLayout tabLayout;


    private TextView premium_price;
    private LinearLayout progressBarLayout;
    private ProgressBar progressBar;
    private TextView subScribtionDisclaimer;
    private Button subScribeBtn;


    // Struck-through full prices: card 1 is the lifetime (AddFree) plan and card 2 the six-month
    // plan. The monthly card 3 has no struck-through price.
    private TextView actualPrice1;
    private TextView actualPrice2;


    // The amountN labels show the store's formatted price for card N: 1 lifetime, 2 six-month, 3
    // monthly. selectPriceView recolours them, together with the duration and monthYear labels, to
    // mark the selected card.
    private TextView amount1;

    private TextView amount2;
    private TextView amount3;
    private TextView duration2;

    private TextView duration3;
    private TextView monthYear1;
    private TextView monthYear2;
    private TextView monthYear3;
    // The "save N%" badges on the lifetime and six-month cards; setPrice fills their text and
    // selectPriceView shows at most one of them.
    private TextView headerText1;
    private TextView headerText2;

    private Button go_premium;

    private TextView headerText3;
    // A blocking overlay shown while a server call or an external checkout is in progress, and
    // hidden in each callback.
    private RelativeLayout fullScreenProgressLayout;
    private LinearLayout priceView1;
    private LinearLayout priceView2;
    private LinearLayout priceView3;

    // When true, leaving the screen (back press or purchase success) sends the user home instead
    // of returning to the previous screen.
    private boolean isFromNotification = false;
    // The order id returned by getRazOrder in onPauItemTapped, which checkRazOrderStatus later
    // sends to the server for verification.
    private String razOrderId;
    // The order id built locally in onPtmItemTapped; handlePytmResponse reuses it to ask the
    // server for the transaction's status.
    private String orderId;
    // The request code for the external payment screen started by onPtmItemTapped;
    // onActivityResult matches on it to start verification.
    static final int paytmActivityResponse = 2345;
    // The checkout the user picked: "ptm", "pau", or null for Play billing. It is kept so
    // onPurchaseItemTapped can resume the same flow after login.
    private String paymentVia;
    // The product behind the selected price card. It starts as six-month, matching card 2, and is
    // read by getSelectedSKU and openGoogleWallet.
    private NewBillingSingleton.ProductType selectedPackage = NewBillingSingleton.ProductType.SixMonthInApp;
    private PaywallActivityLauncher launcher;

    // canShowAdOnResume is cleared before the base onCreate runs, so it is already false during
    // that call.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        canShowAdOnResume = false;
        super.onCreate(savedInstanceState);
        // Obtains the billing singleton with this activity so it exists before any price or
        // purchase call; the returned instance is not kept.
        NewBillingSingleton.getInstance(this);

        setContentView(R.layout.activity_pro_new_with_subscription);

        // The paywall is launched only after the RevenueCat singleton reports setup done.
        // isPurchaseStarted is set first so other code can see that a purchase is under way.
        if (RevenueCatBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isSetupDone) {
            RevenueCatBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isPurchaseStarted = true;
            // This activity serves both as the host and as the PaywallResultHandler, so
            // onActivityResult(PaywallResult) receives the outcome.
            launcher= new PaywallActivityLauncher(this, this);
            launcher.launch();
        } else {
            // When setup is not done, no paywall opens; the condition is only reported to
            // Crashlytics and the plain layout stays on screen.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(new Throwable("Setup not done : "));
        }
    }

    // Marks one of the three price cards as selected. It sets selectedPackage and the plan
    // disclaimer, switches the backgrounds, shows that card's savings badge, and colours that
    // card's labels primary and the others secondary. A view that matches none of the three cards
    // changes nothing.
    private void selectPriceView(LinearLayout tappedView) {


        // Primary marks the selected card's text and secondary marks the others.
        int primaryeColor = Color.parseColor("#37BCF3");
        int secondaryColor = Color.parseColor("#383F45");

        if (tappedView.equals(priceView1)) {
            TextView planMsg = findViewById(R.id.planMsg);
            planMsg.setText(R.string.life_time_disclaimer);

            selectedPackage = NewBillingSingleton.ProductType.AddFree;
            headerText1.setVisibility(View.VISIBLE);
            headerText2.setVisibility(View.INVISIBLE);

            priceView1.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_selected));
            priceView2.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_white));
            priceView3.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_white));

            duration2.setTextColor(secondaryColor);
            duration3.setTextColor(secondaryColor);
            monthYear1.setTextColor(primaryeColor);

            monthYear2.setTextColor(secondaryColor);
            monthYear3.setTextColor(secondaryColor);
            actualPrice1.setTextColor(primaryeColor);
            actualPrice2.setTextColor(secondaryColor);

            amount1.setTextColor(primaryeColor);
            amount2.setTextColor(secondaryColor);
            amount3.setTextColor(secondaryColor);

        } else if (tappedView.equals(priceView2)) {
            TextView planMsg = findViewById(R.id.planMsg);
            planMsg.setText(R.string.six_month_disclaimer);

            selectedPackage = NewBillingSingleton.ProductType.SixMonthInApp;
            headerText1.setVisibility(View.INVISIBLE);

            headerText2.setVisibility(View.VISIBLE);
            priceView2.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_selected));
            priceView1.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_white));
            priceView3.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_white));

            duration2.setTextColor(primaryeColor);
            duration3.setTextColor(secondaryColor);
            monthYear2.setTextColor(primaryeColor);

            monthYear1.setTextColor(secondaryColor);
            monthYear3.setTextColor(secondaryColor);
            actualPrice2.setTextColor(primaryeColor);
            actualPrice1.setTextColor(secondaryColor);

            amount2.setTextColor(primaryeColor);
            amount1.setTextColor(secondaryColor);
            amount3.setTextColor(secondaryColor);


        } else if (tappedView.equals(priceView3)) {
            TextView planMsg = findViewById(R.id.planMsg);
            planMsg.setText(R.string.one_month_disclaimer);
            // The monthly card has no savings badge, so both badges are hidden and neither
            // struck-through price is highlighted.
            selectedPackage = NewBillingSingleton.ProductType.MonthlyInApp;

            priceView3.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_selected));
            priceView2.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_white));
            priceView1.setBackground(ContextCompat.getDrawable(this, R.drawable.pro_price_bg_corner_white));

            headerText1.setVisibility(View.INVISIBLE);
            headerText2.setVisibility(View.INVISIBLE);

            duration3.setTextColor(primaryeColor);
            duration2.setTextColor(secondaryColor);

            monthYear3.setTextColor(primaryeColor);
            monthYear2.setTextColor(secondaryColor);
            monthYear1.setTextColor(secondaryColor);


            actualPrice1.setTextColor(secondaryColor);
            actualPrice2.setTextColor(secondaryColor);

            amount3.setTextColor(primaryeColor);
            amount2.setTextColor(secondaryColor);
            amount1.setTextColor(secondaryColor);
        }
    }

    // Fills the price cards once NewBillingSingleton has fetched product details; otherwise it
    // shows the progress bar and hides the price UI. The "PriceFetched" broadcast calls this again
    // once prices arrive. The monthly price is the base for the struck-through prices and discount
    // badges of the other two plans.
    public void setPrice() {
        if (NewBillingSingleton.getInstance(GoPremiumActivity.this).isPriceFetched) {

            ProductDetails productDetails = NewBillingSingleton.getInstance(this).productDetailOfProduct(NewBillingSingleton.ProductType.MonthlyInApp);

            if (productDetails != null) {
               ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                amount3.setText( offerDetails.getFormattedPrice());
            }


            ProductDetails.OneTimePurchaseOfferDetails monthlyOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            long monthlyPrice = monthlyOfferDetails.getPriceAmountMicros();
            // Whole currency units, with the fraction dropped by long division. For example,
            // 59,990,000 micros gives 59, and it is used for the struck-through prices below.
            long price = monthlyOfferDetails.getPriceAmountMicros() / 1000000L;

            ProductDetails productDetail2 = NewBillingSingleton.getInstance(this).productDetailOfProduct(NewBillingSingleton.ProductType.SixMonthInApp);

            if (productDetail2 != null) {
                ProductDetails.OneTimePurchaseOfferDetails productOfferDetails = productDetail2.getOneTimePurchaseOfferDetails();
                amount2.setText(productOfferDetails.getFormattedPrice());

                Currency c1 = Currency.getInstance(productOfferDetails.getPriceCurrencyCode());

                // The six-month "full price" is six whole monthly units after the currency symbol.
                // With a monthly price of 59.99, the label shows the symbol followed by 354.
                actualPrice2.setText(c1.getSymbol() + (price * 6));
                actualPrice2.setPaintFlags(actualPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                // Both prices are cut to tenths of a unit before comparing. For example, a
                // six-month price of 24,990,000 micros gives 249, and a monthly price of 5,990,000
                // gives 59 × 6 = 354. The result is 100 − 70.34 = 29.66, which truncates to a 29%
                // badge.
                int discount = calculateDiscountPercent(productOfferDetails.getPriceAmountMicros() / 100000L, monthlyPrice / 100000L * 6);

               headerText2.setText(getText(R.string.save) + " " + discount + "%");
            }

            ProductDetails productDetail = NewBillingSingleton.getInstance(this).productDetailOfProduct(NewBillingSingleton.ProductType.AddFree);

            if (productDetail != null) {
                ProductDetails.OneTimePurchaseOfferDetails  productOfferDetails = productDetail.getOneTimePurchaseOfferDetails();

                amount1.setText( productOfferDetails.getFormattedPrice());

                Currency c1 = Currency.getInstance(productOfferDetails.getPriceCurrencyCode());

                // The lifetime "full price" is 36 whole monthly units; a monthly price of 59 shows
                // as 2124.
                actualPrice1.setText(c1.getSymbol() + (price * 36));
                actualPrice1.setPaintFlags(actualPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                int discount = calculateDiscountPercent(productOfferDetails.getPriceAmountMicros() / 100000L, monthlyPrice / 100000L * 36);
                headerText1.setText(getText(R.string.save) + " " + discount + "%");
            }
            // Prices are ready, so the loader and disclaimer are hidden and the subscribe button
            // and price sections are shown.
            progressBarLayout.setVisibility(View.GONE);
            subScribtionDisclaimer.setVisibility(View.GONE);
            subScribeBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.subScribeBtnSpacer).setVisibility(View.VISIBLE);
            findViewById(R.id.priceHeader).setVisibility(View.VISIBLE);
            findViewById(R.id.priceFrameLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.viewPagerSpacingView).setVisibility(View.VISIBLE);

            // A failure in getPaytmVersion is swallowed and leaves version null, which hides the
            // Paytm option just as a missing version does.
            String version = null;
            try {
                version = LoginUtility.getPaytmVersion(this);
            } catch (Exception e) {
            }
            if (version == null) {
                findViewById(R.id.patmlayout).setVisibility(View.GONE);
            } else {
                // The currency check uses the selected package at the time of this call; later
                // card taps do not re-run it.
                ProductDetails packageDetails = getSelectedSKU();

                // Paytm is only offered for prices in INR
                if (packageDetails != null) {
                    ProductDetails.OneTimePurchaseOfferDetails details = packageDetails.getOneTimePurchaseOfferDetails();
                    if (details.getPriceCurrencyCode() != null && !details.getPriceCurrencyCode().equalsIgnoreCase("INR")) {
                        findViewById(R.id.patmlayout).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The loading state: only the progress bar is visible until the price broadcast
            // arrives.
            progressBarLayout.setVisibility(View.VISIBLE);
            subScribtionDisclaimer.setVisibility(View.GONE);
            subScribeBtn.setVisibility(View.GONE);
            subScribeBtn.setVisibility(View.GONE);
            findViewById(R.id.subScribeBtnSpacer).setVisibility(View.GONE);
            findViewById(R.id.priceHeader).setVisibility(View.GONE);
            findViewById(R.id.priceFrameLayout).setVisibility(View.GONE);
            findViewById(R.id.viewPagerSpacingView).setVisibility(View.GONE);
        }
        // This runs whether or not prices were fetched. It picks either the pay-via layout or the
        // single subscribe button, and its choice overrides the button visibility set above.
        if (shouldShowPaymentGOption()) {
            findViewById(R.id.payViaLayout).setVisibility(View.VISIBLE);
            subScribeBtn.setVisibility(View.GONE);
            findViewById(R.id.subScribeBtnSpacer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.payViaLayout).setVisibility(View.GONE);
            subScribeBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.subScribeBtnSpacer).setVisibility(View.VISIBLE);

        }
    }


    // Builds the four-page offers pager, links the tab dots to it, and starts the timed rotation.
    // The touch listener pauses rotation while a finger is down.
    private void doSlideOffers() {
        viewPager = findViewById(R.id.viewPager);
        pageAdapterForOffers = new PageAdapterForOffers();
        viewPager.setAdapter(pageAdapterForOffers);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);
        loopOffers();
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    shouldPauseOffer = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    shouldPauseOffer = false;
                }
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // itself.
                return false;
            }
        });
    }

    // Posts a check every 3000 ms on the main looper. Each run advances one page, wrapping from
    // the last page to the first, unless a touch has paused it. It then reschedules itself, so one
    // call keeps the loop running until isFinished is set or the pager is released.
    private void loopOffers() {
        if (!isFinished && viewPager != null && pageAdapterForOffers != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This is re-checked inside the task, because onDestroy or onBackPressed
                        // may run during the 3-second delay.
                        if (!isFinished && viewPager != null && pageAdapterForOffers != null) {
                            if (!shouldPauseOffer) {
                                int nextPage = viewPager.getCurrentItem() + 1;
                                // With four offers, leaving page 3 gives nextPage 4, which is not
                                // below the size, so rotation wraps to page 0.
                                if (nextPage >= pageAdapterForOffers.offerModels.size()) {
                                    nextPage = 0;
                                }
                                viewPager.setCurrentItem(nextPage, true);
                            }
                            // The next step is scheduled even while paused, so rotation resumes on
                            // its own once the finger lifts.
                            loopOffers();
                        }
                    } catch (Exception ex) {
                    }
                }
            }, 3000);
        }
    }

    // Supplies four fixed offer pages (no ads, themes, hidden media, app lock), with their strings
    // taken from the application context.
    class PageAdapterForOffers extends PagerAdapter {
        public List<OfferModel> offerModels = new ArrayList<>();

        public PageAdapterForOffers() {
            OfferModel off1 = new OfferModel(R.drawable.ic_no_ads, SpyChatApplication.applicationInstance().getString(R.string.no_ads), "");
            OfferModel off2 = new OfferModel(R.drawable.unlimited_theme, SpyChatApplication.applicationInstance().getString(R.string.access_all_themes), "");
            OfferModel off3 = new OfferModel(R.drawable.ic_hide_photos_and_videos, SpyChatApplication.applicationInstance().getString(R.string.hide_unlimited_pics_amp_videos), "");
            OfferModel off4 = new OfferModel(R.drawable.ic_app_lock, SpyChatApplication.applicationInstance().getString(R.string.secure_unlimited_apps), "");
            offerModels.add(off1);
            offerModels.add(off2);
            offerModels.add(off3);
            offerModels.add(off4);
        }

        @Override
        public int getCount() {
            return offerModels.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are matched by identity. The cast requires the inflated page root to be a
            // LinearLayout; otherwise this throws ClassCastException.
            return view == (LinearLayout) object;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflates with the application context instead of the activity and attaches the page
            // to the container, as PagerAdapter requires; only the title and image are filled in.
            LayoutInflater layoutInflater = (LayoutInflater) SpyChatApplication.applicationInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.pro_offers_page, container, false);
            TextView title = view.findViewById(R.id.title);
            TextView desc = view.findViewById(R.id.description);
            ImageView promotionImg = view.findViewById(R.id.promotionImg);
            OfferModel offerModel = offerModels.get(position);
            title.setText(offerModel.getTitle());
            promotionImg.setImageResource(offerModel.getImage());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes exactly the view returned by instantiateItem, with the same LinearLayout
            // cast.
            container.removeView((LinearLayout) object);
        }
    }

    // Holds one offer page's image resource, title and description; the adapter reads only the
    // image and title.
    class OfferModel {
        private int image;
        private String title;
        private String description;

        public OfferModel(int image, String title, String description) {
            this.image = image;
            this.title = title;
            this.description = description;
        }

        public int getImage() {
            return image;
        }

        public void setImage(int image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    // Set by the pager's touch listener on ACTION_DOWN and cleared on ACTION_UP, so loopOffers
    // skips page changes while it is set.
    private boolean shouldPauseOffer = false;

    // Once true, loopOffers stops scheduling and any pending task exits without touching the
    // views.
    private boolean isFinished = false;

    // Stops the offer loop and drops the pager references. It then unregisters the local receiver,
    // which login registers only when the user is not logged in, so the call is wrapped to swallow
    // any exception.
    @Override
    protected void onDestroy() {
        this.isFinished = true;
        this.viewPager = null;
        this.pageAdapterForOffers = null;
        this.tabLayout = null;
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(SpyChatApplication.applicationInstance()).unregisterReceiver(localBroadcastReciver);
        } catch (Exception ex) {

        }
    }

    // Stops the offer loop first. A screen opened from a notification finishes and goes home;
    // otherwise the default back behaviour applies.
    @Override
    public void onBackPressed() {

        this.isFinished = true;
        if (isFromNotification) {
            finish();
            Utilities.goToHome(this);
        } else {
            super.onBackPressed();
        }
    }

    // Handles local broadcasts on the main thread. "PriceFetched" refreshes the price cards, and
    // "OnAdsFreePurchasedBrodcast" sends the user home and closes this screen. Any exception,
    // including one from a null action, is swallowed.
    private BroadcastReceiver localBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("PriceFetched")) {
                    setPrice();
                } else if (intent.getAction().equals("OnAdsFreePurchasedBrodcast")) {
                    // The two branches differ only in order: notification launches call finish
                    // before goToHome, and other launches call goToHome first.
                    if (isFromNotification) {
                        finish();
                        Utilities.goToHome(GoPremiumActivity.this);
                    } else {
                        Utilities.goToHome(GoPremiumActivity.this);
                        finish();
                    }
                }

            } catch (Exception ex) {
            }
        }
    };

    // Only the three price cards react to clicks; any other view registered with this listener
    // does nothing.
    @Override
    public void onClick(View view) {
        if (view.equals(priceView1) || view.equals(priceView2) || view.equals(priceView3)) {
            selectPriceView((LinearLayout) view);
        }

    }

    // Closes the screen for every paywall outcome, whether purchased, cancelled or errored.
    @Override
    public void onActivityResult(PaywallResult result) {
        finish();
    }

    private boolean shouldShowPaymentGOption() {
        ProductDetails packageDetails = getSelectedSKU();
        if (packageDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails details = packageDetails.getOneTimePurchaseOfferDetails();
            String countryCode = details.getPriceCurrencyCode();
            ArrayUtils.contains(Constants.supportedCurrency, countryCode);
        }
        return false;
    }

    // Starts a Play billing purchase of the product on the selected card.
    private void openGoogleWallet() {
        NewBillingSingleton.getInstance(GoPremiumActivity.this).purchaseItem(GoPremiumActivity.this, selectedPackage);
    }

    // The "pau" checkout: it needs a login and an email. It asks the server for an order for the
    // selected product at the discounted price, then opens RazCheckoutProcess with that order. If
    // login is not complete, login() starts it, and onPurchaseItemTapped later re-enters here
    // through the saved paymentVia.
    private void onPauItemTapped() {
        this.paymentVia = "pau";
        if (login()) {
            String email = LoginUtility.getEmail();
            if (email != null && !email.isEmpty()) {
                ProductDetails packageDetails = getSelectedSKU();
                fullScreenProgressLayout.setVisibility(View.VISIBLE);
                ProductDetails.OneTimePurchaseOfferDetails details = packageDetails.getOneTimePurchaseOfferDetails();
                // The amount sent here and the amount passed to the checkout screen both come from
                // getPriceFromSKU, so they match.
                LoginUtility.getRazOrder(email, getSkuFromSkuDetails(packageDetails), details.getPriceCurrencyCode(), getPriceFromSKU(packageDetails), new LoginUtility.PytServiceResponse() {
                    @Override
                    public void onPytmCheckSum(boolean success, JSONObject response) {
                        fullScreenProgressLayout.setVisibility(View.GONE);
                        if (!success) {
                            Toast.makeText(GoPremiumActivity.this, R.string.trans_failed, Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // A status of 0 means the server refused to create the order; the
                                // missing key and other parse errors fall into the silent catch
                                // below.
                                int status = response.getInt("status");
                                if (status == 0) {
                                    Toast.makeText(GoPremiumActivity.this, R.string.trans_failed, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String order_id = response.getString("order_id");

                                if (order_id == null || order_id.isEmpty()) {
                                    Toast.makeText(GoPremiumActivity.this, R.string.trans_failed, Toast.LENGTH_LONG).show();
                                } else {

                                    // Saved so checkRazOrderStatus can confirm this exact order
                                    // afterwards.
                                    razOrderId = order_id;
                                    Intent intent = new Intent(GoPremiumActivity.this, RazCheckoutProcess.class);
                                    intent.putExtra("amount", getPriceFromSKU(packageDetails));
                                    intent.putExtra("currency", details.getPriceCurrencyCode());
                                    intent.putExtra("order_id", order_id);
                                    intent.putExtra("product_desc", getDescriptionForSku(packageDetails));
                                    startActivity(intent);
                                    isRazScreenOpened = true;
                                }

                            } catch (Exception e) {

                            }

                        }
                    }
                });
            } else {
                Toast.makeText(this, R.string.in_app_error, Toast.LENGTH_LONG).show();
            }
        }
    }


    private boolean isAlertOfPaytm;

    // The "ptm" checkout: it needs a login and an email. It builds an order id, gets a transaction
    // token from the server, and opens the Paytm app for request code 2345. The overlay stays
    // visible until onActivityResult starts verification or a step fails.
    private void onPtmItemTapped() {
        this.paymentVia = "ptm";
        if (login()) {
            String email = LoginUtility.getEmail();
            if (email != null && !email.isEmpty()) {

                // The order id is the epoch seconds, then "_" and the first two email characters
                // when the email is longer than 3 characters, then a random number from 0 to 999
                // with no separator. For example, seconds S, email "user@x" and random 42 give
                // "S_us42".
                this.orderId = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                if (email.length() > 3) {
                    this.orderId = this.orderId + "_" + email.substring(0, 2);
                }
                int n = new Random().nextInt(1000);
                this.orderId = this.orderId + n;
                ProductDetails packageDetails = getSelectedSKU();
                // The discounted price from getPriceFromSKU; the same value goes to the checksum
                // request and to the Paytm intent.
                double price = getPriceFromSKU(packageDetails);
                fullScreenProgressLayout.setVisibility(View.VISIBLE);
                // An empty click listener makes the overlay consume taps, so the screen underneath
                // cannot be used while the payment is pending.
                fullScreenProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                LoginUtility.getPytCheckSum(this.orderId, email, getSkuFromSkuDetails(packageDetails), price + "", new LoginUtility.PytServiceResponse() {
                    @Override
                    public void onPytmCheckSum(boolean success, JSONObject response) {
                        if (!success) {
                            Toast.makeText(SpyChatApplication.applicationInstance(), R.string.trans_failed, Toast.LENGTH_LONG).show();
                            fullScreenProgressLayout.setVisibility(View.GONE);
                        } else {
                            String txnToken = null;
                            try {
                                // A missing "body" or "txnToken" throws inside the try and leaves
                                // txnToken null, which is handled below as a failure.
                                JSONObject body = response.getJSONObject("body");
                                if (body != null && body.getString("txnToken") != null) {
                                    txnToken = body.getString("txnToken");
                                }
                            } catch (Exception ex) {

                            }
                            if (txnToken == null || txnToken.isEmpty()) {
                                Toast.makeText(SpyChatApplication.applicationInstance(), R.string.trans_failed, Toast.LENGTH_LONG).show();
                                fullScreenProgressLayout.setVisibility(View.GONE);
                            } else {
                                // The app version is read again here because it decides which
                                // Paytm entry screen and which extras layout to use.
                                String version = LoginUtility.getPaytmVersion(GoPremiumActivity.this);
                                if (version == null) {
                                    Toast.makeText(GoPremiumActivity.this, R.string.in_app_error, Toast.LENGTH_LONG).show();
                                    fullScreenProgressLayout.setVisibility(View.GONE);
                                    return;
                                }
                                // If versionCompare reports a version below 8.6.0, or the string
                                // equals "8.6.0" exactly, the splash entry is used with the
                                // amount, order and token in a "bill" bundle. Newer versions are
                                // sent flat extras to the recharge payment activity.
                                if (LoginUtility.versionCompare(version, "8.6.0") < 0 || version.equals("8.6.0")) {
                                    fullScreenProgressLayout.setVisibility(View.VISIBLE);
                                    isAlertOfPaytm = true;
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("net.one97.paytm", "net.one97.paytm.AJRJarvisSplash"));
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("nativeSdkForMerchantAmount", price);
                                    bundle.putString("orderid", orderId);
                                    bundle.putString("txnToken", txnToken);
                                    bundle.putString("mid", "YOUR_PAYTM_MERCHANT_ID");
                                    intent.putExtra("paymentmode", 2);
                                    intent.putExtra("bill", bundle);
                                    startActivityForResult(intent, paytmActivityResponse);
                                } else {
                                    fullScreenProgressLayout.setVisibility(View.VISIBLE);
                                    isAlertOfPaytm = true;

                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("net.one97.paytm", "net.one97.paytm.AJRRechargePaymentActivity"));
                                    intent.putExtra("paymentmode", 2);
                                    intent.putExtra("enable_paytm_invoke", true);
                                    intent.putExtra("paytm_invoke", true);
                                    intent.putExtra("price", price + "");
                                    intent.putExtra("nativeSdkEnabled", true);
                                    intent.putExtra("orderid", orderId);
                                    intent.putExtra("txnToken", txnToken);
                                    intent.putExtra("mid", "YOUR_PAYTM_MERCHANT_ID");
                                    startActivityForResult(intent, paytmActivityResponse);
                                }
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(SpyChatApplication.applicationInstance(), R.string.in_app_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Returns the fetched product details for the selected card, or null when the billing
    // singleton has none; callers null-check the result.
    private ProductDetails getSelectedSKU() {
        ProductDetails packageDetails = NewBillingSingleton.getInstance(GoPremiumActivity.this).productDetailOfProduct(selectedPackage);
        return packageDetails;
    }

    // Returns the selected product's price in whole units, minus 5%, falling back to 59 when there
    // are no details. For example, 24,990,000 micros becomes 24 after long division, and 24 −
    // 24/100 × 5 = 22.8; the fallback gives 59 − 2.95 = 56.05.
    private double getPriceFromSKU(ProductDetails packageDetails) {
        double price = 59;
        if (packageDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails details = packageDetails.getOneTimePurchaseOfferDetails();

            price = details.getPriceAmountMicros() / 1000000L;

        }
        // 5% discount
        price = price - price / 100 * 5;
        return price;
    }

    // Maps a product id to the server SKU constant by comparing it with each ProductType name. A
    // null product or an unmatched id falls back to the lifetime SKU.
    private String getSkuFromSkuDetails(ProductDetails packageDetails) {
        String sku = Constants.LifetimeSku;
        if (packageDetails != null) {
            if (packageDetails.getProductId().equals(NewBillingSingleton.ProductType.MonthlyInApp.toString())) {
                sku = Constants.MonthSku;
            } else if (packageDetails.getProductId().equals(NewBillingSingleton.ProductType.SixMonthInApp.toString())) {
                sku = Constants.SixMonthSku;
            } else if (packageDetails.getProductId().equals(NewBillingSingleton.ProductType.AddFree.toString())) {
                sku = Constants.LifetimeSku;
            }
        }
        return sku;
    }

    // Request code 2345 is the Paytm return: verification is started, then the checkout choice is
    // cleared. Request code 121 is passed to LoginUtility.handleGoogleLogin, and any other code is
    // left to the base class.
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == GoPremiumActivity.paytmActivityResponse) {
            // The returned intent is not read; the outcome comes from asking the server about
            // orderId, so a cancelled or crashed Paytm screen is still checked.
            this.handlePytmResponse(intent);
            // These are cleared at once while verification continues asynchronously, which is fine
            // because the callback reads only orderId.
            this.paymentVia = null;
            this.isAlertOfPaytm = false;
        } else if (requestCode == 121) {
            fullScreenProgressLayout.setVisibility(View.GONE);
            LoginUtility.handleGoogleLogin(intent, new LoginUtility.LoginFeedback() {
                @Override
                public void loginSuccesfullyDone() {
                    // After a successful login, the checkout saved in paymentVia resumes without a
                    // second tap.
                    onPurchaseItemTapped();
                }

                @Override
                public void userCancelledVerificationViaTrueCaller() {
                    Toast.makeText(GoPremiumActivity.this, R.string.trans_failed, Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void loginFailed() {
                    Toast.makeText(GoPremiumActivity.this, R.string.trans_failed, Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void trueCallerLoginFailed() {
                    Toast.makeText(GoPremiumActivity.this, R.string.trans_failed, Toast.LENGTH_LONG).show();
                    fullScreenProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void moveToOTPLogin() {

                }


            });
        }
    }


    // Set to true once the "pau" checkout screen has been started.
    private boolean isRazScreenOpened = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Asks the server for razOrderId's result. Only status true with txn_status "s" grants the
    // purchase, shows thanks and broadcasts success. A false status does nothing visible, and a
    // JSON error or failed call shows the generic error toast.
    private void checkRazOrderStatus() {
        fullScreenProgressLayout.setVisibility(View.VISIBLE);
        LoginUtility.updateRazorResponse(razOrderId, new LoginUtility.PytServiceResponse() {
            @Override
            public void onPytmCheckSum(boolean success, JSONObject response) {
                fullScreenProgressLayout.setVisibility(View.GONE);
                if (success) {
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            String txnStatus = response.getString("txn_status");
                            if (txnStatus.equals("s")) {
                                NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).showPurchaseThankyouToast();
                                NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).setAdsPurchaseByServer(true);
                                Intent i = new Intent("OnAdsFreePurchasedBrodcast");
                                LocalBroadcastManager.getInstance(SpyChatApplication.applicationInstance()).sendBroadcast(i);
                            } else {
                                Toast.makeText(SpyChatApplication.applicationInstance(), R.string.trans_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SpyChatApplication.applicationInstance(), R.string.in_app_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SpyChatApplication.applicationInstance(), R.string.in_app_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Picks the checkout description string for the product, using the same id matching and
    // lifetime fallback as getSkuFromSkuDetails.
    private String getDescriptionForSku(ProductDetails packageDetails) {
        String desc = SpyChatApplication.applicationInstance().getString(R.string.raz_desc_lifetime);
        if (packageDetails != null) {
            if (packageDetails.getProductId().equals(NewBillingSingleton.ProductType.MonthlyInApp.toString())) {
                desc = SpyChatApplication.applicationInstance().getString(R.string.raz_desc_month);
            } else if (packageDetails.getProductId().equals(NewBillingSingleton.ProductType.SixMonthInApp.toString())) {
                desc = SpyChatApplication.applicationInstance().getString(R.string.raz_desc_6_month);
            } else if (packageDetails.getProductId().equals(NewBillingSingleton.ProductType.AddFree.toString())) {
                desc = SpyChatApplication.applicationInstance().getString(R.string.raz_desc_lifetime);
            }
        }
        return desc;
    }


    // Verifies the Paytm order by orderId on the server. txn_status "s" marks the purchase and
    // broadcasts success; "f" shows a failure toast; any other value shows the generic error. A
    // failed call or a null body shows the failure toast, and a parse error only prints its stack
    // trace.
    private void handlePytmResponse(final Intent i) {
        fullScreenProgressLayout.setVisibility(View.VISIBLE);
        LoginUtility.updatePaytmResponse(orderId, new LoginUtility.PytServiceResponse() {
            public void onPytmCheckSum(final boolean b, final JSONObject jsonObject) {
                fullScreenProgressLayout.setVisibility(View.GONE);
                if (!b || jsonObject == null) {
                    Toast.makeText(SpyChatApplication.applicationInstance(), R.string.trans_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    final String string = jsonObject.getString("txn_status");
                    if (string.equals("s")) {
                        NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).showPurchaseThankyouToast();
                        // The purchase is recorded as server-granted before the broadcast, so the
                        // receiver's home screen already sees it.
                        NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).setAdsPurchaseByServer(true);
                        Intent i = new Intent("OnAdsFreePurchasedBrodcast");
                        LocalBroadcastManager.getInstance(SpyChatApplication.applicationInstance()).sendBroadcast(i);
                        return;
                    } else if (string.equals("f")) {
                        Toast.makeText(GoPremiumActivity.this, GoPremiumActivity.this.getString(R.string.trans_failed), Toast.LENGTH_LONG).show();
                        return;

                    } else {
                        Toast.makeText(SpyChatApplication.applicationInstance(), R.string.in_app_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        });
    }

    // Routes a purchase to the saved checkout. With no paymentVia, it buys the lifetime product
    // through Play billing, which also covers a login that was not started from a "ptm" or "pau"
    // tap.
    private void onPurchaseItemTapped() {
        if (this.paymentVia != null) {
            if (this.paymentVia.equals("ptm")) {
                onPtmItemTapped();
            } else if (this.paymentVia.equals("pau")) {
                onPauItemTapped();
            }
        } else {
            NewBillingSingleton.getInstance(GoPremiumActivity.this).purchaseItem(GoPremiumActivity.this, NewBillingSingleton.ProductType.AddFree);
        }
    }

    // Counts the user as logged in if LoginUtility holds either a phone number or an email.
    // Otherwise it registers the local receiver for "LoginSuccessFul", starts the login flow, and
    // returns false, so the caller stops and waits.
    private boolean login() {
        String liUser = LoginUtility.getLogedInNumbr();
        if (liUser != null && !liUser.isEmpty()) {
            return true;
        } else {
            String email = LoginUtility.getEmail();
            if (email != null && !email.isEmpty()) {
                return true;
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReciver, new IntentFilter("LoginSuccessFul"));
        loginWithOtp();
        return false;
    }

    // If LoginUtility.loginWithGoogle returns true, the purchase resumes at once. If it returns
    // false, the overlay stays visible until the result with request code 121 arrives in
    // onActivityResult.
    private void loginWithOtp() {
        fullScreenProgressLayout.setVisibility(View.VISIBLE);
        if (LoginUtility.loginWithGoogle(GoPremiumActivity.this)) {
            onPurchaseItemTapped();
            fullScreenProgressLayout.setVisibility(View.GONE);
        } else {
            fullScreenProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    // Returns the percentage saved relative to fullPrice, truncated toward zero. For example,
    // price 249 and fullPrice 354 give 29; a fullPrice of 0 makes the float division infinite or
    // NaN before the int cast.
    private int calculateDiscountPercent(final long price, final long fullPrice) {
        return (int) (100.0 - (float) price / fullPrice * 100.0F);
    }
}
