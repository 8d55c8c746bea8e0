/*
 * Feeds a RecyclerView with a mixed list of news rows, section header rows and Nativo ad slots,
 * all held in one shared LinkedList of CoreItem. getItemViewType asks the Nativo SDK what kind of
 * ad sits at each ad row, onCreateViewHolder picks a layout from that number, and onBindViewHolder
 * either hands ad rows to NativoSDK.placeAdInView or fills a news row through setupNewsItem. Each
 * bound ad row records its provider URL and position in nativoMap, which the SDK callbacks
 * onReceiveAd and onFail later use to refresh or drop that row. News rows post NewsSelection or
 * PhotoSelection events on the EventBus when tapped, and their follow icon adds or removes an FTL
 * tag in shared preferences, in the UAirship channel tags and in analytics. The Context must be an
 * Activity, and the adapter must be attached to a RecyclerView before ads, click-outs or follow
 * analytics run, since those read mRecyclerView.
 */
package com.alvefen.news.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.entities.core.CoreType;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.events.NativoSelectionEvent;
import com.alvefen.news.events.RefreshListEvent;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersAdapter;
import com.alvefen.news.ui.nativo.ViewHolder.NativeAdRecycler;
import com.alvefen.news.ui.nativo.ViewHolder.NativeVideoAdRecycler;
import com.alvefen.news.ui.nativo.ViewHolder.RecyclerListViewHolder;
import com.alvefen.news.ui.navigation.MenuAdapter;
import com.alvefen.news.ui.sublist.SubCategoryListFragment;
import com.alvefen.news.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.urbanairship.UAirship;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import net.nativo.sdk.NativoSDK;
import net.nativo.sdk.ntvadtype.NtvBaseInterface;
import net.nativo.sdk.ntvconstant.NativoAdType;
import net.nativo.sdk.ntvcore.NtvAdData;
import net.nativo.sdk.ntvcore.NtvSectionAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * HeaderSubCategoryRecyclerAdapter - Sticky Header using RecyclerView
 */
public class HeaderSubCategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterView.OnItemClickListener, StickyRecyclerHeadersAdapter, NtvSectionAdapter {

    private static final String TAG = SubCategoryListFragment.class.getSimpleName();
    /**
     * Maps each ad provider URL to the adapter position last bound for it; because the key is the
     * URL, two ad rows with the same URL keep only the later-bound position.
     */
    private HashMap<String, Integer> nativoMap = new HashMap<>();
    /**
     * Set in onAttachedToRecyclerView; ad placement, ad type lookup, landing-page events,
     * click-outs and the CD58 analytics value all read it, so they need the adapter attached
     * first.
     */
    private RecyclerView mRecyclerView;

    /**
     * The caller's list itself, not a copy: onFail removes failed ad rows from it, so the caller
     * sees the same removals.
     */
    private LinkedList<CoreItem> items;
    private  Context mContext;

    private DataSourceModel dataSourceModel;
    /**
     * Rebuilt from scratch each time an analytics event asks for its custom dimension values.
     */
    private HashMap<String,String> valuesMap;
    private SharedPreferences preferences;
    /**
     * One editor made at construction and shared by every follow and unfollow, passed to
     * Utils.addFTLTag and Utils.deleteFTLTag.
     */
    private SharedPreferences.Editor editor;

    /**
     * Receives the follow/unfollow popup requests and the dialog request used when notifications
     * are off.
     */
    private FTLModalCallback mCallback;

    /**
     * Reads the default shared preferences and the DataSourceModel once here; that same
     * DataSourceModel reference is handed to every PhotoSelection this adapter builds.
     */
    public HeaderSubCategoryRecyclerAdapter(LinkedList<CoreItem> items, Context context, FTLModalCallback modalCallback) {
        this.items = items;
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
        dataSourceModel = ConfigurationManager.getInstance().getDataSourceModel();

        mCallback = modalCallback;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so Nativo SDK calls and callbacks can reach the list.
        mRecyclerView = recyclerView;
    }

    /**
     * Turns the number from getItemViewType into a holder: 1 and 0 both get the native article
     * layout, 2 the video ad layout, and anything else, including 3 for standard display ads and
     * -1 for plain rows, gets the news_item layout with an ImageViewHolder, so a standard display
     * ad row is bound as a news row by setupNewsItem.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nativo_native_article, parent, false);
            vh = new NativeAdRecycler(view, parent);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nativo_video_layout, parent, false);
            vh = new NativeVideoAdRecycler(view, parent);
        }else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nativo_native_article, parent, false);
            vh = new NativeAdRecycler(view, parent);
        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_item, parent, false);
            vh = new HeaderRecyclerAdapter.ImageViewHolder(view);
        }

        return vh;
    }

    /**
     * Picks the binding path by holder class, not by the item's content: ad holders go to the
     * Nativo SDK and ImageViewHolder rows to setupNewsItem.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The item is read at the raw adapter position, with header and ad rows counted.
        final CoreItem data = items.get(position);
        View adView = holder.itemView;

        if (holder instanceof NativeAdRecycler ||  holder instanceof NativeVideoAdRecycler  || holder instanceof RecyclerListViewHolder) {
            // This adapter is given to the SDK as its NtvSectionAdapter, so later onReceiveAd or
            // onFail calls come back here with the same provider URL.
            boolean isAdLoaded = NativoSDK.placeAdInView(adView, mRecyclerView, data.getAdProviderUrl(), position, this, null);
            if(nativoMap == null) {
                nativoMap = new HashMap<>();
            }
            // Recorded on every bind, so the map holds the most recent position for the URL when a
            // callback arrives.
            nativoMap.put(data.getAdProviderUrl(),position);
            // A row with no ad gets a 0 by 0 size as well as GONE so it takes no space; a loaded
            // ad restores full width and wrapping height, which matters because holders are reused
            // between rows.
            if (!isAdLoaded) {
               holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }

        } else if (holder instanceof HeaderRecyclerAdapter.ImageViewHolder) {
            setupNewsItem((HeaderRecyclerAdapter.ImageViewHolder) holder, data, position);
        }
    }

    /**
     * Binds one news row and wires its click handlers. It hides or shows parts of the row by
     * content (header marker, Nativo marker title, plain story), fills thumbnail and headline,
     * writes a relative publish time when the newspaper_presentation flag is set, and draws the
     * FTL follow icon with a phone or tablet drawable chosen from the screen's shorter side.
     */
    private void setupNewsItem(final HeaderRecyclerAdapter.ImageViewHolder holder, final CoreItem data, final int position) {
        holder.scene.setVisibility(View.VISIBLE);

        // The divider above the row is hidden only at position 1 and shown everywhere else, since
        // the holder may carry state from another row.
        holder.topDivider.setVisibility(position == 1 ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap first closes an open carousel before any selection event is posted.
                if (NavigationPresenter.isCarouselShowing()) {
                    NavigationPresenter.removeCarousel();
                }
                // Counts header rows from the top up to and including the tapped position, turning
                // the adapter position into a story index. For items [HEADER, story, story,
                // HEADER, story] and a tap at 4, the loop counts headers at 0 and 3, stops at 4,
                // and currentPosition is 4 - 2 = 2.
                int headers = 0;
                for (int i = 0; i < items.size(); i++) {
                    // getFull_text must not be null for any row up to the tapped one, since equals
                    // is called on it directly.
                    if (items.get(i).getFull_text().equals("**HEADER**")) {
                        headers++;
                    }
                    if (i == position) {
                        break;
                    }
                }

                int currentPosition = position - headers;
                CoreItem item = items.get(position);
                String itemClass;
                // Header and "**AD**" rows post nothing on tap; getItem_class must not be null for
                // any other row.
                if (!item.getFull_text().equals("**HEADER**") && !item.getFull_text().equals("**AD**")) {
                    if (item.getItem_class().equals("feed-story")) {
                        itemClass = "feed-story";
                    } else {
                        itemClass = item.getItem_class();
                    }


                    // Gallery classes post a PhotoSelection built from the tapped item; every
                    // other class, unknown ones included, posts a NewsSelection with the whole
                    // list, the header-free index and an analytics title from the "menu_name"
                    // extra.
                    switch (itemClass) {
                        case "feed-story":
                            EventBus.getDefault().post(NewsSelection.newInstance(currentPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(currentPosition).getExtra().get("menu_name"))), item.getAd_tag()));
                            break;
                        case "story":
                            EventBus.getDefault().post(NewsSelection.newInstance(currentPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(currentPosition).getExtra().get("menu_name"))), item.getAd_tag()));
                            break;
                        case "photo_gallery":
                            PhotoSelection gallerySelection =
                                    PhotoSelection.newInstance(item, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(currentPosition).getExtra().get("menu_name"))), item.getAd_tag());
                            // Works on a shallow copy so the adapter's list is untouched; the loop
                            // keeps only rows whose class is "gallery" or "photo_gallery",
                            // stepping i back after each removal so the row that slid into slot i
                            // is not skipped.
                            LinkedList<CoreItem> rawGalleryItems = (LinkedList<CoreItem>) items.clone();
                            for (int i = 0; i < rawGalleryItems.size(); i++) {
                                if ((rawGalleryItems.get(i).getItem_class() != null && rawGalleryItems.get(i).getItem_class().equals("gallery")) ||
                                        (rawGalleryItems.get(i).getItem_class() != null &&
                                                rawGalleryItems.get(i).getItem_class().equals("photo_gallery"))) {

                                    //Nothing
                                } else if (rawGalleryItems.get(i).getItem_class() != null) {
                                    rawGalleryItems.remove(i);
                                    i--;
                                } else {
                                    rawGalleryItems.remove(i);
                                    i--;
                                }
                            }
                            // Drops the first remaining gallery row; the tapped row is itself a
                            // gallery, so the filtered copy holds at least one entry. For [story,
                            // gallery A, gallery B] the copy becomes [gallery A, gallery B] and
                            // then [gallery B].
                            rawGalleryItems.remove(0);
                            gallerySelection.setAllItems(rawGalleryItems);
                            gallerySelection.setGalleryPosition(currentPosition);
                            EventBus.getDefault().post(gallerySelection);
                            break;
                        case "gallery":
                            PhotoSelection selection =
                                    PhotoSelection.newInstance(item, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(currentPosition).getExtra().get("menu_name"))), item.getAd_tag());
                            // Same filtering as the photo_gallery case; only this case also sets a
                            // category.
                            LinkedList<CoreItem> rawItems = (LinkedList<CoreItem>) items.clone();
                            for (int i = 0; i < rawItems.size(); i++) {
                                if ((rawItems.get(i).getItem_class() != null && rawItems.get(i).getItem_class().equals("gallery")) ||
                                        (rawItems.get(i).getItem_class() != null &&
                                                rawItems.get(i).getItem_class().equals("photo_gallery"))) {

                                    //Nothing
                                } else if (rawItems.get(i).getItem_class() != null) {
                                    rawItems.remove(i);
                                    i--;
                                } else {
                                    rawItems.remove(i);
                                    i--;
                                }
                            }
                            rawItems.remove(0);
                            selection.setAllItems(rawItems);
                            selection.setGalleryPosition(currentPosition);

                            // The category is the first row's title in lower case, and is skipped
                            // when the list is empty or that title is null.
                            if (items != null && items.size() > 0 && items.get(0).getTitle() != null) {
                                selection.setCategory(items.get(0).getTitle().toLowerCase());
                            }
                            EventBus.getDefault().post(selection);

                            break;
                        case "blogentry":

                            // Unlike the other NewsSelection cases, the menu_name extra here is
                            // read at the tapped position rather than at currentPosition.
                            EventBus.getDefault().post(NewsSelection.newInstance(currentPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));
                            break;
                        case "video":
                            EventBus.getDefault().post(NewsSelection.newInstance(currentPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(currentPosition).getExtra().get("menu_name"))), item.getAd_tag()));
                            break;
                        default:
                            EventBus.getDefault().post(NewsSelection.newInstance(currentPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(currentPosition).getExtra().get("menu_name"))), item.getAd_tag()));
                    }
                }
            }
        });

        // Html.fromHtml turns markup in the title into styled text for both the upper-case header
        // text and the headline.
        if (data.getTitle() != null) {
            holder.headerTextView.setText(Html.fromHtml(data.getTitle().toUpperCase()));
            holder.storyHeadlineTextView.setText(Html.fromHtml(data.getTitle()));
        }

        // A header-marker row hides all of its content views here.
        if (data.getFull_text() != null && data.getFull_text().equals("**HEADER**")) {
            holder.scene.setVisibility(View.GONE);
            holder.storyListLayout.setVisibility(View.GONE);
            holder.headerTextView.setVisibility(View.GONE);
        } else if(data.isNativoAd() && data.getTitle() != null && data.getTitle().equals("***NATIVO***")) {
            holder.scene.setVisibility(View.GONE);
        } else  {
            holder.scene.setVisibility(View.VISIBLE);
            holder.storyListLayout.setVisibility(View.VISIBLE);
            holder.adPlaceHolder.setVisibility(View.GONE);
            holder.headerTextView.setVisibility(View.GONE);
            String imageUrl = null;

            // The play icon shows when the item has at least one video or getShouldGetVideos is
            // true, and it is neither a photo_gallery, a gallery nor a Nativo ad; getItem_class
            // must be non-null here.
            if (!((data.getVideos() == null || data.getVideos().size() <= 0) && !data.getShouldGetVideos()) && !data.getItem_class().equals(CoreType.photo_gallery.toString())
                    && !data.getItem_class().equals(CoreType.gallery.toString()) && !data.isNativoAd()) {
                holder.playImage.setVisibility(View.VISIBLE);
            } else {
                holder.playImage.setVisibility(View.GONE);
            }


            // Prefers the first video's image, then the first image, each only when its URL is
            // non-empty; with neither, the placeholder is set directly.
            if (data.getVideos() != null && data.getVideos().size() > 0 && data.getVideos().get(0).getImage() != null && data.getVideos().get(0).getImage().getUrl() != null && data.getVideos().get(0).getImage().getUrl().length() > 0) {
                imageUrl = data.getVideos().get(0).getImage().getUrl();
            } else if (data.getImages() != null && data.getImages().size() > 0 && data.getImages().get(0).getUrl() != null && data.getImages().get(0).getUrl().length() > 0) {
                imageUrl = data.getImages().get(0).getUrl();
            }

            if (imageUrl != null) {
                // On a failed load the callback resets the thumbnail to the placeholder, so the
                // row does not keep the picture of the story the holder showed before.
                Picasso.get().load(imageUrl)
                        .placeholder(R.drawable.image_placeholder)
                        .fit()
                        .centerCrop()
                        .into(holder.storyThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                holder.storyThumbnail.setImageResource(R.drawable.image_placeholder);
                            }
                        });
            } else {
                holder.storyThumbnail.setImageResource(R.drawable.image_placeholder);
            }
            // The headline is cleared to empty text when the title is null, so a reused holder
            // does not show the previous story's headline.
            if (data.getTitle() != null) {
                holder.storyHeadlineTextView.setText(Html.fromHtml(data.getTitle()));
            } else {
                holder.storyHeadlineTextView.setText("");

            }
        }

        // Relative time is written only when the newspaper_presentation resource flag is true;
        // otherwise postTime is left untouched.
        if(mContext.getResources().getBoolean(R.bool.newspaper_presentation)) {
            String dateString = data.getPub_date();
            // Expects an English day name, day, month name, year, time and zone; a string that
            // does not parse prints a stack trace and leaves postTime with whatever it last
            // showed.
            SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            Date pubDate;
            if(dateString != null) {
                try {
                    pubDate = sdf.parse(dateString);
                    // Later rules overwrite earlier text, so the last matching rule wins. 90
                    // minutes gives "1 hour ago"; 1500 minutes is 25 hours, first "25 hours ago"
                    // then "Yesterday"; 3000 minutes is 50 hours and 2 days, "2 days ago"; 10080
                    // minutes is 7 days, "1 week ago"; 20160 minutes gives "2 weeks ago".
                    long millis = System.currentTimeMillis() - pubDate.getTime();
                    int minutes = (int) (millis / (1000 * 60));
                    holder.postTime.setText(minutes + " minutes ago");
                    if (minutes > 60) {
                        int hours = minutes / 60;
                        if (hours > 1) {
                            holder.postTime.setText(hours + " hours ago");
                        } else {
                            holder.postTime.setText("1 hour ago");
                        }
                    }
                    if ((minutes / 60) >= 24 && (minutes / 60) < 48) {
                        holder.postTime.setText("Yesterday");
                    } else if ((minutes / 60) >= 48) {
                        //days
                        int days = (minutes / 60) / 24;
                        if (days < 7) {
                            holder.postTime.setText(days + " days ago");
                        } else {
                            //weeks
                            int weeks = days / 7;
                            if (weeks > 1) {
                                holder.postTime.setText(weeks + " weeks ago");
                            } else {
                                holder.postTime.setText(weeks + " week ago");
                            }
                        }
                    }
                    // Rows older than 5 minutes use gray, newer ones the story_time color.
                    if (minutes > 5) {
                        holder.postTime.setTextColor(Color.rgb(153, 153, 153));
                    } else {
                        holder.postTime.setTextColor(mContext.getResources().getColor(R.color.story_time));
                    }
                    // A difference under one minute, or a publish time ahead of the device clock,
                    // gives zero or fewer minutes and shows "Just now" instead of the minutes
                    // text.
                    if (minutes <= 0) {
                        holder.postTime.setText("Just now");

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Requires mContext to be an Activity; the cast throws otherwise.
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = (Activity)mContext;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float dpiRatio = metrics.density;
        float widthDp = widthPixels / dpiRatio;
        float heightDp = heightPixels / dpiRatio;
        // Uses the shorter screen side in dp, so rotation does not change the choice. A 1080 by
        // 1920 pixel screen at density 3.0 is 360 by 640 dp, giving 360 and the phone drawables;
        // 1536 by 2048 at density 2.0 gives 768 and the tablet drawables, the threshold being 720.
        float screenWidth = Math.min(widthDp, heightDp);

        HashSet<String> hashSet = new HashSet<>();

        // The follow control is shown only when the item has tags and Utils.hasFTLTag finds one
        // among them.
        boolean disableFTL = ( data.getTags() == null ||
                data.getTags().size() <= 0 ||
                !Utils.hasFTLTag(data.getTags()) );

        if ( !disableFTL ) {
            final String ftlTag = Utils.getFTLTag(data.getTags());
            String formatTitle = Utils.formatFTLTagDisplay(ftlTag);
            holder.listStoryFollowed.setVisibility(View.VISIBLE);
            holder.ftlText.setVisibility(View.VISIBLE);

            // makes the touch area bigger.
            holder.ftlTouch.setVisibility(View.VISIBLE);
            holder.ftlText.setText(formatTitle);

            // Reads the followed tags stored under "tags", falling back to the empty set made
            // above; this same set is captured by the click listener and passed to Utils to add or
            // remove tags.
            hashSet = (HashSet<String>) preferences.getStringSet("tags", hashSet);

            // The icon is checked when the stored set holds this item's FTL tag and unchecked
            // otherwise, in the tablet variant when the shorter side is at least 720 dp.
            for (int i = 0; i < data.getTags().size(); i++)
            {
                if ( hashSet.contains(ftlTag) )
                {
                    if (screenWidth >= 720) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue_tablet4x));
                    } else {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue4x));
                    }
                }
                else
                {
                    if (screenWidth >= 720) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue_tablet4x));
                    } else {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue4x));
                    }
                }
            }
        }
        else
        {
            // Without an FTL tag the icon and text keep their space as INVISIBLE, while the
            // enlarged touch area is GONE so it takes no taps.
            holder.listStoryFollowed.setVisibility(View.INVISIBLE);
            holder.ftlText.setVisibility(View.INVISIBLE);
            // makes the touch area bigger.
            holder.ftlTouch.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, even when the control is hidden, so a reused holder
        // never keeps handlers tied to another row's item.
        holder.ftlTouch.setOnClickListener(new View.OnClickListener() {
            /**
             * Called by delegating the click event
             * from the FTL touch area to the image.
             * @param view
             *
             */
            @Override
            public void onClick(final View view) {
                holder.listStoryFollowed.performClick();
            }
        });

        holder.ftlText.setOnClickListener(new View.OnClickListener() {
            /**
             * Called by delegating the click event
             * from the FTL text to the image.
             * @param view
             *
             */
            @Override
            public void onClick(final View view) {
                holder.listStoryFollowed.performClick();
            }
        });

        // A final alias so the anonymous listener can use the set read during this bind; without
        // an FTL tag it is the fresh empty set.
        final HashSet<String> finalHashSet = hashSet;

        // The single follow/unfollow handler behind the icon, the label and the touch area.
        holder.listStoryFollowed.setOnClickListener(new View.OnClickListener() {

            int holderPos = 0;

            /**
             * Follows or unfollows the item's FTL tag.
             * @param view
             */
            @Override
            public void onClick(final View view) {
                // The tag is read again from the item at click time rather than taken from the
                // bind.
                final String ftlTag = Utils.getFTLTag(data.getTags());
                String formatTitle = Utils.formatFTLTagDisplay(ftlTag);
                // Notifications count as off when either the UAirship push manager has user
                // notifications disabled or the system blocks notifications for the app; then no
                // tag changes and the callback's dialog is shown instead.
                boolean disableNotifications = !UAirship.shared().getPushManager().getUserNotificationsEnabled()
                        || !NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                // The phone and tablet branches differ in the drawables used and in the tag passed
                // to analytics: the phone branch sends the item's first tag, the tablet branch the
                // FTL tag.
                if (screenWidth < 720 || disableNotifications) {
                    // Already followed: show the unchecked icon, remove the tag from the UAirship
                    // channel and the stored set, send an unfollow event, rebind all rows and show
                    // the popup with follow set to false.
                    if (finalHashSet.contains(ftlTag) && !disableNotifications) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue4x));
                        holderPos = 1;
                        UAirship.shared().getChannel().editTags().removeTag(ftlTag).apply();
                        Utils.deleteFTLTag(finalHashSet, ftlTag, editor);
                        String formattedTag = data.getTags().get(0);
                        String el = "app: ftl: click to unfollow: " + formattedTag;
                        // Builds the CD56 value from the first tag; a tag "ftl-storm watch"
                        // becomes "app_tv_ftl_click-to-unfollow-icon_storm-watch".
                        String cd56 = "app_tv_ftl_click-to-unfollow-icon_" + formattedTag.replace("ftl-", "").replace(" ", "-");
                        sendAnalyticsEvent(data, cd56, el, formattedTag, false);
                        // Rebinding every row lets other rows carrying the same tag redraw their
                        // icon from the stored set.
                        notifyDataSetChanged();

                        mCallback.showPopupModalCallback(formatTitle, false);
                        notifyDataSetChanged();

                        // Tells other listeners to reload their list after the change.
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else if(!disableNotifications){

                        // Not yet followed: show the popup with follow set to true, add the tag to
                        // the stored set and the UAirship channel, switch to the checked icon,
                        // send a follow event and rebind.
                        mCallback.showPopupModalCallback(formatTitle, true);

                        Utils.addFTLTag(finalHashSet, ftlTag, editor);

                        UAirship.shared().getChannel().editTags().addTag(ftlTag).apply();
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue4x));
                        holderPos = 0;

                        String formattedTag = data.getTags().get(0);
                        String el = "app: ftl: click to follow: " + formattedTag;
                        String cd56 = "app_tv_ftl_click-to-follow-icon_" + formattedTag.replace("ftl-", "").replace(" ", "-");
                        sendAnalyticsEvent(data, cd56, el, formattedTag, true);
                        notifyDataSetChanged();

                        EventBus.getDefault().post(new RefreshListEvent());
                    } else {
                        mCallback.showDialogModal();
                    }
                } else {
                    if (finalHashSet.contains(ftlTag) && !disableNotifications) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue_tablet4x));
                        holderPos = 1;
                        UAirship.shared().getChannel().editTags().removeTag(ftlTag).apply();
                        Utils.deleteFTLTag(finalHashSet, ftlTag, editor);
                        String formattedTag = data.getTags().get(0);
                        String el = "app: ftl: click to unfollow: " + formattedTag;
                        String cd56 = "app_tv_ftl_click-to-unfollow-icon_" + formattedTag.replace("ftl-", "").replace(" ", "-");
                        sendAnalyticsEvent(data, cd56, el, ftlTag, false);
                        notifyDataSetChanged();

                        mCallback.showPopupModalCallback(formatTitle, false);
                        notifyDataSetChanged();

                        EventBus.getDefault().post(new RefreshListEvent());
                    } else if(!disableNotifications) {
                        mCallback.showPopupModalCallback(formatTitle, true);

                        Utils.addFTLTag(finalHashSet, ftlTag, editor);
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue_tablet4x));
                        UAirship.shared().getChannel().editTags().addTag(ftlTag).apply();
                        holderPos = 0;
                        String formattedTag = data.getTags().get(0);
                        String el = "app: ftl: click to follow: " + formattedTag;
                        String cd56 = "app_tv_ftl_click-to-follow-icon_" + formattedTag.replace("ftl-", "").replace(" ", "-");
                        sendAnalyticsEvent(data, cd56, el, ftlTag, true);
                        notifyDataSetChanged();

                        EventBus.getDefault().post(new RefreshListEvent());
                    } else {
                        mCallback.showDialogModal();
                    }
                }
                // Runs after every branch, including the dialog case where the set is unchanged.
                Utils.setTags(finalHashSet);
            }
        });
    }

    /**
     * Answers the StickyRecyclerHeadersAdapter contract with the header ID carried by the row's
     * own CoreItem.
     */
    @Override
    public long getHeaderId(int i) {
        return items.get(i).getHeaderID();
    }

    /**
     * Header views use the news_header_item layout but reuse ImageViewHolder, so they expose the
     * same fields as news rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_header_item, parent, false);

        return new HeaderRecyclerAdapter.ImageViewHolder(view);
    }

    /**
     * Shows the row's title lowercased and then passed to Utils.capitalizeFirst; the title at that
     * position must not be null.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderRecyclerAdapter.ImageViewHolder holder, int position) {

        holder.headerTextView2.setText(Utils.capitalizeFirst(items.get(position).getTitle().toLowerCase()));
    }

    @Override
    public int getItemCount() {


        return items.size();
    }

    /**
     * The AdapterView path reads the item at position - 1, so position 0 does nothing; a tap at 3
     * reads items[2] but passes 3 as the index in the selection events and the menu_name lookup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            if (NavigationPresenter.isCarouselShowing()) {
                NavigationPresenter.removeCarousel();
            }
            String itemClass;
            CoreItem item = items.get(position - 1);
            if (!item.getFull_text().equals("**HEADER**") && !item.getFull_text().equals("**AD**")) {
                if (item.getItem_class().equals("feed-story")) {
                    itemClass = "feed-story";
                } else {
                    itemClass = item.getItem_class();
                }
                switch (itemClass) {
                    case "feed-story":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));
                        break;
                    case "story":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));

                        break;
                    case "video":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));

                        break;
                    // Gallery taps here post the PhotoSelection alone, without the filtered
                    // gallery list, position or category that the RecyclerView click path adds.
                    case "photo_gallery":
                        EventBus.getDefault().post(PhotoSelection.newInstance(item, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));
                        break;
                    case "gallery":
                        EventBus.getDefault().post(PhotoSelection.newInstance(item, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));

                        break;
                    case "blogentry":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));
                        break;
                    default:
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), item.getAd_tag()));
                }
            }
        }
    }

    /**
     * Sends one FTL follow or unfollow interaction to AnalyticsManager; the dimension values are
     * built only when the event's getCdValues is called, each call rebuilding valuesMap.
     */
    private void sendAnalyticsEvent(final CoreItem mItem, final String cd56 , final String el, String tag, boolean follow) {

        NewsEvent event = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                valuesMap = new HashMap<>();

                valuesMap.put(AnalyticsManager.ANALYTICS_EVENT_CM9, "1");
                valuesMap.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), cd56);

                // Drops the first character of the category path before splitting. For example,
                // "/news/local" gives ["news", "local"], which fill CD10 and CD11. An empty path
                // gives no categories.
                String[] categories = mItem.getCategoriesString().isEmpty() ? new String[0]
                        : mItem.getCategoriesString().substring(1, mItem.getCategoriesString().length()).split("/");

                // With no categories, the fixed values "news", "video" and "video" fill CD10 to
                // CD12; categories past the third are ignored.
                if (categories != null && categories.length > 0) {
                    valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), categories[0].toLowerCase());
                    if (categories.length >= 2)
                        valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), categories[1].toLowerCase());
                    if (categories.length >= 3)
                        valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), categories[2].toLowerCase());
                } else {
                    valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), "news");
                    valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), "video");
                    valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), "video");
                }
                // This CD23 value is replaced inside the try below by the data source identifier
                // when that block gets that far.
                valuesMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), mItem.getDatasource_source());
                valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "video");
                valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), mItem.getContentId());
                valuesMap.put(GaiDimensionKey.CD16_PAGE_MELVILLE_ID.getMapKey(), "");

                // One parser serves both dates; a missing or unparseable date leaves its dimension
                // out, and a parsed one is written as year, month, day, hour, minute and second
                // digits with no separators.
                SimpleDateFormat parser = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date pubdate = null;
                Date updateDate = null;
                try {
                    if (mItem != null && mItem.getPub_date() != null) {
                        pubdate = parser.parse(mItem.getPub_date());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pubdate != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String formattedDate = formatter.format(pubdate);
                    valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), formattedDate);
                }


                try {

                    if (mItem != null && mItem.getUpdateDate() != null) {
                        updateDate = parser.parse(mItem.getUpdateDate());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (updateDate != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String formatUpdate = formatter.format(updateDate);
                    valuesMap.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), formatUpdate);
                }

                // An exception on any line here, such as a null content vendor reaching
                // toLowerCase, ends the block, so the keys after it are left out while the event
                // is still sent.
                try {
                    valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(), toLowerCase(mItem.getAuthor()));
                    valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), mItem.getContentVendor().toLowerCase());
                    valuesMap.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), "");
                    valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), "");
                    valuesMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), mItem.getDatasourceIdentifier());
                    valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "");
                    valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(mItem.getVideoKeywords()));
                    valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), toLowerCase(mItem.getTitle()));
                    valuesMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
                    valuesMap.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), mRecyclerView.getContext().getResources().getString(R.string.gai_siteFormat));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The action is el with every "ftl-" removed, so "app: ftl: click to follow:
                // ftl-storm watch" becomes "app: ftl: click to follow: storm watch".
                valuesMap.put(AnalyticsManager.ANALYTICS_EVENT_EA, el.replace("ftl-", ""));

                // The label turns underscores into spaces and drops "ftl-": following
                // "ftl-storm_watch" gives "tv: app: follow the lead: storm watch".
                if (follow) {
                    valuesMap.put(AnalyticsManager.ANALYTICS_EVENT_EL, "tv: app: follow the lead: " + tag.replace("_", " ").replace("ftl-", ""));
                } else {
                    valuesMap.put(AnalyticsManager.ANALYTICS_EVENT_EL, "tv: app: unfollow the lead: " + tag.replace("_", " ").replace("ftl-", ""));
                }

                valuesMap.put(AnalyticsManager.ANALYTICS_EVENT_EC, AnalyticsManager.APP_INTERACTION);

                return valuesMap;
            }
        };
        AnalyticsManager.getInstance(mContext).sendAnalyticEvent(event, true);

    }

    /**
     * Null-tolerant lower-casing: null stays null, so author or title may go into the map as null.
     */
    private String toLowerCase(String info) {
        if (info != null) {
            return info.toLowerCase();
        }
        return info;
    }

    /**
     * The SDK asks whether an ad belongs at an index; only rows flagged as Nativo ads say yes.
     */
    @Override
    public boolean shouldPlaceAdAtIndex(String adProviderUrl, int index) {
        return items.get(index).isNativoAd();
    }

    @Override
    public void hasbuiltView(View view, NtvBaseInterface ntvBaseInterface, NtvAdData ntvAdData) {

    }

    /**
     * Posts the landing-page request with the RecyclerView's hashCode as the identifier of this
     * list.
     */
    @Override
    public void needsDisplayLandingPage(String adProviderUrl, int sectionId) {
        EventBus.getDefault().post(new NativoSelectionEvent(adProviderUrl, mRecyclerView.hashCode(), sectionId));
    }

    /**
     * Opens the click-out URL with an ACTION_VIEW intent from the RecyclerView's context; if no
     * app can handle it, startActivity throws.
     */
    @Override
    public void needsDisplayClickOutURL(String adProviderUrl, String clickOutUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickOutUrl));
        mRecyclerView.getContext().startActivity(intent);
    }

    /**
     * Rebinding the recorded row runs onBindViewHolder again, which calls placeAdInView and sets
     * the row's visibility from its result; URLs with no recorded position are ignored.
     */
    @Override
    public void onReceiveAd(String adProviderUrl, NtvAdData ntvAdData, Integer sectionId) {

        Integer position = nativoMap.get(adProviderUrl);
        if (position != null) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onFail(String adProviderUrl, Integer sectionId) {

        Integer position = nativoMap.get(adProviderUrl);
        // Acts only if the recorded row still exists and is still an ad. The row is then dropped
        // from items so the failed ad leaves no empty slot, and positions stored in nativoMap for
        // later rows move up with their rows.
        if (position != null && position < items.size() && items.get(position).isNativoAd()) {
            // Calls placeAdInView once more, with the RecyclerView itself as the view, before the
            // row is removed.
            NativoSDK.placeAdInView(mRecyclerView, mRecyclerView, items.get(position).getAdProviderUrl(), position, this, null);

            items.remove(position.intValue());
            // For nativoMap {a: 3, b: 7} and a failure at 3, row 3 is removed and b becomes 6.
            for (Map.Entry<String, Integer> entry : nativoMap.entrySet()) {
                if (entry.getValue() > position) {
                    entry.setValue(entry.getValue() - 1);
                }
            }
            // Notifies the removal and rebinds every row from that slot to the end, so rows that
            // moved up are bound with the new positions their click handlers capture.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int sectionId) {

    }

    @Override
    public void onBindHeaderViewHolder(MenuAdapter.ViewHolder headerAdView, int sectionId) {

    }


    /**
     * Returns no layout class for any index.
     */
    @Override
    public Class<?> registerLayoutClassForIndex(int adapterPositionIndex, NtvAdData.NtvAdTemplateType ntvAdTemplateType) {
        return null;
    }


    /**
     * Maps the SDK's ad type for an ad row to the numbers onCreateViewHolder understands: standard
     * display 3, video 2, native 1, none 0; rows that are not ads, lack a provider URL or get
     * another type give -1, as does a negative position.
     */
    @Override
    public int getItemViewType(int pos) {
            if (pos < 0) {
                return -1;
            } else {
                // items.get(pos) runs before the size check, so pos must already be inside the
                // list.
                if (items.get(pos).isNativoAd() && pos < items.size() && items.get(pos).getAdProviderUrl() != null) {

                    NativoAdType adType = NativoSDK.getAdTypeForIndex(items.get(pos).getAdProviderUrl(), mRecyclerView, pos);

                    switch (adType) {
                        case AD_TYPE_STANDARD_DISPLAY:
                            return 3;
                        case AD_TYPE_VIDEO:
                            return 2;
                        case AD_TYPE_NATIVE:
                            return 1;
                        case AD_TYPE_NONE:
                            return 0;
                        default:
                            return -1;
                    }

                } else {
                    return -1;
                }
            }
        }
}
