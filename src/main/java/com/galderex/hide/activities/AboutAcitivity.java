/*
 * Opens the about, privacy-policy or terms page, picked by the intent extras "open_privacy",
 * "open_terms" and "FromWhatsWeb". When the language setting is not English, the page opens in a
 * Chrome custom tab and this activity's layout goes unused. In that case the built tab intent is
 * also stored in the shared singleton. In English the page loads into the layout's WebView, or an
 * error text shows instead when the device is offline. In the WebView case, a WebViewClient shows
 * a loader view while each page loads.
 */
package com.galderex.hide.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.galderex.hide.R;
import com.galderex.hide.utils.Singlton;
import com.galderex.hide.utils.Utilities;

public class AboutAcitivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Both extras default to false. With neither set, the about page is chosen.
        boolean isFromPrivacy = getIntent().getBooleanExtra("open_privacy", false);
        boolean isFromToS = getIntent().getBooleanExtra("open_terms", false);

        boolean isEnglish = Utilities.getLanguage().equals("English");
        if (!isEnglish) {
            // non-English users get the page in a Chrome custom tab
            String urlToLoad = "https://vaultsite.example/Terms.html";
            Boolean isFromWhatsWeb = getIntent().getBooleanExtra("FromWhatsWeb", false);
            if (isFromWhatsWeb) {
                // Privacy is checked before terms, so with both extras true the privacy page wins.
                // Example: FromWhatsWeb=true with open_terms=true gives the terms page, and with
                // no extras it gives the separate about page.
                if (isFromPrivacy) {
                    urlToLoad = "https://vaultsite.example/PrivacyPolicy.html";
                } else if (isFromToS) {
                    urlToLoad = "https://vaultsite.example/Terms.html";
                } else {
                    urlToLoad = "https://devstudio.example/SpyChat/WhatsWeb/about.html";
                }
            } else {
                if (isFromPrivacy) {
                    urlToLoad = "https://vaultsite.example/PrivacyPolicy.html";
                } else if (isFromToS) {
                    urlToLoad = "https://vaultsite.example/Terms.html";
                } else {
                    urlToLoad = "https://vaultsite.example/About.html";
                }
            }

            // setPackage pins the launch to the Chrome package, which is why this check runs
            // first. Without Chrome only a toast appears and no page opens, though the activity
            // stays open.
            if (Utilities.isChromeInstalled(this)) {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setData(Uri.parse(urlToLoad));
                customTabsIntent.intent.setPackage("com.android.chrome");
                Singlton.getInstance().setCustomTabsIntent(customTabsIntent);
                customTabsIntent.launchUrl(this, Uri.parse(urlToLoad));
            } else {
                Toast.makeText(this, "Make sure you have chrome installed and enabled!", Toast.LENGTH_SHORT).show();
            }
        } else {
            WebView webView = findViewById(R.id.webview);
            Boolean isFromWhatsWeb = getIntent().getBooleanExtra("FromWhatsWeb", false);
            // Connectivity is checked only once, at creation. When offline no URL is loaded, and
            // the error text stays visible until the activity is recreated.
            if (isOnline()) {
                // Unlike the custom-tab branch, FromWhatsWeb is checked before the other extras
                // here. When it is true, open_privacy and open_terms are ignored and the about
                // page loads.
                if (isFromWhatsWeb) {
                    webView.loadUrl("http://www.devstudio.example/SpyChat/WhatsWeb/about.html");
                } else {
                    if (isFromPrivacy) {
                        webView.loadUrl("https://vaultsite.example/api/PrivacyPolicy.html");
                    } else if (isFromToS) {
                        webView.loadUrl("https://vaultsite.example/Terms.html");
                    } else {
                        webView.loadUrl("https://vaultsite.example/api/About.html");
                    }
                }
                findViewById(R.id.story_error_text).setVisibility(View.GONE);
            } else {
                findViewById(R.id.story_error_text).setVisibility(View.VISIBLE);
            }

            webView.setKeepScreenOn(true);
            // The client hides the loader on finish and also on error, so a failed load does not
            // leave the loader showing.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    findViewById(R.id.loader_layout).setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    findViewById(R.id.loader_layout).setVisibility(View.GONE);
                }
            });
        }
    }
}
