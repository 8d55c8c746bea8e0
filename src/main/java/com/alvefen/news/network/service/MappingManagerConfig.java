package com.alvefen.news.network.service;

/**
 * The URLs of the kill switch's version.json and of the video platform's tokens.json.
 */
public class MappingManagerConfig {
    private final String killswitchUrl;
    private final String brightcoveTokenUrl;

    /**
     * Both are kept unchanged; nothing here checks that they parse as URLs.
     */
    public MappingManagerConfig(String killswitchUrl, String brightcoveTokenUrl) {
        this.killswitchUrl = killswitchUrl;
        this.brightcoveTokenUrl = brightcoveTokenUrl;
    }

    public String getKillswitchUrl() {
        return killswitchUrl;
    }

    public String getBrightcoveTokenUrl() {
        return brightcoveTokenUrl;
    }
}
