package com.galvotia.player.ui.vod

import unnamed.be0
import unnamed.pd4
import unnamed.tv2
import unnamed.zr0

/**
 * Waits 120 ms, then requests focus for the search field, ignoring any
 * failure, and triggers the software keyboard if one is available.
 */
internal class SearchFocusRequest(
    private val keyboard: tv2?,
    private val searchFocus: zr0,
) {
    /**
     * The keyboard step runs whether or not the focus request threw; a null keyboard skips it.
     */
    suspend operator fun invoke() {
        pd4.b(120L)
        runCatching { zr0.a(searchFocus) }
        keyboard?.let { (it as be0).b() }
    }
}
