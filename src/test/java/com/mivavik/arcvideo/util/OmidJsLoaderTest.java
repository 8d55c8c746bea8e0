/*
 * Checks that the loader returns the bundled script exactly, by reading
 * src/main/res/raw/omsdk_v1.js as UTF-8 relative to the module folder and comparing the two
 * strings.
 */
package com.mivavik.arcvideo.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OmidJsLoaderTest {

  @Test
  public void readsTheBundledScript() throws Exception {
    String bundled = new String(Files.readAllBytes(Paths.get("src/main/res/raw/omsdk_v1.js")),
        StandardCharsets.UTF_8);

    assertEquals(bundled, OmidJsLoader.getOmidJs(RuntimeEnvironment.getApplication()));
  }
}
