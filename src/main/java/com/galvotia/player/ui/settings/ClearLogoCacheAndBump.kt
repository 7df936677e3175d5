/*
 * Clears the logo disk cache on IO, then bumps a counter.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearLogoCacheAndBump(
    context: Context,
    cacheVersion: androidx.compose.runtime.MutableState<Int>,
) {
    withContext(Dispatchers.IO) { clearLogoCacheResult(context) }
    // Still bumped if clearing fails, since that failure is caught.
    cacheVersion.value = cacheVersion.value + 1
}
