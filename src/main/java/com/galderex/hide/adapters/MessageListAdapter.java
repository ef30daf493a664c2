/*
 * Drives the RecyclerView of conversation overviews, mixing message rows with banner ad rows. Each
 * MessageOverviewModel chooses its row type through isForBannerAd and isForAd; banner cells load
 * an Audience Network ad once when created, and message cells are filled on each bind. A message
 * row's avatar is chosen in turn from a cached picture file named by tag and sender, an Icon from
 * UserImages, or the sender's first character over a colour picked by tag. Taps report the bound
 * position to MessagesAdapterListener, and cleanEverything closes the DatabaseHelper and drops the
 * list, listener and activity.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.database.helper.DatabaseHelper;
import com.galderex.hide.dto.MessageOverviewModel;
import com.galderex.hide.interfaces.MessagesAdapterListener;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.reply.model.UserImages;
import com.galderex.hide.utils.Constants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes; RecyclerView only compares them, so any three distinct values work.
     */
    private final int ADS_VIEW_TYPE = 4321;
    private final int MESSAGES_VIEW = 9784;
    private final int BANNER_AD_VIEW_TYPE = 9134;
    private Activity mContext;
    private ArrayList<MessageOverviewModel> messages;
    private MessagesAdapterListener messagesAdapterListener;
    /**
     * Opened in the constructor and reopened by onBindViewHolder if cleanEverything has nulled it.
     */
    private DatabaseHelper databaseHelper;

    public MessageListAdapter(Activity mContext, ArrayList<MessageOverviewModel> messages, MessagesAdapterListener messagesAdapterListener) {
        this.mContext = mContext;
        this.messagesAdapterListener = messagesAdapterListener;
        this.messages = messages;
        initDatabaseHelper(mContext);
    }

    private void initDatabaseHelper(Activity context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Closes the database helper and nulls the list, listener and activity; afterwards
     * getItemCount reports zero, so the RecyclerView sees an empty list.
     */
    public void cleanEverything() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        messagesAdapterListener = null;
        messages = null;
        mContext = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Banner is checked before the plain ad flag, so a model marked as both becomes a banner
        // row; everything else is a message row.
        if (!messages.isEmpty() && messages.get(position).isForBannerAd()) {
            return BANNER_AD_VIEW_TYPE;
        } else if (!messages.isEmpty() && messages.get(position).isForAd()) {
            return ADS_VIEW_TYPE;
        } else {
            return MESSAGES_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the banner, ADS_VIEW_TYPE included, gets a message-row holder;
        // onBindViewHolder fills it only for MESSAGES_VIEW.
        if (viewType == BANNER_AD_VIEW_TYPE) {
            BannerAdLayout bannerAdLayout
                    = new BannerAdLayout(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_ad_item, parent, false));
            loadBannerAd(bannerAdLayout);
            return bannerAdLayout;
        } else {
            final MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_list_item, parent, false));
            // The listener is attached once per holder and reads the position from the layout's
            // tag at tap time, so a recycled holder reports the position of its latest bind.
            myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagesAdapterListener.onItemClick((Integer) myViewHolder.layout.getTag());
                }
            });
            return myViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // A banner cell was filled in onCreateViewHolder and keeps that ad when recycled, so
        // binding has nothing to do.
        if (viewType == BANNER_AD_VIEW_TYPE) {
            return;
        }

        if (viewType == MESSAGES_VIEW) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.rootLayout.setVisibility(View.VISIBLE);
            final MessageOverviewModel message = messages.get(position);
            myViewHolder.layout.setTag(position);
            myViewHolder.senderInitialsImageView.setTag(position);
            // Every bind starts with the initial hidden; only the fallback branches below show it
            // again.
            myViewHolder.senderInitialsTextView.setVisibility(View.INVISIBLE);
            if (databaseHelper == null) {
                initDatabaseHelper(mContext);
            }

            if (message != null && message.getTag() != null && message.getSender() != null) {
                // For tag "w" and sender "Ann" the file is "w_Ann.jpg" inside the cache folder
                // named in Constants.
                File file = new File(Constants.DpConstants.PATH_TO_CACHE_Profile_IMAGE_Whatsapp_FOLDER + message.getTag() + "_" + message.getSender() + ".jpg");
                if (file.exists()) {
                    // Clears any tag colour an earlier bind set on this recycled view, so no
                    // colour shows around the picture.
                    myViewHolder.senderInitialsImageView.setBackground(null);
                    // Both callbacks are empty, so a failed load leaves the view as it was.
                    Picasso.get().load(file).into(myViewHolder.senderInitialsImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    myViewHolder.senderInitialsTextView.setText("");
                    myViewHolder.senderInitialsTextView.setVisibility(View.INVISIBLE);
                } else {
                    // Without a cached file, the fallback is an Icon for this tag and sender, then
                    // an initial over a coloured background. A picture still loading for the row's
                    // earlier sender is cancelled so it cannot land here.
                    Picasso.get().cancelRequest(myViewHolder.senderInitialsImageView);
                    Icon icon = UserImages.getIcon(SpyChatApplication.applicationInstance(), message.getTag(), message.getSender());
                    if (null != icon) {
                        myViewHolder.senderInitialsImageView.setImageIcon(icon);
                    } else {
                        // The sender text must be non-empty, as its first character becomes the
                        // initial: "Ann" shows "A", while a number such as "+4412" shows no
                        // letter, only the colour.
                        String number = message.getSender().toString();
                        if (number.charAt(0) != '+') {
                            myViewHolder.senderInitialsTextView.setText("" + number.charAt(0));
                            myViewHolder.senderInitialsTextView.setVisibility(View.VISIBLE);
                        } else {
                            myViewHolder.senderInitialsTextView.setVisibility(View.INVISIBLE);
                        }
                        if (null == message || null == message.getTag()) {
                            myViewHolder.senderInitialsTextView.setBackgroundColor(Color.GRAY);
                        } else {
                            setBackground(myViewHolder, position);
                        }
                    }
                }
            } else {
                // This branch is reached when the tag or sender is null. It skips the picture and
                // icon lookups and goes straight to the initial fallback. A null sender is shown
                // as "Unknown", the name the store gives a message without one.
                if (message.getSender() == null) message.setSender("Unknown");
                String number = message.getSender().toString();
                if (number.charAt(0) != '+') {
                    myViewHolder.senderInitialsTextView.setText("" + number.charAt(0));
                    myViewHolder.senderInitialsTextView.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.senderInitialsTextView.setVisibility(View.INVISIBLE);
                }
                // Here the tag may be null; grey then goes on the initial's text view, while
                // setBackground colours the image view instead.
                if (null == message || null == message.getTag()) {
                    myViewHolder.senderInitialsTextView.setBackgroundColor(Color.GRAY);
                } else {
                    setBackground(myViewHolder, position);
                }
            }

            // The sender is non-null by now on both paths; getMessage must also be non-null, as it
            // is read with toString.
            myViewHolder.senderNameTextView.setText(message.getSender().toString());
            myViewHolder.messageTextView.setText(message.getMessage().toString());
            myViewHolder.timeTextView.setText(message.getFormattedTimeStamp());
        }

    }

    /**
     * RecyclerView only uses item ids when stable ids are enabled, which this adapter does not
     * request.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Loads a 50dp-high Audience Network banner into the cell, which shows its loading bar until
     * the banner has loaded. Users who bought ad removal get the cell hidden instead.
     */
    private void loadBannerAd(final BannerAdLayout bannerAdLayout) {
        // A layout without the container frame gets no ad.
        if (bannerAdLayout.adContainerView == null) {
            return;
        }

        // After a purchase the container is hidden and no AdView is made, so adView stays null.
        boolean ifPurchased = NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isAdsPurchased();
        if (ifPurchased) {
            bannerAdLayout.adContainerView.setVisibility(View.GONE);
            return;
        }

        // ourAds and the placeholder are hidden; only the loading bar shows until onAdLoaded.
        bannerAdLayout.ourAds.setVisibility(View.GONE);
        bannerAdLayout.placeHolderView.setVisibility(View.GONE);

        bannerAdLayout.progressBar.setVisibility(View.VISIBLE);
        bannerAdLayout.adProgressBarLayout.setVisibility(View.VISIBLE);

        // Built with the application instance rather than mContext, so the AdView holds no
        // reference to the activity.
        bannerAdLayout.adView = new AdView(SpyChatApplication.applicationInstance(),
                SpyChatApplication.applicationInstance().getString(R.string.facebook_banner_ad_id),
                AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.adView.setAdListener(new AdListener() {
            // Nothing is done on error, so the loading bar stays visible.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerAdLayout.adProgressBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        bannerAdLayout.adContainerView.addView(bannerAdLayout.adView);
        bannerAdLayout.adView.loadAd();
    }

    /**
     * Colours the avatar image view by the row's message tag and clears its bitmap, so nothing
     * from an earlier bind covers the colour. The tag must be non-null here.
     */
    private void setBackground(final MyViewHolder myViewHolder, final int position) {

        String tag = messages.get(position).getTag().toString();

        switch (tag) {
            case "m":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#3B5998"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            case "al":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#f0a91d"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            case "w":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#43D854"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            case "insta":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#fb3958"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            case "imo":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#ff49ad"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            case "tel":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#0088cc"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            case "v":
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.parseColor("#59267C"));
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
                break;
            // Any tag not listed above falls back to grey.
            default:
                myViewHolder.senderInitialsImageView.setBackgroundColor(Color.GRAY);
                myViewHolder.senderInitialsImageView.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        // The list is null after cleanEverything, and that is reported as an empty list.
        return messages != null ? messages.size() : 0;
    }

    /**
     * Holds the banner cell's views. loadBannerAd uses the container, loading bar, progress
     * layout, ourAds and placeholder, and stores the AdView it creates.
     */
    public class BannerAdLayout extends RecyclerView.ViewHolder {
        // layout
        private LinearLayout rootLayout;
        private ProgressBar progressBar;
        private LinearLayout adContainer;
        private LinearLayout fabBannerAdView;
        private FrameLayout adContainerView;
        private ImageView ourAds;
        private LinearLayout placeHolderView;
        private LinearLayout adProgressBarLayout;
        private TextView placeHolderDescription;
        private TextView placeHolderTitle;
        private ImageView placeHolderImageView;
        private Button placeHolderButton;
        /**
         * Set by loadBannerAd; stays null when ads are purchased or the container is missing.
         */
        private AdView adView;

        public BannerAdLayout(View bannerAdLayout) {
            super(bannerAdLayout);
            rootLayout = bannerAdLayout.findViewById(R.id.layout);
            progressBar = bannerAdLayout.findViewById(R.id.progressBar_cyclic);
            // adContainer and fabBannerAdView are looked up by the same id, so both name one view.
            adContainer = bannerAdLayout.findViewById(R.id.fabBannerAdView);
            fabBannerAdView = bannerAdLayout.findViewById(R.id.fabBannerAdView);
            adContainerView = bannerAdLayout.findViewById(R.id.googleBannerAdFrameLayout);
            ourAds = bannerAdLayout.findViewById(R.id.ourAds);
            adProgressBarLayout = bannerAdLayout.findViewById(R.id.ad_progress_bar_layout);
            placeHolderView = bannerAdLayout.findViewById(R.id.placeHolderAd);
            placeHolderDescription = bannerAdLayout.findViewById(R.id.placeholderDescription);
            placeHolderTitle = bannerAdLayout.findViewById(R.id.placeHolderTitle);
            placeHolderImageView = bannerAdLayout.findViewById(R.id.placeHolderImageView);
            placeHolderButton = bannerAdLayout.findViewById(R.id.placeHolderButton);
        }
    }

    /**
     * Holds one message row's views; layout carries the click listener and the bound position as
     * its tag.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        // layouts
        private RelativeLayout rootLayout;
        private RelativeLayout layout;
        private LinearLayout fabBannerAdView;
        // resource
        private final TextView senderNameTextView;
        private final TextView messageTextView;
        private final TextView timeTextView;
        private final ImageView senderInitialsImageView;
        private final TextView senderInitialsTextView;
        private final ImageView greenDot;

        public MyViewHolder(View itemView) {
            super(itemView);
            fabBannerAdView = itemView.findViewById(R.id.fabBannerAdView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            layout = itemView.findViewById(R.id.layout);
            greenDot = itemView.findViewById(R.id.green_dot);
            // senderInitialsImageView shows the picture, icon or tag colour, and
            // senderInitialsTextView shows the initial.
            senderInitialsImageView = itemView.findViewById(R.id.contact_background);
            senderInitialsTextView = itemView.findViewById(R.id.contact_text);
            senderNameTextView = itemView.findViewById(R.id.firstLine);
            messageTextView = itemView.findViewById(R.id.secondLine);
            timeTextView = itemView.findViewById(R.id.time);
        }
    }

}
