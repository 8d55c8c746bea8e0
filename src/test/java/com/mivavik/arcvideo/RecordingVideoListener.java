/*
 * Test double for the host side of VideoListener. It records everything the players hand it in
 * public fields that tests read directly. Tracking events become readable strings, fragments are
 * kept while hosted, views go into a single frame, and the last share and loading state are kept.
 * The frame is built from Robolectric's application, so instances must be created inside a
 * Robolectric test.
 */
package com.mivavik.arcvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.mivavik.arcvideo.listeners.VideoListener;
import com.mivavik.arcvideo.model.TrackingType;
import com.mivavik.arcvideo.model.TrackingTypeData;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: records what the players hand it. */
public class RecordingVideoListener implements VideoListener {
  /**
   * Event type names in order, e.g. "ON_PLAY_STARTED" or "VIDEO_PERCENTAGE_WATCHED 25".
   */
  public final List<String> events = new ArrayList<>();
  public final List<Object> hosted = new ArrayList<>();
  public final FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
  public String shared;
  public TrackingTypeData.TrackingVideoTypeData last;
  public boolean loading;

  @Override public void onTrackingEvent(TrackingType type, TrackingTypeData trackingData) {
    // Assumes every tracking event carries video tracking data; any other subtype throws
    // ClassCastException here.
    last = (TrackingTypeData.TrackingVideoTypeData) trackingData;
    int percentage = last.getPercentage();
    // Only percentage events get their number appended, so other events compare by name alone.
    events.add(type == TrackingType.VIDEO_PERCENTAGE_WATCHED ? type + " " + percentage : type.name());
  }

  @Override public void addVideoFragment(Fragment fragment) {
    // Fragments stay in the list from add until remove; removing one that was never added leaves
    // the list unchanged.
    hosted.add(fragment);
  }

  @Override public void removeVideoFragment(Fragment fragment) {
    hosted.remove(fragment);
  }

  @Override public ViewGroup getPlayerFrame() {
    return frame;
  }

  @Override public void addVideoView(View view) {
    frame.addView(view);
  }

  @Override public void setIsLoading(boolean isLoading) {
    loading = isLoading;
  }

  @Override public void onShareVideo(String headline, String shareUrl) {
    // Headline and URL joined by one space, kept only for the latest share.
    shared = headline + " " + shareUrl;
  }
}
