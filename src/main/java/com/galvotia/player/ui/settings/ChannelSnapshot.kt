package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.ui.live.LiveTvCache

/** Same source the main Live TV screen reads. */
internal fun channelSnapshot(context: Context, serverUrl: String, username: String, password: String) =
    LiveTvCache.load(context, serverUrl, username, password)
