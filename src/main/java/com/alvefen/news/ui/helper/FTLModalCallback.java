package com.alvefen.news.ui.helper;

/**
 * What the screen shows when a story's follow tag is clicked.
 */
public interface FTLModalCallback {

    /** A short popup: title (the tag as shown) was followed, or unfollowed. */
    void showPopupModalCallback(String title, boolean followed);

    /** A dialog: notifications are off, so nothing can be followed. */
    void showDialogModal();
}
