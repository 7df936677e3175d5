/*
 * Runs the logo disk-cache wipe, capturing any thrown exception as a Result.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.ui.live.clearLogoDiskCache

internal fun clearLogoCacheResult(context: Context) = runCatching { clearLogoDiskCache(context) }
