/*
 * Holds an alert's keyword text and the Long time it was added.
 */
package com.galvotia.player.ui.live

data class KeywordAlert(
    val text: String,
    val addedAt: Long,
)
