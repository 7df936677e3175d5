package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtrasRulesTest {
    private val now = 1_700_000_000_000L
    private fun channel(archive: Boolean, days: Int) = XtreamLiveChannel(1, "C", "1", "", "live", "", archive, days)
    private fun startedAgo(hours: Double) =
        (now - (hours * 3_600_000).toLong() - epgOffsetMs()).let { XtreamEpgProgram("c", it, it + 1_800_000L, "P", "") }

    @Test
    fun catchupReachesBackFourteenHoursAtMostOnChannelsWithAnArchive() {
        assertTrue(canReplay(channel(true, 3), startedAgo(13.9), now))
        assertFalse(canReplay(channel(true, 3), startedAgo(14.1), now))
        // No or zero archive days still give the 14 h window once the channel has an archive.
        assertTrue(canReplay(channel(true, 0), startedAgo(1.0), now))
        assertFalse(canReplay(channel(false, 7), startedAgo(1.0), now))
        // A programme still to come cannot be replayed.
        assertFalse(canReplay(channel(true, 3), startedAgo(-1.0), now))
    }
}
