/*
 * A named menu whose items each pair a name with a data_source key.
 */
package com.alvefen.news.network.entity.config;

public class Menu {
    public String name;
    public Item[] items;

    public static class Item {
        public String name;
        public String data_source;
    }
}
