/*
 * Fills the banner data singleton from a JSON file on disk, lets it load against the Robolectric
 * application, then prints its texts, colours, flags and button visibilities as "name: value"
 * lines. The cache fill and the load both come before any getter is read. shown turns an Android
 * visibility constant into a suffix that print appends.
 */
package examples;

import android.view.View;

import com.lansano.otpublishers.headless.UI.DataUtils.BannerData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Consent SDK example: reads a banner JSON file, feeds it through the banner data and prints it. */
@RunWith(RobolectricTestRunner.class)
public class ConsentBannerExample {

  @Test
  public void run() throws Exception {
    String file = "src/examples/resources/consent_banner.json";
    BannerData banner = BannerData.getInstance();
    // The whole file is read as bytes and decoded as UTF-8 into one string before it is cached.
    banner.setBannerDataFromCache(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    banner.loadBannerData(RuntimeEnvironment.getApplication());

    print("title", banner.getBannerTitle());
    print("notice", banner.getAlertNoticeText());
    print("additional description",
        banner.getAdditionalDescription() + " (" + banner.getAdditionalDescriptionPlacement() + ")");
    print("colours", "background " + banner.getBackgroundColor() + ", text " + banner.getTextColor());
    print("accept button",
        banner.getAlertAllowCookiesText() + shown(banner.getAcceptButtonVisibility()));
    print("reject all button",
        banner.getRejectAllButtonText() + shown(banner.getRejectAllButtonVisibility()));
    print("settings button",
        banner.getAlertMoreInfoText() + shown(banner.getCookieSettingsButtonVisibility()));
    print("button colours", banner.getAcceptButtonColor() + " / " + banner.getRejectAllButtonColor()
        + ", text " + banner.getButtonTextColor());
    print("settings button colours",
        banner.getCookieSettingsButtonColor() + ", text " + banner.getCookieSettingsButtonTextColor());
    // With no text in front of it, the suffix's leading space is trimmed, leaving just "[shown]"
    // or "[hidden]".
    print("close button", shown(banner.getCloseButtonVisibility()).trim());
    print("IAB", String.valueOf(banner.isIabEnabled()));
    print("partners title", banner.getDpdTitle() + shown(banner.getDpdTitleVisibility()));
    print("partners description", banner.getDpdDescription() + shown(banner.getDpdDescriptionVisibility()));
  }

  private static String shown(int visibility) {
    // Only View.VISIBLE counts as shown; INVISIBLE and GONE both print "[hidden]".
    return visibility == View.VISIBLE ? " [shown]" : " [hidden]";
  }

  private static void print(String name, String value) {
    System.out.println(name + ": " + value);
  }
}
