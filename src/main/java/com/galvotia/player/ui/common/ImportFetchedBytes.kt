package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.M3uSource

/** Imports fetched M3U bytes; null when the import throws. */
suspend fun importFetchedBytes(context: Context, content: ByteArray) =
    runCatching { M3uSource.importBytes(context, content) }.getOrNull()
