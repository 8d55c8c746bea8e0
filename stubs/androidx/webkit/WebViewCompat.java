package androidx.webkit;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

/**
 * Stand-in for androidx.webkit's WebViewCompat (androidx.webkit:webkit, not served), the members
 * IMA calls. No feature is supported (see {@link WebViewFeature}), so adding or removing a web
 * message listener fails as the library does then.
 */
public final class WebViewCompat {
  private WebViewCompat() {
  }

  public static void addWebMessageListener(WebView webView, String jsObjectName,
      Set<String> allowedOriginRules, WebMessageListener listener) {
    // Always throws; the library only when unsupported.
    throw new UnsupportedOperationException("WEB_MESSAGE_LISTENER is not supported");
  }

  public static void removeWebMessageListener(WebView webView, String jsObjectName) {
    throw new UnsupportedOperationException("WEB_MESSAGE_LISTENER is not supported");
  }

  public interface WebMessageListener {
    void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame,
        JavaScriptReplyProxy replyProxy);
  }
}
