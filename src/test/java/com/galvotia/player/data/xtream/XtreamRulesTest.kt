/*
 * Checks the source rules that need no server, with literal expected values. It covers Stalker MAC
 * and portal normalisation and the portal and MAC an account keeps, XMLTV time parsing with and
 * without an offset, the four catchup URL shapes, and XMLTV read from a local file through
 * XtreamApi. Robolectric runs the class because the episode check parses with android.net.Uri and
 * the guide test writes into the application's cache directory.
 */
package com.galvotia.player.data.xtream

import android.net.Uri
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XtreamRulesTest {
    @Test
    fun stalkerMacAndAccountRules() {
        // Dashes, colons, dots or no separator at all are accepted, surrounding spaces are trimmed
        // and hex comes out uppercase; five groups, or a G among the digits, is not a valid MAC.
        assertEquals("00:1A:79:AB:CD:EF", StalkerSource.normalizeMac(" 00-1a-79-ab-cd-ef "))
        assertEquals("00:1A:79:AB:CD:EF", StalkerSource.normalizeMac("001A79abcdef"))
        assertTrue(StalkerSource.isValidMac("00.1a.79.ab.cd.ef"))
        assertFalse(StalkerSource.isValidMac("00:1A:79:AB:CD"))
        assertFalse(StalkerSource.isValidMac("00:1A:79:AB:CD:EG"))

        assertEquals("http://127.0.0.1:8080/c/", StalkerSource.normalizePortal("127.0.0.1:8080"))
        assertEquals("http://127.0.0.1/stalker_portal/c/", StalkerSource.normalizePortal("http://127.0.0.1/stalker_portal/c"))
        // The account stores both values normalised, so portalOf and macOf give back the canonical
        // forms, not the raw input.
        val account = StalkerSource.forPortal("127.0.0.1:8080/c/", "001a79000001")
        assertTrue(StalkerSource.isStalker(account))
        assertFalse(StalkerSource.isStalker(M3uSource.forUrl("http://127.0.0.1/list.m3u")))
        assertEquals("http://127.0.0.1:8080/c/", StalkerSource.portalOf(account))
        assertEquals("00:1A:79:00:00:01", StalkerSource.macOf(account))

        // The id "42:7" splits at the colon: 42 becomes the last path segment and 7 the series
        // parameter, with the portal carried in the query.
        val episode = Uri.parse(StalkerSource.episodeUri(account, "42:7"))
        assertEquals("stalker", episode.scheme)
        assertEquals("42", episode.lastPathSegment)
        assertEquals("7", episode.getQueryParameter("series"))
        assertEquals("http://127.0.0.1:8080/c/", episode.getQueryParameter("portal"))
    }

    @Test
    fun xmlTvTimes() {
        val at = LocalDateTime.of(2024, 3, 1, 20, 30, 15)
        // 20:30:15 at +0200 is 18:30:15 UTC; the second form has no seconds and no space before
        // the offset, so its seconds read as 0.
        assertEquals(at.toInstant(ZoneOffset.ofHours(2)).toEpochMilli(), xmlTvTime("20240301203015 +0200"))
        assertEquals(at.withSecond(0).toInstant(ZoneOffset.ofHoursMinutes(-5, -30)).toEpochMilli(), xmlTvTime("202403012030-0530"))
        // With no offset the time is read in the JVM's default zone.
        assertEquals(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), xmlTvTime("20240301203015"))
        // A dashed layout and month 13 both give null rather than an exception.
        assertNull(xmlTvTime("2024-03-01 20:30"))
        assertNull(xmlTvTime("20241301203015 +0000"))
    }

    @Test
    fun catchupShapes() {
        val api = XtreamApi("127.0.0.1:8080/", "u s", "p")
        // 20:30 UTC is 21:30 in Paris on this winter date (UTC+1), so the zoned shapes write 21-30
        // and PATH_UTC writes 20-30; 95 and 7 go in as duration and stream id.
        val start = LocalDateTime.of(2024, 3, 1, 20, 30).toInstant(ZoneOffset.UTC).toEpochMilli()
        val zone = ZoneId.of("Europe/Paris")
        assertEquals(
            "http://127.0.0.1:8080/timeshift/u%20s/p/95/2024-03-01:21-30/7.ts",
            api.catchupUrlOf(CatchupFormat.PATH, 7, start, 95, zone),
        )
        assertEquals(
            "http://127.0.0.1:8080/streaming/timeshift.php?username=u%20s&password=p&stream=7&start=2024-03-01:21-30&duration=95",
            api.catchupUrlOf(CatchupFormat.PHP, 7, start, 95, zone),
        )
        assertEquals(
            "http://127.0.0.1:8080/timeshift/u%20s/p/95/2024-03-01:21-30/7.m3u8",
            api.catchupUrlOf(CatchupFormat.HLS, 7, start, 95, zone),
        )
        assertEquals(
            "http://127.0.0.1:8080/timeshift/u%20s/p/95/2024-03-01:20-30/7.ts",
            api.catchupUrlOf(CatchupFormat.PATH_UTC, 7, start, 95, zone),
        )
    }

    @Test
    fun xmlTvThroughTheApi() = runBlocking {
        // The channel ids A.fr, b and C, and the programme's channel a.FR, differ from each other
        // only in case, to test matching without case.
        val xml = """<tv><channel id="A.fr"><display-name>Chaîne A</display-name></channel>""" +
            """<channel id="b"><display-name>b</display-name></channel><channel id="C"/>""" +
            """<programme start="20300101000000 +0000" stop="20300101010000 +0000" channel="a.FR"><title>Later</title></programme></tv>"""
        val file = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "api-guide.xml").apply { writeText(xml) }
        // The guide is read from the file, so the API is built on an M3U source rather than on a
        // panel.
        val api = XtreamApi(M3uSource.forUrl("http://127.0.0.1/list.m3u"), "m3u", "m3u")
        // Ids are compared without case; the channel list is sorted by name without case and a
        // channel without a name is listed under its id.
        assertEquals(listOf("Later"), api.loadXmlTvEpgFrom(setOf("A.fr"), file.path).getOrThrow().programsByChannel["a.FR"]?.map { it.title })
        assertEquals(listOf("b" to "b", "C" to "C", "A.fr" to "Chaîne A"), api.loadXmlTvChannelList("file://${file.path}").getOrThrow())
    }
}
