/*
 * Builds the chosen backup sections and puts the bytes of the first built file into the transfer
 * state, then switches it to sending mode.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.BackupTransfer

import androidx.compose.runtime.MutableState

internal suspend fun backupSectionBuildTransfer(texts: BackupTexts,
                                               exportIds: Set<String>,
                                               language: AppLanguage,
                                               busy: MutableState<String?>,
                                               exportFormat: MutableState<BackupFormat>,
                                               context: Context,
                                               message: MutableState<String?>,
                                               transferPayload: MutableState<ByteArray?>,
                                               transferMode: MutableState<BackupTransfer.Mode>) {
    // If the build returns null or an empty list, the call ends here and the payload and mode stay
    // as they were. When several files are built, only the first pair's bytes are kept.
    val bytes = buildBackupSectionFiles(texts, exportIds, language, busy, exportFormat, context, message)?.firstOrNull()?.second
        ?: return
    transferPayload.value = bytes
    // The mode is set after the payload, so it only changes once the bytes are in place.
    transferMode.value = BackupTransfer.Mode.SEND
}
