/*
 * Builds every network request as a deferred RxJava Observable over one Retrofit service with two
 * generic calls: a GET returning a JsonElement and a POST returning a raw body. get resolves a
 * RestManagerConfig to a URL, drops null query values and converts the JSON to the wanted class
 * with a Gson that reads Doubles through DoubleTypeAdapter. Configuration loaders take the parsed
 * ConfigurationModel and resolve each file it names against the configuration file's URL, some
 * storing the result in ConfigurationManager. Data source loaders resolve against each data
 * source's own base URL.
 */
package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.breaking_news.BreakingNewsVideoResponse;
import com.alvefen.news.network.entity.brightcove.BrightcoveTokenResponse;
import com.alvefen.news.network.entity.brightcove.BrightcoveVideoResponse;
import com.alvefen.news.network.entity.config.AnvatoModel;
import com.alvefen.news.network.entity.config.BrightcoveModel;
import com.alvefen.news.network.entity.config.ConfigResponse;
import com.alvefen.news.network.entity.config.ConfigurationModel;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.config.SegmentsModel;
import com.alvefen.news.network.entity.config.SoundModel;
import com.alvefen.news.network.entity.config.SponsoredContentModel;
import com.alvefen.news.network.entity.killswitch.KillSwitchResult;
import com.alvefen.news.network.entity.newsfeed.medley.Entities;
import com.alvefen.news.network.entity.schedule.ScheduleModel;
import com.alvefen.news.network.entity.taboola.TaboolaResult;
import com.alvefen.news.network.entity.weather.WeatherVideoResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * The app's requests to the news server and the services it names. Each call fetches on
 * subscription and emits the parsed response; an HTTP error or unreadable response ends in onError.
 */
public class RestApiManager {
    /**
     * Disk cache size: 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Appended to the endpoint by the video library calls, but only when the config has no path of
     * its own.
     */
    private static final String VIDEO_LIBRARY = "library";
    private static RestApiManager sInstance;

    /**
     * Shared by the Retrofit converter and get's own fromJson step, so every Double field parsed
     * here goes through DoubleTypeAdapter.
     */
    private final Gson mGson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleTypeAdapter()).create();
    private final Service mService;

    interface Service {
        @GET
        Observable<JsonElement> get(@Url String url, @QueryMap Map<String, String> query);

        /**
         * A POST with no body: all parameters travel in the query, and the raw response body comes
         * back unparsed.
         */
        @POST
        Observable<ResponseBody> post(@Url String url, @QueryMap Map<String, String> query);
    }

    /**
     * With a null cache file the client is built without an HTTP cache.
     */
    private RestApiManager(File cacheFile) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (cacheFile != null) {
            client.cache(new Cache(cacheFile, CACHE_SIZE));
        }
        // Retrofit requires a base URL; every call passes an absolute @Url, so this one is never
        // requested.
        mService = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * If this call creates the instance, it never caches, and later calls that pass a file can't
     * add a cache.
     */
    public static RestApiManager getInstance() {
        return getInstance(null);
    }

    /**
     * Responses are cached in cacheFile when this call creates the instance.
     */
    public static synchronized RestApiManager getInstance(File cacheFile) {
        // The cache file only counts on the first call; later calls return the existing instance
        // and ignore their argument.
        if (sInstance == null) {
            sInstance = new RestApiManager(cacheFile);
        }
        return sInstance;
    }

    /**
     * Fetches the config's path resolved against its endpoint (or, without a path, the file given,
     * or the endpoint itself) with the config's query, and parses it as type.
     */
    public <T> Observable<T> get(RestManagerConfig config, String file, Class<T> type) {
        // defer builds the URL and query on each subscription, so a resubscribe makes a fresh
        // request, and an unparsable endpoint or unreadable JSON ends in onError instead of
        // throwing here.
        return Observable.defer(() -> mService.get(url(config, file), query(config.getQueryMap())))
                .map(json -> mGson.fromJson(json, type));
    }

    /**
     * A set path wins over file. For an endpoint ending in /feeds/ and file version.json the
     * result ends in /feeds/version.json; without the trailing slash the last segment is replaced,
     * giving /version.json. With neither path nor file the endpoint itself is used.
     */
    private static String url(RestManagerConfig config, String file) {
        HttpUrl endpoint = HttpUrl.get(config.getEndpoint());
        String path = config.getPath() != null ? config.getPath() : file;
        return path == null ? endpoint.toString() : endpoint.resolve(path).toString();
    }

    // Retrofit refuses null query values: a name without a value is left out.
    private static Map<String, String> query(Map<String, String> queryMap) {
        // LinkedHashMap keeps the input map's iteration order in the URL; a null map gives an
        // empty query.
        Map<String, String> query = new LinkedHashMap<>();
        if (queryMap != null) {
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                if (entry.getValue() != null) {
                    query.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return query;
    }

    /**
     * The base URL and path must already be set on ConfigurationManager. Each parsed model is
     * stored there before subscribers see it.
     */
    public Observable<ConfigurationModel> getConfiguration(ConfigurationManager configurationManager) {
        RestManagerConfig config = new RestManagerConfig().setEndpoint(configurationManager.getConfigurationBaseUrl())
                .setPath(configurationManager.getConfigurationPath());
        return get(config, null, ConfigurationModel.class).doOnNext(configurationManager::setConfigurationModel);
    }

    public Observable<ConfigResponse> getConfigFromServerProd(RestManagerConfig config) {
        return get(config, null, ConfigResponse.class);
    }

    /**
     * The file the configuration model names (relative to the configuration file); completes empty
     * when it names none.
     */
    private <T> Observable<T> getConfigurationFile(ConfigurationModel model, Func1<ConfigurationModel, String> file, Class<T> type) {
        // Deferred so the file name and the configuration URL are read at subscription time,
        // picking up ConfigurationManager's current base URL and path.
        return Observable.defer(() -> {
            String name = file.call(model);
            // A null or empty name completes without emitting, so subscribers get neither an item
            // nor an error.
            if (name == null || name.isEmpty()) {
                return Observable.empty();
            }
            ConfigurationManager configurationManager = ConfigurationManager.getInstance();
            // The name resolves relative to the configuration file: a configuration at
            // base/config/app.json naming nav.json fetches base/config/nav.json.
            String configurationUrl = HttpUrl.get(configurationManager.getConfigurationBaseUrl())
                    .resolve(configurationManager.getConfigurationPath()).toString();
            return get(new RestManagerConfig().setEndpoint(configurationUrl).setPath(name), null, type);
        });
    }

    /**
     * Loaders that chain doOnNext also save their result in ConfigurationManager; the others only
     * emit it.
     */
    public Observable<DataSourceModel> getDataSources(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.data_sources, DataSourceModel.class)
                .doOnNext(ConfigurationManager.getInstance()::setDataSourceModel);
    }

    public Observable<NavigationModel> getNavigationConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.navigation, NavigationModel.class)
                .doOnNext(ConfigurationManager.getInstance()::setNavigationModel);
    }

    public Observable<KillSwitchResult> getKillSwitchConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.killswitch, KillSwitchResult.class);
    }

    public Observable<NavigationModel> getHomeTopStoriesConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.home_top_stories, NavigationModel.class);
    }

    public Observable<NavigationModel> getHomeListConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.home_list, NavigationModel.class);
    }

    public Observable<SponsoredContentModel> getSponsoredContentConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.sponsored_content, SponsoredContentModel.class)
                .doOnNext(ConfigurationManager.getInstance()::setSponsoredContentModel);
    }

    public Observable<NavigationModel> getHomeTabBarConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.home_tab_bar, NavigationModel.class);
    }

    public Observable<NavigationModel> getShortcutsConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.shortcuts, NavigationModel.class);
    }

    public Observable<ConfigResponse.Weather> getWeatherCitiesConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.weather_cities, ConfigResponse.Weather.class);
    }

    public Observable<NavigationModel> getWeatherTabBarConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.weather_tab_bar, NavigationModel.class);
    }

    public Observable<ScheduleModel> getScheduleConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.schedule, ScheduleModel.class);
    }

    public Observable<SegmentsModel> getSegmentsConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.segments, SegmentsModel.class)
                .doOnNext(ConfigurationManager.getInstance()::setSegmentsModel);
    }

    /**
     * Emitted as a raw JsonElement tree, left for the caller to read.
     */
    public Observable<JsonElement> getOnboardingConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.onboarding, JsonElement.class);
    }

    public Observable<NavigationModel> getVideoListConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.video_list, NavigationModel.class);
    }

    public Observable<NavigationModel> getBreakingNewsConfiguration(ConfigurationModel model) {
        return getConfigurationFile(model, m -> m.breaking_news, NavigationModel.class)
                .doOnNext(ConfigurationManager.getInstance()::setBreakingNewsNavigationModel);
    }

    /**
     * The data source's file (its path resolved against its base URL); completes empty without a
     * data source.
     */
    private <T> Observable<T> getDataSourceFile(DataSourceModel.DataSource dataSource, Class<T> type) {
        // Checked eagerly, since this code runs outside defer: a null data source completes empty
        // instead of failing on its getters.
        if (dataSource == null) {
            return Observable.empty();
        }
        return get(new RestManagerConfig().setEndpoint(dataSource.getBaseUrl()).setPath(dataSource.getPath()), null, type);
    }

    public Observable<NavigationModel> getHomeScreenNavigationConfiguration(DataSourceModel.DataSource dataSource) {
        return getDataSourceFile(dataSource, NavigationModel.class);
    }

    public Observable<SoundModel> getSoundConfiguration(DataSourceModel.DataSource dataSource) {
        return getDataSourceFile(dataSource, SoundModel.class);
    }

    public Observable<NavigationModel> getFeaturedConfiguration(DataSourceModel.DataSource dataSource) {
        return getDataSourceFile(dataSource, NavigationModel.class);
    }

    public Observable<NavigationModel> getVideosConfiguration(DataSourceModel.DataSource dataSource) {
        return getDataSourceFile(dataSource, NavigationModel.class);
    }

    public Observable<NavigationModel> getGalleriesConfiguration(DataSourceModel.DataSource dataSource) {
        return getDataSourceFile(dataSource, NavigationModel.class);
    }

    /**
     * Shares its name with the configuration-file overload; the argument type decides whether the
     * schedule comes from a data source or the configuration.
     */
    public Observable<ScheduleModel> getScheduleConfiguration(DataSourceModel.DataSource dataSource) {
        return getDataSourceFile(dataSource, ScheduleModel.class);
    }

    public Observable<Entities> getBreakingNews(RestManagerConfig config) {
        return get(config, null, Entities.class);
    }

    public Observable<BrightcoveModel> getBrightcoveFeed(RestManagerConfig config) {
        return get(config, null, BrightcoveModel.class);
    }

    public Observable<AnvatoModel> getAnvatoFeed(RestManagerConfig config) {
        return get(config, null, AnvatoModel.class);
    }

    /**
     * version.json is fetched only when the config carries no path.
     */
    public Observable<KillSwitchResult> getKillswitchSettings(RestManagerConfig config) {
        return get(config, "version.json", KillSwitchResult.class);
    }

    public Observable<BrightcoveTokenResponse> getBrightcoveTokens(RestManagerConfig config) {
        return get(config, "tokens.json", BrightcoveTokenResponse.class);
    }

    /**
     * The image URL of the first entity that has one; completes empty when none has.
     */
    public Observable<String> getMedleyImage(RestManagerConfig config) {
        // concatMap flattens each entity list in order, and take(1) stops the stream at the first
        // entity with an image URL.
        return get(config, null, Entities.class)
                .concatMap(entities -> Observable.from(entities.entities))
                .filter(entity -> entity.image_url != null)
                .take(1)
                .map(entity -> entity.image_url);
    }

    public Observable<Entities> getBrightcoveVideoFeed(RestManagerConfig config) {
        return get(config, VIDEO_LIBRARY, Entities.class);
    }

    public Observable<BrightcoveVideoResponse> getBrightcoveVideos(RestManagerConfig config) {
        return get(config, VIDEO_LIBRARY, BrightcoveVideoResponse.class);
    }

    public Observable<WeatherVideoResponse> getWeatherVideo(RestManagerConfig config) {
        return get(config, VIDEO_LIBRARY, WeatherVideoResponse.class);
    }

    public Observable<BreakingNewsVideoResponse> getBreakingNewsVideo(RestManagerConfig config) {
        return get(config, VIDEO_LIBRARY, BreakingNewsVideoResponse.class);
    }

    /**
     * Recommendations for a story from the recommendations service at the config's endpoint.
     */
    public Observable<TaboolaResult> getTabula(RestManagerConfig config, String appType, String appApiKey, String recCount,
                                               String recType, String recVisible, String sourceType, String sourceId,
                                               String sourceUrl, String userSession, String sourcePlacement, String deviceId) {
        // query drops any null argument rather than sending it empty. setQueryMap replaces the
        // passed config's own map, so the caller's config keeps these parameters afterwards.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("app.type", appType);
        query.put("app.apikey", appApiKey);
        query.put("rec.count", recCount);
        query.put("rec.type", recType);
        query.put("rec.visible", recVisible);
        query.put("source.type", sourceType);
        query.put("source.id", sourceId);
        query.put("source.url", sourceUrl);
        query.put("user.session", userSession);
        query.put("source.placement", sourcePlacement);
        query.put("device.id", deviceId);
        // recommendations.get resolves against the endpoint unless the config sets a path.
        return get(config.setQueryMap(query), "recommendations.get", TaboolaResult.class);
    }

    /**
     * Tells the recommendations service that the response's recommendations were shown; emits the
     * service's answer as text.
     */
    public Observable<Object> postTabulaNotifyVisible(RestManagerConfig config, String appType, String appApiKey,
                                                      String responseId, String responseSession) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("app.type", appType);
        query.put("app.apikey", appApiKey);
        query.put("response.id", responseId);
        query.put("response.session", responseSession);
        // Built like get but sent as a POST, and the body is read as a string instead of being
        // parsed as JSON.
        return Observable.defer(() -> mService.post(url(config, "recommendations.notify-visible"), query(query)))
                .map(body -> {
                    // try-with-resources closes the body after reading. A read failure is rethrown
                    // unchecked so that map turns it into onError.
                    try (ResponseBody responseBody = body) {
                        return responseBody.string();
                    } catch (IOException e) {
                        throw Exceptions.propagate(e);
                    }
                });
    }
}
