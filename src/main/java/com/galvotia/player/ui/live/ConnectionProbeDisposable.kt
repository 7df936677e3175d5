/*
 * Clears the probe set on ConnectionCheck when the owning Compose effect leaves composition.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult
import com.galvotia.player.data.net.ConnectionCheck

internal class ConnectionProbeDisposable : DisposableEffectResult {
    override fun dispose() {
        ConnectionCheck.setProbe(null)
    }
}
