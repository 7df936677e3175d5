package com.galvotia.player.ui.settings

import com.galvotia.player.ui.common.BackupTransfer

import androidx.compose.runtime.DisposableEffectResult

/** Resets the transfer state on dispose. */
class BackupTransferDisposable : DisposableEffectResult {
    /**
     * Reset acts on shared BackupTransfer state, not on this handle.
     */
    override fun dispose() = BackupTransfer.reset()
}
