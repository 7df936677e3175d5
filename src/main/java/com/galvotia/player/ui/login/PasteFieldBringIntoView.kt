package com.galvotia.player.ui.login

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/** Scrolls the paste field into view after keyboard layout (two passes for IME resize). */
internal class PasteFieldBringIntoView(
    private val bringIntoView: BringIntoViewRequester,
) {
    suspend operator fun invoke() {
        delay(60)
        runCatching { bringIntoView.bringIntoView() }
        // The second pass runs 380 ms after the call (60 + 320) and catches the final IME resize.
        // Failures are ignored.
        delay(320)
        runCatching { bringIntoView.bringIntoView() }
    }
}
