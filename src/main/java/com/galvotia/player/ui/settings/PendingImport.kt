package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.SettingsBackup

/**
 * A raw backup [payload] together with its parsed [content].
 */
internal data class PendingImport(val payload: String, val content: SettingsBackup.Content)
