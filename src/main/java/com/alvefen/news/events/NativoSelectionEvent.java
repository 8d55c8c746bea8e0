package com.alvefen.news.events;

/**
 * Posted on the EventBus when a sponsored row asks for its landing page: the ad's URL, the list it
 * is in (its RecyclerView's hash code) and the ad's section.
 */
public class NativoSelectionEvent {
    private final String adProviderUrl;
    /**
     * Hash codes can repeat, so two lists may share an id.
     */
    private final int listId;
    private final int sectionId;

    public NativoSelectionEvent(String adProviderUrl, int listId, int sectionId) {
        this.adProviderUrl = adProviderUrl;
        this.listId = listId;
        this.sectionId = sectionId;
    }
}
