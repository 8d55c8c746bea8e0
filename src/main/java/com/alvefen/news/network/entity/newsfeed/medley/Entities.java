package com.alvefen.news.network.entity.newsfeed.medley;

import java.util.List;

/**
 * A feed of entities (stories, images, videos) from the media library.
 */
public class Entities {
    /**
     * Null when the response has no "entities" member.
     */
    public List<Entity> entities;

    public static class Entity {
        public String id;
        public String type;
        public String title;
        public String description;
        public String url;
        /**
         * getMedleyImage takes the first entity whose image_url is not null; an empty string still
         * counts.
         */
        public String image_url;
        public String video_url;
    }
}
