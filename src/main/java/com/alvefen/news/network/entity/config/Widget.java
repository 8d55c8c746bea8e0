/*
 * A home widget: a name and the data_source key of its feed.
 */
package com.alvefen.news.network.entity.config;

public class Widget {
    public String name;
    public String data_source;
}
