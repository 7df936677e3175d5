/*
 * Holds an account's status, connection counts, trial flag, allowed output formats and two
 * timestamps that may be null.
 */
package com.galvotia.player.data.xtream

data class XtreamAccountInfo(
    val username: String,
    val status: String,
    val expirationTimestamp: Long?,
    val activeConnections: Int,
    val maxConnections: Int,
    val createdTimestamp: Long?,
    val isTrial: Boolean,
    val allowedOutputFormats: List<String>
)
