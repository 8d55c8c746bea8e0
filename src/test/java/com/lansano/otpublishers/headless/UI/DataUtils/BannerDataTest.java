/*
 * Robolectric tests for the BannerData singleton, which parses banner JSON and exposes the
 * banner's colours, texts and button visibilities. The JSON comes either from a cached string set
 * before loadBannerData, or, when nothing is cached, from the "BannerData" key in the library's
 * shared preferences. The static `instance` field is cleared after each test and inside fromCache,
 * so every check starts from a fresh object. Other tests remove texts or flags to show that a
 * visibility needs both, and store broken JSON to check that parsing errors are logged rather than
 * thrown.
 */
package com.lansano.otpublishers.headless.UI.DataUtils;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerDataTest {

  /**
   * Every key holds a value and every flag is true. The DPD description holds HTML markup and an
   * entity, which come back as plain text.
   */
  private static final String FULL = "{BackgroundColor:'#111111',TextColor:'#222222',"
      + "BannerTitle:'Title',AlertNoticeText:'Notice',AlertAllowCookiesText:'Accept',"
      + "BannerRejectAllButtonText:'Reject',AlertMoreInfoText:'Settings',ButtonColor:'#333333',"
      + "BannerMPButtonColor:'#444444',ButtonTextColor:'#555555',"
      + "BannerMPButtonTextColor:'#666666',BannerDPDTitle:'Partners',"
      + "BannerDPDDescription:'<b>Ads</b> &amp; data',OptanonLogo:'logo.png',"
      + "BannerAdditionalDescription:'More',BannerAdditionalDescPlacement:'AfterTitle',"
      + "ShowBannerAcceptButton:true,BannerShowRejectAllButton:true,"
      + "ShowBannerCookieSettings:true,showBannerCloseButton:true,IsIabEnabled:true}";

  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void reset() {
    BannerData.instance = null;
  }

  private BannerData fromCache(String json) {
    // The cache is set before loadBannerData, so the load reads this JSON instead of preferences.
    BannerData.instance = null;
    BannerData data = BannerData.getInstance();
    data.setBannerDataFromCache(json);
    data.loadBannerData(context);
    return data;
  }

  private static int[] visibilities(BannerData data) {
    // Order: accept, reject-all, cookie settings, close, DPD title, DPD description.
    return new int[] {data.getAcceptButtonVisibility(), data.getRejectAllButtonVisibility(),
        data.getCookieSettingsButtonVisibility(), data.getCloseButtonVisibility(),
        data.getDpdTitleVisibility(), data.getDpdDescriptionVisibility()};
  }

  @Test
  public void cachedJsonGivesEveryValue() {
    BannerData data = fromCache(FULL);

    // #333333 appears twice because the accept and reject-all colours both come from ButtonColor.
    // The cookie-settings colours come from the BannerMP keys.
    assertEquals("#111111|#222222|Title|Notice|Accept|Reject|Settings|#333333|#333333|#444444"
        + "|#555555|#666666|Partners|Ads & data|logo.png|More|AfterTitle|true",
        String.join("|", data.getBackgroundColor(), data.getTextColor(), data.getBannerTitle(),
            data.getAlertNoticeText(), data.getAlertAllowCookiesText(), data.getRejectAllButtonText(),
            data.getAlertMoreInfoText(), data.getAcceptButtonColor(), data.getRejectAllButtonColor(),
            data.getCookieSettingsButtonColor(), data.getButtonTextColor(),
            data.getCookieSettingsButtonTextColor(), data.getDpdTitle(), data.getDpdDescription(),
            data.getLogo(), data.getAdditionalDescription(), data.getAdditionalDescriptionPlacement(),
            String.valueOf(data.isIabEnabled())));
    assertArrayEquals(new int[] {VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE},
        visibilities(data));
  }

  @Test
  public void nothingCachedReadsTheStoredData() {
    // With no cached string set, loadBannerData falls back to this stored value. getInstance
    // returns a fresh object here because @After cleared the singleton.
    context.getSharedPreferences("com.lansano.otpublishers.headless.preferences",
        Context.MODE_PRIVATE).edit().putString("BannerData", FULL).commit();

    BannerData data = BannerData.getInstance();
    data.loadBannerData(context);

    assertEquals("Title", data.getBannerTitle());
    assertEquals("Ads & data", data.getDpdDescription());
    assertArrayEquals(new int[] {VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE},
        visibilities(data));
  }

  @Test
  public void eachVisibilityNeedsItsFlagAndText() {
    // The regex blanks keys ending in Text, Title or Description. Colour keys such as
    // ButtonTextColor end in Color, so they keep their values.
    String noTexts = FULL.replaceAll("(Text|Title|Description):'[^']*'", "$1:''");
    // Each button or DPD line loses its text and goes GONE. Only close stays VISIBLE, since it
    // depends on its flag alone.
    assertArrayEquals(new int[] {GONE, GONE, GONE, VISIBLE, GONE, GONE},
        visibilities(fromCache(noTexts)));

    // Turning every true into false, IsIabEnabled included, hides everything even though all texts
    // are present.
    String noFlags = FULL.replace(":true", ":false");
    assertArrayEquals(new int[] {GONE, GONE, GONE, GONE, GONE, GONE},
        visibilities(fromCache(noFlags)));
  }

  @Test
  public void jsonErrorIsLogged() {
    context.getSharedPreferences("com.lansano.otpublishers.headless.preferences",
        Context.MODE_PRIVATE).edit().putString("BannerData", "{broken").commit();

    // Broken JSON must not throw out of loadBannerData; the failure shows up only as a log line.
    BannerData.getInstance().loadBannerData(context);

    assertTrue(ShadowLog.getLogs().stream()
        .anyMatch(log -> log.msg.startsWith("Error while parsing Banner data")));
  }
}
