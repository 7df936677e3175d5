/*
 * Turns a subtitle size setting and a background choice into two kinds of styling: a Media3
 * caption style applied to a player's SubtitleView, and a TextStyle for subtitle text drawn
 * elsewhere. Both scale from factor(), which clamps the size and divides it by DEFAULT, so the
 * default size always scales by exactly 1.0. The background choice sets the fill colour and also
 * decides the edge. OFF is the only case with a transparent fill, and it is the only one that gets
 * an outline in apply or a shadow in textStyle.
 */
package com.galvotia.player.ui.common;

import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.galvotia.player.R;
import com.galvotia.player.data.settings.SettingsStoreKt;
import com.galvotia.player.data.settings.SubtitleBackground;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;

import unnamed.ColorFactory;
import unnamed.ColorValue;
import unnamed.ConcatKt;
import unnamed.Equality;
import unnamed.FontWeight;
import unnamed.TextShadow;
import unnamed.TextStyle;
import unnamed.TextUnitFactory;

/**
 * Subtitle styling for the player's SubtitleView and for subtitle text styles.
 */
public final class SubtitleStyle {

    /**
     * Size bounds and step in the same units as the value passed to factor. Of these, only DEFAULT
     * is read in this class, as the divisor.
     */
    public static final int MIN = 12;
    public static final int DEFAULT = 18;
    public static final int MAX = 36;
    public static final int STEP = 2;
    /**
     * Shared instance. apply itself calls factor through it.
     */
    public static final SubtitleStyle INSTANCE = new SubtitleStyle();

    private SubtitleStyle() {}

    /** Pushes size+background to [pv]'s SubtitleView. Skips when the tag
     *  already matches (size|background key). */
    public final void apply(PlayerView pv, int size, SubtitleBackground background) {
        // With no view or no subtitle view, nothing happens and no tag is set, so a later call
        // with a view still styles it.
        if (pv == null) return;
        SubtitleView sv = pv.getSubtitleView();
        if (sv == null) return;
        String key = ConcatKt.joinToString(size, "|", background.getKey());
        if (Equality.equal(sv.getTag(), key)) return;
        // The tag is stored before styling is attempted. If styling then throws, the same size and
        // background are not tried again until one of them changes.
        sv.setTag(key);
        try {
            // Turning embedded font sizes off keeps sizes carried in the subtitle track from
            // overriding the size set below.
            sv.setApplyEmbeddedFontSizes(false);
            // White text, a black fill whose alpha comes from the background choice, and a
            // transparent window. A black outline is used only for OFF, and the typeface is left
            // at the default (null).
            sv.setStyle(new CaptionStyleCompat(
                    0xFFFFFFFF,
                    backgroundArgb(background),
                    0,
                    background == SubtitleBackground.OFF
                            ? CaptionStyleCompat.EDGE_TYPE_OUTLINE
                            : CaptionStyleCompat.EDGE_TYPE_NONE,
                    0xFF000000,
                    null));
            // At size 18 the factor is 1.0, so the base fraction 0.0533 is used as is. A size that
            // clamps to 36 doubles it to about 0.1066 of the view height.
            sv.setFractionalTextSize(
                    (float) (SubtitleStyle.INSTANCE.factor(size) * 0.0533f));
        } catch (Throwable ignored) {
            // styling failures are ignored
        }
    }

    /**
     * All four colours are black. Alpha falls from opaque for BLACK, through SEMI and CLEAR, to
     * fully transparent for OFF.
     */
    public final int backgroundArgb(SubtitleBackground b) {
        return switch (b) {
            case BLACK -> 0xFF000000;
            case SEMI -> 0x99000000;
            case CLEAR -> 0x4D000000;
            case OFF -> 0x00000000;
        };
    }

    /**
     * Gives the same colour as backgroundArgb, converted by ColorFactory into its packed long
     * form.
     */
    public final long backgroundColor_vNxB06k(SubtitleBackground b) {
        return ColorFactory.ofArgb(backgroundArgb(b));
    }

    /**
     * Example: if the clamp leaves 24 unchanged, the result is 24 / 18 ≈ 1.333. The float cast
     * keeps the division from truncating to an integer.
     */
    public final float factor(int value) {
        return SettingsStoreKt.clampSubtitleSize(value) / (float) DEFAULT;
    }

    /**
     * Reads one localized string per background choice, in the given language.
     */
    public final String label(AppLanguage language, SubtitleBackground b) {
        return switch (b) {
            case BLACK -> L10nKt.tr(language, R.string.subtitle_bg_black);
            case SEMI -> L10nKt.tr(language, R.string.subtitle_bg_semi);
            case CLEAR -> L10nKt.tr(language, R.string.subtitle_bg_clear);
            case OFF -> L10nKt.tr(language, R.string.subtitle_bg_off);
        };
    }

    /** 4294967296L is the sp unit type; the shadow offset packs x and y as float bits. */
    public final TextStyle textStyle(int value, SubtitleBackground background) {
        // Font size is 17 × factor and line height 22 × factor. At size 18 that gives 17 and 22;
        // at a clamped size of 27 it gives 25.5 and 33. The zero-offset black shadow with blur 6
        // is added only for OFF, matching the outline in apply.
        float factor = factor(value);
        return new TextStyle(ColorValue.White,
                TextUnitFactory.createOrUnspecified(4294967296L, 17f * factor),
                FontWeight.Medium,
                null,
                0L,
                background == SubtitleBackground.OFF
                        ? new TextShadow(ColorValue.Black,
                        (long) Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(0.0f) & 0xffffffffL,
                        6f)
                        : null,
                0,
                TextUnitFactory.createOrUnspecified(4294967296L, 22f * factor),
                null,
                null,
                16637944);
    }
}
