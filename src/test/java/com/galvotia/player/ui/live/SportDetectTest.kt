package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SportDetectTest {
    private fun channel(name: String) = XtreamLiveChannel(1, name, "7", "", "live", "")

    private fun kind(channelName: String, category: String?, title: String, description: String = ""): SportKind? =
        SportDetect.classify(channel(channelName), category, XtreamEpgProgram("c", 0L, 1L, title, description))

    @Test
    fun aKindNeedsASecondSignalAndRecapsNeverCount() {
        // A "team - team" title on a sports channel is football even without a keyword.
        assertEquals(SportKind.FOOTBALL, kind("beIN SPORTS 1", null, "Galatasaray - Fenerbahçe"))
        // Folding turns "CANLI Süper Lig" into a live marker plus a football keyword.
        assertEquals(SportKind.FOOTBALL, kind("TRT 1", "Ulusal", "CANLI Süper Lig: Beşiktaş"))
        // Basketball is checked before football, and a versus title confirms it anywhere.
        assertEquals(SportKind.BASKETBALL, kind("Channel 5", null, "NBA: Lakers vs Celtics football night"))
        // Tennis, motor and combat words are enough on a sports channel.
        assertEquals(SportKind.TENNIS, kind("Eurosport 2", null, "Wimbledon, quarter final"))
        // A keyword only in the description, on a general channel, is one signal: not sport.
        assertNull(kind("News 24", "General", "Evening news", "football results and more"))
        // On a sports channel, football words must be in the title itself.
        assertNull(kind("Sport TV", null, "Matchday", "Premier League"))
        // Recaps and studio shows are rejected whatever else they say.
        assertNull(kind("beIN SPORTS 1", null, "Premier League highlights: Arsenal - Chelsea"))
    }

    @Test
    fun sportsChannelsAreKnownByNameOrCategoryAsWholeWords() {
        assertTrue(SportDetect.isSportyChannel(channel("beIN SPORTS HD"), null))
        assertTrue(SportDetect.isSportyChannel(channel("Channel 9"), "Spor Kanalları"))
        assertTrue(SportDetect.isSportyChannel(channel("Sky F1"), null))
        // "gol" and "f1" count only as whole words.
        assertFalse(SportDetect.isSportyChannel(channel("Goldies TV"), null))
        assertFalse(SportDetect.isSportyChannel(channel("CF12 Movies"), "Films"))
    }
}
