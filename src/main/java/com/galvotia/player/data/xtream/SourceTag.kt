/*
 * Records which account, and under what label, an item comes from.
 */
package com.galvotia.player.data.xtream

data class SourceTag(val accountId: String, val label: String)
