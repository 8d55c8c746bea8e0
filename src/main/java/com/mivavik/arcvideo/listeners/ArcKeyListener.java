package com.mivavik.arcvideo.listeners;

/**
 * Key handling the host hands to a player (full screen and player keys). The players here take
 * none, so it carries no callbacks.
 */
public interface ArcKeyListener {
}
