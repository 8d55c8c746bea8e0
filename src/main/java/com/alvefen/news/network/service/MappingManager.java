/*
 * Turns the app's configuration and named data-source definitions into RxJava streams of stories,
 * weather, videos, tokens and settings for the screens. Most feed methods build a name-keyed map
 * from the data sources held by ConfigurationManager and look up one entry. They split its URL
 * into a RestManagerConfig (endpoint, path, query map) and pass that either to RestApiManager or
 * to a per-source CoreAPIMapper loaded by reflection through convertSourceToClassName. Story lists
 * get header, ad and sponsored marker items spliced in, so a single list can drive a screen. One
 * shared instance is handed out statically, and the kill-switch and token methods need a
 * MappingManagerConfig supplied through getInstance(MappingManagerConfig) first.
 */
package com.alvefen.news.network.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alvefen.news.network.application.CMGApplication;
import com.alvefen.news.network.entity.breaking_news.BreakingNewsVideoResponse;
import com.alvefen.news.network.entity.brightcove.BrightcoveTokenResponse;
import com.alvefen.news.network.entity.brightcove.BrightcoveVideoResponse;
import com.alvefen.news.network.entity.config.AnvatoModel;
import com.alvefen.news.network.entity.config.BrightcoveModel;
import com.alvefen.news.network.entity.config.ConfigResponse;
import com.alvefen.news.network.entity.config.ConfigurationModel;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.Menu;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.config.SoundModel;
import com.alvefen.news.network.entity.config.SponsoredContentModel;
import com.alvefen.news.network.entity.config.Widget;
import com.alvefen.news.network.entity.killswitch.KillSwitchResult;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.entity.newsfeed.medley.Entities;
import com.alvefen.news.network.entity.schedule.ScheduleModel;
import com.alvefen.news.network.entity.taboola.TaboolaResult;
import com.alvefen.news.network.entity.weather.WeatherActiveMetaModel;
import com.alvefen.news.network.entity.weather.WeatherCurrentModel;
import com.alvefen.news.network.entity.weather.WeatherHourlyModel;
import com.alvefen.news.network.entity.weather.WeatherMetaModel;
import com.alvefen.news.network.entity.weather.WeatherModel;
import com.alvefen.news.network.entity.weather.WeatherPromoImageModel;
import com.alvefen.news.network.entity.weather.WeatherSevenDayModel;
import com.alvefen.news.network.entity.weather.WeatherVideoResponse;
import com.alvefen.news.network.event.WeatherExceptionEvent;
import com.alvefen.news.network.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func0;

public class MappingManager {
    private static final String TAG = MappingManager.class.getName();
    /**
     * Asset file name read by loadJSONFromAsset for the local configuration.
     */
    private static final String LOCAL_CONFIG = "local.json";
    /**
     * Shared instance created lazily by whichever getInstance overload runs first; the later
     * overloads reuse it.
     */
    private static MappingManager mMappingManager = null;
    /**
     * Set only by getInstance(MappingManagerConfig) and read by getKillswitchSettings and
     * getBrightcoveTokens, which dereference it without a check.
     */
    private MappingManagerConfig mMappingManagerConfig;
    private RestApiManager mRestApiManager;

    public MappingManager() {
        if (mRestApiManager == null) {
            mRestApiManager = RestApiManager.getInstance();
        }
    }

    public MappingManager(File cacheFile) {
        if (mRestApiManager == null) {
            mRestApiManager = RestApiManager.getInstance(cacheFile);
        }
    }


    /**
     * Every call replaces the stored config, even when the shared instance already exists, so the
     * last caller's config wins.
     */
    public static MappingManager getInstance(MappingManagerConfig mappingManagerConfig) {
        if (mMappingManager == null) {
            mMappingManager = new MappingManager();
        }
        mMappingManager.mMappingManagerConfig = mappingManagerConfig;
        return mMappingManager;
    }

    public static MappingManager getInstance() {

        if (mMappingManager == null) {
            mMappingManager = new MappingManager();
        }
        return mMappingManager;

    }

    /**
     * The cache file only matters if this call creates the shared instance; when another overload
     * ran first, the existing instance is returned and the file is ignored.
     */
    public static MappingManager getInstance(File cacheFile) {

        if (mMappingManager == null) {
            mMappingManager = new MappingManager(cacheFile);
        }
        return mMappingManager;

    }

    /**
     * Each of these lookups emits the entry stored under a fixed name, or null when the
     * configuration has no data source with that name.
     */
    public Observable<DataSourceModel.DataSource> getHomeScreenDataSource() {

        return getDataSourceMap().flatMap(map -> Observable.just(map.get("home")));
    }

    public Observable<DataSourceModel.DataSource> getSoundDataSource() {

        return getDataSourceMap().flatMap(map -> Observable.just(map.get("alarms")));
    }

    public Observable<DataSourceModel.DataSource> getFeaturedDataSource() {

        return getDataSourceMap().flatMap(map -> Observable.just(map.get("featured")));
    }

    public Observable<DataSourceModel.DataSource> getVideosDataSource() {

        return getDataSourceMap().flatMap(map -> Observable.just(map.get("videos")));
    }

    public Observable<DataSourceModel.DataSource> getGalleriesDataSource() {

        return getDataSourceMap().flatMap(map -> Observable.just(map.get("galleries")));
    }

    public Observable<DataSourceModel.DataSource> getScheduleDataSource() {

        return getDataSourceMap().flatMap(map -> Observable.just(map.get("tv_schedule")));
    }


    public Observable<ConfigurationModel> getConfiguration(ConfigurationManager configurationManager) {

        return mRestApiManager.getConfiguration(configurationManager);
    }

    /**
     * Each configuration getter resolves its data source by name and hands it, null if absent, to
     * the matching RestApiManager fetch; concatMap runs that fetch once per emitted data source.
     */
    public Observable<NavigationModel> getHomeScreenConfiguration() {

        return getHomeScreenDataSource().concatMap(dataSource -> mRestApiManager.getHomeScreenNavigationConfiguration(dataSource));
    }

    public Observable<SoundModel> getSoundConfiguration() {

        return getSoundDataSource().concatMap(dataSource -> mRestApiManager.getSoundConfiguration(dataSource));
    }

    public Observable<NavigationModel> getFeaturedConfiguration() {

        return getFeaturedDataSource().concatMap(dataSource -> mRestApiManager.getFeaturedConfiguration(dataSource));
    }

    public Observable<NavigationModel> getVideosConfiguration() {

        return getVideosDataSource().concatMap(dataSource -> mRestApiManager.getVideosConfiguration(dataSource));
    }

    public Observable<NavigationModel> getGalleriesConfiguration() {

        return getGalleriesDataSource().concatMap(dataSource -> mRestApiManager.getGalleriesConfiguration(dataSource));
    }

    public Observable<ScheduleModel> getScheduleConfiguration() {

        return getScheduleDataSource().concatMap(dataSource -> mRestApiManager.getScheduleConfiguration(dataSource));
    }


    /**
     * concat subscribes to the three fetches one after another, so navigation is requested only
     * after data sources complete, and an error in one stops the ones after it.
     */
    public Observable<Object> getAllConfigurations(ConfigurationManager configurationManager) {

        return Observable.concat(
                mRestApiManager.getDataSources(configurationManager.getConfigurationModel()),
                mRestApiManager.getNavigationConfiguration(configurationManager.getConfigurationModel()),
                mRestApiManager.getKillSwitchConfiguration(configurationManager.getConfigurationModel()));

    }

    /**
     * Both branches emit the same sequence: six fetches, then a second group run after them. The
     * only difference is that the video-list fetch runs just before breaking news when a
     * video-list file name is configured, giving fifteen fetches instead of fourteen.
     */
    public Observable<Object> getAllNewsAppConfigurations(ConfigurationManager configurationManager) {
        if (configurationManager.getVideoListFilename() != null && !configurationManager.getVideoListFilename().isEmpty()) {
            return Observable.concat(
                    mRestApiManager.getDataSources(configurationManager.getConfigurationModel()),
                    mRestApiManager.getNavigationConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getKillSwitchConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getHomeTopStoriesConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getHomeListConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getSponsoredContentConfiguration(configurationManager.getConfigurationModel())
            ).concatWith(Observable.concat(
                    mRestApiManager.getHomeTabBarConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getShortcutsConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getWeatherCitiesConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getWeatherTabBarConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getScheduleConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getSegmentsConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getOnboardingConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getVideoListConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getBreakingNewsConfiguration(configurationManager.getConfigurationModel())
            ));


        } else {
            return Observable.concat(
                    mRestApiManager.getDataSources(configurationManager.getConfigurationModel()),
                    mRestApiManager.getNavigationConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getKillSwitchConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getHomeTopStoriesConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getHomeListConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getSponsoredContentConfiguration(configurationManager.getConfigurationModel())
            ).concatWith(Observable.concat(
                    mRestApiManager.getHomeTabBarConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getShortcutsConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getWeatherCitiesConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getWeatherTabBarConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getScheduleConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getSegmentsConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getOnboardingConfiguration(configurationManager.getConfigurationModel()),
                    mRestApiManager.getBreakingNewsConfiguration(configurationManager.getConfigurationModel())
            ));

        }

    }

    /**
     * Fetches the config in production mode and prepends a synthetic "Home" menu with an empty
     * item array. For example, a server menu of 3 entries becomes 4: Home at index 0, then the
     * server entries at 1 to 3 in their original order.
     */
    public Observable<ConfigResponse> getAppConfig() {
        return getAppConfigFromServer(AppMode.PRODUCTION).flatMap(config -> {
            // One extra slot is reserved at index 0 for the Home entry.
            Menu[] entities = new Menu[config.menu.length + 1];
            int firstMenu = 0;
            Menu homeMenu = new Menu();
            homeMenu.name = "Home";
            // firstMenu is still 0 here, so Home gets an empty item array; afterwards the same
            // variable serves as the copy counter.
            homeMenu.items = new Menu.Item[firstMenu];
            entities[firstMenu] = homeMenu;
            for (Menu entity : config.menu) {
                // Each server entry is written one slot past its original position.
                entities[firstMenu + 1] = entity;
                firstMenu++;
            }
            Log.d("service", "getAppConfig ");
            config.menu = entities;
            return Observable.just(config);
        });
    }

    public Observable<Widget> getTrafficWidget() {
        // Each widget getter fetches the config anew, keys the home widgets by name (a later
        // duplicate name replaces an earlier one) and emits the entry under its fixed name, or
        // null if there is none.
        return getAppConfig().map(configResponse -> configResponse.home.widgets).flatMap(list -> Observable.from(list)).toMap(item -> item.name).map(itemMap -> itemMap.get("traffic"));
    }

    public Observable<Widget> getWeatherWidget() {
        return getAppConfig().map(configResponse -> configResponse.home.widgets).flatMap(list -> Observable.from(list)).toMap(item -> item.name).map(itemMap -> itemMap.get("weather"));
    }

    public Observable<Widget> getLiveWidget() {
        return getAppConfig().map(configResponse -> configResponse.home.widgets).flatMap(list -> Observable.from(list)).toMap(item -> item.name).map(itemMap -> itemMap.get("live"));
    }


    public Observable<Map<String, Widget>> getWidgetMap() {
        // Runs three separate config fetches, one per widget, and collects their results into one
        // map keyed by widget name.
        return Observable.merge(getLiveWidget(), getWeatherWidget(), getTrafficWidget()).toMap(item -> item.name);
    }

    /**
     * Parses the bundled asset instead of calling the server; Doubles go through
     * DoubleTypeAdapter.
     */
    public Observable<ConfigResponse> getLocalAppConfig(Context context) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .create();
        // If the asset cannot be read, loadJSONFromAsset returns null, Gson returns null for a
        // null string, and the stream then emits null.
        ConfigResponse config = gson.fromJson(loadJSONFromAsset(context), ConfigResponse.class);
        return Observable.just(config);
    }


    /**
     * Endpoint and path come from ConfigurationManager's configuration base URL and path.
     */
    public Observable<ConfigResponse> getAppConfigFromServer(AppMode appMode) {
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(ConfigurationManager.getInstance().getConfigurationBaseUrl());
        restApiConfig.setPath(ConfigurationManager.getInstance().getConfigurationPath());

        // DEBUG and PRODUCTION both call getConfigFromServerProd with the same settings; any other
        // mode gives an empty stream that completes without a value.
        switch (appMode) {
            case DEBUG:
                return mRestApiManager.getConfigFromServerProd(
                        restApiConfig
                );
            case PRODUCTION:
                return mRestApiManager.getConfigFromServerProd(
                        restApiConfig
                );
            default:
                return Observable.empty();
        }
    }


    /**
     * Emits the named data source, or null when the name is not configured.
     */
    public Observable<DataSourceModel.DataSource> getDataSource(String name) {
        return getDataSourceMap().map(map -> {
            return map.get(name);
        });
    }

    /**
     * Builds a fresh map from ConfigurationManager's current data-source list on each
     * subscription; when two entries share a name, the later one replaces the earlier.
     */
    public Observable<Map<String, DataSourceModel.DataSource>> getDataSourceMap() {
        return Observable.from(ConfigurationManager.getInstance().getDataSourceModel().getDataSource()).toMap(dataSource -> dataSource.getName());
    }

    /**
     * Each subscription fetches the config again and emits one NewsItem per array entry, in array
     * order.
     */
    public Observable<ConfigResponse.Home.NewsItem> getHomeNewsItemsConfig() {
        return getAppConfig().map(appConfig -> appConfig.home.news_items).concatMap(Observable::from);
    }

    public Observable<String[]> getSchedule() {
        return getAppConfig().map(appConfig -> appConfig.tvschedule.schedule);
    }

    /**
     * Zips three streams that line up by position: the story list for each home news item, the
     * news item itself from a second config fetch, and the data-source map repeated without end,
     * so the number of news items decides how many lists come out. concatMap keeps the story lists
     * in the same order as the news items.
     */
    public Observable<List<CoreItem>> getStoriesWithHeaders() {

        return Observable.zip(
                getHomeNewsItemsConfig().concatMap(item -> getCoreItems(item.data_source, item.size, item.name)),
                getHomeNewsItemsConfig(),
                getDataSourceMap().repeat(),
                (listItem, item, map) -> {
                    // For a news item named "Local" with 5 stories, the emitted list holds 7
                    // entries: header "LOCAL", the 5 stories, then one ad item.
                    LinkedList<CoreItem> allItems = new LinkedList<>();
                    allItems.addAll(listItem);
                    // The header carries the section name upper-cased, with the marker that
                    // hasValidBodyContent filters out.
                    allItems.add(0, new CoreItem(item.name.toUpperCase(), "**HEADER**"));

                    CoreItem adItem = new CoreItem("**AD**", "**AD**");
                    // The ad takes its tag from the news item's data source, which must exist in
                    // the map or this lambda throws.
                    adItem.setAd_tag(map.get(item.data_source).getAdTag());
                    allItems.add(allItems.size(), adItem);
                    return allItems;
                });

    }

    /**
     * Loads stories for one navigation item, trims them to the configured size, adds sponsored
     * items, then puts a header in front.
     */
    public Observable<List<CoreItem>> getStoriesWithHeadersByDatasource(NavigationModel.Item item) {
        return Observable.zip(
                getCoreItems(item.getDataSourceIdentifier(), Integer.parseInt((String) item.getCustomData().get("size"))),
                getDataSourceMap().repeat(),
                (listItem, map) -> {
                    LinkedList<CoreItem> allItems = new LinkedList<>();
                    allItems.addAll(listItem);

                    int size = Integer.parseInt((String) item.getCustomData().get("size"));
                    // Removes from the end down to index size. For example, 12 stories with size
                    // 10 remove indexes 11 and 10, leaving 10; a list already at or below size is
                    // left unchanged.
                    for (int i = allItems.size() - 1; i >= size; i--) {
                        allItems.remove(i);
                    }
                    // Sponsored items are inserted before the header is added, so their indexes
                    // count from the first story.
                    insertNativoAds(allItems, item.getDataSourceIdentifier());

                    allItems.add(0, new CoreItem(item.getTitle().toUpperCase(), "**HEADER**"));

                    return allItems;
                });

    }


    /**
     * Inserts one sponsored marker item at each configured index that is below the list's current
     * size. Indexes are applied in their listed order, and each insert shifts later entries and
     * grows the list. For example, with 10 stories and indexes [3, 7], an item goes to 3, then the
     * list has 11 and the second goes to 7, counting the first one.
     */
    private void insertNativoAds(List<CoreItem> result, String datasourceName) {
        SponsoredContentModel.SponsoredContent sponsoredContentModel = getSponsoredContentModel(datasourceName);

        if (sponsoredContentModel != null) {
            for (Integer adIndex : sponsoredContentModel.getAdIndexes()) {
                // On an empty list no non-negative index passes this check, so result.get(0) below
                // is reached only when the list has an entry.
                if (adIndex < result.size()) {
                    CoreItem nativoAdItem = new CoreItem("***NATIVO***", "***NATIVO***");
                    nativoAdItem.setItem_class("story");
                    //Before inserting the item in the list, always set default fields that we want
                    nativoAdItem.setAd_tag(result.get(0).getAd_tag());
                    // The same Android provider URL is used both as the canonical URL and as the
                    // ad provider URL.
                    nativoAdItem.setCanonical_url(sponsoredContentModel.getAdProviderUrl_android());
                    nativoAdItem.setAdProviderUrl(sponsoredContentModel.getAdProviderUrl_android());
                    result.add(adIndex, nativoAdItem);
                }
            }
        }
    }

    /**
     * Returns the first sponsored-content entry whose feed identifier equals the given data-source
     * name, or null when there is no sponsored model or no match.
     */
    private SponsoredContentModel.SponsoredContent getSponsoredContentModel(String datasourceName) {
        if (ConfigurationManager.getInstance().getSponsoredContentModel() != null) {
            for (SponsoredContentModel.SponsoredContent sponsoredContentModel : ConfigurationManager.getInstance().getSponsoredContentModel().getSponsoredContent()) {
                if (sponsoredContentModel.getFeedDataSourceIdentifier().equals(datasourceName)) return sponsoredContentModel;
            }
        }

        return null;
    }

    /**
     * Emits nothing when no "breaking_news" data source is configured.
     */
    public Observable<Object> getBreakingNews() {
        return getDataSource("breaking_news").flatMap(dataSource ->
        {
            if (dataSource != null) {
                // For this source, stories are loaded through the reflective mapper, with
                // "breaking_news" as the navigation name.
                if (dataSource.getSource() != null && dataSource.getSource().equals("lakana")) {
                    Uri uri = Uri.parse(dataSource.getBaseUrl());
                    return getCoreItems(dataSource.getName(), "breaking_news");

                } else {
                    Uri uri = Uri.parse(dataSource.getBaseUrl());
                    RestManagerConfig restApiConfig = new RestManagerConfig();
                    // Otherwise the base URL is split: scheme, authority and path form the
                    // endpoint (with a trailing slash) and the query string becomes the query map
                    // for RestApiManager.
                    restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), uri.getPath()))
                            .setQueryMap(Utils.buildQueryMap(uri));
                    return mRestApiManager.getBreakingNews(restApiConfig);
                }
            }
            return Observable.empty();
        });
    }

    /**
     * Emits the kept stories as a single list; isDescription is passed on as the story-widget
     * flag.
     */
    public Observable<List<CoreItem>> getFilteredStories(List<CoreItem> allStories, boolean isDescription) {

        return Observable.from(allStories.toArray(new CoreItem[allStories.size()]))
                .filter(coreItem -> hasValidContentToShow(coreItem, isDescription)).toList();
    }

    /**
     * False for null items, items without full text and the header or ad marker items; true for
     * any other item with full text, even an empty one.
     */
    private boolean hasValidBodyContent(final CoreItem coreItem) {
        return !(coreItem == null || coreItem.getFull_text() == null
                || coreItem.getFull_text().equals("**HEADER**") || coreItem.getFull_text().equals("**AD**"));
    }

    /**
     * Items with full text follow hasValidBodyContent. Items without it are kept only when
     * isStoryWidget is true and they have a content description.
     */
    private boolean hasValidContentToShow(final CoreItem coreItem, final boolean isStoryWidget) {
        if (coreItem == null)
            return false;
        else {
            if (coreItem.getFull_text() != null) {
                return hasValidBodyContent(coreItem);
            } else if (isStoryWidget && (coreItem != null && coreItem.getContentDescription() != null))
                return true;
            else return false;
        }
    }

    /**
     * Each subscription fetches the config and emits each configured weather city in order.
     */
    public Observable<ConfigResponse.Weather.City> getWeatherConfig() {
        return getAppConfig().map(configResponse -> configResponse.weather).concatMap(weather -> Observable.from(weather.cities));
    }

    /**
     * Pairs each city with the repeated data-source map and emits the parsed base URL of that
     * city's data source; the number of cities sets how many URIs come out.
     */
    public Observable<Uri> getWeatherUris() {
        return Observable.zip(getWeatherConfig(), getDataSourceMap().repeat(), (city, dataSourcesMap) -> {

            System.out.println("Weather uris :" + Uri.parse(dataSourcesMap.get(city.data_source).getBaseUrl()).getHost());
            return Uri.parse(dataSourcesMap.get(city.data_source).getBaseUrl());
        });
    }

    /**
     * The endpoint is the raw base URL, while path and query map come from parsing base URL plus
     * path together.
     */
    public Observable<BrightcoveModel> getBrightcoveFeed(DataSourceModel.DataSource dataSource) {
        Uri uri = Uri.parse(dataSource.getBaseUrl() + dataSource.getPath());
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(dataSource.getBaseUrl()).setPath(uri.getPath()).setQueryMap(Utils.buildQueryMap(uri));
        return mRestApiManager.getBrightcoveFeed(restApiConfig);
    }

    /**
     * Builds the request exactly as the method above does, but calls the other feed endpoint.
     */
    public Observable<AnvatoModel> getAnvatoFeed(DataSourceModel.DataSource dataSource) {
        Uri uri = Uri.parse(dataSource.getBaseUrl() + dataSource.getPath());
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(dataSource.getBaseUrl()).setPath(uri.getPath()).setQueryMap(Utils.buildQueryMap(uri));
        return mRestApiManager.getAnvatoFeed(restApiConfig);
    }

    /**
     * Returns null rather than an empty stream when no breaking-news navigation model is
     * configured, so callers must check for null.
     */
    public Observable<List<CoreItem>> getBreakingNewsFeed() {
        if (ConfigurationManager.getInstance().getBreakingNewsNavigationModel() == null) {
            return null;
        }
        // Each section's first item names the data source to load
        return Observable.from(ConfigurationManager.getInstance().getBreakingNewsNavigationModel().getSections())
                .map(section -> section.getItems().get(0).getDataSourceIdentifier())
                .concatMap(dataSourceName -> getCoreItems(dataSourceName));
    }

    /**
     * Fetches weather for each URL in citiesList and emits one WeatherModel per URL, or null for a
     * URL whose response could not be parsed.
     */
    public Observable<WeatherModel> getWeatherData(List<String> citiesList) {
        // A new OkHttp client is built on each call.
        OkHttpClient client = new OkHttpClient();
        // The repeated data-source lookup only serves as a zip partner, so the number of URLs
        // decides how many requests are made.
        return Observable.zip(Observable.from(citiesList), getDataSource("weather_current_conditions").repeat(),
                (s, dataSource) -> {
                    Request request = new Request.Builder()
                            .url(s)
                            .header("Authorization", "YWRtaW46cGFzc3dvcmQ=")
                            .build();

                    try {
                        // execute() blocks, so requests run one at a time while the zip combines
                        // values.
                        return client.newCall(request).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return "";
                }
        ).concatMap(o -> {
            String result;
            WeatherModel weatherModel = null;
            try {
                Response response = (Response) o;
                result = response.body().string();
                // The top-level keys weather, activemet and promo_image, plus current,
                // observation, hourly, 7day and current.metadata, are required. A missing one
                // throws JSONException, which goes to the outer catch below.
                JSONObject jsonObj = new JSONObject(result);
                JSONObject weatherObj = jsonObj.getJSONObject("weather");
                JSONObject activemetObj = jsonObj.getJSONObject("activemet");
                JSONObject promoImageObj = jsonObj.getJSONObject("promo_image");

                JSONObject currentObj = weatherObj.getJSONObject("current");
                JSONObject obs_currentObj = currentObj.getJSONObject("observation");
                JSONObject hourlyObj = weatherObj.getJSONObject("hourly");
                JSONObject sevenDayObj = weatherObj.getJSONObject("7day");
                JSONObject metaDataObj = currentObj.getJSONObject("metadata");

                Gson gson = new Gson();
                WeatherCurrentModel currentModel = new WeatherCurrentModel();
                // Each sub-model is parsed in its own try, so one bad section keeps its
                // default-constructed model and a WeatherExceptionEvent is posted while the other
                // sections still parse.
                try {
                    currentModel = gson.fromJson(obs_currentObj.toString(), WeatherCurrentModel.class);
                } catch (Exception ex) {
                    EventBus.getDefault().post(new WeatherExceptionEvent("error parsing current model " + ex.getLocalizedMessage(), ex));
                    Log.d(TAG, "error parsing current model " + ex.getLocalizedMessage());
                }
                WeatherSevenDayModel sevenDayModel = new WeatherSevenDayModel();
                try {
                    sevenDayModel = gson.fromJson(sevenDayObj.toString(), WeatherSevenDayModel.class);
                } catch (Exception ex) {
                    EventBus.getDefault().post(new WeatherExceptionEvent("error parsing seven day " + ex.getLocalizedMessage(), ex));
                    Log.d(TAG, "error parsing seven day " + ex.getLocalizedMessage());

                }
                WeatherHourlyModel hourlyModel = new WeatherHourlyModel();
                try {
                    hourlyModel = gson.fromJson(hourlyObj.toString(), WeatherHourlyModel.class);
                } catch (Exception ex) {
                    EventBus.getDefault().post(new WeatherExceptionEvent("error parsing hourlyModel " + ex.getLocalizedMessage(), ex));
                    Log.d(TAG, "error parsing hourlyModel " + ex.getLocalizedMessage());

                }
                WeatherMetaModel metaModel = new WeatherMetaModel();
                try {
                    metaModel = gson.fromJson(metaDataObj.toString(), WeatherMetaModel.class);
                } catch (Exception ex) {
                    EventBus.getDefault().post(new WeatherExceptionEvent("error parsing metaModel " + ex.getLocalizedMessage(), ex));
                    Log.d(TAG, "error parsing metaModel " + ex.getLocalizedMessage());

                }
                WeatherActiveMetaModel activeMetaModel = new WeatherActiveMetaModel();
                try {
                    activeMetaModel = gson.fromJson(activemetObj.toString(), WeatherActiveMetaModel.class);
                } catch (Exception ex) {
                    EventBus.getDefault().post(new WeatherExceptionEvent("error parsing metaModel " + ex.getLocalizedMessage(), ex));
                    Log.d(TAG, "error parsing metaModel " + ex.getLocalizedMessage());

                }
                WeatherPromoImageModel promoImageModel = new WeatherPromoImageModel();
                try {
                    promoImageModel = gson.fromJson(promoImageObj.toString(), WeatherPromoImageModel.class);
                } catch (Exception ex) {
                    EventBus.getDefault().post(new WeatherExceptionEvent("error parsing metaModel " + ex.getLocalizedMessage(), ex));
                    Log.d(TAG, "error parsing metaModel " + ex.getLocalizedMessage());

                }
                // The combined model is built from whatever each section produced, defaults
                // included.
                weatherModel = new WeatherModel(sevenDayModel, currentModel, hourlyModel, metaModel, promoImageModel, activeMetaModel);

            } catch (Exception ex) {
                // Any failure outside the per-section parsing leaves weatherModel null, so that
                // URL emits null after the event is posted on the default EventBus.
                EventBus.getDefault().post(new WeatherExceptionEvent("general parsing weather error " + ex.getLocalizedMessage(), ex));
                Log.d(TAG, "error " + ex.getLocalizedMessage());
            }
            return Observable.just(weatherModel);
        });
    }


    /**
     * Fetches and parses one weather URL the same way as getWeatherData, but reports errors
     * through the stream instead of the EventBus.
     */
    public Observable<WeatherModel> getWeather(String url) {
        OkHttpClient client = new OkHttpClient();
        // defer postpones the blocking request until subscription, and each subscriber triggers
        // its own request.
        return Observable.defer(new Func0<Observable<WeatherModel>>() {
            @Override
            public Observable<WeatherModel> call() {

                try {

                    Request request = new Request.Builder()
                            .url(url)
                            .header("Authorization", "YWRtaW46cGFzc3dvcmQ=")
                            .build();

                    // A failed request, a missing body or a missing required JSON key throws here
                    // or below and becomes Observable.error.
                    String result = client.newCall(request).execute().body().string();
                    JSONObject jsonObj = new JSONObject(result);
                    JSONObject weatherObj = jsonObj.getJSONObject("weather");
                    JSONObject activemetObj = jsonObj.getJSONObject("activemet");
                    JSONObject promoImageObj = jsonObj.getJSONObject("promo_image");

                    JSONObject currentObj = weatherObj.getJSONObject("current");
                    JSONObject obs_currentObj = currentObj.getJSONObject("observation");
                    JSONObject hourlyObj = weatherObj.getJSONObject("hourly");
                    JSONObject sevenDayObj = weatherObj.getJSONObject("7day");
                    JSONObject metaDataObj = currentObj.getJSONObject("metadata");

                    Gson gson = new Gson();
                    WeatherCurrentModel currentModel = new WeatherCurrentModel();
                    try {
                        // Failures in a single section are only logged; that section keeps its
                        // default-constructed model.
                        currentModel = gson.fromJson(obs_currentObj.toString(), WeatherCurrentModel.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "error parsing current model " + ex.getLocalizedMessage());
                    }
                    WeatherSevenDayModel sevenDayModel = new WeatherSevenDayModel();
                    try {
                        sevenDayModel = gson.fromJson(sevenDayObj.toString(), WeatherSevenDayModel.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "error parsing seven day " + ex.getLocalizedMessage());

                    }
                    WeatherHourlyModel hourlyModel = new WeatherHourlyModel();
                    try {
                        hourlyModel = gson.fromJson(hourlyObj.toString(), WeatherHourlyModel.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "error parsing hourlyModel " + ex.getLocalizedMessage());

                    }
                    WeatherMetaModel metaModel = new WeatherMetaModel();
                    try {
                        metaModel = gson.fromJson(metaDataObj.toString(), WeatherMetaModel.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "error parsing metaModel " + ex.getLocalizedMessage());

                    }
                    WeatherActiveMetaModel activeMetaModel = new WeatherActiveMetaModel();
                    try {
                        activeMetaModel = gson.fromJson(activemetObj.toString(), WeatherActiveMetaModel.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "error parsing metaModel " + ex.getLocalizedMessage());

                    }
                    WeatherPromoImageModel promoImageModel = new WeatherPromoImageModel();
                    try {
                        promoImageModel = gson.fromJson(promoImageObj.toString(), WeatherPromoImageModel.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "error parsing metaModel " + ex.getLocalizedMessage());

                    }
                    WeatherModel weatherModel = new WeatherModel(sevenDayModel, currentModel, hourlyModel, metaModel, promoImageModel, activeMetaModel);

                    return Observable.just(weatherModel);

                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }


    /**
     * Requires mMappingManagerConfig from getInstance(MappingManagerConfig). The kill-switch URL's
     * "/version.json" is cut from the path; for a path "/app/version.json" the endpoint ends in
     * "/app/".
     */
    public Observable<KillSwitchResult> getKillswitchSettings() {
        Uri uri = Uri.parse(mMappingManagerConfig.getKillswitchUrl());
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),
                uri.getPath().replace("/version.json", "")));
        return mRestApiManager.getKillswitchSettings(restApiConfig);
    }


    /**
     * Same precondition as the kill-switch call. "/tokens.json" is cut from the path, and the
     * token items are keyed by site_id, with a later duplicate id replacing an earlier one.
     */
    public Observable<Map<String, BrightcoveTokenResponse.BrightcoveTokenItem>> getBrightcoveTokens() {
        Uri uri = Uri.parse(mMappingManagerConfig.getBrightcoveTokenUrl());
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),
                uri.getPath().replace("/tokens.json", "")));
        return mRestApiManager.getBrightcoveTokens(restApiConfig).map(response -> response.data.items).flatMap(list -> Observable.from(list)).toMap(item -> item.site_id);
    }

    /**
     * Fetches the config and emits its home top-story entry.
     */
    public Observable<ConfigResponse.Home.HomeTopStory> getTopStory() {
        return getAppConfig().map(configResponse -> configResponse.home.top_story);
    }

    /**
     * Emits one empty list without any request; the context is not read.
     */
    public Observable<List<CoreItem>> getTopNewsFeed(Context context) {
        return Observable.just(new ArrayList<CoreItem>());

    }

    /**
     * Looks up the data source by name and logs its base URL; a name that is not configured makes
     * dataSource null here.
     */
    public Observable<String> getMedleyImage(final String name, Context context) {
        return getDataSourceMap().map(dataSourceMap -> dataSourceMap.get(name)).map(dataSource -> {
            System.out.println(name + " : " + dataSource.getBaseUrl());
            return Uri.parse(dataSource.getBaseUrl());
        }).flatMap(uri -> {
            // Asks for up to 1000 entries. The endpoint keeps only scheme, host and port, and the path
            // and query are passed separately.
            uri = uri.buildUpon().appendQueryParameter("count", "1000").build();
            RestManagerConfig config = RestManagerConfig.getInstance().setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), "")).setPath(uri.getPath()).setQueryMap(Utils.buildQueryMap(uri));
            return mRestApiManager.getMedleyImage(config);
        });

    }

    /**
     * Loads the mapper class named after the item's data-source source and asks it for images. Any
     * reflection failure returns null instead of a stream, so callers must check for null.
     */
    public Observable<List<CoreImage>> getCoreImages(CoreItem item, Context context) {

        try {
            CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(item.getDatasource_source())).getConstructor().newInstance();
            return coreAPIMapper.getImages(item);
        } catch (ClassNotFoundException e) {
            // No mapper exists for this source
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Same reflective lookup as getCoreImages, but asks the mapper for videos; null is returned on
     * reflection failure.
     */
    public Observable<List<CoreVideo>> getCoreVideos(CoreItem item, Context context) {
        try {
            CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(item.getDatasource_source())).getConstructor().newInstance();

            return coreAPIMapper.getVideos(item);

        } catch (ClassNotFoundException e) {
            // No mapper exists for this source
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * The deep-link suffix url is appended to base URL plus path (or to the base URL alone when
     * path is null) before the parts are split.
     */
    public Observable<List<CoreItem>> getDeepLinkCoreItems(String url, String dataSourceNameDeepLink) {
        return getDataSourceMap().map(dataSourceMap -> {
            System.out.println(dataSourceNameDeepLink);
            return dataSourceMap.get(dataSourceNameDeepLink);
        }).concatMap(dataSource -> {
            List<CoreItem> emptyList = new ArrayList<>();

            // Any failure, such as an unknown data-source name, an unknown mapper class or a
            // malformed URL, falls through to an empty list instead of an error.
            try {
                Uri uri = Uri.parse(dataSource.getPath() != null ? dataSource.getBaseUrl() + dataSource.getPath() + url : dataSource.getBaseUrl() + url);
                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSource.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                // The endpoint keeps only scheme and authority with a trailing slash; the query
                // pairs go through Utils.splitQuery and Utils.getPathMap into the query map, and
                // the path is passed separately.
                restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),"")).setQueryMap(Utils.getPathMap(Utils.splitQuery(new URL(uri.toString())))).setPath(uri.getPath());

                // The navigation name is always empty for deep links.
                return coreAPIMapper.getStories(dataSource, "",restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }


    /**
     * Same as getDeepLinkCoreItems, except a fixed host literal takes the place of the data
     * source's base URL.
     */
    public Observable<List<CoreItem>> getDeepLinkCoreItemsSandBox(String uri, String dataSourceNameDeepLinkOri) {
        return getDataSourceMap().map(dataSourceMap -> {
            System.out.println(dataSourceNameDeepLinkOri);
            return dataSourceMap.get(dataSourceNameDeepLinkOri);
        }).concatMap(dataSource -> {
            List<CoreItem> emptyList = new ArrayList<>();

            try {

                Uri newUri = Uri.parse("https://staging.example" + dataSource.getPath() + uri);
                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSource.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                restApiConfig.setEndpoint(buildUrlWithoutQueries(newUri.getScheme(), newUri.getAuthority(),"")).setQueryMap(Utils.getPathMap(Utils.splitQuery(new URL(newUri.toString())))).setPath(newUri.getPath());

                return coreAPIMapper.getStories(dataSource, "",restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }

    /**
     * Resolves the named data source, builds the request from base URL plus optional path, and
     * lets its mapper fetch stories labelled with navigationSourceName. Any failure emits an empty
     * list.
     */
    public Observable<List<CoreItem>> getCoreItems(String dataSourceName , String navigationSourceName) {
        return getDataSourceMap().map(dataSourceMap -> {
            System.out.println(dataSourceName);
            return dataSourceMap.get(dataSourceName);
        }).concatMap(dataSource -> {
            List<CoreItem> emptyList = new ArrayList<>();

            try {
                Uri uri = Uri.parse(dataSource.getPath() != null ? dataSource.getBaseUrl() + dataSource.getPath() : dataSource.getBaseUrl());
                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSource.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),"")).setQueryMap(Utils.getPathMap(Utils.splitQuery(new URL(uri.toString())))).setPath(uri.getPath());

                return coreAPIMapper.getStories(dataSource, navigationSourceName,restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }


    /**
     * Uses the given data source directly instead of looking it up, so it also works for data
     * sources that are not in the configuration map.
     */
    public Observable<List<CoreItem>> getCoreItems(DataSourceModel.DataSource dataSource) {
        return Observable.just(dataSource).concatMap(dataSourceConcat -> {
            List<CoreItem> emptyList = new ArrayList<>();

            try {
                Uri uri = Uri.parse(dataSourceConcat.getPath() != null ? dataSourceConcat.getBaseUrl() + dataSourceConcat.getPath() : dataSourceConcat.getBaseUrl());
                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSourceConcat.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),"")).setQueryMap(Utils.getPathMap(Utils.splitQuery(new URL(uri.toString())))).setPath(uri.getPath());

                return coreAPIMapper.getStories(dataSourceConcat, "",restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }

    /**
     * Same as the two-argument overload, with an empty navigation name.
     */
    public Observable<List<CoreItem>> getCoreItems(String dataSourceName) {
        return getDataSourceMap().map(dataSourceMap -> {
            System.out.println(dataSourceName);
            return dataSourceMap.get(dataSourceName);
        }).concatMap(dataSource -> {
            List<CoreItem> emptyList = new ArrayList<>();

            try {
                Uri uri = Uri.parse(dataSource.getPath() != null ? dataSource.getBaseUrl() + dataSource.getPath() : dataSource.getBaseUrl());
                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSource.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),"")).setQueryMap(Utils.getPathMap(Utils.splitQuery(new URL(uri.toString())))).setPath(uri.getPath());

                return coreAPIMapper.getStories(dataSource, "",restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }


    /**
     * Builds the request the same way as the two-argument overload and passes the navigation name
     * on to the mapper.
     */
    public Observable<List<CoreItem>> getCoreItems(String dataSourceName, String size, String navigationSourceName) {
        return getDataSourceMap().map(dataSourceMap -> {
            System.out.println(dataSourceName);
            return dataSourceMap.get(dataSourceName);
        }).concatMap(dataSource -> {
            List<CoreItem> emptyList = new ArrayList<>();

            try {
                Uri uri = Uri.parse(dataSource.getPath() != null ? dataSource.getBaseUrl() + dataSource.getPath() : dataSource.getBaseUrl());
                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSource.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(),"")).setQueryMap(Utils.getPathMap(Utils.splitQuery(new URL(uri.toString())))).setPath(uri.getPath());

                return coreAPIMapper.getStories(dataSource, navigationSourceName,restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }

    /**
     * Like getCoreItems(String), but forces the result count to size, both in a trailing numeric
     * "query=" value of the URL and in the mapper's own count parameter.
     */
    public Observable<List<CoreItem>> getCoreItems(String dataSourceName, int size) {
        return getDataSourceMap().map(dataSourceMap -> {
            System.out.println(dataSourceName);
            return dataSourceMap.get(dataSourceName);
        }).concatMap(dataSource -> {
            List<CoreItem> emptyList = new ArrayList<>();

            try {
                String path = dataSource.getPath() != null ? dataSource.getBaseUrl() + dataSource.getPath() : dataSource.getBaseUrl();
                try {
                    // Replace a trailing numeric "query=" count with the requested size
                    if (path != null && path.contains("query=") && size > 0) {
                        // Adding 6 skips the "query=" text. For ".../feed?query=20" with size 5,
                        // the tail "20" is all digits, so it becomes "query=5". A tail such as
                        // "20&x=1" is not all digits, so the path is left unchanged.
                        String queryCountStr = path.substring(path.lastIndexOf("query=") + 6);
                        if (TextUtils.isDigitsOnly(queryCountStr)) {
                            path = path.replace("query=" + queryCountStr, "query=" + size);
                        }
                    }
                } catch (Exception e) {
                    // Keep the original path
                }
                Uri uri = Uri.parse(path);

                CoreAPIMapper coreAPIMapper = (CoreAPIMapper) Class.forName(convertSourceToClassName(dataSource.getSource())).getConstructor().newInstance();
                RestManagerConfig restApiConfig = new RestManagerConfig();
                Map<String, String> pathMap = Utils.getPathMap(Utils.splitQuery(new URL(uri.toString())));
                // The count parameter name comes from the mapper and replaces any value the URL
                // already had under that name; this put runs even when size is 0 or negative.
                pathMap.put(coreAPIMapper.getCountParameter(), Integer.toString(size));
                restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), "")).setQueryMap(pathMap).setPath(uri.getPath());

                return coreAPIMapper.getStories(dataSource, "",restApiConfig);
            } catch (Exception e) {
                // Fall back to an empty list
            }

            return Observable.just(emptyList);
        });

    }

    /**
     * widgetNavigation must be one of the four types getNavigationName recognises, because its
     * name is upper-cased while the arguments are built, before the stream exists.
     */
    public Observable<List<CoreItem>> getNewsFeedWithHeader(Object widgetNavigation) {

        return Observable.zip(
                getCoreItems(getNavigationDatasource(widgetNavigation), getNavigationName(widgetNavigation).toUpperCase()),
                getDataSourceMap().repeat(),
                (listItem, map) -> {
                    List<CoreItem> tilesItemsList = new ArrayList<>();
                    tilesItemsList.addAll(listItem);
                    Iterator<CoreItem> iterator = tilesItemsList.iterator();
                    while (iterator.hasNext()) {
                        CoreItem item = iterator.next();
                        // Removes stories whose full text is present but empty; items with null
                        // full text are kept.
                        if (item.getFull_text() != null && item.getFull_text().length() <= 0 && item.getItem_class().contains("story")) {
                            iterator.remove();
                        }
                    }
                    // Sponsored items are inserted after removal, so their indexes count only the
                    // stories that remain.
                    insertNativoAds(tilesItemsList, getNavigationDatasource(widgetNavigation));

                    // The header is built with setters here, unlike the two-argument constructor
                    // used elsewhere, but it carries the same full-text marker.
                    CoreItem coreItem = new CoreItem();
                    coreItem.setFull_text("**HEADER**");
                    coreItem.setTitle(getNavigationName(widgetNavigation).toUpperCase());
                    tilesItemsList.add(0, coreItem);

                    return tilesItemsList;
                });
    }


    public Observable<List<ConfigResponse.Home.TabBar>> getTabBars() {
        // Arrays.asList gives a fixed-size list backed by the config's tab-bar array.
        return getAppConfig().map(configResponse -> configResponse.home.tabbar).map(data -> Arrays.asList(data));

    }

    /**
     * A session stored on the application takes priority over the userSession argument; the
     * argument is used only when the application has none.
     */
    public Observable<TaboolaResult> getTabula(CMGApplication application, String endpoint, String appType, String appApiKey, String recCount, String recType, String recVisible, String sourceType, String sourceId, String sourceUrl, String userSession, String sourcePlacement, String deviceId) {

        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(endpoint);
        if (application.getTaboolaSession() != null) {
            return mRestApiManager.getTabula(restApiConfig, appType, appApiKey, recCount, recType, recVisible, sourceType, sourceId, sourceUrl, application.getTaboolaSession(), sourcePlacement, deviceId);
        }
        return mRestApiManager.getTabula(restApiConfig, appType, appApiKey, recCount, recType, recVisible, sourceType, sourceId, sourceUrl, userSession, sourcePlacement, deviceId);
    }

    public Observable<Entities> getBrightcoveVideoFeed(String id) {
        return getDataSource("story_videos").concatMap(dataSource -> {
            // The "00000" placeholder in the base URL is replaced with the requested id.
            String url = dataSource.getBaseUrl().replace("00000", id);
            Uri uri = Uri.parse(url);
            RestManagerConfig restApiConfig = new RestManagerConfig();
            // Every "/library" segment is removed from the path before it becomes the endpoint; a
            // path "/v1/library" gives an endpoint ending in "/v1/".
            restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), uri.getPath().replace("/library", ""))).setQueryMap(Utils.buildQueryMap(uri));
            return mRestApiManager.getBrightcoveVideoFeed(restApiConfig);
        });
    }

    /**
     * The caller's URL is split the same way: "/library" removed, a trailing slash added, and the
     * query string turned into the query map.
     */
    public Observable<BrightcoveVideoResponse> getBrightcoveVideos(String url) {
        Uri uri = Uri.parse(url);
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), uri.getPath().replace("/library", ""))).setQueryMap(Utils.buildQueryMap(uri));
        return mRestApiManager.getBrightcoveVideos(restApiConfig);
    }


    /**
     * Same URL handling, but the base URL comes from the named data source; no placeholder
     * replacement is done.
     */
    public Observable<WeatherVideoResponse> getWeatherVideo(String dataSourceName) {
        return getDataSource(dataSourceName).concatMap(dataSource -> {
            String url = dataSource.getBaseUrl();
            Uri uri = Uri.parse(url);
            RestManagerConfig restApiConfig = new RestManagerConfig();
            restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), uri.getPath().replace("/library", ""))).setQueryMap(Utils.buildQueryMap(uri));
            return mRestApiManager.getWeatherVideo(restApiConfig);
        });
    }

    public Observable<BreakingNewsVideoResponse> getBreakingNewsVideo(String url) {
        Uri uri = Uri.parse(url);
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getAuthority(), uri.getPath().replace("/library", ""))).setQueryMap(Utils.buildQueryMap(uri));
        return mRestApiManager.getBreakingNewsVideo(restApiConfig);
    }

    /**
     * Only the endpoint is set on the config; the other values are passed on to RestApiManager as
     * they are.
     */
    public Observable<Object> postTabulaNotifyVisible(String endpoint, String appType, String appApiKey, String responseId, String responseSession) {
        RestManagerConfig restApiConfig = new RestManagerConfig();
        restApiConfig.setEndpoint(endpoint);
        return mRestApiManager.postTabulaNotifyVisible(restApiConfig, appType, appApiKey, responseId, responseSession);

    }

    /**
     * Reads the whole local config asset as UTF-8 text, or returns null on any IOException.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(LOCAL_CONFIG);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds the fully qualified mapper class name inside this class's package. For "arc" the
     * result is the package name plus ".arc.ArcAPIMapper"; the one special-cased source literal is
     * renamed to "arc" first.
     */
    private String convertSourceToClassName(String inSource) {
        String source = inSource;
        if (source.toLowerCase().equals("lakana")) {
            source = "arc";
        }

        // Underscored sources drop the underscores and lower-case the package segment, and each
        // part is capitalised for the class name: "some_feed" gives ".somefeed.SomeFeedAPIMapper".
        if (source.contains("_")) {
            String[] sourceArray = source.split("_");
            String apiMapper = MappingManager.class.getPackage().getName() + "." + source.replace("_", "").toLowerCase() + ".";

            for (int i = 0; i < sourceArray.length; i++) {
                apiMapper += WordUtils.capitalize(sourceArray[i]);
            }

            return apiMapper + "APIMapper";
        } else {

            // capitalize only raises the first letter, so the class name keeps the rest of the
            // source's casing while the package segment is lower-cased.
            return MappingManager.class.getPackage().getName() + "." + source.toLowerCase() + "." + WordUtils.capitalize(source) + "APIMapper";
        }
    }


    /**
     * Returns the display name from whichever of the four supported types is passed, or null for
     * anything else.
     */
    private String getNavigationName(Object widgetNavigation) {
        String name = null;

        if (widgetNavigation instanceof Widget) {
            name = ((Widget) widgetNavigation).name;
        } else if (widgetNavigation instanceof Menu.Item) {
            name = ((Menu.Item) widgetNavigation).name;
        } else if (widgetNavigation instanceof ConfigResponse.Home.TabBar) {
            name = ((ConfigResponse.Home.TabBar) widgetNavigation).name;
        } else if (widgetNavigation instanceof NavigationModel.Item) {
            name = ((NavigationModel.Item) widgetNavigation).getTitle();
        }

        return name;
    }

    /**
     * Returns the data-source name from the same four types, or null for anything else.
     */
    private String getNavigationDatasource(Object widgetNavigation) {
        String name = null;

        if (widgetNavigation instanceof Widget) {
            name = ((Widget) widgetNavigation).data_source;
        } else if (widgetNavigation instanceof Menu.Item) {
            name = ((Menu.Item) widgetNavigation).data_source;
        } else if (widgetNavigation instanceof ConfigResponse.Home.TabBar) {
            name = ((ConfigResponse.Home.TabBar) widgetNavigation).data_source;
        } else if (widgetNavigation instanceof NavigationModel.Item) {
            name = ((NavigationModel.Item) widgetNavigation).getDataSourceIdentifier();
        }
        return name;
    }


    /**
     * Joins scheme, host and path and always ends with a slash; an empty path gives just the
     * scheme, host and "/", and a path "/api" gives an endpoint ending in "/api/".
     */
    public static String buildUrlWithoutQueries(String scheme, String host, String path) {
        return scheme + "://" + host + path + "/";
    }
}
