package com.galvotia.player.ui.settings

import com.galvotia.player.ui.common.BackupTransfer

import unnamed.DisposeHandle

/** Resets the transfer state on dispose. */
class BackupTransferDisposable : DisposeHandle {
    /**
     * Reset acts on shared BackupTransfer state, not on this handle.
     */
    override fun dispose() = BackupTransfer.reset()
}
