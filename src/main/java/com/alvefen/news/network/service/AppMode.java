/*
 * Two run modes, DEBUG and PRODUCTION; the enum itself carries no behavior.
 */
package com.alvefen.news.network.service;

public enum AppMode {
    DEBUG,
    PRODUCTION
}
