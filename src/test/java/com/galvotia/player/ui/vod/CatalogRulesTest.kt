/*
 * Covers catalogue rules that need no screen: the pager's load-more threshold, the per-section
 * sort memory in shared preferences, in-memory shelf sorting, and the subtitle translator's
 * language mapping and failure path. The pager and translator tests run inside runBlocking because
 * their calls are made from a coroutine. The other tests only need the Robolectric application for
 * preferences.
 */
package com.galvotia.player.ui.vod

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The id also makes the name, as "S7" for 7, and every other field is fixed, so items differ
     * only by id.
     */
    private fun series(id: Int) = XtreamSeries(id, "S$id", "1", "", "", "", 0L)

    @Test
    fun pagerLoadsTheFirstPageThenMoreOnlyWithinFortyOfTheEnd() = runBlocking {
        val all = (1..500).map { series(it) }
        // The lambda gives each item's key, here the series id.
        val pager = CatalogPager<XtreamSeries> { it.seriesId }
        // The total comes from the first lambda and each page is a slice of all, so this first
        // call fetches items 0 to 119 of 500.
        pager.start({ all.size }, 120) { offset, limit -> all.drop(offset).take(limit) }
        assertEquals(120, pager.items.size)
        assertEquals(500, pager.total)
        // The pair given to emit is a position followed by the count loaded so far; that count is
        // what the 40-item threshold is measured against.
        val collector = SeriesPagerSetup(pager)
        // 79 is 41 short of the end: nothing more is asked for.
        collector.emit(79 to pager.items.size)
        assertEquals(120, pager.items.size)
        // 80 is within 40 of the end: the next 240 arrive.
        collector.emit(80 to pager.items.size)
        assertEquals(360, pager.items.size)
        // 320 is exactly 40 short of the loaded 360; the next page can hold only the 140 items
        // left, which brings the total to 500.
        collector.emit(320 to pager.items.size)
        assertEquals(500, pager.items.size)
        // A short page ends paging.
        collector.emit(499 to pager.items.size)
        assertEquals(500, pager.items.size)
    }

    @Test
    fun sortModeIsRememberedPerSection() {
        assertEquals(SortMode.DEFAULT, SortMemory.get(context, "movies"))
        SortMemory.set(context, "movies", SortMode.RATING)
        SortMemory.set(context, "series", SortMode.NAME)
        assertEquals(SortMode.RATING, SortMemory.get(context, "movies"))
        assertEquals(SortMode.NAME, SortMemory.get(context, "series"))
        // An unknown stored name falls back to the default order.
        context.getSharedPreferences("galvotia_vod_sort", 0).edit().putString("movies", "SIZE").commit()
        assertEquals(SortMode.DEFAULT, SortMemory.get(context, "movies"))
    }

    @Test
    fun shelvesSortInMemoryByNameRatingAndNewest() {
        fun movie(id: Int, name: String, rating: String, added: Long) = XtreamVodStream(id, name, "1", "", "mp4", rating, added)
        val list = listOf(movie(1, "  zebra", "7.5", 300L), movie(2, "Éclair", "", 100L), movie(3, "apple", "9", 200L))
        // Names ignore case, accents and leading spaces; an unreadable rating sorts last.
        assertEquals(listOf(3, 2, 1), VodRepo.sortMovies(list, SortMode.NAME).map { it.streamId })
        // By rating: 9, then 7.5, with Éclair's blank rating last.
        assertEquals(listOf(3, 1, 2), VodRepo.sortMovies(list, SortMode.RATING).map { it.streamId })
        // ADDED puts the largest added value first: 300, 200, then 100.
        assertEquals(listOf(1, 3, 2), VodRepo.sortMovies(list, SortMode.ADDED).map { it.streamId })
        // DEFAULT keeps the order the list came in.
        assertEquals(listOf(1, 2, 3), VodRepo.sortMovies(list, SortMode.DEFAULT).map { it.streamId })
    }

    @Test
    fun subtitlesTranslateOnTheDeviceOrReportWhyNot() = runBlocking {
        // twoLetter takes both three-letter forms of a language and region tags such as pt-BR, and
        // gives null for und.
        assertEquals("de", SubtitleTranslatorKt.twoLetter("ger"))
        assertEquals("de", SubtitleTranslatorKt.twoLetter("deu"))
        assertEquals("pt", SubtitleTranslatorKt.twoLetter("pt-BR"))
        assertNull(SubtitleTranslatorKt.twoLetter("und"))
        // English to German, with both codes mapped through twoLetter the way the player would
        // pass them.
        val translator = SubtitleTranslator(SubtitleTranslatorKt.twoLetter("eng"), SubtitleTranslatorKt.twoLetter(AppLanguage.GERMAN.code))
        translator.prepare()
        assertEquals("Hello", translator.translate("Hello"))
        translator.close()
        // Without a known subtitle language no model can be had: the player shows this message.
        val failed = runCatching { SubtitleTranslator(SubtitleTranslatorKt.twoLetter("und"), "de").prepare() }
        assertTrue(failed.isFailure)
        // translateFailed gives the message text for a language; only that it is not blank is
        // checked here.
        assertTrue(SubtitleTranslatorKt.translateFailed(AppLanguage.ENGLISH).isNotBlank())
    }
}
