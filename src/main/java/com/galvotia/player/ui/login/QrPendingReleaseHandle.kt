package com.galvotia.player.ui.login

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class QrPendingReleaseHandle(
    val qrServer: QrLoginServer,
    val qrPending: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (qrPending.isQrPending()) {
            qrServer.report(false, null)
        }
    }
}
