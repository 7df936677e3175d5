/*
 * Exercises two offline stores. XmlTvStore imports a gzipped XMLTV file for a source and reads
 * programmes back by channel and time. CatalogCache writes a VOD catalog in batches through a
 * writer and a commit, and CatalogDb then pages, counts, sorts, filters and searches it. Both
 * tests write their input into app storage and check it only through the public queries.
 */
package com.galvotia.player.data.xtream

import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.GZIPOutputStream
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
class GuideAndCatalogTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Formats epoch millis as XMLTV timestamps at a +03:00 offset, so the import has to apply the
     * offset to get back the same instants.
     */
    private fun time(ms: Long) = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.ofHours(3)))

    @Test
    fun xmlTvImportKeepsWantedChannelsInTheWindowAndReadsBackNowAndNext() = runBlocking {
        // now is rounded down to a whole minute; for example, 12:34:56.789 becomes 12:34:00.000,
        // so the seconds-precision timestamps map back to exactly the same millis.
        val now = System.currentTimeMillis() / 60_000 * 60_000
        fun programme(ch: String, from: Long, to: Long, title: String?) =
            """<programme start="${time(from)}" stop="${time(to)}" channel="$ch">""" +
                (title?.let { "<title>$it</title><desc>About $it</desc>" } ?: "") + "</programme>"
        // Five programmes: Now and Next around the current time, an untitled one after them, one
        // ten days ahead and outside the window, and one on channel B, which is not wanted.
        val xml = """<?xml version="1.0" encoding="UTF-8"?><tv>
            <channel id="A.fr"><display-name>Chaîne A</display-name></channel>
            ${programme("A.fr", now - 30 * 60_000, now + 30 * 60_000, "Now")}
            ${programme("A.fr", now + 30 * 60_000, now + 90 * 60_000, "Next")}
            ${programme("A.fr", now + 90 * 60_000, now + 120 * 60_000, null)}
            ${programme("A.fr", now + 10 * 86_400_000L, now + 10 * 86_400_000L + 60_000, "Too late")}
            ${programme("B.fr", now, now + 60 * 60_000, "Unwanted")}
            </tv>"""
        val file = File(context.cacheDir, "guide.xml.gz")
        GZIPOutputStream(file.outputStream()).use { it.write(xml.toByteArray()) }

        // The wanted id is lower-case while the file says A.fr, and the window runs from six hours
        // back to three days ahead. The final lambda always returns false, and import returns 1,
        // the number of channels it kept.
        val imported = XmlTvStore.import(context, "src", "file://${file.path}", "", setOf("a.fr"), now - 6 * 3_600_000L, now + 3 * 86_400_000L) { false }
        assertEquals(1, imported)
        // The id is asked for with spaces and capitals, and only Now and Next come back.
        val programs = XmlTvStore.programs(context, "src", " A.FR ", now)
        assertEquals(listOf("Now", "Next"), programs.map { it.title })
        assertEquals(now - 30 * 60_000, programs[0].startTime)
        assertEquals("About Next", programs[1].description)
        // window groups programmes by lower-case channel id, and a range ending at now reaches
        // only the Now programme.
        assertEquals(listOf("Now"), XmlTvStore.window(context, "src", now - 60_000, now)["a.fr"]?.map { it.title })

    }

    @Test
    fun offlineCatalogPagesCountsAndSearches() {
        fun movie(id: Int, name: String, cat: String, added: Long, rating: String) =
            XtreamVodStream(id, name, cat, "", "mkv", rating, added)
        val server = "http://127.0.0.1:8080"
        val old = CatalogCache.vodWriter(context, server, "u", "p")
        // The first commit stores movie 99 under a category named Old, and the second commit below
        // replaces both.
        old.add(listOf(movie(99, "Gone", "1", 1, "")))
        assertTrue(CatalogCache.commitVod(context, server, "u", "p", old, listOf(XtreamLiveCategory("1", "Old"))))

        val writer = CatalogCache.vodWriter(context, server, "u", "p")
        // Movies arrive in two add calls. The added times 100, 300 and 200 drive the recency
        // order, and the ratings include N/A.
        writer.add(listOf(movie(1, "Big Film", "1", 100, "7.5"), movie(2, "Alpha", "2", 300, "N/A")))
        writer.add(listOf(movie(3, "Another Big One", "1", 200, "9")))
        val categories = listOf(XtreamLiveCategory("1", "Action"), XtreamLiveCategory("2", "Drama"))
        assertTrue(CatalogCache.commitVod(context, server, "u", "p", writer, categories))

        // The account key is built from server, user and password, and a Selection takes a list of
        // such keys.
        val acc = CatalogDb.keyOf(server, "u", "p")
        val all = CatalogDb.Selection(listOf(acc))
        assertEquals(3, CatalogDb.movieCount(context, all))
        // The third argument is an offset: offset 0 with limit 10 gives ids 1, 2, 3, and offset 2
        // leaves only 3.
        assertEquals(listOf(1, 2, 3), CatalogDb.moviePage(context, all, 0, 10).map { it.item.streamId })
        assertEquals(listOf(3), CatalogDb.moviePage(context, all, 2, 10).map { it.item.streamId })
        // sort = 3 orders by name, while sort = 2 gives 3, 1, 2, which follows the ratings 9, 7.5
        // and N/A.
        assertEquals(listOf("Alpha", "Another Big One", "Big Film"),
            CatalogDb.moviePage(context, CatalogDb.Selection(listOf(acc), sort = 3), 0, 10).map { it.item.name })
        assertEquals(listOf(3, 1, 2),
            CatalogDb.moviePage(context, CatalogDb.Selection(listOf(acc), sort = 2), 0, 10).map { it.item.streamId })
        // The search big matches Big Film and Another Big One regardless of case, and offset 1
        // skips the first match.
        assertEquals(listOf("Another Big One"), CatalogDb.moviePage(context, all, 1, 10, "big").map { it.item.name })
        assertEquals(2, CatalogDb.movieCount(context, CatalogDb.Selection(listOf(acc), category = acc to "1")))
        // Category 1 holds movies 1 and 3 and category 2 holds movie 2, giving counts of 2 and 1.
        assertEquals(mapOf("1" to 2, "2" to 1), CatalogDb.categoryCounts(context, acc, CatalogDb.VOD))
        // In category 1 with limit 5, the newest come first: id 3, added at 200, then id 1, added
        // at 100.
        assertEquals(listOf(3, 1), CatalogDb.recentMovies(context, listOf(acc), setOf("1"), 5).map { it.item.streamId })
        assertEquals("Alpha", CatalogDb.movieById(context, acc, 2)?.name)
        // Movie 99 belonged to the replaced catalog, so it is no longer found.
        assertNull(CatalogDb.movieById(context, acc, 99))
        assertEquals(categories, CatalogCache.loadVod(context, server, "u", "p")?.categories)

        // An empty write never replaces the saved catalog.
        assertFalse(CatalogCache.commitVod(context, server, "u", "p", CatalogCache.vodWriter(context, server, "u", "p"), categories))
        assertEquals(3, CatalogDb.movieCount(context, all))
    }
}
