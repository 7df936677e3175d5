package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.LivaBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Applies the backup with the chosen parts on the IO dispatcher.
// On success the inbox is cleared and the result stored; on failure
// only the failed flag is set.
internal suspend fun runInboxImport(
    context: Context,
    backup: LivaBackup.Backup,
    optPlaylistsState: MutableState<Boolean>,
    optSettingsState: MutableState<Boolean>,
    optAppState: MutableState<Boolean>,
    importingState: MutableState<Boolean>,
    resultState: MutableState<LivaBackup.Result?>,
    failedState: MutableState<Boolean>,
) {
    val outcome = withContext(Dispatchers.IO) {
        // The three flags are read when the IO block runs, not at call time.
        val opts = LivaBackup.Options(
            inboxOptPlaylists(optPlaylistsState),
            inboxOptSettings(optSettingsState),
            inboxOptApp(optAppState),
        )
        LivaBackup.apply(
            context,
            backup,
            opts,
        )
    }
    // Cleared before the outcome is checked, so success and failure both leave importing false.
    setInboxImporting(importingState, active = false)
    if (outcome.ok) {
        BackupInbox.clear()
        setInboxResult(resultState, outcome)
    } else {
        // The inbox stays as it is, and resultState keeps its previous value.
        setInboxFailed(failedState, failed = true)
    }
}
