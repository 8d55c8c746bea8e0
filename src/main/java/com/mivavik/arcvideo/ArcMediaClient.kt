package com.mivavik.arcvideo

import android.content.Context
import android.util.Log
import com.mivavik.arcvideo.model.ArcTypeResponse
import com.mivavik.arcvideo.model.ArcVideoPlaylist
import com.mivavik.arcvideo.model.ArcVideoResponse
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel
import com.mivavik.flagship.features.arcvideo.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class ArcMediaClient private constructor() {
    internal var checkGeoRestriction: Boolean = false
    lateinit var mContext: Context
    private var baseUrl: String = ""

    public companion object {
        @Volatile
        private var INSTANCE: ArcMediaClient? = null

        @JvmStatic
        fun createClient(environment: String, checkGeoRestriction: Boolean = false): ArcMediaClient {
            // The instance is built and validated by create() before it is published, so a blank
            // environment throws and leaves INSTANCE unchanged.
            val client = ArcMediaClient().apply { create(environment, checkGeoRestriction) }
            INSTANCE = client
            return client
        }

        @JvmStatic
        fun getInstance(): ArcMediaClient {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = ArcMediaClient()
                    }
                }
            }

            // Reached after the lazy creation above when no factory has run yet, so baseUrl is
            // still "" and this throws INIT_ERROR. A bare instance is stored in INSTANCE and kept
            // until a factory replaces it.
            if (INSTANCE?.baseUrl!!.isBlank()) {
                throw ArcException(ArcVideoSDKErrorType.INIT_ERROR, "ArcMediaClient.getInstance() called before initialize()")
            }

            return INSTANCE!!
        }

        @JvmStatic
        fun initialize(environment: String, checkGeoRestriction: Boolean = false): ArcMediaClient {
            val client = ArcMediaClient().apply { create(environment, checkGeoRestriction) }
            // Each call replaces INSTANCE with a new client, so clients returned earlier keep
            // their own settings and are no longer the shared instance.
            INSTANCE = client
            return client
        }

        @JvmStatic
        fun instantiate(environment: String, checkGeoRestriction: Boolean = false): ArcMediaClient {
            val client = ArcMediaClient().apply { create(environment, checkGeoRestriction) }
            INSTANCE = client
            return client
        }
    }

    private fun create(environment: String, checkGeoRestriction: Boolean = false) {
        if(environment.isBlank()) {
            throw ArcException(ArcVideoSDKErrorType.INIT_ERROR, "baseUrl cannot be blank")
        }
        this.checkGeoRestriction = checkGeoRestriction
        baseUrl = environment
    }

    internal fun findByUuidGeoAsync(uuid: String): Deferred<ArcVideoResponse?> = GlobalScope.async {
        val response = ArcVideoResponse(null, null)
        try {
            // Inside the try, so a baseUrl with no '-' reaches the listener as an error.
            val url = findUrl(uuid)
            Log.e("ArcVideoSDK", " URL: " + url)
            val conn = url.openConnection() as HttpURLConnection

            // Any non-200 status, including a redirect or 204, is wrapped in SERVER_ERROR by the
            // outer catch below.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, conn.responseMessage)
            }

            val streamReader =
                InputStreamReader(conn.inputStream, charset("UTF-8"))
            val reader = BufferedReader(streamReader, 8 * 1024)
            // Only the first line of the body is read, so the JSON payload is expected on a single
            // line. An empty body gives null, and Gson then returns null instead of throwing.
            val result = reader.use { it.readLine() }

            try {
                // The response is either a type response or a plain list of streams
                try {
                    // This object form is tried first. If the body is a JSON array, Gson throws
                    // JsonSyntaxException and the array form below is tried.
                    response.arcTypeResponse = Gson().fromJson(result, ArcTypeResponse::class.java)
                } catch (e: JsonSyntaxException) {
                    try {
                        val arcVideoStreams =
                            Gson().fromJson(result, Array<ArcVideoStream>::class.java)
                        // If Gson returns null for an empty body, toList() throws a
                        // NullPointerException. The catch below wraps it in SOURCE_ERROR.
                        response.arcVideoStreams = arcVideoStreams.toList()

                    } catch (e2: JsonSyntaxException) {
                        throw ArcException(
                            ArcVideoSDKErrorType.SOURCE_ERROR,
                            "Bad result from geo restricted video call to findByUuid()",
                            e2
                        )
                    }
                }
            } catch (e3: Exception) {
                // Parse failures end up wrapped twice: first as SOURCE_ERROR here, then again as
                // SERVER_ERROR by the outer catch.
                throw ArcException(
                    ArcVideoSDKErrorType.SOURCE_ERROR,
                    "Error in geo restricted video call to findByUuid()",
                    e3
                )
            }
        } catch (e: Exception) {
            throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "Error in call to findByUuid()", e)
        }
        // Exactly one of arcTypeResponse or arcVideoStreams is set on success, and the other stays
        // null.
        response
    }

    private fun getResponseFromUrlAsync(url: URL): Deferred<String?> = GlobalScope.async {
        try {
            val conn = url.openConnection() as HttpURLConnection

            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                // 401, 403 and 404 get fixed messages. Every other non-200 code falls through to
                // the generic "code: message" form.
                if (conn.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "401: Unauthorized")
                } else if (conn.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "403: Forbidden")
                } else if (conn.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "404: Not Found")
                }
                throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "${conn.responseCode}: ${conn.responseMessage}")
            }
            val streamReader =
                InputStreamReader(conn.inputStream, charset("UTF-8"))
            val reader = BufferedReader(streamReader, 8 * 1024)
            reader.use { it.readLine() }

        } catch (e: Exception) {
            // This label says findByUuid() even when the caller is findByUuidVirtual().
            throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "Error in call to findByUuid()", e)
        }
    }

    private fun findByUuidsAsync(vararg uuids: String): Deferred<List<ArcVideoStream?>?> = GlobalScope.async {
        val url = findUrlForUuids(*uuids)
            try {
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"

            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, conn.responseMessage)
            }

            val streamReader =
                InputStreamReader(conn.inputStream, charset("UTF-8"))
            val reader = BufferedReader(streamReader, 8 * 1024)
            val result = reader.use { it.readLine() }

            try {
                val arcVideoStreams =
                    Gson().fromJson(result, Array<ArcVideoStream>::class.java)
                // A null parse result makes toList() throw, which is then reported as
                // SOURCE_ERROR.
                arcVideoStreams.toList()
            } catch (e: Exception) {
                throw ArcException(ArcVideoSDKErrorType.SOURCE_ERROR, "Error in call to findByUuids()", e)
            }
        } catch (e: Exception) {
            throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "Error in call to findByUuids()", e)
        }
    }

    private fun findByPlaylistAsync(name: String, count: Int): Deferred<ArcVideoPlaylist?> = GlobalScope.async {
        val url = findUrlForPlaylist(name, count)
        try {
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"

            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, conn.responseMessage)
            }

            val streamReader =
                InputStreamReader(conn.inputStream, charset("UTF-8"))
            val reader = BufferedReader(streamReader, 8 * 1024)
            val result = reader.use { it.readLine() }

            try {
                Gson().fromJson(result, ArcVideoPlaylist::class.java)
            } catch (e: Exception) {
                throw ArcException(ArcVideoSDKErrorType.SOURCE_ERROR, "Error in call to findByPlaylist()", e)
            }
        } catch (e: Exception) {
            throw ArcException(ArcVideoSDKErrorType.SERVER_ERROR, "Error in call to findByPlaylist()", e)
        }
    }

    internal suspend fun findByUuid(uuid: String): List<ArcVideoStream?>? {
        val url = findUrl(uuid)
        val result = getResponseFromUrlAsync(url).await()
        return try {
            val arcVideoStreams = Gson().fromJson(result, Array<ArcVideoStream>::class.java)
            arcVideoStreams.toList()
        } catch (e: Exception) {
            // Reached when the body is not a JSON array. A null body makes toList() throw, so it
            // is also reported here.
            throw ArcException(ArcVideoSDKErrorType.SOURCE_ERROR, "Error in call to findByUuid()", e)
        }
    }

    internal suspend fun findByUuidVirtual(uuid: String): ArcVideoStreamVirtualChannel {
        val url = findVirtualChannelUrl(uuid)
        val result = getResponseFromUrlAsync(url).await()

        try {
            // Unlike the array lookups, a null body here is returned as null from a non-null
            // return type.
            return Gson().fromJson(result, ArcVideoStreamVirtualChannel::class.java)
        } catch (e: Exception) {
            throw ArcException(ArcVideoSDKErrorType.SOURCE_ERROR, "Error in call to findByUuidVirtual()", e)
        }
    }

    private fun findUrl(uuid: String): URL {
        val url: URL

        if (checkGeoRestriction) {
            Log.e("ArcVideoSDK", "BaseURL=" + baseUrl)
            // Geo-restricted lookups go to the config host built from the two dash-separated parts of baseUrl
            val baseUrlArray = baseUrl.split("-")
            // Takes baseUrlArray[0] and [1] only, so baseUrl must contain at least one '-'.
            // Without one, indexing [1] throws, which findByUuidGeoAsync reports as an error.
            // Parts after a second '-' are dropped, e.g. "a-b-c" gives host "a-config-b".
            url = URL("https://" + baseUrlArray[0] + "-config-" + baseUrlArray[1] + ".api.cdn.videoplatform.example/video/v1/ansvideos/findByUuid?uuid=" + uuid)
        } else {
            url = URL("https://" + baseUrl + ".video-api.videoplatform.example/api/v1/ansvideos/findByUuid?uuid=" + uuid)
        }
        return url
    }

    private fun findUrlForPlaylist(name: String, count: Int): URL {
        // name is URL-encoded, so spaces, '&' or '#' in it stay part of the name.
        return URL("https://" + baseUrl + ".video-api.videoplatform.example/api/v1/ans/playlists/findByPlaylist?name=" + URLEncoder.encode(name, "UTF-8") + "&count=" + count)
    }

    private fun findUrlForUuids(vararg uuids: String): URL {
        val builtUri = StringBuilder("https://" + baseUrl + ".video-api.videoplatform.example/api/v1/ansvideos/findByUuids?")
        for (uuid in uuids) {
            // Each uuid is appended unencoded. For ("a","b"), the builder holds
            // "...findByUuids?uuids=a&uuids=b&" before the trim below.
            builtUri.append("uuids=$uuid&")
        }
        // Drop the trailing '&' (or the '?' when no uuids were given)
        builtUri.deleteCharAt(builtUri.length - 1)
        return URL(builtUri.toString())
    }

    private fun findVirtualChannelUrl(uuid: String): URL {
        // The host follows the configured environment, e.g. "sandbox-staging" gives
        // "sandbox-staging.video-stream...".
        return URL("https://" + baseUrl + ".video-stream.videoplatform.example/v1/virtual-channels/$uuid")
    }

    /**
     * Retrieves the video streams for [uuid] and passes the result to [listener].
     * A virtual channel lookup is made when [shouldUseVirtualChannel] is set, otherwise a geo restricted
     * lookup when the client was created with geo restriction checks, otherwise a plain lookup.
     * Errors are reported through the listener's onError.
     *
     * @param uuid  The uuid of a document. This is not guaranteed to be unique, and can be associated to more than one video.
     */
    fun findByUuid(uuid: String, listener: ArcVideoStreamCallback, shouldUseVirtualChannel: Boolean = false) = runBlocking {
        try {

            if (shouldUseVirtualChannel) {
                val videoStream = findByUuidVirtual(uuid)
                listener.onVideoStreamVirtual(videoStream)

            } else if (checkGeoRestriction) {
                val videoStream = findByUuidGeoAsync(uuid).await()
                // A null geo response is silently dropped, so the listener gets neither a value
                // nor an error.
                if(videoStream != null) {
                    listener.onVideoResponse(videoStream)
                }
            } else {
                val videoStream = findByUuid(uuid)
                listener.onVideoStream(videoStream)
            }
        } catch (e: ArcException) {
            // Each ArcException is reported with the error type it was created with. runBlocking
            // blocks the calling thread until the lookup ends, so this should not run on the main
            // thread.
            listener.onError(e.type, e.message!!, e.value)
        }
    }

    /**
     * Retrieves all video streams for the given uuids and passes them to the listener.
     *
     * @param listener [ArcVideoStreamCallback] The callback object that handles the data object and errors.
     * @param uuids [String] variable number of parameters that represent the uuid for each stream requested.
     */
    @Throws(InterruptedException::class)
    fun findByUuids(listener: ArcVideoStreamCallback, vararg uuids: String) = runBlocking {
        try {
            // With no uuids, the request URL ends in "findByUuids" with no query.
            val videoStream = findByUuidsAsync(*uuids).await()
            if (videoStream != null) {
                listener.onVideoStream(videoStream)
            }
        } catch (e: ArcException) {
            // e.message!! throws if an ArcException carries no message.
            listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, e.message!!, e.value)
        }
    }

    /**
     * Retrieves all video streams for the given array of uuids and passes them to the listener.
     */
    @Throws(InterruptedException::class)
    fun findByUuids(uuids: Array<String>, listener: ArcVideoStreamCallback) = runBlocking {
        try {
            val videoStream = findByUuidsAsync(*uuids).await()
            if (videoStream != null) {
                listener.onVideoStream(videoStream)
            }
        } catch (e: ArcException) {
            listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, e.message!!, e.value)
        }
    }

    /**
    @param name:  String, the playlist name
    @param count: Int, the count of items in the playlist
     */
    @Throws(InterruptedException::class)
    fun findByPlaylist(name: String, count: Int, listener: ArcVideoPlaylistCallback) {
        runBlocking {
            try {
                val playlist = findByPlaylistAsync(name, count).await()
                if (playlist != null) {
                    listener.onVideoPlaylist(playlist)
                }
            } catch (e: ArcException) {
                listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, e.message!!, e.value)
            }
        }
    }

    fun getSdkVersion(): String {
        // mContext is the context the caller uses the client with, set by the caller first.
        return mContext.getString(R.string.sdk_version)
    }
}
