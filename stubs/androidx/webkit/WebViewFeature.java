package androidx.webkit;

/**
 * Stand-in for androidx.webkit's WebViewFeature (androidx.webkit:webkit, not served), which IMA
 * calls: the platform WebView here offers none of the features this library adds.
 */
public final class WebViewFeature {
  private WebViewFeature() {
  }

  public static boolean isFeatureSupported(String feature) {
    // Fixed false; the library asks the installed WebView.
    return false;
  }
}
