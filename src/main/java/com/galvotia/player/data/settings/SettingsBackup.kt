package com.galvotia.player.data.settings

import android.content.Context
import org.json.JSONObject

/**
 * The older settings export ("magic": "galvotia-settings"): the app settings as one "settings"
 * object, keyed like the settings store.
 */
object SettingsBackup {

    const val MAGIC = "galvotia-settings"

    /** What an old export holds. */
    class Content(val settings: AppSettings)

    /** The content of an old export; null when [raw] is not one or carries no settings. */
    fun inspect(raw: String): Content? {
        val root = runCatching { JSONObject(raw.trim().removePrefix("\uFEFF")) }.getOrNull() ?: return null
        if (root.optString("magic") != MAGIC) return null
        val settings = root.optJSONObject("settings") ?: return null
        val values = settings.keys().asSequence().associateWith { settings.opt(it) }
        return Content(SettingsStore.read(values))
    }

    /** Puts the exported settings in place of the current ones. */
    fun apply(context: Context, content: Content) {
        SettingsStore.update(context) { content.settings }
    }
}
