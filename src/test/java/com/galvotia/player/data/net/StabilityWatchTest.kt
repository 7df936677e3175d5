package com.galvotia.player.data.net

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StabilityWatchTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun threeRecentExitsOfferSoftModeUntilDeclined() {
        val watch = StabilityWatch.INSTANCE
        val now = System.currentTimeMillis()
        watch.install(ctx)
        // Exits within the minute after a launch and other exit reasons are not counted.
        watch.onPreviousExit(ctx, 4, now + 30_000)
        watch.onPreviousExit(ctx, 10, now - 7_200_000)
        watch.onPreviousExit(ctx, 3, now - 7_200_000)
        watch.onPreviousExit(ctx, 4, now - 3_600_000)
        assertFalse(watch.shouldOfferSoft(ctx))
        watch.onPreviousExit(ctx, 6, now - 60_000_000)
        assertTrue(watch.shouldOfferSoft(ctx))
        watch.decline(ctx)
        watch.onPreviousExit(ctx, 5, now - 1_800_000)
        watch.onPreviousExit(ctx, 5, now - 1_700_000)
        watch.onPreviousExit(ctx, 5, now - 1_600_000)
        assertFalse(watch.shouldOfferSoft(ctx))
        assertTrue(ErrorJournal.report(ctx).contains("[STABILITY]"))
    }
}
