package com.alvefen.news.network.entity.brightcove;

import java.util.List;

/**
 * The video platform's playback tokens, one per site.
 */
public class BrightcoveTokenResponse {
    public Data data;

    public static class Data {
        public List<BrightcoveTokenItem> items;
    }

    /**
     * One entry per site: the site id picks the account id and token to use.
     */
    public static class BrightcoveTokenItem {
        public String site_id;
        public String account_id;
        public String token;
    }
}
