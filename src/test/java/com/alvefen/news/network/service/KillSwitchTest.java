/*
 * Checks that a MappingManager built from a MappingManagerConfig holding the version file's URL,
 * with null as the second argument, reads minimum_version from that file.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KillSwitchTest extends LocalServerTest {

    @Test
    public void settingsAreTheVersionFileOfTheKillSwitchUrl() {
        serve("/app/android/version.json", "{'minimum_version':'8.4'}");

        MappingManager manager = MappingManager.getInstance(new MappingManagerConfig(url("/app/android/version.json"), null));

        assertEquals("8.4", manager.getKillswitchSettings().toBlocking().single().minimum_version);
    }
}
