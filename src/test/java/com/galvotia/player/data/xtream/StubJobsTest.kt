/*
 * Runs the catalogue, guide, catch-up and playback jobs of XtreamApi, M3uSource, StalkerSource and
 * XmlTvStore against the local stub servers. Each result is checked against StubServers.data, the
 * JSON the expected values are read from. The helpers pull names, objects and episode counts out
 * of that JSON, and answersWith checks that a stream URL really answers. Each test starts from an
 * account reference for one kind of server and works from lists through details to playable URLs.
 */
package com.galvotia.player.data.xtream

import android.net.Uri
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.data.settings.CategoryChoice
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The catalogue jobs through the app's own classes against the stand-in servers of stubs/. */
@RunWith(RobolectricTestRunner::class)
class StubJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val data = StubServers.data

    /**
     * Returns one field, name by default, of each object in a top-level array of the data, in
     * array order.
     */
    private fun names(key: String, field: String = "name") =
        data.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString(field) } }

    private fun firstWith(key: String, test: (JSONObject) -> Boolean): JSONObject =
        data.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first(test) }

    /**
     * Sums the lengths of the episode arrays under every season key.
     */
    private fun episodeCount(series: JSONObject) =
        series.getJSONObject("seasons").let { s -> s.keys().asSequence().sumOf { s.getJSONArray(it).length() } }

    /**
     * Asks for only the first 100 bytes, so a whole video is never downloaded. Any 2xx status with
     * a content type starting with type counts as an answer, and the connection is disconnected
     * even when reading the reply throws.
     */
    private fun answersWith(url: String, type: String): Boolean {
        val conn = LivaHttp.open(url).apply { setRequestProperty("Range", "bytes=0-99") }
        return try { conn.responseCode in 200..299 && conn.contentType.startsWith(type) } finally { conn.disconnect() }
    }

    @Test
    fun xtreamCatalogueDetailsAndGuide() = runBlocking {
        // The base is given without a scheme and with a trailing slash.
        val api = XtreamApi("127.0.0.1:${StubServers.port("xtream")}/", "demo", "demo123")
        val live = api.loadLiveData().getOrThrow()
        assertEquals(names("live_categories"), live.categories.map { it.categoryName })
        assertEquals(names("channels"), live.channels.map { it.name })
        val batches = mutableListOf<Int>()
        // With the arguments 2 and 3, the first batch holds 2 channels, and the returned total
        // equals the full channel count.
        assertEquals(live.channels.size, api.loadLiveChannelsProgressive(2, 3) { batches += it.size }.getOrThrow())
        assertEquals(2, batches.first())
        // No category is empty here, so completeEmptyCategories adds no channels.
        assertEquals(emptyList<XtreamLiveChannel>(), api.completeEmptyCategories(live.categories, live.channels))

        assertEquals(names("vod_categories"), api.loadVodCategories().getOrThrow().map { it.categoryName })
        val movies = mutableListOf<XtreamVodStream>()
        assertEquals(names("movies").size, api.loadVodStreamsProgressive(2) { movies += it }.getOrThrow())
        assertEquals(names("movies"), movies.map { it.name })
        val series = mutableListOf<XtreamSeries>()
        // With chunkSize 1, each callback's total equals the number of series received so far.
        api.loadSeriesProgressive(chunkSize = 1, onChunk = { batch, total -> series += batch; assertEquals(series.size, total) }).getOrThrow()
        assertEquals(names("series"), series.map { it.name })
        assertEquals(names("series_categories"), api.loadSeriesCategories().getOrThrow().map { it.categoryName })

        val movie = data.getJSONArray("movies").getJSONObject(0)
        val detail = api.loadVodDetail(movie.getInt("id")).getOrThrow()
        assertEquals(movie.getString("plot"), detail.plot)
        assertEquals(movie.getString("director"), detail.director)
        val show = data.getJSONArray("series").getJSONObject(0)
        val seasons = api.loadSeriesDetail(show.getInt("id")).getOrThrow().episodesBySeason
        // Season numbers come back in the same order as the keys of the JSON seasons object.
        assertEquals(show.getJSONObject("seasons").keys().asSequence().map { it.toInt() }.toList(), seasons.keys.toList())
        assertEquals(episodeCount(show), seasons.values.sumOf { it.size })
        val episode = seasons.getValue(1)[0]
        // Episode URLs are built as base, /series/, user, password, then episode id and container
        // extension.
        assertTrue(answersWith("${api.baseUrl}/series/demo/demo123/${episode.episodeId}.${episode.containerExtension}", "video/mp4"))

        // Guide: the short EPG decodes the panel's titles; the XMLTV file imports and reads back.
        val channel = live.channels.first { it.epgChannelId.isNotEmpty() }
        val now = System.currentTimeMillis()
        val short = api.loadShortEpg(channel.streamId).getOrThrow()
        // The first short-EPG entry covers the current time, and its title also appears in that
        // channel's JSON schedule.
        assertTrue(short.first().startTime <= now && now < short.first().endTime)
        val guide = data.getJSONObject("guide").getJSONObject("schedules").getJSONArray(channel.epgChannelId)
        assertTrue((0 until guide.length()).any { guide.getJSONObject(it).getString("title") == short.first().title })
        // Channel ids are lower-cased and blanks are dropped, and the window runs from six hours
        // back to one day ahead. The returned count must equal the number of channels that have an
        // EPG id.
        val covered = XmlTvStore.import(
            context, "stub", api.xmlTvSourceUrl(), api.xmlTvUserAgent(),
            live.channels.map { it.epgChannelId.lowercase() }.filter { it.isNotEmpty() }.toSet(),
            now - 6 * 3_600_000L, now + 86_400_000L,
        ) { false }
        assertEquals(live.channels.count { it.epgChannelId.isNotEmpty() }, covered)
        val fromFile = XmlTvStore.programs(context, "stub", channel.epgChannelId, now)
        // The first two programmes read from the imported file match the short EPG in both title
        // and start time.
        assertEquals(short.take(2).map { it.title to it.startTime }, fromFile.take(2).map { it.title to it.startTime })
    }

    @Test
    fun xtreamAccountsCatchupAndRefusals() = runBlocking {
        val base = "127.0.0.1:${StubServers.port("xtream")}"
        val demo = XtreamApi(base, "demo", "demo123")
        val info = demo.loadAccountInfo().getOrThrow()
        assertEquals("Active", info.status)
        // expirationTimestamp is in seconds, hence the factor 1000 before comparing with the clock
        // in milliseconds.
        assertTrue(info.expirationTimestamp!! * 1000 > System.currentTimeMillis())
        // serverZone is expected to be the zone named in the data's server timezone field.
        assertEquals(ZoneId.of(data.getJSONObject("server").getString("timezone")), demo.serverZone())

        val expired = XtreamApi(base, "expired", "expired123").loadAccountInfo().getOrThrow()
        assertEquals("Expired", expired.status)
        assertTrue(expired.expirationTimestamp!! * 1000 < System.currentTimeMillis())
        // A refused login answers an object where lists are expected.
        val refused = XtreamApi(base, "nobody", "wrong")
        assertTrue(refused.loadAccountInfo().isFailure)
        assertTrue(refused.loadLiveCategories().isFailure)
        assertTrue(refused.loadVodStreamsProgressive(10) {}.isFailure)

        // Catch-up: the shape that answers is kept; a channel without archive tries every shape
        // and falls back to the kept one.
        val key = CatchupFormat.keyOf(demo.baseUrl)
        val archived = firstWith("channels") { it.getInt("archive_days") > 0 }.getInt("id")
        // start is one hour ago rounded down to a whole minute; the same start and 65 are passed
        // to every catch-up call so the URLs can be compared.
        val start = (System.currentTimeMillis() - 3_600_000L) / 60_000 * 60_000
        val url = demo.catchupUrl(archived, start, 65, demo.serverZone())
        // catchupUrl must equal catchupUrlOf for the format stored under the server key after the
        // call, which is the shape that answered.
        assertEquals(demo.catchupUrlOf(CatchupFormat.of(key), archived, start, 65, demo.serverZone()), url)
        // An HLS catch-up should answer with the HLS playlist type, and any other format with
        // MPEG-TS.
        assertTrue(answersWith(url, if (CatchupFormat.of(key) == CatchupFormat.HLS) "application/vnd.apple.mpegurl" else "video/mp2t"))
        val kept = CatchupFormat.of(key)
        val none = firstWith("channels") { it.getInt("archive_days") == 0 }.getInt("id")
        // For a channel without archive, the URL uses the format kept from the archived channel.
        assertEquals(demo.catchupUrlOf(kept, none, start, 65, demo.serverZone()), demo.catchupUrl(none, start, 65, demo.serverZone()))
    }

    @Test
    fun m3uPlaylistDownloadsAndPlays() = runBlocking {
        M3uSource.init(context)
        // The gzipped playlist URL is wrapped into an M3U account reference.
        val ref = M3uSource.forUrl("${StubServers.base("m3u")}/playlist.m3u.gz")
        val api = XtreamApi(ref, M3uSource.ACCOUNT_USER, M3uSource.ACCOUNT_PASS)
        assertEquals(names("channels"), api.loadLiveChannels().getOrThrow().map { it.name })
        // Categories are compared as sets, so their order is not checked.
        assertEquals(names("vod_categories").toSet(), api.loadVodCategories().getOrThrow().map { it.categoryName }.toSet())
        val series = mutableListOf<XtreamSeries>()
        api.loadSeriesProgressive(50) { series += it }.getOrThrow()
        assertEquals(names("series"), series.map { it.name })
        val movie = api.playlist().movies.first()
        // movieUrl maps a film's stream id back to an address that answers with MP4.
        assertTrue(answersWith(M3uSource.movieUrl(ref, movie.streamId), "video/mp4"))
        assertTrue(api.xmlTvSourceUrl().endsWith("/epg.xml.gz"))
        val channel = api.playlist().channels.first { it.epgChannelId.isNotEmpty() }
        assertTrue(api.loadShortEpg(channel.streamId).getOrThrow().isNotEmpty())
    }

    @Test
    fun stalkerPortalChecksCataloguesAndLinks() = runBlocking {
        StalkerSource.init(context)
        val portal = "127.0.0.1:${StubServers.port("stalker")}"
        val macs = data.getJSONObject("stalker").getJSONArray("macs")
        // checkDetailed returns null for a working MAC and a reason otherwise: expired,
        // stalker_mac for an unknown MAC, and notfound when the portal is the M3U server.
        assertNull(StalkerSource.checkDetailed(portal, macs.getJSONObject(0).getString("mac")))
        assertEquals("expired", StalkerSource.checkDetailed(portal, macs.getJSONObject(1).getString("mac")))
        assertEquals("stalker_mac", StalkerSource.checkDetailed(portal, "00:1A:79:12:34:56"))
        assertEquals("notfound", StalkerSource.checkDetailed("127.0.0.1:${StubServers.port("m3u")}", "00:1A:79:00:00:01"))

        val account = StalkerSource.forPortal(portal, macs.getJSONObject(0).getString("mac"))
        // The account's MAC is used as the user, with stalker as the password.
        val api = XtreamApi(account, macs.getJSONObject(0).getString("mac"), "stalker")
        val live = api.loadLiveData().getOrThrow()
        assertEquals(names("channels"), live.channels.map { it.name })
        assertEquals(names("live_categories"), live.categories.map { it.categoryName })
        // Categories turned off in the category choice (kept by name) drop their items.
        val off = live.categories[0]
        CategoryChoice.init(context)
        // The choice is keyed by account and sourceUser and holds category names, not ids.
        CategoryChoice.preset(context, account, api.sourceUser, setOf(off.categoryName), emptySet(), emptySet())
        val chosen = mutableListOf<XtreamLiveChannel>()
        api.loadLiveChannelsProgressive(1, 2) { chosen += it }.getOrThrow()
        assertEquals(live.channels.filter { it.categoryId != off.categoryId }, chosen)
        // forget clears the choice, so the later loads see every category again.
        CategoryChoice.forget(context, account, api.sourceUser)

        val partials = mutableListOf<StalkerSource.Partial>()
        // Partials are collected under a lock; their movies must add up to the full movie count,
        // with no pages left missing.
        StalkerSource.setPartialListener(account) { synchronized(partials) { partials += it } }
        val movies = mutableListOf<XtreamVodStream>()
        assertEquals(names("movies").size, api.loadVodStreamsProgressive(100) { movies += it }.getOrThrow())
        assertEquals(names("movies").toSet(), movies.map { it.name }.toSet())
        assertEquals(names("movies").size, partials.sumOf { it.movies.size })
        assertEquals(0, StalkerSource.missingPagesFor(account))
        val series = mutableListOf<XtreamSeries>()
        api.loadSeriesProgressive(100) { series += it }.getOrThrow()
        assertEquals(names("series").toSet(), series.map { it.name }.toSet())
        val show = firstWith("series") { it.getString("name") == series[0].name }
        val episodes = api.loadSeriesDetail(series[0].seriesId).getOrThrow().episodesBySeason.values.flatten()
        assertEquals(episodeCount(show), episodes.size)

        // stalker:// links become playable addresses through create_link.
        val livePlay = StalkerSource.resolveBlocking(Uri.parse(M3uSource.liveUrl(account, live.channels[0].streamId)))
        // Each resolved address answers with the type for its kind: MPEG-TS for live, MP4 for
        // episodes and films.
        assertTrue(answersWith(livePlay, "video/mp2t"))
        val episodePlay = StalkerSource.resolveBlocking(Uri.parse(M3uSource.episodeUrl(account, episodes.last().episodeId)))
        assertTrue(answersWith(episodePlay, "video/mp4"))
        val moviePlay = StalkerSource.resolveBlocking(Uri.parse(M3uSource.movieUrl(account, movies[0].streamId)))
        assertTrue(answersWith(moviePlay, "video/mp4"))
        val guide = api.loadShortEpg(live.channels.first { it.epgChannelId.isNotEmpty() }.streamId).getOrThrow()
        // The first guide entry ends after the current time.
        assertTrue(guide.first().endTime > System.currentTimeMillis())

        // A catch-up after the later pages of a category were lost (one title a page) asks for them again.
        LivaHttp.open(StubServers.base("stalker") + "/_admin/state").apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.write("{\"page_size\":1}".toByteArray())
        }.responseCode
        // The page cache is cleared, so the next load fetches every page at the new size of one.
        StalkerSource.forgetPageCache(account)
        api.loadVodStreamsProgressive(100) { }.getOrThrow()
        // Reads the private static pageCache by reflection and drops this account's cached pages
        // whose keys don't end in |1, as if the later pages had been lost.
        val pages = StalkerSource::class.java.getDeclaredField("pageCache").apply { isAccessible = true }.get(null) as Map<*, *>
        (pages[account] as MutableMap<*, *>).keys.removeAll { !it.toString().endsWith("|1") }
        // After requestCatchUp, the next load must fetch the dropped pages again so that every
        // movie name comes back.
        StalkerSource.requestCatchUp(account)
        val caught = mutableListOf<XtreamVodStream>()
        api.loadVodStreamsProgressive(100) { caught += it }.getOrThrow()
        assertEquals(names("movies").toSet(), caught.map { it.name }.toSet())
    }
}
