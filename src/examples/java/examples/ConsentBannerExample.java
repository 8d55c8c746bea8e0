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
    BannerData banner = BannerData.E();
    banner.a(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    banner.b(RuntimeEnvironment.getApplication());

    print("title", banner.C());
    print("notice", banner.o());
    print("additional description", banner.j() + " (" + banner.k() + ")");
    print("colours", "background " + banner.l() + ", text " + banner.B());
    print("accept button", banner.i() + shown(banner.h()));
    print("reject all button", banner.A() + shown(banner.z()));
    print("settings button", banner.w() + shown(banner.x()));
    print("button colours", banner.g() + " / " + banner.y() + ", text " + banner.m());
    print("settings button colours", banner.u() + ", text " + banner.v());
    print("close button", shown(banner.n()).trim());
    print("IAB", String.valueOf(banner.D()));
    print("partners title", banner.r() + shown(banner.s()));
    print("partners description", banner.p() + shown(banner.q()));
  }

  private static String shown(int visibility) {
    return visibility == View.VISIBLE ? " [shown]" : " [hidden]";
  }

  private static void print(String name, String value) {
    System.out.println(name + ": " + value);
  }
}
