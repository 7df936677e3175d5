/*
 * Checks SettingsStore from four angles. Updates must land both in its state and in the
 * galvotia_settings preferences, and Compose readers must recompose when they change. Repeated
 * unfinished launches must lower the performance mode, and stored strings must map back to enum
 * constants. stored() parses the raw preferences map with SettingsStore.read, which is how a fresh
 * process would see the settings.
 */
package com.galvotia.player.data.settings

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun stored() = SettingsStore.read(context.getSharedPreferences("galvotia_settings", Context.MODE_PRIVATE).all)

    @Test
    fun settingsAreStoredObservedAndReadBackAfterARestart() {
        SettingsStore.update(context) { it.copy(theme = ThemeMode.LIGHT, epgDaysKept = 7, subtitleScale = 1.5f) }
        // Passing restart = true records that this change needs an app restart, which
        // restartNeeded reports below.
        SettingsStore.update(context, restart = true) { it.copy(buffer = BufferMode.UNSTABLE) }
        SettingsStore.setAspect(context, AspectMode.RATIO_4_3)
        val now = SettingsStore.state.value
        assertEquals(ThemeMode.LIGHT, now.theme)
        assertEquals(BufferMode.UNSTABLE, now.buffer)
        assertTrue(SettingsStore.restartNeeded)
        // What a new process reads from the preferences is what the store holds now.
        assertEquals(now, stored())
        assertEquals(AspectMode.RATIO_4_3, stored().aspect)
    }

    @Test
    fun composablesRecomposeWithTheStoredSettings() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var shown: ThemeMode? = null
        // The content lambda writes the theme it reads into shown, so each recomposition updates
        // the variable the test checks.
        activity.setContent { shown = rememberAppSettings().theme }
        SettingsStore.update(context) { it.copy(theme = ThemeMode.DARK) }
        // Recomposition is scheduled on the main looper, so the looper is drained before shown is
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals(ThemeMode.DARK, shown)
        SettingsStore.update(context) { it.copy(theme = ThemeMode.SYSTEM) }
        ShadowLooper.idleMainLooper()
        assertEquals(ThemeMode.SYSTEM, shown)
    }

    @Test
    fun launchesThatNeverSucceedDropPerformanceToLow() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        SettingsStore.setPerformanceMode(context, PerformanceMode.ADVANCED)
        // A successful startup first resets the counter, so the count below starts from zero.
        SettingsStore.markStartupSuccessful(activity)
        SettingsStore.markStartupBegun(context)
        SettingsStore.autoPickPerformance(context)
        // One unfinished launch is not enough, and a chosen mode stays.
        assertEquals(PerformanceMode.ADVANCED, SettingsStore.current.performanceMode)
        // A second launch that begins without a success raises badStartupCount to 2, and
        // autoPickPerformance then switches to LOW even though ADVANCED was chosen.
        SettingsStore.markStartupBegun(context)
        assertEquals(2, stored().badStartupCount)
        SettingsStore.autoPickPerformance(context)
        assertEquals(PerformanceMode.LOW, SettingsStore.current.performanceMode)
        // A successful start sets the counter back to 0.
        SettingsStore.markStartupSuccessful(activity)
        assertEquals(0, stored().badStartupCount)
    }

    @Test
    fun storedKeysMapBackToTheirConstantsAndUnknownKeysToTheDefault() {
        // Lower-case tablet maps to TABLET, and the unknown key nowhere falls back to TOP_RIGHT.
        assertEquals(DisplayModeOverride.TABLET, DisplayModeOverride.from("tablet"))
        assertEquals(ClockPosition.TOP_RIGHT, ClockPosition.from("nowhere"))
        // next() on OFF moves to BLACK; clampSubtitleSize raises 13 to 14, and a scale of 1.25
        // gives size 24.
        assertEquals(SubtitleBackground.BLACK, SubtitleBackground.OFF.next())
        assertEquals(14, clampSubtitleSize(13))
        assertEquals(24, subtitleSizeFromScale(1.25f))
    }
}
