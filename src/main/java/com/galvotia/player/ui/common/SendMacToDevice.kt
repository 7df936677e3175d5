package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.settings.PlaylistAccount

/** Sends a MAC for the given account through the relay. */
suspend fun sendMacToDevice(
    context: Context,
    account: PlaylistAccount,
    mac: String,
): RemoteRelay.SendResult = RemoteRelay.send(context, account, mac)
