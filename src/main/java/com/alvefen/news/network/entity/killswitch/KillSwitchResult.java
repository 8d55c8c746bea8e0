package com.alvefen.news.network.entity.killswitch;

/**
 * The kill switch's version file: app versions below the minimum must update before use.
 */
public class KillSwitchResult {
    /**
     * Versions are plain strings; nothing here parses or compares them.
     */
    public String minimum_version;
    public String latest_version;
    public String message;
    public String update_url;
}
