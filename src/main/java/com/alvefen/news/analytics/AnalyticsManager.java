/*
 * Builds and sends Google Analytics screen views and events as flat maps of custom-dimension keys,
 * and forwards events, logs and exceptions to Firebase. A screen view starts from a builder map
 * and gets site defaults from string resources. It then gets category dimensions from the
 * provider's primary-category path, the page name and URL, the previous screen from the history
 * stack, and finally the provider's own values. It is submitted through AnalyticsHandler unless
 * its page name matches the last one sent. Shared state is the static context from the first
 * getInstance call, the screen history, the last sent page name and the cached last screen-view
 * map. Events reuse that state and fireLastScreenView resends it.
 */
package com.alvefen.news.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.alvefen.news.R;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.AnalyticScreen;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Singleton manager for Google Analytic calls
 */
public class AnalyticsManager {

    // Analytics related static objects
    public static final String CD_PAGE_NAME_KEY = "&cd";
    public static final String NEWS = "news";
    public static final String CMG = "acmenews";
    public static final String CMS_TYPE = "arc";
    public static final String ANALYTICS_EVENT_EA = "&ea"; // Event Action
    public static final String ANALYTICS_EVENT_EL = "&el"; // Event Label
    public static final String ANALYTICS_EVENT_EC = "&ec"; // Event Category
    public static final String ANALYTICS_EVENT_CM39 = "&cm39";
    public static final String ANALYTICS_EVENT_CM9 = "&cm9";
    public static final String APP_INTERACTION = "app: interaction";
    public static final String CMG_SITE = "app.acmenews.example";

    /**
     * Eagerly created single instance; its history, double-fire and cached-map fields are shared
     * by every caller of getInstance.
     */
    private static final AnalyticsManager ourInstance = new AnalyticsManager();
    /**
     * Static and set only once, so later contexts passed to getInstance are ignored; while it is
     * null, createDefaultKeyMap adds only the vendor dimension.
     */
    private static Context mContext;

    private AnalyticsManager() {}

    /**
     * Get Instance of this singleton
     *
     * @return AnalyticsManager
     */
    public static AnalyticsManager getInstance(Context context) {
        // Only the first non-null context is kept.
        if (mContext == null) {
            mContext = context;
        }
        return ourInstance;
    }

    /**
     * Page name (&cd) of the last submitted screen view; detectDoubleFire compares against it, and
     * resetDoubleFire clears it so the same page can fire again.
     */
    private String lastScreenviewCDValue = null;

    /**
     * Sub-Section default name
     */
    public static final String UNCATEGORIZED = "uncategorized";

    /**
     * Every screen passed to sendScreenViewAnalytics is appended here, including ones suppressed
     * as double fires; the last entry is the current screen and the one before it the previous
     * screen.
     */
    private LinkedList<AnalyticScreen> historyStack = new LinkedList<>();

    /**
     * Map of the last submitted screen view, read by sendAnalyticEvent when copying screen values
     * and resent by fireLastScreenView.
     */
    private HashMap<String, String> currentScreenHashMap;

    /**
     * Send Screen View Analytic
     *
     * @param analyticProvider ScreenViewAnalytics
     */
    public void sendScreenViewAnalytics(ScreenViewAnalytics analyticProvider) {
        // Defaults to no override, so a repeat of the last page name is suppressed.
        sendScreenViewAnalytics(analyticProvider, false);
    }

    /**
     * Send Screen View Analytic
     *
     * @param analyticProvider ScreenViewAnalytics
     */
    public void sendScreenViewAnalytics(ScreenViewAnalytics analyticProvider, boolean override) {
        if (analyticProvider == null) {
            return;
        }

        try {
            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            // The builder map supplies the hit type fields; the site defaults are then added to
            // that same map in place.
            screenViewBuilder.setCustomDimension(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getKey(),
                    "standalone page");
            HashMap<String, String> valuesMap = createDefaultKeyMap((HashMap) screenViewBuilder.build());
            String primaryCategory = analyticProvider.getPrimaryCategory();

            // A null or empty category becomes "uncategorized", so setCategories then sets CD10 to
            // "uncategorized".
            if (primaryCategory == null || primaryCategory.isEmpty()) {
                primaryCategory = AnalyticsManager.UNCATEGORIZED;
            }

            String pageName = analyticProvider.pageName();
            pageName = AnalyticsHelper.formatPageTitle(pageName, primaryCategory);
            valuesMap.put(CD_PAGE_NAME_KEY, pageName);

            // Splits the category path into CD10 to CD12; for example "news/local" gives CD10
            // "news" and CD11 "local".
            valuesMap = setCategories(primaryCategory, valuesMap);

            // page url
            valuesMap.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), AnalyticsManager.CMG_SITE + valuesMap.get(CD_PAGE_NAME_KEY));

            // Read before the current screen is appended, so the last entry here is the previous
            // screen.
            if (historyStack != null && historyStack.size() > 0) {
                valuesMap.put(GaiDimensionKey.CD27_CONTENT_PREVIOUS_PAGE_NAME.getMapKey(), historyStack.getLast().formattedPageUrl);
            }

            // Provider values are merged last and override any default, category or URL dimension
            // computed above.
            if (analyticProvider.getCdValues() != null) {
                valuesMap.putAll(analyticProvider.getCdValues());
            }

            // Stores the raw primary category, which may be null, rather than the "uncategorized"
            // fallback, along with the formatted page name.
            AnalyticScreen screen = new AnalyticScreen(analyticProvider.getPrimaryCategory(), analyticProvider.pageName(), pageName);
            historyStack.add(screen);

            // The override flag lets fireLastScreenView resend the same page name.
            if (!detectDoubleFire(valuesMap) || override) {
                lastScreenviewCDValue = valuesMap.get(CD_PAGE_NAME_KEY);
                AnalyticsHandler.submitHashMapAnalytics(valuesMap);

                // Holds the exact submitted map, so its values can be copied by later events.
                currentScreenHashMap = valuesMap; // cache the current values as a reference point

                // The rating counter advances only for screen views that were actually submitted.
                UserPreference.getInstance(mContext).incrementAppRatingActionCount();

            }
        } catch (Exception e) {
        }
    }


    /**
     * Detect whether the unique screen view value has already been fired for this current request.
     */
    private boolean detectDoubleFire(HashMap<String, String> values) {
        // Only the page name key is compared; other dimensions may differ and the hit is still
        // treated as a repeat.
        String storedValue = values.get(CD_PAGE_NAME_KEY);

        if (lastScreenviewCDValue != null && lastScreenviewCDValue.equals(storedValue)) {
            return true;
        }

        return false;
    }

    /**
     * reset the double fire values
     */
    public void resetDoubleFire() {
        lastScreenviewCDValue = null;
    }

    /**
     * Send Analytic Event Action
     *
     * @param analyticProvider NewsEvent
     */
    public void sendAnalyticEvent(NewsEvent analyticProvider, boolean copyCurrentScreenValues) {
        try {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCustomDimension(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getKey(),
                    "standalone page");
            // Events start from the same site defaults as screen views.
            HashMap<String, String> valuesMap = createDefaultKeyMap((HashMap) eventBuilder.build());

            // Needs two entries because the last entry is the current screen; with stack [A, B]
            // the previous page is A.
            if (historyStack != null && historyStack.size() > 1) {
                valuesMap.put(GaiDimensionKey.CD27_CONTENT_PREVIOUS_PAGE_NAME.getMapKey(),
                        historyStack.get(historyStack.size() - 2).formattedPageUrl);
            }

            // When copying, the page URL, title, category, sub-category and content type are taken
            // from the cached screen map; any key missing there is skipped.
            if (copyCurrentScreenValues) {

                // Add screen view key
                if (historyStack.size() > 0) {
                    valuesMap.put(CD_PAGE_NAME_KEY, historyStack.getLast().formattedPageUrl);
                }


                if (currentScreenHashMap != null && !currentScreenHashMap.isEmpty()) {

                    // update current page values
                    if (currentScreenHashMap.containsKey(GaiDimensionKey.CD8_PAGE_URL.getMapKey())) {
                        valuesMap.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD8_PAGE_URL.getMapKey()));
                    }

                    if (currentScreenHashMap.containsKey(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey())) {
                        valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey()));
                    }

                    if (currentScreenHashMap.containsKey(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey())) {
                        // The category value is lowercased again when copied.
                        valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey()).toLowerCase());
                    }

                    if (currentScreenHashMap.containsKey(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey())) {
                        valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey()));
                    }

                    if (currentScreenHashMap.containsKey(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey())) {
                        valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey()));
                    }
                }

            } else if (historyStack.size() > 0) {
                // Without copying, only the current page name is attached.
                valuesMap.put(CD_PAGE_NAME_KEY, historyStack.getLast().formattedPageUrl);
            }

            // Event values are merged last, so they override any copied screen dimension.
            valuesMap.putAll(analyticProvider.getCdValues());

            AnalyticsHandler.submitHashMapAnalytics(valuesMap);


        } catch (Exception e) {
        }
    }


    public void sendAnalyticEvent(NewsEvent analyticProvider) {
        sendAnalyticEvent(analyticProvider, false);
    }

    private HashMap<String, String> createDefaultKeyMap(HashMap<String, String> valuesHashMap) {
        // Added before the context check, so every hit carries the vendor dimension.
        valuesHashMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), AnalyticsManager.CMG);

        if(AnalyticsManager.mContext == null) {
            return valuesHashMap;
        }

        Resources res = AnalyticsManager.mContext.getResources();
        valuesHashMap.put(GaiDimensionKey.CD1_SITE_MEDIUM.getMapKey(), res.getString(R.string.gai_siteMedium));
        valuesHashMap.put(GaiDimensionKey.CD2_SITE_ID.getMapKey(), res.getString(R.string.gai_siteId));
        valuesHashMap.put(GaiDimensionKey.CD3_SITE_METRO.getMapKey(), res.getString(R.string.gai_siteMetro));
        valuesHashMap.put(GaiDimensionKey.CD4_SITE_TYPE.getMapKey(), res.getString(R.string.gai_siteType));
        valuesHashMap.put(GaiDimensionKey.CD5_SITE_FORMAT.getMapKey(), res.getString(R.string.gai_siteFormat));
        valuesHashMap.put(GaiDimensionKey.CD6_SITE_VERSION.getMapKey(), SITE_VERSION_OS);
        valuesHashMap.put(GaiDimensionKey.CD7_SITE_DOMAIN.getMapKey(), CMG_SITE);
        valuesHashMap.put(GaiDimensionKey.CD55_SITE_VENDOR.getMapKey(), res.getString(R.string.gai_siteVendor));
        valuesHashMap.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), AnalyticsManager.NEWS);
        valuesHashMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), res.getString(R.string.gai_siteId));
        return valuesHashMap;
    }

    private static final String SITE_VERSION_OS = "android";

    /**
     * Destroy the History Stack
     */
    public void destroyHistoryStack() {
        // Replaces the stack, so later screen views send no previous page until another screen is
        // recorded.
        historyStack = new LinkedList<>();
    }

    /**
     * Function used to parse Primary Header and return respective Category and SubCategory values
     */
    public HashMap<String, String> setCategories(String primaryHeader, HashMap<String, String> parameters) {
        // Returns the same map it was given, filled in place; a null or empty header leaves it
        // untouched.
        if (primaryHeader != null && !primaryHeader.isEmpty()) {
            // A leading slash is dropped first, so "/news/local/crime" becomes "news/local/crime"
            // and splits into CD10 "news", CD11 "local" and CD12 "crime"; segments past the third
            // are ignored.
            if (primaryHeader.startsWith("/")) {
                primaryHeader = primaryHeader.substring(1);
            }
            if (primaryHeader.contains("/")) {
                // A trailing slash gives no empty segment, so "news/" splits to ["news"] and sets
                // only CD10.
                String[] blocks = primaryHeader.split("/");
                if (blocks != null && blocks.length > 0) {
                    parameters.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), blocks[0].toLowerCase());

                    if (blocks.length >= 2) {
                        parameters.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), blocks[1].toLowerCase());
                    }
                    if (blocks.length >= 3) {
                        parameters.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), blocks[2].toLowerCase());
                    }
                }
            } else {
                // A header with no slash is lowercased into CD10 alone; for example "Weather"
                // gives "weather".
                parameters.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), primaryHeader.toLowerCase());
            }
        }
        return parameters;
    }

    /**
     * Returns the current screen.
     *
     * @return String
     */
    public String getCurrentScreen() {
        // Returns an empty string when no screen has been recorded.
        String screenValue = "";

        if (historyStack != null && historyStack.size() > 0) {
            screenValue = historyStack.getLast().formattedPageUrl;
        }
        return screenValue;
    }

    /**
     * Look up category by navigation item title.
     *
     * @param source Object
     * @return String
     */
    public static String getSubSectionsCategory(Object source) {
        // Searches the configured sections for an item whose title equals the given item's title,
        // using the first match. For example, item "Local" in section "News" gives "News/Local",
        // and no match gives "uncategorized/Local". A non-item source or an empty title gives
        // "uncategorized".
        String category = UNCATEGORIZED;

        NavigationModel.Section section = null;
        String filterValue = null;
        if (source instanceof NavigationModel.Item) {
            NavigationModel.Item item = (NavigationModel.Item) source;

            if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                filterValue = item.getTitle();
            }
        }

        // Without a navigation model or a title to match, no section is found.
        if (ConfigurationManager.getInstance().getNavigationModel() != null
                && ConfigurationManager.getInstance().getNavigationModel().getSections() != null
                && filterValue != null) {

            for (NavigationModel.Section s : ConfigurationManager.getInstance().getNavigationModel().getSections()) {
                for (NavigationModel.Item i : s.getItems()) {
                    if (filterValue.equals(i.getTitle())) {
                        section = s;
                        break;
                    }
                }
                if (section != null) {
                    break;
                }
            }
        }

        if (source instanceof NavigationModel.Item) {
            if (section != null && filterValue != null) {
                category = section.getTitle() + "/" + ((NavigationModel.Item) source).getTitle();
            } else if (section == null && filterValue != null) {
                category = AnalyticsManager.UNCATEGORIZED + "/" + ((NavigationModel.Item) source).getTitle();
            }
        }

        return category;

    }

    /**
     * Wraps a message so Crashlytics records it as a non-fatal exception whose toString shows the
     * message.
     */
    static class CustomException extends Exception {
        String id;

        public CustomException(String id) {
            this.id = id;
        }

        public String toString() {
            return "CustomException[" + id + "]";
        }
    }

    /**
     * Sends nothing until getInstance has stored a context.
     */
    public void sendFireBaseEvent(Bundle eventData, String eventName) {
        if (mContext != null) {
            FirebaseAnalytics.getInstance(mContext).logEvent(eventName, eventData);
        }
    }

    /**
     * Sends a Firebase Log
     *
     * @param event String
     */
    public static void sendFireBaseLog(String event) {
        // A null message is ignored, and failures from Crashlytics are swallowed.
        if (event == null) {
            return;
        }

        try {
            FirebaseCrashlytics.getInstance().log(event);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a Firebase Unhandled Exception Log
     *
     * @param event String
     */
    public static void sendFireBaseUnhandledException(String event) {
        FirebaseCrashlytics.getInstance().log(event);
        FirebaseCrashlytics.getInstance().recordException(new CustomException(event));
    }

    /**
     * Attempt to fire a screen view for currently active screen
     */
    public void fireLastScreenView() {

        // Needs both a recorded screen and a cached map, so it does nothing before the first
        // submitted screen view.
        if (historyStack != null && !historyStack.isEmpty() && currentScreenHashMap != null) {

            final AnalyticScreen lastScreen = historyStack.getLast();

            if (lastScreen == null) {
                return;
            }

            // Rebuilds a provider from the last screen and forces sending with override. This also
            // appends another history entry and replaces the cached map.
            sendScreenViewAnalytics(new ScreenViewAnalytics() {
                @Override
                public String pageName() {
                    return lastScreen.pageName;
                }

                @Override
                public HashMap<String, String> getCdValues() {
                    // ammend the previous page name value as app resumed
                    currentScreenHashMap.put(GaiDimensionKey.CD27_CONTENT_PREVIOUS_PAGE_NAME.getMapKey(), "/app-resumed");
                    // Returns the cached map with the previous page set to "/app-resumed"; it is
                    // merged last, so the cached dimensions win over the recomputed ones.
                    return currentScreenHashMap;
                }

                @Override
                public String getPrimaryCategory() {
                    return lastScreen.primaryCategory;
                }
            }, true);
        }
    }
}
