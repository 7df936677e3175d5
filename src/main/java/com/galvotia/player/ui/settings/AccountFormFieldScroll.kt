package com.galvotia.player.ui.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester

/** Scroll the field into view twice, after 300 ms and again 400 ms later.
 *  Failures of `bringIntoView()` are ignored. */
private suspend fun bringFieldIntoView(requester: BringIntoViewRequester) {
    kotlinx.coroutines.delay(300)
    // runCatching keeps a failed scroll from skipping the second attempt or reaching the caller.
    runCatching { requester.bringIntoView() }
    kotlinx.coroutines.delay(400)
    runCatching { requester.bringIntoView() }
}
