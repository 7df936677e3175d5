/*
 * Sets up the logo disk cache; any thrown exception is caught and dropped.
 */
package com.galvotia.player.ui.live

internal suspend fun initLogoCache(context: android.content.Context) {
    runCatching { initLogoDiskCache(context) }
}
