package com.mivavik.arcvideo.listeners;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivavik.arcvideo.model.TrackingType;
import com.mivavik.arcvideo.model.TrackingTypeData;

/**
 * Implemented by the SDK's caller (the host screen): it receives the tracking events and hosts the
 * players' views and fragments.
 */
public interface VideoListener {
  void onTrackingEvent(TrackingType type, TrackingTypeData trackingData);

  void addVideoFragment(Fragment fragment);

  void removeVideoFragment(Fragment fragment);

  /** The frame the player's view goes in; the players clear it before adding theirs. */
  ViewGroup getPlayerFrame();

  void addVideoView(View view);

  void setIsLoading(boolean isLoading);

  void onShareVideo(String headline, String shareUrl);
}
