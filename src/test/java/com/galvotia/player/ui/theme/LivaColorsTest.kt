/*
 * Checks that LivaColors gives each style a light and a dark palette. A chosen accent overrides
 * the style's accent, with a contrasting text colour and a translucent focus fill. Both the style
 * and the accent are written to the galvotia_theme_style preferences.
 */
package com.galvotia.player.ui.theme

import androidx.compose.ui.graphics.Color
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LivaColorsTest {
    @Test
    fun paletteFollowsStyleLightDarkAndCustomAccent() {
        val context = RuntimeEnvironment.getApplication()
        // select sets the style first; flipping light afterwards switches between that style's two
        // palettes without another select.
        LivaColors.select(context, ThemeStyle.GLASS)
        LivaColors.light = true
        assertEquals(Color(0xFFE6ECF8), LivaColors.background)
        assertEquals(Color(0xFF2563EB), LivaColors.Accent)
        LivaColors.light = false
        assertEquals(Color(0xFF0B1026), LivaColors.background)
        assertEquals(Color(0xFF3AA8FF), LivaColors.accent)

        // A custom accent wins in every style; a bright one takes dark text, a deep one white.
        LivaColors.selectAccent(context, Color(0xFF00FF00))
        assertEquals(Color(0xFF00FF00), LivaColors.accent)
        assertEquals(Color(0xFF120A04), LivaColors.onAccent)
        // The focus fill is the accent itself at 0.27 alpha, so it follows a custom accent as
        // well.
        assertEquals(Color(0xFF00FF00).copy(alpha = 0.27f), LivaColors.focusedFill)
        LivaColors.selectAccent(context, Color(0xFF0000FF))
        assertEquals(Color.White, LivaColors.onAccent)
        val prefs = context.getSharedPreferences("galvotia_theme_style", 0)
        // The accent is stored as its ARGB int, and the style as its lower-case name.
        assertEquals(0xFF0000FF.toInt(), prefs.getInt("custom_accent", 0))
        assertEquals("glass", prefs.getString("style", null))
        // Passing null drops the custom accent, and the glass style's dark accent comes back.
        LivaColors.selectAccent(context, null)
        assertEquals(Color(0xFF3AA8FF), LivaColors.accent)
        // Compose hears of these writes through a main-looper task; run it before the test ends.
        ShadowLooper.idleMainLooper()
    }
}
