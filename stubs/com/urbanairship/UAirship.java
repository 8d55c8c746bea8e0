package com.urbanairship;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the Urban Airship SDK (a push service, not served by the registry): keeps the
 * channel's tags in memory; user notifications are off until the app enables them (at takeoff).
 * Called members only.
 */
public class UAirship {
    private static final UAirship INSTANCE = new UAirship();

    private final Channel channel = new Channel();
    private final PushManager pushManager = new PushManager();

    /** Starts the push service for the app and hands it to readyCallback once it is ready. */
    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        // Calls back at once and ignores the application; the real SDK calls back after taking off
        // in the background.
        readyCallback.onAirshipReady(INSTANCE);
    }

    public static UAirship shared() {
        return INSTANCE;
    }

    public Channel getChannel() {
        return channel;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /** The device's push channel and its tags. */
    public static class Channel {
        private final Set<String> tags = new HashSet<>();

        public TagEditor editTags() {
            return new TagEditor(this);
        }

        public synchronized Set<String> getTags() {
            return new HashSet<>(tags);
        }

        private synchronized void apply(List<Consumer<Set<String>>> edits) {
            for (Consumer<Set<String>> edit : edits) {
                edit.accept(tags);
            }
        }
    }

    /** Collects tag edits; they take effect, in order, on apply(). */
    public static class TagEditor {
        private final Channel channel;
        private final List<Consumer<Set<String>>> edits = new ArrayList<>();

        TagEditor(Channel channel) {
            this.channel = channel;
        }

        public TagEditor addTag(String tag) {
            edits.add(tags -> tags.add(tag));
            return this;
        }

        public TagEditor removeTag(String tag) {
            edits.add(tags -> tags.remove(tag));
            return this;
        }

        public TagEditor clear() {
            edits.add(Set::clear);
            return this;
        }

        public void apply() {
            channel.apply(edits);
        }
    }

    /** Push settings: whether the user gets notifications. */
    public static class PushManager {
        private volatile boolean userNotificationsEnabled;

        public boolean getUserNotificationsEnabled() {
            return userNotificationsEnabled;
        }

        public void setUserNotificationsEnabled(boolean enabled) {
            userNotificationsEnabled = enabled;
        }
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }
}
