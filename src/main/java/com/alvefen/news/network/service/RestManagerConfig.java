package com.alvefen.news.network.service;

import java.util.Map;

/**
 * One request: the endpoint, a path resolved against it (as Retrofit resolves paths: one starting
 * with "/" replaces the endpoint's path) and the query parameters.
 */
public class RestManagerConfig {
    /**
     * Must be an absolute URL that HttpUrl.get can parse.
     */
    private String endpoint;
    private String path;
    private Map<String, String> queryMap;

    /**
     * A new config, set through the chained setters.
     */
    public static RestManagerConfig getInstance() {
        // Returns a new config on every call; nothing is shared between callers.
        return new RestManagerConfig();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public RestManagerConfig setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public String getPath() {
        return path;
    }

    public RestManagerConfig setPath(String path) {
        this.path = path;
        return this;
    }

    public Map<String, String> getQueryMap() {
        return queryMap;
    }

    /**
     * The map is stored, not copied, so later changes to it show in requests subscribed
     * afterwards.
     */
    public RestManagerConfig setQueryMap(Map<String, String> queryMap) {
        this.queryMap = queryMap;
        return this;
    }
}
