package com.galvotia.player.ui.settings

import android.content.Context

// Any failure while scanning for backups yields an empty list.
internal fun loadBackupsOrEmpty(context: Context): List<FoundBackup> =
    runCatching { findBackups(context) }.getOrDefault(emptyList())
