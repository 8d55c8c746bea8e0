package com.alvefen.news.entities.core;

/**
 * Item classes of the feeds' items (CoreItem.getItem_class()) that the lists treat apart.
 */
public enum CoreType {
    /**
     * Names are lowercase so that name() equals the item class text as feeds write it.
     */
    gallery,
    photo_gallery
}
