package com.galvotia.player.ui.theme

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

/**
 * Singleton whose theme state sits in observable holders. Every colour getter reads the current
 * style, light flag, video depth, custom accent and soft flag.
 */
object LivaColors {
    /**
     * The load method reads these keys and the file name as string literals, not through these
     * constants. A rename must change both places, or saved values stop being found.
     */
    private const val KEY = "style"
    private const val KEY_ACCENT = "custom_accent"
    private const val KEY_SOFT = "soft_ui"

    /**
     * This file name is also written literally in every getSharedPreferences call below.
     */
    private const val PREFS = "galvotia_theme_style"

    /**
     * A plain static flag, not observable state. It is set once in load and never reset.
     */
    private var loaded = false

    // These are the defaults until load runs: dark, no video depth, LIVA style, no custom
    // accent, soft off.

    /**
     * The light flag lives only in memory. Neither load nor any select method in this class stores
     * or restores it.
     */
    var light by mutableStateOf(false)

    /**
     * Package-private. In this class it is changed only by acquireVideoDepth and the handle that
     * call returns.
     */
    var videoDepth by mutableStateOf(0)
        private set

    var style by mutableStateOf(ThemeStyle.LIVA)

    var customAccent by mutableStateOf<Color?>(null)
        private set

    var soft by mutableStateOf(false)
        private set

    // Every palette takes the same 24 colours in the same positional order, plus a trailing
    // null. Moving an argument in one call gives that colour a different role in that palette
    // only.
    private val livaDark = LivaPalette(Color(0xFF07090B), Color(0xFF111418), Color(0xFF181C21), Color(0xFF1D2026), Color(0xFF0A0C0F), Color(0xF20D1014), Color(0xCC05070A), Color(0xFF05070A), Color(0xB80D1014), Color(0x40000000), Color(0xFF292E35), Color(0xFFF4F4F5), Color(0xFFAAAEB6), Color(0xFF91969D), Color(0xFFFF7617), Color(0xFFFFA13A), Color(0xFF120A04), Color(0x45FF7617), Color(0x1FFF7617), Color(0xFF181C21), Color(0xFFFF4D4D), Color(0xFF43E35B), Color(0xFF241308), Color(0xFF101114))
    private val livaLight = LivaPalette(Color(0xFFF1F3F6), Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFEDF0F5), Color(0xFFFFFFFF), Color(0xF7FFFFFF), Color(0xCCF1F3F6), Color(0xFFF1F3F6), Color(0xE6FFFFFF), Color(0x14000000), Color(0xFFD4DAE2), Color(0xFF0D1116), Color(0xFF414752), Color(0xFF5C636C), Color(0xFFEA5B0C), Color(0xFFFF7A1F), Color(0xFFFFFFFF), Color(0x3DFF7617), Color(0x2BFF7617), Color(0xFF262B33), Color(0xFFE02424), Color(0xFF0FA34B), Color(0xFFFFE3CC), Color(0xFFF1F3F6))
    private val midnightDark = LivaPalette(Color(0xFF000000), Color(0xFF0A0A0C), Color(0xFF121216), Color(0xFF1A1A20), Color(0xFF000000), Color(0xF2000000), Color(0xCC000000), Color(0xFF000000), Color(0xB8000000), Color(0x40000000), Color(0xFF24262E), Color(0xFFF5F7FA), Color(0xFFA7ACB6), Color(0xFF90959D), Color(0xFF2F8CFF), Color(0xFF5CA8FF), Color(0xFFFFFFFF), Color(0x452F8CFF), Color(0x1F2F8CFF), Color(0xFF121216), Color(0xFFFF4D4D), Color(0xFF3DDC84), Color(0xFF06102A), Color(0xFF000000))
    private val midnightLight = LivaPalette(Color(0xFFF2F5FA), Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFE9EEF6), Color(0xFFFFFFFF), Color(0xF7FFFFFF), Color(0xCCF2F5FA), Color(0xFFF2F5FA), Color(0xE6FFFFFF), Color(0x14000000), Color(0xFFD2D9E4), Color(0xFF0B1020), Color(0xFF414859), Color(0xFF5C6476), Color(0xFF1F6FE5), Color(0xFF3D8BFF), Color(0xFFFFFFFF), Color(0x3D1F6FE5), Color(0x2B1F6FE5), Color(0xFF1F2430), Color(0xFFE02424), Color(0xFF0FA34B), Color(0xFFDCE8FF), Color(0xFFF2F5FA))
    private val auroraDark = LivaPalette(Color(0xFF0C0814), Color(0xFF150F21), Color(0xFF1C1529), Color(0xFF241B34), Color(0xFF0A0710), Color(0xF20E0918), Color(0xCC0A0710), Color(0xFF0A0710), Color(0xB80E0918), Color(0x40000000), Color(0xFF2E2440), Color(0xFFF6F2FA), Color(0xFFB4ACC1), Color(0xFF9890A6), Color(0xFFB65CFF), Color(0xFFE07AF0), Color(0xFFFFFFFF), Color(0x45B65CFF), Color(0x1FB65CFF), Color(0xFF1C1529), Color(0xFFFF5470), Color(0xFF43E39B), Color(0xFF2A1240), Color(0xFF120B1E))
    private val auroraLight = LivaPalette(Color(0xFFF6F2FB), Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFF0E9F8), Color(0xFFFFFFFF), Color(0xF7FFFFFF), Color(0xCCF6F2FB), Color(0xFFF6F2FB), Color(0xE6FFFFFF), Color(0x14000000), Color(0xFFDDD3EA), Color(0xFF140C20), Color(0xFF4C425C), Color(0xFF675D78), Color(0xFF9333EA), Color(0xFFC04BE0), Color(0xFFFFFFFF), Color(0x3D9333EA), Color(0x2B9333EA), Color(0xFF261C33), Color(0xFFE02449), Color(0xFF0FA36B), Color(0xFFF0DDFF), Color(0xFFF6F2FB))
    private val glassDark = LivaPalette(Color(0xFF0B1026), Color(0xD9161D3D), Color(0xC7222A52), Color(0xD92C3564), Color(0xE60A0F24), Color(0xF20B1026), Color(0xCC0B1026), Color(0xFF0B1026), Color(0xB30B1026), Color(0x40000000), Color(0x33FFFFFF), Color(0xFFF4F7FF), Color(0xFFBCC4DC), Color(0xFF9DA4BD), Color(0xFF3AA8FF), Color(0xFF7CC8FF), Color(0xFFFFFFFF), Color(0x403AA8FF), Color(0x263AA8FF), Color(0xFF1A2147), Color(0xFFFF5C7A), Color(0xFF4BE3A0), Color(0xFF3B2A7A), Color(0xFF15215A))
    private val glassLight = LivaPalette(Color(0xFFE6ECF8), Color(0xC7FFFFFF), Color(0xD9FFFFFF), Color(0xE6F4F7FD), Color(0xE0FFFFFF), Color(0xF7FFFFFF), Color(0xCCE6ECF8), Color(0xFFE6ECF8), Color(0xE6FFFFFF), Color(0x14000000), Color(0x80B4C2DE), Color(0xFF0E1530), Color(0xFF414B6D), Color(0xFF5F6886), Color(0xFF2563EB), Color(0xFF4F8BFF), Color(0xFFFFFFFF), Color(0x3D2563EB), Color(0x2B2563EB), Color(0xFF1F2747), Color(0xFFE02449), Color(0xFF0FA36B), Color(0xFFD9D2FF), Color(0xFFD2E6FF))
    private val cyberDark = LivaPalette(Color(0xFF0A0A0F), Color(0xFF121218), Color(0xFF18181F), Color(0xFF202028), Color(0xFF07070A), Color(0xF20A0A0F), Color(0xCC07070A), Color(0xFF07070A), Color(0xB80A0A0F), Color(0x40000000), Color(0xFF2E2C1C), Color(0xFFF7F5E8), Color(0xFFB3B1A0), Color(0xFF999788), Color(0xFFFCEE0A), Color(0xFFFFF566), Color(0xFF0A0A0F), Color(0x40FCEE0A), Color(0x1CFCEE0A), Color(0xFF18181F), Color(0xFFFF2A6D), Color(0xFF00F0C8), Color(0xFF231F04), Color(0xFF04181C))
    private val cyberLight = LivaPalette(Color(0xFFF6F5EC), Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFF0EEDD), Color(0xFFFFFFFF), Color(0xF7FFFFFF), Color(0xCCF6F5EC), Color(0xFFF6F5EC), Color(0xE6FFFFFF), Color(0x14000000), Color(0xFFDEDAC0), Color(0xFF121210), Color(0xFF444237), Color(0xFF626052), Color(0xFFA68600), Color(0xFFC9A400), Color(0xFF111111), Color(0x3DC9A400), Color(0x2BC9A400), Color(0xFF1C1B16), Color(0xFFE0245E), Color(0xFF0B9C84), Color(0xFFFFF4B8), Color(0xFFF6F5EC))
    private val emeraldDark = LivaPalette(Color(0xFF06100B), Color(0xFF0C1812), Color(0xFF122019), Color(0xFF17291F), Color(0xFF050D09), Color(0xF206100B), Color(0xCC050D09), Color(0xFF050D09), Color(0xB806100B), Color(0x40000000), Color(0xFF1F3A2B), Color(0xFFF0FAF4), Color(0xFFA7BCB0), Color(0xFF8EA398), Color(0xFF22C55E), Color(0xFF4ADE80), Color(0xFF03140A), Color(0x4522C55E), Color(0x1F22C55E), Color(0xFF122019), Color(0xFFFF5C5C), Color(0xFF4ADE80), Color(0xFF0B2A18), Color(0xFF06100B))
    private val emeraldLight = LivaPalette(Color(0xFFF0F7F2), Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFE6F1E9), Color(0xFFFFFFFF), Color(0xF7FFFFFF), Color(0xCCF0F7F2), Color(0xFFF0F7F2), Color(0xE6FFFFFF), Color(0x14000000), Color(0xFFCFE3D6), Color(0xFF0B1A11), Color(0xFF3D5646), Color(0xFF5A7264), Color(0xFF15803D), Color(0xFF16A34A), Color(0xFFFFFFFF), Color(0x3D15803D), Color(0x2B15803D), Color(0xFF14261B), Color(0xFFE02424), Color(0xFF0FA34B), Color(0xFFD6F2DF), Color(0xFFF0F7F2))

    // Raises the video depth (forcing the dark palette) until the returned handle is disposed.
    private fun acquireVideoDepth(scope: DisposableEffectScope): DisposableEffectResult {
        // Null check only: a null argument throws before the depth is raised, so the count stays
        // unchanged.
        videoDepth = videoDepth + 1
        return scope.onDispose {
            // Each call lowers the depth by one and floors it at 0. The handle keeps no record
            // of a past dispose, so a second dispose on the same handle lowers it again.
            val videoDepth = videoDepth - 1
            this.videoDepth = if (videoDepth < 0) 0 else videoDepth
        }
    }

    /**
     * The callback is created on the first pass and then reused from the remembered slot. The
     * effect key is the constant UnitValue.a, so recomposition alone does not restart it.
     */
    /**
     * Restart entry: ORs 1 into i and passes the result through updateChangedFlags before calling
     * OnVideo again.
     */
    @Composable
    fun OnVideo() {
        // The startRestartGroup here and the endRestartGroup below must stay paired on both the
        // execute and skip paths.
        DisposableEffect(Unit) { acquireVideoDepth(this) }
        // The stored block keeps i and this, so a later restart can call back into this
        // function.
    }

    /**
     * A null style throws on getClass. Every current ThemeStyle constant has a case; a constant
     * added without one falls to the default branch.
     */
    fun paletteOf(themeStyle: ThemeStyle, light: Boolean): LivaPalette = when (themeStyle) {
        ThemeStyle.LIVA -> if (light) livaLight else livaDark
        ThemeStyle.MIDNIGHT -> if (light) midnightLight else midnightDark
        ThemeStyle.AURORA -> if (light) auroraLight else auroraDark
        ThemeStyle.GLASS -> if (light) glassLight else glassDark
        ThemeStyle.CYBER -> if (light) cyberLight else cyberDark
        ThemeStyle.EMERALD -> if (light) emeraldLight else emeraldDark
    }

    /**
     * The light palette shows only while the light flag is on and no video depth is held. For
     * example, light = true with depth 1 still gives the dark variant.
     */
    private val shownLight: Boolean
        get() = light && videoDepth == 0

    /**
     * The palette is resolved on every call from the current style, light flag and depth. No
     * getter caches a colour, so each one follows state changes.
     */
    private val p: LivaPalette
        get() = paletteOf(style, shownLight)

    /**
     * A custom accent overrides the palette accent in every style, in both light and dark.
     */
    val accent: Color
        get() = customAccent ?: p.accent

    val accentLight: Color
        get() {
            val customAccent = customAccent ?: return p.accentLight
            // Blends the custom accent toward white by fraction 0.12 when the light palette shows
            // and 0.28 otherwise. The palette value applies only when no accent is set.
            return lerp(customAccent, Color.White, if (shownLight) 0.12f else 0.28f)
        }

    val border: Color
        get() = p.border

    val focusedFill: Color
        get() {
            val customAccent = customAccent ?: return p.focusedFill
            // The alpha depends on the shown mode: 0.24 in light, 0.27 in dark. Both are above the
            // selected-fill values, so focus stays stronger than selection.
            return customAccent.copy(alpha = if (shownLight) 0.24f else 0.27f)
        }

    val selectedFill: Color
        get() {
            val customAccent = customAccent ?: return p.selectedFill
            // The alpha is 0.17 in light and 0.12 in dark. It is applied to the custom accent
            // only; otherwise the palette's fill is returned.
            return customAccent.copy(alpha = if (shownLight) 0.17f else 0.12f)
        }

    val chipVeil: Color
        // Soft mode swaps in the surface colour for the chip veil. The glow and panel veil getters
        // below follow the same pattern with background and surfaceDeep.
        get() = if (soft) p.surface else p.chipVeil

    val surface: Color
        get() = p.surface

    val scrim: Color
        get() = p.scrim

    val logoPlate: Color
        get() = p.logoPlate

    val onLogoPlate: Color
        // Fixed colour, independent of style, light flag, depth, accent and soft mode.
        get() = Color(0xFFA6ACB6)

    val background: Color
        get() = p.background

    val surfaceDeep: Color
        get() = p.surfaceDeep

    val surfaceBlack: Color
        get() = p.surfaceBlack

    val surfaceHover: Color
        get() = p.surfaceHover

    val glowWarm: Color
        get() = if (soft) p.background else p.glowWarm

    val glowCool: Color
        get() = if (soft) p.background else p.glowCool

    val panelVeil: Color
        get() = if (soft) p.surfaceDeep else p.panelVeil

    val scrimSoft: Color
        get() = p.scrimSoft

    val scrimStrong: Color
        get() = p.scrimStrong

    val textPrimary: Color
        get() = p.textPrimary

    val textSecondary: Color
        get() = p.textSecondary

    val textMuted: Color
        get() = p.textMuted

    val success: Color
        get() = p.success

    val danger: Color
        get() = p.danger

    /**
     * With a custom accent, the text colour is computed from the accent's luminance. Without one,
     * the palette's own on-accent colour is used.
     */
    val onAccent: Color
        get() {
            val customAccent = customAccent ?: return p.onAccent
            // 12884901888L is the packed id of the RGB color model
            // relative luminance of the accent decides between dark and white text
            // The luminance is clamped to 0..1 before the 0.45 test. Only the lower clamp can
            // change the result, since anything above 1 already passes the test.
            // If the transferred channels are r 1, g 0, b 0, the luminance is 0.2126, below 0.45,
            // so white is returned. g 1 alone gives 0.7152, so the fixed dark colour is returned.
            if (customAccent.luminance() > 0.45f) {
                return Color(0xFF120A04)
            }
            return Color.White
        }

    // The same colours under the PascalCase names some callers use.
    @get:JvmName("getAccentAlias") val Accent: Color get() = accent
    @get:JvmName("getAccentLightAlias") val AccentLight: Color get() = accentLight
    @get:JvmName("getBackgroundAlias") val Background: Color get() = background
    @get:JvmName("getBorderAlias") val Border: Color get() = border
    @get:JvmName("getChipVeilAlias") val ChipVeil: Color get() = chipVeil
    @get:JvmName("getDangerAlias") val Danger: Color get() = danger
    @get:JvmName("getFocusedFillAlias") val FocusedFill: Color get() = focusedFill
    @get:JvmName("getLogoPlateAlias") val LogoPlate: Color get() = logoPlate
    @get:JvmName("getOnAccentAlias") val OnAccent: Color get() = onAccent
    @get:JvmName("getScrimAlias") val Scrim: Color get() = scrim
    @get:JvmName("getScrimSoftAlias") val ScrimSoft: Color get() = scrimSoft
    @get:JvmName("getSelectedFillAlias") val SelectedFill: Color get() = selectedFill
    @get:JvmName("getSurfaceAlias") val Surface: Color get() = surface
    @get:JvmName("getSurfaceDeepAlias") val SurfaceDeep: Color get() = surfaceDeep
    @get:JvmName("getTextMutedAlias") val TextMuted: Color get() = textMuted
    @get:JvmName("getTextPrimaryAlias") val TextPrimary: Color get() = textPrimary
    @get:JvmName("getTextSecondaryAlias") val TextSecondary: Color get() = textSecondary

    /**
     * An unfocused item always gets 1. Focused, it gets the given scale, e.g. 1.1, unless soft
     * mode is on, which keeps it at 1.
     */
    fun focusScale(focused: Boolean, scale: Float): Float {
        if (!focused) {
            return 1.0f
        }
        return if (soft) 1.0f else scale
    }

    /**
     * In soft mode the caller's colour is replaced by the accent. Otherwise c is returned
     * unchanged.
     */
    fun softFocus(c: Color): Color = if (soft) accent else c

    fun onFocus(c: Color): Color = if (soft) onAccent else c

    /**
     * The on-accent colour replaces c only when soft mode is on and the item is focused.
     */
    fun onFocusIf(focused: Boolean, c: Color): Color = if (soft && focused) onAccent else c

    /**
     * Soft mode replaces the caller's row colour with the palette's surfaceDeep.
     */
    fun rowFill(c: Color): Color = if (soft) p.surfaceDeep else c

    /**
     * Runs once per process. loaded is set before any read, so a failed read is not retried and a
     * later call with another Context does nothing. Each value is read in its own try block, so a
     * failure falls back only for that value: style to LIVA, accent to null, soft to false. The
     * light flag is never read here.
     */
    fun load(ctx: Context) {
        if (loaded) {
            return
        }
        loaded = true
        style = runCatching {
            val prefs = ctx.getSharedPreferences("galvotia_theme_style", 0)
            ThemeStyle.from(prefs.getString("style", null))
        }.getOrDefault(ThemeStyle.LIVA)
        customAccent = runCatching {
            val prefsAccent = ctx.getSharedPreferences("galvotia_theme_style", 0)
            // The contains check separates "no accent saved" (null, so the palette accent is used)
            // from a stored int. Without it the getInt default of 0 would be taken as a real
            // accent.
            if (prefsAccent.contains("custom_accent")) Color(prefsAccent.getInt("custom_accent", 0)) else null
        }.getOrNull()
        soft = runCatching {
            val prefsSoft = ctx.getSharedPreferences("galvotia_theme_style", 0)
            prefsSoft.getBoolean("soft_ui", false)
        }.getOrDefault(false)
    }

    /**
     * The in-memory style changes first. The write goes through apply() and any error is
     * swallowed, so the new style still shows even if saving fails.
     */
    fun select(ctx: Context, style: ThemeStyle) {
        this.style = style
        try {
            val prefs = ctx.getSharedPreferences(PREFS, 0)
            prefs.edit().putString(KEY, style.key).apply()
        } catch (throwable: Throwable) {
        }
    }

    /**
     * A null accent removes the key, so the next load's contains check yields null again. A
     * non-null accent is stored as the ARGB int that load reads back.
     */
    fun selectAccent(context: Context, colorValue: Color?) {
        customAccent = colorValue
        try {
            val prefs = context.getSharedPreferences(PREFS, 0)
            val editor = prefs.edit()
            if (colorValue == null) {
                editor.remove(KEY_ACCENT)
            } else {
                editor.putInt(KEY_ACCENT, colorValue.toArgb())
            }
            editor.apply()
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Same pattern as select: state first, then a best-effort write whose errors are ignored.
     */
    fun selectSoft(ctx: Context, enabled: Boolean) {
        soft = enabled
        try {
            val prefs = ctx.getSharedPreferences(PREFS, 0)
            prefs.edit().putBoolean(KEY_SOFT, enabled).apply()
        } catch (throwable: Throwable) {
        }
    }
}
