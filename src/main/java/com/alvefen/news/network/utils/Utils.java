package com.alvefen.news.network.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * The query parameters of the uri, decoded; a repeated name keeps its first value.
     */
    public static Map<String, String> buildQueryMap(Uri uri) {
        // HashMap keeps no order of names; splitQuery keeps the query order and every value of a
        // name.
        Map<String, String> queryMap = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            queryMap.put(name, uri.getQueryParameter(name));
        }
        return queryMap;
    }

    /**
     * The query of the url as decoded names with all their values, in order. A name without "="
     * gets a null value.
     */
    public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> queryPairs = new LinkedHashMap<>();
        if (url.getQuery() == null || url.getQuery().isEmpty()) {
            return queryPairs;
        }
        // For "a=1&a=2&b" the result is a→[1, 2] and b→[null].
        for (String pair : url.getQuery().split("&")) {
            // idx > 0 treats a leading "=" as part of the name: "=x" gives the name "=x" with a
            // null value.
            int idx = pair.indexOf("=");
            String key = URLDecoder.decode(idx > 0 ? pair.substring(0, idx) : pair, "UTF-8");
            String value = idx > 0 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            queryPairs.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return queryPairs;
    }

    /**
     * One value per name (the first), in a map the caller may add to.
     */
    public static Map<String, String> getPathMap(Map<String, List<String>> query) {
        Map<String, String> pathMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : query.entrySet()) {
            // Each list must hold at least one value, as splitQuery's always do; a null value
            // stays null here.
            pathMap.put(entry.getKey(), entry.getValue().get(0));
        }
        return pathMap;
    }
}
