package com.alvefen.news.manager.navigation;

/**
 * The app's navigation: whether the carousel is shown over the lists.
 */
public class NavigationPresenter {
    /**
     * Static and process-wide; false until set.
     */
    private static boolean carouselShowing;

    public static boolean isCarouselShowing() {
        return carouselShowing;
    }

    public static void removeCarousel() {
        carouselShowing = false;
    }
}
