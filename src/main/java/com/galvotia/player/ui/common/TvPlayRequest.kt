/*
 * Carries one play request with the same fields payload serializes.
 */
package com.galvotia.player.ui.common

data class TvPlayRequest(
    val kind: String,
    val title: String,
    val url: String,
    val resumeKey: String,
    val positionMs: Long,
    val streamId: Int,
)
