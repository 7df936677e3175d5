/*
 * Callable that passes mutate a ToggleHiddenSettings built from this channel, along with context,
 * server URL and username.
 */
package com.galvotia.player.ui.settings

import android.content.Context

internal class MutateChannelAction(
    private val item: ManagedChannel,
    private val context: Context,
    private val serverUrl: String,
    private val username: String
) : () -> Unit {
    override fun invoke() {
        mutate(context, serverUrl, username, ToggleHiddenSettings(item))
    }
}
