/*
 * Suspending pass-through to LiveTvCache.load with the same context and server credentials; it
 * must run inside a coroutine.
 */
package com.galvotia.player.ui.multi

import android.content.Context
import com.galvotia.player.ui.live.LiveTvCache

internal suspend fun loadCachedLiveTv(context: Context, serverUrl: String, username: String, password: String) =
    LiveTvCache.load(context, serverUrl, username, password)
