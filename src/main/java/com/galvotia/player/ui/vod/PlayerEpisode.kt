/*
 * Immutable episode entry with an id, a display label and an optional season.
 */
package com.galvotia.player.ui.vod

data class PlayerEpisode(
    val id: String,
    val label: String,
    val season: Int? = null,
)
