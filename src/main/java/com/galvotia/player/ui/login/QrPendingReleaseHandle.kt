/*
 * On disposal, reports false with null to the QR server if a QR login is still pending.
 */
package com.galvotia.player.ui.login

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class QrPendingReleaseHandle(
    val qrServer: QrLoginServer,
    val qrPending: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (qrPending.value) {
            qrServer.report(false, null)
        }
    }
}
