package com.alvefen.news.network.entity.taboola;

import java.util.List;

/**
 * Recommendations for a story; the response id and session go back with the visibility notice.
 */
public class TaboolaResult {
    /**
     * id and session go back as response.id and response.session in postTabulaNotifyVisible.
     */
    public String id;
    public String session;
    public List<Recommendation> list;

    public static class Recommendation {
        public String id;
        public String name;
        public String description;
        public String url;
        public String thumbnail;
        public String branding;
        public String origin;
    }
}
