package com.galvotia.player.ui.common

import androidx.compose.ui.graphics.Color

/** A group resolved for a concrete source — its display label and palette colour. */
data class PlaylistGroup(val key: String, val label: String, val color: Color?)
