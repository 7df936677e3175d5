/*
 * Loads XMLTV programme data for a set of channel ids from a local path or over HTTP, on the IO
 * dispatcher, and wraps the map from parseXmlTv in XtreamLiveEpg. Every failure, including a
 * missing file or a non-2xx response, comes back as a failed Result.
 */
package com.galvotia.player.data.xtream

import com.galvotia.player.data.net.LivaHttp
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun XtreamApi.loadXmlTvEpgFrom(channelIds: Set<String>, url: String): Result<XtreamLiveEpg> =
    withContext(Dispatchers.IO) {
        runCatching {
            // An empty id set or a blank URL returns an empty guide without any I/O.
            if (channelIds.isEmpty() || url.isBlank()) return@runCatching XtreamLiveEpg(emptyMap())
            if (url.startsWith("file://", ignoreCase = true) || url.startsWith("/")) {
                val file = File(url.removePrefix("file://").removePrefix("FILE://"))
                if (!file.exists()) error("Fichier EPG introuvable")
                openMaybeGzip(FileInputStream(file)).use { parseXmlTv(it, channelIds) }
                    .let { programs -> XtreamLiveEpg(programs) }
            } else {
                var conn: HttpURLConnection? = null
                val programs = try {
                    conn = LivaHttp.open(url).apply {
                        requestMethod = "GET"
                        connectTimeout = 20_000
                        // This is twice the 60 s read timeout used by the channel-list loader.
                        readTimeout = 120_000
                        instanceFollowRedirects = true
                        useCaches = false
                        setRequestProperty("Accept", "application/xml, text/xml, application/gzip, */*")
                        setRequestProperty("User-Agent", requestUserAgent())
                    }
                    if (conn.responseCode !in 200..299) error("Erreur XMLTV HTTP ${conn.responseCode}")
                    openMaybeGzip(conn.inputStream).use { parseXmlTv(it, channelIds) }
                } catch (t: Throwable) {
                    // Disconnecting before the rethrow releases the connection when the status
                    // check or parsing fails; the success path disconnects after use has closed
                    // the stream.
                    conn?.disconnect()
                    throw t
                }
                conn?.disconnect()
                XtreamLiveEpg(programs)
            }
        }
    }
