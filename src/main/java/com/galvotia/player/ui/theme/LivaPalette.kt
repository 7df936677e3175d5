package com.galvotia.player.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Immutable set of 24 colors, each held as a long. All fields are final and assigned only in the
 * constructor, so a palette never changes once built.
 */
class LivaPalette
/**
 * Every parameter is a long and binding is purely positional in field order. Swapping two
 * arguments still compiles but silently swaps those two colors.
 */
/**
 * The marker argument is ignored. This overload only forwards the 24 colors in the same order
 * to the private constructor.
 */
constructor(
    /**
     * Each getter returns the stored long unchanged, with no conversion or lookup.
     */
    val background: Color,
    val surfaceDeep: Color,
    val surface: Color,
    val surfaceHover: Color,
    val surfaceBlack: Color,
    val scrim: Color,
    val scrimSoft: Color,
    val scrimStrong: Color,
    val panelVeil: Color,
    val chipVeil: Color,
    val border: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val accent: Color,
    val accentLight: Color,
    val onAccent: Color,
    val focusedFill: Color,
    val selectedFill: Color,
    val logoPlate: Color,
    val danger: Color,
    val success: Color,
    val glowWarm: Color,
    val glowCool: Color,
)
