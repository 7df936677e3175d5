/*
 * Clears the pending zap request in TvLink when one exists and the live TV flag is false;
 * otherwise nothing changes.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.TvLink

fun clearLinkedZap(linkZap: TvLink.ZapRequest?, showLiveTvDelegate: MutableState<Boolean>) {
    if (linkZap == null) {
        return
    } else {
        if (MainActivity.showLiveTvValue(showLiveTvDelegate)) {
            return
        } else {
            TvLink.zapRequest = null
        }
    }
}
