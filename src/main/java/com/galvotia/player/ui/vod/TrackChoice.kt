/*
 * One selectable track: two labels, an optional Media3 group, an index and a selected flag.
 */
package com.galvotia.player.ui.vod

import androidx.media3.common.Tracks

internal data class TrackChoice(
    val label: String,
    val short: String,
    val group: Tracks.Group?,
    val index: Int,
    val selected: Boolean,
)
