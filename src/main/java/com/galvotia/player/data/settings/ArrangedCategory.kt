package com.galvotia.player.data.settings

/**
 * A category shaped by one account's preferences, keeping its [id] and [serverName]
 * alongside the [displayName].
 */
data class ArrangedCategory(
    val id: String,
    val serverName: String,
    val displayName: String,
    val count: Int,
    val hidden: Boolean,
    val isNew: Boolean
)
