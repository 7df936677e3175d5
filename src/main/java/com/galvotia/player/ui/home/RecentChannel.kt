/*
 * Immutable data-class record pairing a streamId with its display name and logo string.
 */
package com.galvotia.player.ui.home

data class RecentChannel(val streamId: Int, val name: String, val logo: String)
