package com.galvotia.player.ui.common

import android.content.Context

/** Reads this install's send quota from the relay. */
suspend fun fetchQuota(context: Context) =
    RemoteRelay.quota(context)
