/*
 * Holds, in one process-wide instance, where the configuration is fetched from and the
 * configuration files parsed afterwards. The app sets the base URL and path first;
 * RestApiManager.getConfiguration reads both, and its loaders then store each parsed file through
 * the package-private setters, so only classes in this package can replace them. Each getter
 * returns null until its file has loaded. The fields are plain unsynchronized references; only
 * getInstance is synchronized.
 */
package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.config.ConfigurationModel;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.config.SegmentsModel;
import com.alvefen.news.network.entity.config.SponsoredContentModel;

/**
 * Where the configuration is fetched from (set by the app at its start, from its resources) and
 * the configuration files RestApiManager has loaded.
 */
public class ConfigurationManager {
    private static ConfigurationManager sInstance;

    private String configurationBaseUrl;
    private String configurationPath;
    private ConfigurationModel configurationModel;
    private DataSourceModel dataSourceModel;
    private NavigationModel navigationModel;
    private SponsoredContentModel sponsoredContentModel;
    private NavigationModel breakingNewsNavigationModel;
    private SegmentsModel segmentsModel;

    private ConfigurationManager() {
    }

    /**
     * Creates the single instance on first use; synchronized so two first callers can't each
     * create their own.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }
        return sInstance;
    }

    public String getConfigurationBaseUrl() {
        return configurationBaseUrl;
    }

    /**
     * Needs to be set before any configuration request, since RestApiManager parses it with
     * HttpUrl.get, which throws on a URL it can't parse.
     */
    public void setConfigurationBaseUrl(String configurationBaseUrl) {
        this.configurationBaseUrl = configurationBaseUrl;
    }

    /**
     * The configuration file's path, relative to the base URL.
     */
    public String getConfigurationPath() {
        return configurationPath;
    }

    public void setConfigurationPath(String configurationPath) {
        this.configurationPath = configurationPath;
    }

    public ConfigurationModel getConfigurationModel() {
        return configurationModel;
    }

    /**
     * Called by RestApiManager.getConfiguration for each configuration it emits, before
     * subscribers receive it.
     */
    void setConfigurationModel(ConfigurationModel configurationModel) {
        this.configurationModel = configurationModel;
    }

    /**
     * The video list file the configuration names, or null before the configuration is loaded.
     */
    public String getVideoListFilename() {
        return configurationModel != null ? configurationModel.video_list : null;
    }

    public DataSourceModel getDataSourceModel() {
        return dataSourceModel;
    }

    /**
     * Called by RestApiManager.getDataSources when the data sources file loads.
     */
    void setDataSourceModel(DataSourceModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;
    }

    public NavigationModel getNavigationModel() {
        return navigationModel;
    }

    /**
     * Called by RestApiManager.getNavigationConfiguration.
     */
    void setNavigationModel(NavigationModel navigationModel) {
        this.navigationModel = navigationModel;
    }

    public SponsoredContentModel getSponsoredContentModel() {
        return sponsoredContentModel;
    }

    /**
     * Called by RestApiManager.getSponsoredContentConfiguration.
     */
    void setSponsoredContentModel(SponsoredContentModel sponsoredContentModel) {
        this.sponsoredContentModel = sponsoredContentModel;
    }

    public NavigationModel getBreakingNewsNavigationModel() {
        return breakingNewsNavigationModel;
    }

    /**
     * Called by RestApiManager.getBreakingNewsConfiguration.
     */
    void setBreakingNewsNavigationModel(NavigationModel breakingNewsNavigationModel) {
        this.breakingNewsNavigationModel = breakingNewsNavigationModel;
    }

    public SegmentsModel getSegmentsModel() {
        return segmentsModel;
    }

    /**
     * Called by RestApiManager.getSegmentsConfiguration.
     */
    void setSegmentsModel(SegmentsModel segmentsModel) {
        this.segmentsModel = segmentsModel;
    }
}
