package com.galvotia.player.ui.settings

import android.content.Context

import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.BackupTransfer

import unnamed.ChannelItem
import unnamed.MutableState2

private suspend fun backupSectionBuildTransfer(texts: BackupTexts,
                                               exportIds: ChannelItem,
                                               language: AppLanguage,
                                               busy: MutableState2<Boolean>,
                                               exportFormat: MutableState2<*>,
                                               context: Context,
                                               message: MutableState2<String?>,
                                               transferPayload: MutableState2<ByteArray?>,
                                               transferMode: MutableState2<BackupTransfer.Mode>) {
    // A null backup returns before either transfer state changes.
    val bytes = backupSectionBuildBackup(texts, exportIds, language, busy, exportFormat, context, message)
        ?: return
    // The payload is stored before the mode becomes SEND, so a consumer reacting to SEND finds the
    // bytes already present.
    backupSectionSetPayload(transferPayload, bytes)
    backupSectionSetMode(transferMode, BackupTransfer.Mode.SEND)
}
