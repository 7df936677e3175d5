package com.galvotia.player.ui.common

import android.content.Context

/** Registers this install with the relay. */
suspend fun registerRelayForInbox(context: Context) =
    RemoteRelay.register(context)
