package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served): the
 * stand-in service always initializes, so no failure reason is ever given.
 */
public enum YouTubeInitializationResult {
  SUCCESS
}
