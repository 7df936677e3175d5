/*
 * Expiry in epoch milliseconds plus whole days left. An expiry of zero means unknown and never
 * warns.
 */
package com.galvotia.player.ui.common

data class SubscriptionState(val expiresAt: Long = 0L, val daysLeft: Long = -1L) {
    val expired: Boolean get() = expiresAt in 1 until System.currentTimeMillis()
    val shouldWarn: Boolean get() = expiresAt > 0 && daysLeft in 0..7L
}
