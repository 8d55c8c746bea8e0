package com.alvefen.news.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Firebase Analytics is off here (it cannot upload): its logEvent is watched. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseCallsTest.LoggedEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class FirebaseCallsTest {

    /**
     * Robolectric swaps FirebaseAnalytics.logEvent for this method, so the event is caught here
     * and never sent. This only works because instrumentedPackages lists the Firebase analytics
     * package, which is not an Android class.
     */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static because Robolectric makes the shadow instance itself. Each call overwrites the
         * value, so only the last event is kept.
         */
        static String logged;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Only the "story" parameter is recorded; other parameters are not checked.
            logged = name + " " + params.getString("story");
        }
    }

    @Test
    public void eventLogAndExceptionGoToFirebase() throws Exception {
        Bundle params = new Bundle();
        params.putString("story", "42");
        AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).sendFireBaseEvent(params, "story_open");
        AnalyticsManager.sendFireBaseLog("opened story 42");
        AnalyticsManager.sendFireBaseUnhandledException("feed failed");

        assertEquals("story_open 42", LoggedEvents.logged);
        // Crashlytics (collection off) keeps them in the files of the app Firebase was set up with
        Path files = FirebaseApp.getInstance().getApplicationContext().getFilesDir().toPath();
        // Crashlytics writes on its own thread. This waits up to 100 × 50 ms = 5 s for the
        // recorded CustomException to reach disk.
        for (int i = 0; i < 100 && !kept(files).contains("$CustomException"); i++) {
            Thread.sleep(50);
        }
        String kept = "";
        // kept() returns "" when a file moved during the walk, so the read is retried up to 100
        // times.
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            kept = kept(files);
        }
        assertTrue(kept.contains("opened story 42") && kept.contains("feed failed") && kept.contains("AnalyticsManager$CustomException"));
    }

    private static String kept(Path dir) throws IOException {
        StringBuilder text = new StringBuilder();
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.forEach(path -> {
                try {
                    // ISO-8859-1 maps every byte to one char. Binary files therefore cannot fail
                    // to decode, and text inside them can still be searched.
                    text.append(new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1));
                } catch (IOException e) { // a directory, or a file gone meanwhile
                }
            });
        } catch (UncheckedIOException e) { // Crashlytics moved a file while it was walked: read again
            return "";
        }
        return text.toString();
    }
}
