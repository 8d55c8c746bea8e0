package com.mivavik.arcvideo.util;

import android.content.Context;
import android.content.res.Resources;

import com.mivavik.flagship.features.arcvideo.R;

import java.io.IOException;
import java.io.InputStream;

/**
   * Util class used to read the omid js bundled as a raw resource.
   *
   */
  public final class OmidJsLoader {
  // Return the script with OMID code loaded from a resource.
  public static String getOmidJs(Context context) {

    Resources resources = context.getResources();
    // Loads the OMID script from a bundled raw resource and returns it as a UTF-8 string; any read
    // failure is rethrown as an unchecked exception, so callers never receive null.
    try (InputStream omsdkJsInputStream = resources.openRawResource(R.raw.omsdk_v1)) {
      // The buffer is sized from available(), and a single read fills it; the returned length
      // bounds the decoded text.
      byte[] buffer = new byte[omsdkJsInputStream.available()];
      int length = omsdkJsInputStream.read(buffer);
      return new String(buffer, 0, length, "UTF-8");
    } catch(IOException e) {
      throw new UnsupportedOperationException("Yikes, omid resource not found", e);
    }
  }
}
