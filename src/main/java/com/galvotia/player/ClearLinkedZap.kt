package com.galvotia.player

import com.galvotia.player.ui.common.TvLink
import unnamed.MutableState2

/**
 * Drops a pending zap only while live TV is not showing.
 */
fun clearLinkedZap(linkZap: TvLink.ZapRequest?, showLiveTvDelegate: MutableState2) {
    if (linkZap == null) {
        return
    } else {
        if (MainActivity.showLiveTvValue(showLiveTvDelegate)) {
            return
        } else {
            TvLink.setZapRequest(null)
        }
    }
}
