/*
 * Turns a subtitle size setting and a background choice into two kinds of styling: a Media3
 * caption style applied to a player's SubtitleView, and a TextStyle for subtitle text drawn
 * elsewhere. Both scale from factor(), which clamps the size and divides it by DEFAULT, so the
 * default size always scales by exactly 1.0. The background choice sets the fill colour and also
 * decides the edge. OFF is the only case with a transparent fill, and it is the only one that gets
 * an outline in apply or a shadow in textStyle.
 */
package com.galvotia.player.ui.common

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.galvotia.player.R
import com.galvotia.player.data.settings.SubtitleBackground
import com.galvotia.player.data.settings.clampSubtitleSize
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr

/**
 * Subtitle styling for the player's SubtitleView and for subtitle text styles.
 */
object SubtitleStyle {
    /**
     * Size bounds and step in the same units as the value passed to factor. Of these, only DEFAULT
     * is read in this class, as the divisor.
     */
    const val MIN = 12
    const val DEFAULT = 18
    const val MAX = 36
    const val STEP = 2

    /** Pushes size+background to [pv]'s SubtitleView. Skips when the tag
     *  already matches (size|background key). */
    fun apply(pv: PlayerView?, size: Int, background: SubtitleBackground) {
        // With no view or no subtitle view, nothing happens and no tag is set, so a later call
        // with a view still styles it.
        val sv = pv?.subtitleView ?: return
        val key = size.toString() + "|" + background.key
        if (sv.tag == key) return
        // The tag is stored before styling is attempted. If styling then throws, the same size and
        // background are not tried again until one of them changes.
        sv.tag = key
        try {
            // Turning embedded font sizes off keeps sizes carried in the subtitle track from
            // overriding the size set below.
            sv.setApplyEmbeddedFontSizes(false)
            // White text, a black fill whose alpha comes from the background choice, and a
            // transparent window. A black outline is used only for OFF, and the typeface is left
            // at the default (null).
            sv.setStyle(
                CaptionStyleCompat(
                    0xFFFFFFFF.toInt(),
                    backgroundArgb(background),
                    0,
                    if (background == SubtitleBackground.OFF) CaptionStyleCompat.EDGE_TYPE_OUTLINE
                    else CaptionStyleCompat.EDGE_TYPE_NONE,
                    0xFF000000.toInt(),
                    null,
                )
            )
            // At size 18 the factor is 1.0, so the base fraction 0.0533 is used as is. A size that
            // clamps to 36 doubles it to about 0.1066 of the view height.
            sv.setFractionalTextSize(factor(size) * 0.0533f)
        } catch (ignored: Throwable) {
            // styling failures are ignored
        }
    }

    /**
     * All four colours are black. Alpha falls from opaque for BLACK, through SEMI and CLEAR, to
     * fully transparent for OFF.
     */
    fun backgroundArgb(b: SubtitleBackground): Int = when (b) {
        SubtitleBackground.BLACK -> 0xFF000000.toInt()
        SubtitleBackground.SEMI -> 0x99000000.toInt()
        SubtitleBackground.CLEAR -> 0x4D000000
        SubtitleBackground.OFF -> 0x00000000
    }

    /**
     * Gives the same colour as backgroundArgb, as a Compose colour.
     */
    fun backgroundColor(b: SubtitleBackground): Color = Color(backgroundArgb(b))

    /**
     * Example: if the clamp leaves 24 unchanged, the result is 24 / 18 ≈ 1.333. The float cast
     * keeps the division from truncating to an integer.
     */
    fun factor(value: Int): Float = clampSubtitleSize(value) / DEFAULT.toFloat()

    /**
     * Reads one localized string per background choice, in the given language.
     */
    fun label(language: AppLanguage, b: SubtitleBackground): String = when (b) {
        SubtitleBackground.BLACK -> tr(language, R.string.subtitle_bg_black)
        SubtitleBackground.SEMI -> tr(language, R.string.subtitle_bg_semi)
        SubtitleBackground.CLEAR -> tr(language, R.string.subtitle_bg_clear)
        SubtitleBackground.OFF -> tr(language, R.string.subtitle_bg_off)
    }

    /** 4294967296L is the sp unit type; the shadow offset packs x and y as float bits. */
    fun textStyle(value: Int, background: SubtitleBackground): TextStyle {
        // Font size is 17 × factor and line height 22 × factor. At size 18 that gives 17 and 22;
        // at a clamped size of 27 it gives 25.5 and 33. The zero-offset black shadow with blur 6
        // is added only for OFF, matching the outline in apply.
        val factor = factor(value)
        return TextStyle(
            color = Color.White,
            fontSize = (17f * factor).sp,
            fontWeight = FontWeight.Medium,
            shadow = if (background == SubtitleBackground.OFF) Shadow(Color.Black, Offset(0f, 0f), 6f) else null,
            lineHeight = (22f * factor).sp,
        )
    }
}
