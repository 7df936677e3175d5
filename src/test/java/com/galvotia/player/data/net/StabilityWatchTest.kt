/*
 * Checks that the stability watch offers a soft mode after enough recent abnormal exits and stops
 * offering it once declined. Its events are written to the error journal. After install hands the
 * watch the exit recorded in the shadow ActivityManager, further exits are fed directly through
 * onPreviousExit, each with a reason and a timestamp.
 */
package com.galvotia.player.data.net

import android.app.Activity
import android.app.ActivityManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager

@RunWith(RobolectricTestRunner::class)
class StabilityWatchTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun threeRecentExitsOfferSoftModeUntilDeclined() {
        val watch = StabilityWatch.INSTANCE
        val now = System.currentTimeMillis()
        // The journal starts the watch at the app's start and hands it how the last process ended.
        shadowOf(ctx.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setReason(6).setTimestamp(now - 60_000_000).build())
        ErrorJournal.install(Robolectric.buildActivity(Activity::class.java).get())
        // Exits within the minute after a launch and other exit reasons are not counted.
        watch.onPreviousExit(ctx, 4, now + 30_000)
        watch.onPreviousExit(ctx, 10, now - 7_200_000)
        watch.onPreviousExit(ctx, 3, now - 7_200_000)
        // None of the exits so far brings the offer.
        assertFalse(watch.shouldOfferSoft(ctx))
        // This exit, one hour before now, is the one that brings the offer.
        watch.onPreviousExit(ctx, 4, now - 3_600_000)
        assertTrue(watch.shouldOfferSoft(ctx))
        watch.decline(ctx)
        // After decline, three more exits within the last half hour do not bring the offer back.
        watch.onPreviousExit(ctx, 5, now - 1_800_000)
        watch.onPreviousExit(ctx, 5, now - 1_700_000)
        watch.onPreviousExit(ctx, 5, now - 1_600_000)
        assertFalse(watch.shouldOfferSoft(ctx))
        // The watch writes its events to the journal under the STABILITY tag.
        assertTrue(ErrorJournal.report(ctx).contains("[STABILITY]"))
    }
}
