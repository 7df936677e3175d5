package com.galvotia.player.ui.login

import androidx.compose.runtime.DisposableEffectResult

private class QrHubReleaseHandle : DisposableEffectResult {
    override fun dispose() {
        QrHub.release()
    }
}
