/*
 * Holds one replaceable account-change callback; @Volatile makes every new assignment visible
 * across threads.
 */
package com.galvotia.player.ui.common

object PlaylistEvents {
    @Volatile
    var onAccountsChanged: (() -> Unit)? = null
}
