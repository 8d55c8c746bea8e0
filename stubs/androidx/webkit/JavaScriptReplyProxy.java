package androidx.webkit;

/**
 * Stand-in for androidx.webkit's JavaScriptReplyProxy (androidx.webkit:webkit, not served): only
 * named in the listener IMA implements.
 */
public abstract class JavaScriptReplyProxy {
}
