/*
 * End-to-end tests of ArcMediaClient's lookups against one MockWebServer shared by the whole
 * class. The server presents a certificate made for the SDK's host names, and HTTPS connections
 * are set to trust it. Each test queues a reply, runs one lookup, takes the request to check its
 * host and path, and then reads what reached Rec. Every request must be taken, because a request
 * left on the shared server would be returned to a later test's requested.
 */
package com.mivavik.arcvideo

import com.google.gson.JsonSyntaxException
import com.mivavik.arcvideo.model.*
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType.SERVER_ERROR
import com.mivavik.flagship.features.arcvideo.R
import java.net.InetAddress
import java.util.concurrent.TimeUnit.SECONDS
import javax.net.ssl.HttpsURLConnection
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/** The SDK's fixed hosts resolve to 127.0.0.1 (src/test/resources/video-hosts), where [server] answers on 443
 * with the JDK's TLS (Conscrypt off). */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ArcMediaClientTest {
    companion object {
        private val server = MockWebServer()

        @BeforeClass @JvmStatic
        fun start() {
            // The names cover both API wildcard hosts and the virtual-channel host, so hostname
            // checks pass for every URL these tests request.
            val cert = HeldCertificate.Builder().addSubjectAlternativeName("*.video-api.videoplatform.example")
                .addSubjectAlternativeName("*.api.cdn.videoplatform.example")
                .addSubjectAlternativeName("sandbox.video-stream.videoplatform.example").build()
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
            server.start(InetAddress.getByName("127.0.0.1"), 443)
            // HttpsURLConnection's JVM-wide default socket factory is set to trust only this test
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate).build().sslSocketFactory())
        }

        @AfterClass @JvmStatic
        fun stop() = server.shutdown()
    }

    /**
     * One recorder serves both callback interfaces. It keeps only the latest result and the latest
     * error, and neither is cleared unless a test clears it.
     */
    private class Rec : ArcVideoStreamCallback, ArcVideoPlaylistCallback {
        var got: Any? = null
        var error: Triple<ArcVideoSDKErrorType, String, Any?>? = null
        override fun onVideoStream(videos: List<ArcVideoStream?>?) { got = videos }
        override fun onVideoResponse(arcVideoResponse: ArcVideoResponse) { got = arcVideoResponse }
        override fun onVideoStreamVirtual(arcVideoStreamVirtualChannel: ArcVideoStreamVirtualChannel?) { got = arcVideoStreamVirtualChannel }
        override fun onVideoPlaylist(playlist: ArcVideoPlaylist) { got = playlist }
        override fun onError(type: ArcVideoSDKErrorType, message: String, value: Any?) { error = Triple(type, message, value) }
    }

    private val rec = Rec()

    /**
     * MockWebServer hands out queued replies in the order they were queued.
     */
    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Waits up to 5 seconds; if no request arrived, the !! fails the test. Returns the Host header
     * followed by the path.
     */
    private fun requested() = server.takeRequest(5, SECONDS)!!.let { it.getHeader("Host") + it.path }

    private fun ids() = (rec.got as List<*>).map { (it as ArcVideoStream).id }

    @Test
    fun findsStreamsByUuid() {
        reply("""[{"_id":"v1"},{"_id":"v2"}]""")
        ArcMediaClient.createClient("sandbox").findByUuid("u1", rec)
        assertEquals("sandbox.video-api.videoplatform.example/api/v1/ansvideos/findByUuid?uuid=u1", requested())
        assertEquals(listOf("v1", "v2"), ids())
    }

    @Test
    fun geoRestrictedLookupGivesATypeResponseOrStreams() {
        // With the flag set, the lookup goes to the config CDN host. "sandbox-staging" becomes
        // "sandbox-config-staging", and the path starts with video/v1.
        val client = ArcMediaClient.createClient("sandbox-staging", true)
        reply("""{"type":"geo","allow":false,"_params":{"country":"FR"}}""")
        client.findByUuid("u1", rec)
        assertEquals("sandbox-config-staging.api.cdn.videoplatform.example/video/v1/ansvideos/findByUuid?uuid=u1", requested())
        // A JSON object reply arrives as an ArcVideoResponse holding the type response; an array
        // reply arrives as one holding streams.
        val type = (rec.got as ArcVideoResponse).arcTypeResponse!!
        assertEquals(listOf(false, "FR"), listOf(type.allow, type.params.country))
        reply("""[{"_id":"v1"}]""")
        client.findByUuid("u1", rec)
        // The request is only taken so that it does not stay on the shared server.
        requested()
        assertEquals("v1", (rec.got as ArcVideoResponse).arcVideoStreams!![0].id)
        // No reply is queued here. For the unhyphenated environment "sandbox", the lookup reports
        // an IndexOutOfBoundsException through onError.
        ArcMediaClient.createClient("sandbox", true).findByUuid("u1", rec)
        assertTrue(rec.error!!.third is IndexOutOfBoundsException)
    }

    @Test
    fun findsAVirtualChannel() {
        reply("""{"id":"c1","url":"https://example.test/c1.m3u8"}""")
        // The third argument switches to the virtual-channel host and the path
        // v1/virtual-channels/<id>.
        ArcMediaClient.createClient("sandbox").findByUuid("c1", rec, true)
        assertEquals("sandbox.video-stream.videoplatform.example/v1/virtual-channels/c1", requested())
        assertEquals("https://example.test/c1.m3u8", (rec.got as ArcVideoStreamVirtualChannel).url)
    }

    @Test
    fun findsStreamsByUuidsInBothForms() {
        val client = ArcMediaClient.createClient("sandbox")
        // The vararg and array forms must build the same request, with one uuids parameter per id.
        for (find in listOf({ client.findByUuids(rec, "a", "b") }, { client.findByUuids(arrayOf("a", "b"), rec) })) {
            // Cleared so the second pass cannot pass on the first pass's result.
            rec.got = null
            reply("""[{"_id":"a"},{"_id":"b"}]""")
            find()
            assertEquals("sandbox.video-api.videoplatform.example/api/v1/ansvideos/findByUuids?uuids=a&uuids=b", requested())
            assertEquals(listOf("a", "b"), ids())
        }
    }

    @Test
    fun findsAPlaylist() {
        reply("""{"playlistName":"top","version":"1","playlistItems":[{"_id":"v1"}]}""")
        ArcMediaClient.createClient("sandbox").findByPlaylist("top & local #1", 5, rec)
        // The name is form-encoded: spaces become +, & becomes %26 and # becomes %23.
        assertEquals("sandbox.video-api.videoplatform.example/api/v1/ans/playlists/findByPlaylist?name=top+%26+local+%231&count=5", requested())
        assertEquals("v1", (rec.got as ArcVideoPlaylist).playlistItems[0].id)
    }

    @Test
    fun reportsHttpErrorsAndBadJsonToOnError() {
        val client = ArcMediaClient.createClient("sandbox")
        // Each status gives SERVER_ERROR with a message naming the method, and an ArcException
        // whose message is "code: reason".
        for ((code, message) in listOf(401 to "401: Unauthorized", 403 to "403: Forbidden", 404 to "404: Not Found", 500 to "500: Server Error")) {
            reply("", code)
            client.findByUuid("u1", rec)
            requested()
            assertEquals(Triple(SERVER_ERROR, "Error in call to findByUuid()", message),
                rec.error!!.run { Triple(first, second, (third as ArcException).message) })
        }
        reply("not json")
        client.findByUuid("u1", rec)
        requested()
        // A 200 reply with a body that is not JSON ends in Gson's JsonSyntaxException, and no
        // result is delivered.
        assertTrue(rec.error!!.third is JsonSyntaxException)
        assertNull(rec.got)
    }

    @Test
    fun givesTheSdkVersion() {
        val client = ArcMediaClient.createClient("sandbox")
        // createClient takes no context, so the application context is assigned to mContext before
        // the version is asked for.
        client.mContext = RuntimeEnvironment.getApplication()
        assertEquals("1.0.0", client.getSdkVersion())
    }
}
