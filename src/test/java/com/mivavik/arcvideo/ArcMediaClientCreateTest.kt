/*
 * Checks the shared ArcMediaClient's lifecycle. getInstance fails with INIT_ERROR before any
 * client exists, and a blank environment is refused without creating one. Each of createClient,
 * initialize and instantiate then returns the same object that getInstance gives back.
 */
package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoSDKErrorType.INIT_ERROR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ArcMediaClientCreateTest {
    /**
     * Returns null when the block finishes, or the ArcException's type when it throws one; any
     * other exception fails the test.
     */
    private fun errorOf(block: () -> Unit) = try { block(); null } catch (e: ArcException) { e.type }

    @Test
    fun refusesUseBeforeCreationAndABlankEnvironmentThenEachFactoryMakesTheShared() {
        assertEquals(INIT_ERROR, errorOf { ArcMediaClient.getInstance() })
        assertEquals(INIT_ERROR, errorOf { ArcMediaClient.createClient(" ") })
        assertEquals(INIT_ERROR, errorOf { ArcMediaClient.getInstance() })
        for (factory in listOf<(String) -> ArcMediaClient>({ ArcMediaClient.createClient(it) },
                { ArcMediaClient.initialize(it) }, { ArcMediaClient.instantiate(it) })) {
            assertSame(factory("sandbox"), ArcMediaClient.getInstance())
        }
    }
}
