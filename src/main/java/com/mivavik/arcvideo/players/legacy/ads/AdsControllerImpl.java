package com.mivavik.arcvideo.players.legacy.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.mivavik.arcvideo.players.legacy.Logger;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Requests the ads of an ad tag through IMA, shows them with the given ad player in the ad
 * container, and turns IMA's events into the {@link WapoAdsListener} callbacks. An ad error
 * resumes the content.
 */
public class AdsControllerImpl implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
    AdErrorEvent.AdErrorListener {
  private final WapoAdsListener adsListener;
  private final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
  private final AdsLoader adsLoader;
  private AdsManager adsManager;
  private String adTagUrl;

  public AdsControllerImpl(Context context, VideoAdPlayer videoAdPlayer, WapoAdsListener adsListener,
      ViewGroup adContainer) {
    this.adsListener = adsListener;
    adsLoader = sdkFactory.createAdsLoader(context, sdkFactory.createImaSdkSettings(),
        ImaSdkFactory.createAdDisplayContainer(adContainer, videoAdPlayer));
    adsLoader.addAdsLoadedListener(this);
    adsLoader.addAdErrorListener(this);
  }

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public void requestAds() {
    AdsRequest request = sdkFactory.createAdsRequest();
    request.setAdTagUrl(adTagUrl);
    adsLoader.requestAds(request);
  }

  /**
   * Ends the ads: no more IMA events reach the listener.
   */
  public void stop() {
    if (adsManager != null) {
      adsManager.destroy();
      adsManager = null;
    }
  }

  @Override public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
    adsManager = event.getAdsManager();
    adsManager.addAdEventListener(this);
    adsManager.addAdErrorListener(this);
    adsManager.init();
  }

  @Override public void onAdEvent(AdEvent event) {
    Logger.d("onAdEvent %s", event.getType());
    switch (event.getType()) {
      case LOADED:
        adsManager.start();
        break;
      case CONTENT_PAUSE_REQUESTED:
        adsListener.onAdPlay();
        break;
      case STARTED:
        adsListener.onAdPlaybackStarted();
        break;
      case MIDPOINT:
        adsListener.onAdPlaybackMidpointReached();
        break;
      case COMPLETED:
        adsListener.onAdPlaybackCompleted();
        break;
      case CONTENT_RESUME_REQUESTED:
        adsListener.onContentResumed();
        break;
      default:
        break;
    }
  }

  @Override public void onAdError(AdErrorEvent event) {
    Logger.i("onAdError %s", event.getError());
    adsListener.onAdError();
    adsListener.onContentResumed();
  }
}
