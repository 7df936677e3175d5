/*
 * Wraps backupInboxHostClose as a no-argument callback bound to the given importing and failed
 * states.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

internal inline fun inboxCloseAction9(
    importingState: MutableState<Boolean>,
    failedState: MutableState<Boolean>,
): () -> Unit = { backupInboxHostClose(importingState, failedState) }
