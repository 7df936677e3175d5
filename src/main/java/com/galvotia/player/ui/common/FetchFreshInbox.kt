package com.galvotia.player.ui.common

import android.content.Context

/** Fetches this install's inbox from the relay. */
suspend fun fetchFreshInbox(context: Context) =
    RemoteRelay.fetchInbox(context)
