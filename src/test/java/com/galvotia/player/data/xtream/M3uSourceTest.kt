/*
 * Checks how M3uSource parses a playlist into live channels, films and series, which it serves
 * through XtreamApi. It also checks that Xtream get.php links are recognised and that a list URL
 * is fetched with a fallback user agent. list(token) builds the same playlist each time except for
 * the token, so stream ids can be compared across imports. The last test starts the app through
 * AppHost with a logged-in M3U session and records the agents the local server sees, and closeAll
 * runs after every test.
 */
package com.galvotia.player.data.xtream

import com.galvotia.player.AppHost
import com.galvotia.player.data.net.LocalServers
import com.galvotia.player.data.net.UserAgentFallback
import com.galvotia.player.ui.common.LegalConsent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class M3uSourceTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun close() = AppHost.closeAll()

    /**
     * Eight entries: three live ones (ts, m3u8 and a path with no extension), two films, two
     * episodes of one show listed in reverse order, and one /series/ path.
     */
    private fun list(token: String) = """
        #EXTM3U x-tvg-url="http://127.0.0.1/guide.xml" url-tvg="http://127.0.0.1/other.xml"
        #EXTINF:-1 Tvg-ID="news.fr" tvg-logo="http://127.0.0.1/n.png" group-title="News, Sport",News 24
        http://127.0.0.1/live/u/p/1.ts?token=$token
        #EXTINF:-1 tvg-name="Named Only" group-title="news"
        http://127.0.0.1/live/u/p/2.m3u8
        #EXTINF:-1,Grouped Later
        #EXTGRP:Music
        http://127.0.0.1/stream/3
        #EXTINF:-1 group-title="Films",Big Film (2020)
        http://127.0.0.1/files/big.mkv
        #EXTINF:-1 group-title="Shows",My Show S01E02 Second
        http://127.0.0.1/files/show-1-2.mp4
        #EXTINF:-1 group-title="Shows",My Show S01E01
        http://127.0.0.1/files/show-1-1.mp4
        #EXTINF:-1 tvg-type="movie" group-title="Films",Typed As Film
        http://127.0.0.1/live/u/p/9.ts
        #EXTINF:-1 group-title="Shows",Path Series
        http://127.0.0.1/series/u/p/77.mkv
    """.trimIndent()

    @Test
    fun playlistAttributesAndClassification() = runBlocking {
        M3uSource.init(context)
        // importBytes returns an account reference that XtreamApi takes as its base, together with
        // the fixed ACCOUNT_USER and ACCOUNT_PASS.
        val ref = M3uSource.importBytes(context, list("abc").toByteArray())
        val api = XtreamApi(ref, M3uSource.ACCOUNT_USER, M3uSource.ACCOUNT_PASS)
        val live = api.loadLiveData().getOrThrow()

        // The first header attribute wins; keys are read without case; a quoted comma stays in
        // the group; tvg-name and #EXTGRP stand in for a missing title and group.
        assertEquals("http://127.0.0.1/guide.xml", api.xmlTvSourceUrl())
        assertEquals(listOf("News 24", "Named Only", "Grouped Later"), live.channels.map { it.name })
        assertEquals(listOf("News, Sport", "news", "Music"), live.categories.map { it.categoryName })
        assertEquals("news.fr", live.channels[0].epgChannelId)
        // The stream type follows the URL: .ts, .m3u8, and direct for a path with no media
        // extension.
        assertEquals(listOf("ts", "m3u8", "direct"), live.channels.map { it.streamType })

        // tvg-type beats the .ts extension; a video file without SxxEyy is a film.
        val movies = api.loadVodCategories().getOrThrow() to M3uSource.load(ref).movies
        assertEquals(listOf("Films"), movies.first.map { it.categoryName })
        assertEquals(listOf("Big Film (2020)", "Typed As Film"), movies.second.map { it.name })
        assertEquals("mkv", movies.second[0].containerExtension)

        // SxxEyy groups episodes under one show; a /series/ path is a series without a number.
        val series = mutableListOf<XtreamSeries>()
        // Two series are reported: My Show, built from its two SxxEyy entries, and Path Series.
        assertEquals(2, api.loadSeriesProgressive(10) { series += it }.getOrThrow())
        assertEquals(listOf("My Show", "Path Series"), series.map { it.name })
        val detail = api.loadSeriesDetail(series[0].seriesId).getOrThrow()
        // Episodes come back ordered by number even though S01E02 comes first in the file, and the
        // text after SxxEyy becomes the episode title.
        assertEquals(listOf(1, 2), detail.episodesBySeason.getValue(1).map { it.episodeNumber })
        assertEquals("Second", detail.episodesBySeason.getValue(1)[1].title)
        // episodeUrl maps an episode id back to the file URL it came from.
        assertEquals(
            "http://127.0.0.1/files/show-1-1.mp4",
            M3uSource.episodeUrl(ref, detail.episodesBySeason.getValue(1)[0].episodeId),
        )

        // The stream id ignores rotating token parameters.
        val again = M3uSource.importBytes(context, list("xyz").toByteArray())
        // Imports with the tokens abc and xyz give the same stream id, yet liveUrl still returns
        // the URL of the reference asked about, with its own token.
        assertEquals(live.channels[0].streamId, M3uSource.load(again).channels[0].streamId)
        assertEquals("http://127.0.0.1/live/u/p/1.ts?token=abc", M3uSource.liveUrl(ref, live.channels[0].streamId))
    }

    @Test
    fun xtreamLinksAreRecognisedInGetPhpUrls() {
        // The password pa%20ss comes back percent-decoded as pa ss; a path other than get.php, or
        // a missing password, gives null.
        assertEquals(
            Triple("http://127.0.0.1:8080", "user", "pa ss"),
            M3uSource.xtreamFromUrl("http://127.0.0.1:8080/get.php?username=user&password=pa%20ss&type=m3u_plus"),
        )
        assertNull(M3uSource.xtreamFromUrl("http://127.0.0.1/playlist.m3u?username=a&password=b"))
        assertNull(M3uSource.xtreamFromUrl("http://127.0.0.1/get.php?username=a"))
        // A Stalker portal reference also counts as an M3U reference.
        assertTrue(M3uSource.isM3u(StalkerSource.forPortal("127.0.0.1", "001a79000001")))
    }

    @Test
    fun loadingFromTheStartChangesAgentOnlyOnABlockedReply() {
        // The list host refuses the app's own agent (403), fails for VLC's (500), and would serve the next one.
        val agents = CopyOnWriteArrayList<String>()
        // agents is a CopyOnWriteArrayList, so the handler can append to it while the test reads
        // it.
        val host = LocalServers.http { ex ->
            val agent = ex.requestHeaders.getFirst("User-Agent").orEmpty().also { agents += it }
            val code = if (agent == UserAgentFallback.DEFAULT) 403 else if (agent.startsWith("VLC")) 500 else 200
            LocalServers.reply(ex, code, "audio/x-mpegurl", list("t").toByteArray())
        }
        val ref = M3uSource.forUrl(LocalServers.url(host, "/list.m3u"))
        // The default agent is remembered for this list, so loading starts with it and moves on
        // only after the 403.
        UserAgentFallback.remember(ref, UserAgentFallback.DEFAULT)
        LegalConsent.accept(context)
        // These preferences make the app start logged in to this list, so it loads the list at
        // launch; commit writes them synchronously before the start.
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "List").putString("server_url", ref)
            .putString("username", M3uSource.ACCOUNT_USER).putString("password", M3uSource.ACCOUNT_PASS).commit()

        val activity = AppHost.start().get()
        // Waits for the second agent to appear, then advances a further second; the set must still
        // hold just two agents, so the 500 did not lead to a third.
        AppHost.waitFor(activity, { agents }) { agents.any { it.startsWith("VLC") } }
        AppHost.advance(1000)
        assertEquals(setOf(UserAgentFallback.DEFAULT, "VLC/3.0.20 LibVLC/3.0.20"), agents.toSet())
        host.stop(0)
    }
}
