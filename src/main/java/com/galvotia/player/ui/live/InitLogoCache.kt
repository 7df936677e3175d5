package com.galvotia.player.ui.live

private suspend fun initLogoCache(context: android.content.Context) {
    // Failure is swallowed, so the caller continues without an error.
    runCatching { initLogoDiskCache(context) }
}
