package com.galvotia.player.ui.common

import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.net.StabilityWatch
import com.galvotia.player.data.settings.PerformanceMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The offer after unstable sessions, with MainActivity started as the launcher does. A class of its
 * own: the watch keeps the context of its process's first start, and each test has another.
 */
@RunWith(RobolectricTestRunner::class)
class StabilityOfferTest {
    private val app = RuntimeEnvironment.getApplication()
    private val en = AppLanguage.ENGLISH

    @After
    fun close() = AppHost.closeAll()

    /** A crash, an ANR and a low-memory exit of earlier sessions, as the journal hands them on. */
    private fun threeUnstableExits() {
        val now = System.currentTimeMillis()
        listOf(4, 6, 3).forEachIndexed { i, reason -> StabilityWatch.INSTANCE.onPreviousExit(app, reason, now - 3_600_000L * (i + 1)) }
    }

    /** Starts the app and lets the start count as successful. */
    private fun start(): MainActivity = AppHost.start().get().also { AppHost.advance(4500) }

    @Test
    fun theOfferAppearsAfterThreeUnstableExitsAndKeepsEachAnswer() {
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0) }
        LegalConsent.accept(app)
        threeUnstableExits()
        var activity = start()
        assertTrue(AppHost.texts(activity).contains(tr(en, R.string.soft_offer_title)))
        AppHost.click(activity, tr(en, R.string.switch_to_soft))
        assertTrue(LivaColors.soft)
        assertFalse(StabilityWatch.INSTANCE.shouldOfferSoft(app))
        AppHost.closeAll()
        // With Soft on, the lighter Low mode is offered; Keep as is stops the offer for thirty days.
        threeUnstableExits()
        activity = start()
        assertTrue(AppHost.texts(activity).contains(tr(en, R.string.galvotia_struggled_on_the_last)))
        AppHost.click(activity, tr(en, R.string.keep_as_is))
        assertEquals(PerformanceMode.NORMAL, SettingsStore.current.performanceMode)
        threeUnstableExits()
        assertFalse(StabilityWatch.INSTANCE.shouldOfferSoft(app))
    }
}
