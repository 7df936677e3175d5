/*
 * Disposal hook that calls QrHub.release when its effect is disposed.
 */
package com.galvotia.player.ui.login

import androidx.compose.runtime.DisposableEffectResult

internal class QrHubReleaseHandle : DisposableEffectResult {
    override fun dispose() {
        QrHub.release()
    }
}
