/*
 * An immutable value that pairs a playlist's id with its display label and color.
 */
package com.galvotia.player.ui.live

import androidx.compose.ui.graphics.Color

internal data class PlaylistChoice(val id: String, val label: String, val color: Color)
