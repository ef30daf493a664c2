/*
 * Static helpers shared by screens. They fill an AdsViewHolder row with a native banner from
 * FacebookNativeAdsHandler or an in-house ad from Singlton, list vendor auto-start settings
 * screens, check notification-listener and usage-stats access, and show confirm or OK dialogs that
 * report taps to a DgBtnListener. Both banner loaders run the same steps: hide both containers,
 * clear the banner container, render the banner into it and show it, returning true only when a
 * banner was added.
 */
package com.galderex.hide.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.applock.DgBtnListener;
import com.galderex.hide.dto.OurAdsModel;
import com.galderex.hide.extraPermissions.IntentComponentModel;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonMethods {

    /**
     * Returns false when an argument is null, the handler gives no ad, or any step throws; in each
     * of those cases both containers stay hidden. Old children are removed before the new banner
     * is added, so rebinding a recycled row leaves exactly one banner in the container.
     */
    public static boolean loadFbBannerAd(AdsViewHolder adsViewHolder, Activity activity){
        if(activity == null || adsViewHolder == null)
            return false;
        // Hiding first means a recycled row shows no stale ad when this load fails.
        adsViewHolder.getFbBannerAdView().setVisibility(View.GONE);
        adsViewHolder.getInMobiAdView().setVisibility(View.GONE); // just a check

        try {

            NativeBannerAd nativeBannerAd = FacebookNativeAdsHandler.getInstance().getNativeBannerAd(activity, null);

            if (nativeBannerAd != null && activity != null && adsViewHolder != null) {

                adsViewHolder.getFbBannerAdView().removeAllViews();

                // Near-white background with black title text for the rendered banner.
                int backgroundColor = Color.parseColor("#FCFCFC");

                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(backgroundColor)
                        .setTitleTextColor(Color.BLACK);

                // Renders the banner in the SDK's 100-dp-tall layout and inserts it as the
                // container's first child.
                View mBannerAdView = NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, viewAttributes);
                adsViewHolder.getFbBannerAdView().addView(mBannerAdView, 0);

                adsViewHolder.getFbBannerAdView().setVisibility(View.VISIBLE);
                adsViewHolder.getInMobiAdView().setVisibility(View.GONE); // just a check
                adsViewHolder.getFbBannerAdView().setBackground(activity.getDrawable(R.drawable.customborder));
                return true;
            }
        }
        catch (Exception e){
            return false;
        }
        return false;
    }


    /**
     * Runs the same steps as loadFbBannerAd on the same containers, with the same return values:
     * false for null arguments, no ad or an exception, and true once the banner container is
     * shown.
     */
    public static boolean loadInMobiBannerAd(AdsViewHolder adsViewHolder, Activity activity){
        if(activity == null || adsViewHolder == null)
            return false;
        adsViewHolder.getFbBannerAdView().setVisibility(View.GONE); // just a check
        adsViewHolder.getInMobiAdView().setVisibility(View.GONE);

        try {

            NativeBannerAd nativeBannerAd = FacebookNativeAdsHandler.getInstance().getNativeBannerAd(activity, null);

            if (nativeBannerAd != null && activity != null && adsViewHolder != null) {

                adsViewHolder.getFbBannerAdView().removeAllViews();

                int backgroundColor = Color.parseColor("#FCFCFC");

                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(backgroundColor)
                        .setTitleTextColor(Color.BLACK);

                View mBannerAdView = NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, viewAttributes);
                adsViewHolder.getFbBannerAdView().addView(mBannerAdView, 0);

                adsViewHolder.getFbBannerAdView().setVisibility(View.VISIBLE);
                adsViewHolder.getInMobiAdView().setVisibility(View.GONE); // just a check
                adsViewHolder.getFbBannerAdView().setBackground(activity.getDrawable(R.drawable.customborder));

                return true;
            }
        }
        catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * adsViewHolder is used without a null check. When Singlton returns an ad, Picasso loads its
     * image into the thumbnail and the thumbnail is shown. A tap opens the click action outside
     * the app and logs an "Our Ad Tapped" event. A null ad hides the thumbnail. Each call replaces
     * the previous click listener, so a rebound row opens only its newest ad.
     */
    public static void loadOurAds(AdsViewHolder adsViewHolder, Activity activity){
        OurAdsModel ourAdsModel = Singlton.getInstance().getOurAd();

        if(ourAdsModel != null){
            Picasso.get().load(ourAdsModel.getImageUrl()).into(adsViewHolder.getOurAppsThumbnail());
            adsViewHolder.getOurAppsThumbnail().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A NullPointerException thrown while opening or logging is printed and the
                    // tap is otherwise dropped; other exceptions are not caught here.
                    try {
                      Utilities.handleUrlForOutsideTheApp(ourAdsModel.getClickAction(), activity);
                      Utilities.logEvent("Our Ad Tapped", ourAdsModel.getClickAction());
                    } catch (NullPointerException e) {
                      e.printStackTrace();
                    }
                }
            });

            adsViewHolder.getOurAppsThumbnail().setVisibility(View.VISIBLE);
        }
        else {
            adsViewHolder.getOurAppsThumbnail().setVisibility(View.GONE);
        }
    }

    /**
     * Seven entries (brand, package, activity class) are appended to the caller's list only on SDK
     * levels below 26; from 26 on the list is left untouched. Huawei and Honor point at the same
     * screen, and calling twice appends every entry twice.
     */
    public static void initList(List<IntentComponentModel> autoStartScreens) {
        if(Build.VERSION.SDK_INT >= 26)
            return;
        autoStartScreens.add(new IntentComponentModel("xiaomi","com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        autoStartScreens.add(new IntentComponentModel("oppo","com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"));
        autoStartScreens.add(new IntentComponentModel("vivo","com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        autoStartScreens.add(new IntentComponentModel("Letv","com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        autoStartScreens.add(new IntentComponentModel("huawei","com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        autoStartScreens.add(new IntentComponentModel("Honor","com.huawei.systemmanager",  "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        autoStartScreens.add(new IntentComponentModel("asus","com.asus.mobilemanager"  , "com.asus.mobilemanager.entry.FunctionActivity"));

    }

    /**
     * Returns true when the secure setting listing enabled notification listeners contains this
     * app's package name as a substring; a null setting or any exception gives false.
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        String pkgName = null;
        String listeners = null;
        // With a null context this throws and the exception is swallowed, so the fixed package
        // name below is used.
        try {
            pkgName = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
        }
        if (pkgName == null)
            pkgName = "com.galderex.hide";

        // The null context is replaced only after the package name step, so the resolver lookup
        // below still has a context.
        if (context == null)
            context = SpyChatApplication.applicationInstance();

        ContentResolver c = context.getContentResolver();
        if (c == null)
            c = context.getContentResolver();

        try {
            listeners = Settings.Secure.getString(c, "enabled_notification_listeners");

            if (listeners != null && listeners.contains(pkgName)) {
                return true;
            }
        }
        catch (Exception e){
            // Reports the SDK level, the listeners value read so far, the manufacturer and the
            // model to Crashlytics. A failure while reporting is ignored, and the method falls
            // through to false.
            try {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Forth page "+ Build.VERSION.SDK_INT + " " + listeners +" "+ android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL));
            }
            catch (Exception ex){

            }
        }

        return false;
    }

    /**
     * title and postive must be non-null because their lengths are read. An empty title leaves the
     * title unset, and an empty positive label falls back to the yes string. Cancel dismisses
     * before calling onNegativeBtnClick, while the positive button calls onPositiveBtnClick before
     * dismissing.
     */
    public static void confirmDg(Context context, String title, String msg, String postive, int icon, final DgBtnListener listener){
        CustomDialog builder = new CustomDialog(context);
        if (title.length() > 0)
        builder.setTitle(title);

        final AlertDialog dialog = builder.create();

        builder.setMessage(msg);
        builder.setDialogIcon(icon);

        builder.setNegativeBtn(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {

                        dialog.dismiss();
                        listener.onNegativeBtnClick();

                    }
                });

        builder.setPositiveBtn(postive.length()>0 ? postive : context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onPositiveBtnClick();
                        dialog.dismiss();

                    }
                });

        dialog.show();
    }

    /**
     * Same as the icon overload but always uses the confirm drawable as the icon.
     */
    public static void confirmDg(Context context, String title, String msg, String postive, final DgBtnListener listener){
        CustomDialog builder = new CustomDialog(context);
        if (title.length() > 0)
            builder.setTitle(title);

        final AlertDialog dialog = builder.create();

        builder.setMessage(msg);
        builder.setDialogIcon(R.drawable.confirm);

        builder.setNegativeBtn(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {

                        dialog.dismiss();
                        listener.onNegativeBtnClick();

                    }
                });

        builder.setPositiveBtn(postive.length()>0 ? postive : context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onPositiveBtnClick();
                        dialog.dismiss();

                    }
                });

        dialog.show();
    }


    /**
     * Uses an AppCompat AlertDialog instead of CustomDialog, with no icon. The positive label
     * falls back to the yes string when empty, but negative is used as given and must be non-null.
     * The positive handler does not call dismiss itself; AlertDialog closes on its own after a
     * button tap.
     */
    public static void confirmDg(Context context, String title, String msg, String postive, String negative, final DgBtnListener listener){
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        if(title.length()>0)
            dialog.setTitle(title);
        dialog.setMessage(msg);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, postive.length()>0 ? postive : context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int which) {
                listener.onPositiveBtnClick();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int which) {
                dialog.dismiss();
                listener.onNegativeBtnClick();
            }
        });

        dialog.show();

    }


    /**
     * A null or empty ok label becomes "Ok", and title must be non-null. The dialog is already
     * showing when it is returned, so the caller can dismiss it later; a tap on the button calls
     * onPositiveBtnClick.
     */
    public static androidx.appcompat.app.AlertDialog okDg(Context context, String title, String msg, String ok, final DgBtnListener listener){
        if(ok == null || ok.length() == 0)
            ok = "Ok";
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        if(title.length()>0)
            dialog.setTitle(title);
        dialog.setMessage(msg);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int which) {
                listener.onPositiveBtnClick();
            }
        });
        dialog.show();

        return dialog;

    }

    /**
     * Reads this uid's app-op mode for usage stats. MODE_DEFAULT defers to the PACKAGE_USAGE_STATS
     * permission check; any other mode counts as granted only if it is MODE_ALLOWED, so
     * MODE_IGNORED or MODE_ERRORED give false.
     */
    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        boolean granted = false;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return granted;
    }

}
