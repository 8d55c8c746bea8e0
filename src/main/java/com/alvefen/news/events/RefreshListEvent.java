package com.alvefen.news.events;

/**
 * Posted on the EventBus when the lists should be drawn again (a follow tag changed).
 */
public class RefreshListEvent {
}
