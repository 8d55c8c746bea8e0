package androidx.webkit;

/**
 * Stand-in for androidx.webkit's WebMessageCompat (androidx.webkit:webkit, not served): a web
 * message with its text data.
 */
public class WebMessageCompat {
  private final String data;

  public WebMessageCompat(String data) {
    this.data = data;
  }

  public String getData() {
    return data;
  }
}
