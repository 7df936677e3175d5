/*
 * Exposes the logo disk cache size lookup as a suspending call.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.ui.live.logoDiskCacheBytes

internal suspend fun logoDiskCacheBytesBlock(context: Context) = logoDiskCacheBytes(context)
