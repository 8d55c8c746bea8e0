/*
 * Mutable holder for one list row. Almost every field has a plain getter and setter, while
 * headerID and extra have only getters, and isNativoAd checks full_text against a fixed marker.
 * Setters store the given lists without copying, and getters return the same objects. A caller
 * that changes a returned list or map therefore changes the item itself.
 */
package com.alvefen.news.network.entity.newsfeed.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of a news list: a story, video or gallery as a mapper reads it from its feed, or a
 * marker row ("**HEADER**", "**AD**" or "***NATIVO***" as full text) that the lists insert.
 */
public class CoreItem {
    /**
     * Three asterisks on each side, so isNativoAd does not match the two-asterisk "**HEADER**" and
     * "**AD**" rows; the match is exact and case-sensitive.
     */
    private static final String NATIVO_MARKER = "***NATIVO***";

    private String title;
    private String full_text;
    private String item_class;
    private String ad_tag;
    private String canonical_url;
    private String adProviderUrl;
    /**
     * Dates are kept as the feed's raw strings; nothing here parses or checks them.
     */
    private String pub_date;
    private String updateDate;
    private String author;
    private String contentVendor;
    private String contentId;
    private String contentDescription;
    private String categoriesString;
    /**
     * The two data source fields have separate setters; setting one leaves the other unchanged.
     */
    private String datasource_source;
    private String datasourceIdentifier;
    private List<String> tags;
    private List<String> videoKeywords;
    private List<CoreImage> images;
    private List<CoreVideo> videos;
    /**
     * False unless the setter turns it on; as a primitive it is never null.
     */
    private boolean shouldGetVideos;
    /**
     * Neither constructor nor any method here writes this field, so getHeaderID returns 0 unless
     * something outside this class assigns it.
     */
    private long headerID;
    /**
     * Each item starts with its own empty map; no method here replaces it, so getExtra hands out
     * that same map.
     */
    private Map<String, String> extra = new HashMap<>();

    public CoreItem() {
    }

    /**
     * Sets only title and full_text; every other field stays null, false or 0, and extra is still
     * its own empty map.
     */
    public CoreItem(String title, String full_text) {
        this.title = title;
        this.full_text = full_text;
    }

    public boolean isNativoAd() {
        // Calling equals on the constant keeps a null full_text from throwing; it simply gives
        // false.
        return NATIVO_MARKER.equals(full_text);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFull_text() {
        return full_text;
    }

    public void setFull_text(String full_text) {
        this.full_text = full_text;
    }

    public String getItem_class() {
        return item_class;
    }

    public void setItem_class(String item_class) {
        this.item_class = item_class;
    }

    public String getAd_tag() {
        return ad_tag;
    }

    public void setAd_tag(String ad_tag) {
        this.ad_tag = ad_tag;
    }

    public String getCanonical_url() {
        return canonical_url;
    }

    public void setCanonical_url(String canonical_url) {
        this.canonical_url = canonical_url;
    }

    public String getAdProviderUrl() {
        return adProviderUrl;
    }

    public void setAdProviderUrl(String adProviderUrl) {
        this.adProviderUrl = adProviderUrl;
    }

    public String getPub_date() {
        return pub_date;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContentVendor() {
        return contentVendor;
    }

    public void setContentVendor(String contentVendor) {
        this.contentVendor = contentVendor;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getCategoriesString() {
        return categoriesString;
    }

    public void setCategoriesString(String categoriesString) {
        this.categoriesString = categoriesString;
    }

    public String getDatasource_source() {
        return datasource_source;
    }

    public void setDatasource_source(String datasource_source) {
        this.datasource_source = datasource_source;
    }

    public String getDatasourceIdentifier() {
        return datasourceIdentifier;
    }

    public void setDatasourceIdentifier(String datasourceIdentifier) {
        this.datasourceIdentifier = datasourceIdentifier;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getVideoKeywords() {
        return videoKeywords;
    }

    public void setVideoKeywords(List<String> videoKeywords) {
        this.videoKeywords = videoKeywords;
    }

    public List<CoreImage> getImages() {
        return images;
    }

    public void setImages(List<CoreImage> images) {
        this.images = images;
    }

    public List<CoreVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<CoreVideo> videos) {
        this.videos = videos;
    }

    public boolean getShouldGetVideos() {
        return shouldGetVideos;
    }

    public void setShouldGetVideos(boolean shouldGetVideos) {
        this.shouldGetVideos = shouldGetVideos;
    }

    public long getHeaderID() {
        return headerID;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
