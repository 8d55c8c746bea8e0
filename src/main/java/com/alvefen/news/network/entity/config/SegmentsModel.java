package com.alvefen.news.network.entity.config;

import java.util.List;

/**
 * The push notification segments file: each segment has a push tag and sub-segments of its own.
 */
public class SegmentsModel {
    private List<Segment> segments;

    public List<Segment> getSegments() {
        return segments;
    }

    public static class Segment {
        private String title;
        private String tag;
        /**
         * Segments nest to any depth; a segment with no sub-segments has null or empty items.
         */
        private List<Segment> items;

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

        public List<Segment> getItems() {
            return items;
        }
    }
}
