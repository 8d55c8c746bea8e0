/*
 * Tests ArcVideoStream.findBestStream, which picks a stream by preferred type and maximum bitrate.
 * Streams are parsed from JSON with Gson. Each stream's URL is its type followed by its bitrate,
 * so the chosen URL shows which stream won.
 */
package com.mivavik.arcvideo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.mivavik.arcvideo.ArcMediaPlayerConfig.PreferredStreamType;

import org.junit.Test;

public class ArcVideoStreamTest {

  private static ArcVideoStream video(String streams) {
    return new Gson().fromJson("{\"streams\":[" + streams + "]}", ArcVideoStream.class);
  }

  private static String stream(String type, int bitrate) {
    return "{\"stream_type\":\"" + type + "\",\"bitrate\":" + bitrate + ",\"url\":\"" + type + bitrate + "\"}";
  }

  /**
   * hls 900 is the wrong type and mp4 1200 is over the 1000 limit. Of mp4 800 and 950, 950 is
   * closest below, so it wins.
   */
  @Test
  public void picksThePreferredTypeClosestAtOrBelowTheBitrate() {
    ArcVideoStream video = video(stream("hls", 900) + "," + stream("mp4", 800) + ","
        + stream("mp4", 950) + "," + stream("mp4", 1200));

    assertEquals("mp4950", video.findBestStream(PreferredStreamType.MP4, 1000).getUrl());
  }

  @Test
  public void fallsThroughToTheNextTypes() {
    ArcVideoStream video = video(stream("mp4", 2000) + "," + stream("gif-mp4", 300) + ","
        + stream("gif", 1500));

    assertEquals("gif-mp4300", video.findBestStream(PreferredStreamType.MP4, 1000).getUrl());
  }

  @Test
  public void takesTheFirstStreamOnceTheOrderComesRoundToHlsAndNoneOfNoStreams() {
    ArcVideoStream video = video(stream("ts", 5000) + "," + stream("hls", 100) + ","
        + stream("mp4", 4000));

    // ts 5000 is over the limit, yet once the search order reaches hls it returns the first listed
    // stream, ts5000, even though hls 100 exists.
    assertEquals("ts5000", video.findBestStream(PreferredStreamType.TS, 1000).getUrl());
    // An empty streams array gives null.
    assertNull(video("").findBestStream(PreferredStreamType.TS, 1000));
  }
}
