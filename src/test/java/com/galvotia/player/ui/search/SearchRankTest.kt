package com.galvotia.player.ui.search

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchRankTest {
    private fun rank(titles: List<String>, query: String, limit: Int = 40) = runBlocking {
        SearchRank.rank(titles.map { SearchRank.fold(it) }.toTypedArray(), SearchRank.query(query), limit).toList()
    }

    @Test
    fun foldingDropsCaseAccentsAndPunctuation() {
        assertEquals("strelena kraska", SearchRank.fold("  Střelená   Kráska "))
        assertEquals("x men", SearchRank.fold("X-Men"))
        // Letters without a decomposition fold to one base letter each.
        assertEquals("smorrebrod strase", SearchRank.fold("Smørrebrød Straße"))
        assertEquals(listOf("cnn", "news"), SearchRank.query("CNN, news!").words)
        assertTrue(SearchRank.query(" -- ").isEmpty)
    }

    @Test
    fun exactThenPrefixThenWordStartThenInsideWordsShorterFirst() {
        val titles = listOf("Rambo Returns", "Rambo", "First Blood Rambo", "Carambola", "Rambo II")
        // exact (1) < prefix: shorter "Rambo II" (4) before "Rambo Returns" (0) < word start (2) < inside a word (3)
        assertEquals(listOf(1, 4, 0, 2, 3), rank(titles, "rambo"))
        // Every word must occur: "cnn news" finds the title with both words apart, not "CNN" alone.
        assertEquals(listOf(1), rank(listOf("CNN", "CNN International News"), "cnn news"))
        // The limit cuts the best ones.
        assertEquals(listOf(1, 4), rank(titles, "rambo", limit = 2))
    }

    @Test
    fun nearMissesOnlyBelowRealMatchesAndNothingForAnEmptyQuery() {
        val titles = listOf("Gladiator", "Gladiators of Rome", "Matrix")
        // One stray keystroke still finds the long word, after the real hits.
        assertEquals(listOf(0, 1), rank(titles, "gladiatr"))
        // A real match outranks a shorter near-miss.
        assertEquals(listOf(1, 0), rank(listOf("Matrx", "Matrix Reloaded"), "matrix"))
        // Short queries are never fuzzed, and an empty one returns nothing rather than everything.
        assertEquals(emptyList<Int>(), rank(titles, "mx"))
        assertArrayEquals(IntArray(0), runBlocking { SearchRank.rank(arrayOf("a"), SearchRank.query(""), 10) })
    }
}
