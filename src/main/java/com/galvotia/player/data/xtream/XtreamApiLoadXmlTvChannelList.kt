/*
 * Builds a list of (channel id, display name) pairs from the `<channel>` elements of an XMLTV
 * source, on the IO dispatcher, with any failure returned as a failed Result. The source is chosen
 * from a custom URL, the playlist's tvgUrl, or an xmltv.php query built from the credentials, and
 * is read from a local path or over HTTP. A pull parser walks the stream once and stops at the
 * first `<programme>`. A private comparator then orders the rows by display name.
 */
package com.galvotia.player.data.xtream

import android.net.Uri
import android.util.Xml
import com.galvotia.player.data.net.LivaHttp
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/**
 * Lightweight channel list from XMLTV `<channel>` elements only (no programmes).
 */
suspend fun XtreamApi.loadXmlTvChannelList(customUrl: String): Result<List<Pair<String, String>>> =
    withContext(Dispatchers.IO) {
        runCatching {
            val direct = customUrl.trim()
            // Priority: a non-blank custom URL wins; otherwise m3u without stalker takes the first
            // non-empty comma-separated tvgUrl entry, e.g. " , a.xml,b.xml" gives "a.xml"; stalker
            // alone yields no source.
            val baseEpg = when {
                direct.isNotBlank() -> direct
                m3u && !stalker -> playlist().tvgUrl.split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() }.orEmpty()
                stalker -> ""
                else -> "$baseUrl/xmltv.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}"
            }
            // No source gives an empty successful list, not a failure.
            if (baseEpg.isBlank()) return@runCatching emptyList()
            // Declared outside try so finally can disconnect it; it stays null for file sources.
            var conn: HttpURLConnection? = null
            try {
                val input = when {
                    baseEpg.startsWith("file://", ignoreCase = true) ->
                        openMaybeGzip(FileInputStream(File(baseEpg.removePrefix("file://"))))
                    baseEpg.startsWith("/") -> openMaybeGzip(FileInputStream(File(baseEpg)))
                    else -> {
                        conn = LivaHttp.open(baseEpg).apply {
                            connectTimeout = 20_000
                            readTimeout = 60_000
                            instanceFollowRedirects = true
                            setRequestProperty("User-Agent", requestUserAgent())
                        }
                        // A non-2xx status throws, which runCatching turns into a failed Result.
                        if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode}")
                        openMaybeGzip(conn.inputStream)
                    }
                }
                // use closes the stream however the block exits, including the early return at the
                // first programme tag.
                input.use { stream ->
                    val parser = Xml.newPullParser()
                    // A null encoding lets the parser take the encoding from the document itself.
                    parser.setInput(stream, null)
                    val rows = mutableListOf<Pair<String, String>>()
                    var eventType = parser.eventType
                    // channelId is non-null only between a `<channel>` start tag and its end tag.
                    var channelId: String? = null
                    var displayName: String? = null
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            when (parser.name) {
                                // Programmes follow the channel block; nothing more to collect.
                                "programme" -> return@use rows.distinctBy { it.first }.sortedWith(XmlTvChannelNameComparator())
                                "channel" -> {
                                    channelId = parser.getAttributeValue(null, "id")?.trim()
                                    displayName = null
                                }
                                "display-name" -> if (channelId != null && displayName == null) {
                                    // Only the first display-name of a channel is kept; if
                                    // nextText fails, the name stays null and the id is used
                                    // instead.
                                    displayName = runCatching { parser.nextText() }.getOrNull()?.trim()
                                }
                            }
                        } else if (eventType == XmlPullParser.END_TAG && parser.name == "channel") {
                            val id = channelId
                            if (!id.isNullOrBlank()) {
                                // Missing or blank ids are dropped, and a missing or blank name
                                // falls back to the id, e.g. `<channel id="a.b"/>` gives ("a.b",
                                // "a.b").
                                rows += Pair(id, displayName?.takeIf { it.isNotBlank() } ?: id)
                            }
                            channelId = null
                            displayName = null
                        }
                        eventType = parser.next()
                    }
                    // Reached only when the document has no programme; for a duplicate id, the
                    // first row in document order is kept before sorting.
                    rows.distinctBy { it.first }.sortedWith(XmlTvChannelNameComparator())
                }
            } finally {
                conn?.disconnect()
            }
        }
    }

/**
 * Compares rows by the second element of the pair, the display name; equal names keep their
 * earlier order because sortedWith is stable.
 */
private class XmlTvChannelNameComparator : Comparator<Pair<String, String>> {
    /**
     * Lowercasing makes the order ignore case.
     */
    override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int =
        compareValues(a.second.lowercase(), b.second.lowercase())
}
