/*
 * Reads what the device-mode helpers report inside GalvoTiaTheme under a TV and a phone
 * configuration, after a UI zoom of 1.2 and a text scale of 1.1 are chosen. On the TV (xhdpi, base
 * density 2.0) the zoom applies: density becomes 2.0 × 1.2 = 2.4 while LocalFitDensity keeps 2.0.
 * On the phone the density stays 2.0, but the 1.1 text scale still reaches fontScale.
 */
package com.galvotia.player.ui.common

import android.app.UiModeManager
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvotia.player.ui.theme.GalvoTiaTheme
import com.galvotia.player.ui.theme.LocalFitDensity
import com.galvotia.player.ui.theme.TextScale
import com.galvotia.player.ui.theme.UiZoom
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DeviceModeTest {
    /**
     * One snapshot of the helpers' answers, taken inside the composition.
     */
    private class Seen(
        val tv: Boolean, val phone: Boolean, val compact: Boolean, val button: Dp,
        val density: Float, val fitDensity: Float?, val fontScale: Float,
    )

    @Before
    fun forgetDetectedDevice() {
        // The detection is kept per process; each configuration here stands for a new device.
        Class.forName("com.galvotia.player.ui.common.DeviceModeKt").getDeclaredField("detectedTv")
            .apply { isAccessible = true }.set(null, null)
    }

    private fun seen(): Seen {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        UiZoom.select(activity, 1.2f)
        TextScale.select(activity, 1.1f)
        var seen: Seen? = null
        activity.setContent {
            GalvoTiaTheme {
                seen = Seen(isTvDevice(activity), isPhoneLayout(), isCompactDevice(), livaButtonSize(),
                    LocalDensity.current.density, LocalFitDensity.current?.density, LocalDensity.current.fontScale)
            }
        }
        // Idling lets the composition run and fill seen; if it did not run, the !! below fails.
        ShadowLooper.idleMainLooper()
        return seen!!
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    fun tvConfigurationIsATvLayoutWithZoom() {
        // Robolectric's UiModeManager does not follow the qualifier; a TV's system service would.
        val uiMode = RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java)
        // The TV mode type must be set before seen() builds the activity, so that isTvDevice reads
        // it.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val seen = seen()
        assertEquals(true, seen.tv)
        assertEquals(false, seen.phone)
        assertEquals(true, seen.compact)
        assertEquals(34.dp, seen.button)
        assertEquals(2.4f, seen.density, 0.001f)
        assertEquals(2.0f, seen.fitDensity!!, 0.001f)
    }

    @Test
    @Config(qualifiers = "sw411dp-w411dp-h891dp-xhdpi")
    fun phoneConfigurationIsACompactPhoneLayoutWithoutZoom() {
        val seen = seen()
        assertEquals(false, seen.tv)
        assertEquals(true, seen.phone)
        assertEquals(true, seen.compact)
        assertEquals(34.dp, seen.button)
        assertEquals(2.0f, seen.density, 0.001f)
        assertEquals(1.1f, seen.fontScale, 0.001f)
    }
}
