/*
 * Renders one part of the settings screen, picked by SettingsPart: channel numbering for LIVE, the
 * sleep timer for PLAYER, and parental controls for PARENTAL. Each control reads current values
 * from rememberAppSettings and saves a change by passing a copy of the settings to
 * SettingsStore.update. Parental changes are passed as callbacks to ParentalUi.ask rather than
 * saved directly, and changing the ask mode or removing the code also calls
 * CategoryLocks.closeAll. The locked-category list is prepared with CategoryLocks.ensure before
 * its locked set and names are read.
 */
package com.galvotia.player.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ParentalUi

@Composable
fun RemoteSection(language: AppLanguage, part: SettingsPart) {
    val settings = rememberAppSettings()
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth()) {
        if (part == SettingsPart.LIVE) {
            SettingGroup(tr(language, R.string.numbering))
            SettingToggle(
                tr(language, R.string.server_channel_numbers),
                tr(language, R.string.typing_a_number_in_fullscreen_opens_the),
                settings.useServerChannelNumbers
            ) { value -> SettingsStore.update(context) { it.copy(useServerChannelNumbers = value) } }
        }
        if (part == SettingsPart.PLAYER) {
            SettingGroup(tr(language, R.string.sleep_timer))
            // Choice keys are minute counts written as strings, with "0" standing for off, so the
            // stored Int and the selected key convert back and forth.
            val minutesOptions = listOf(
                SettingChoice("0", tr(language, R.string.off)),
                SettingChoice("30", "30 ${tr(language, R.string.min)}"),
                SettingChoice("60", "60 ${tr(language, R.string.min)}"),
                SettingChoice("90", "90 ${tr(language, R.string.min)}"),
                SettingChoice("120", "120 ${tr(language, R.string.min)}")
            )
            // The current Int is turned into a string to match a key, and the chosen key is parsed
            // back with toIntOrNull, falling back to 0 when it is not numeric; picking "90" stores
            // 90.
            SettingOptions(
                tr(language, R.string.automatic_stop),
                tr(language, R.string.playback_stops_after_this_delay_the),
                minutesOptions,
                settings.sleepTimerMinutes.toString(),
                { value ->
                SettingsStore.update(context) { it.copy(sleepTimerMinutes = value.toIntOrNull() ?: 0) }
            })
        }
        if (part == SettingsPart.PARENTAL) ParentalSettings(language)
        Spacer(Modifier.height(18.dp))
    }
}

@Composable
private fun ParentalSettings(language: AppLanguage) {
    val settings = rememberAppSettings()
    val context = LocalContext.current
    val parental = ParentalUi
    var showLocked by remember { mutableStateOf(false) }

    // Load the category locks only once per composition
    remember {
        CategoryLocks.ensure(context)
        true
    }
    val locks = CategoryLocks
    val locked = locks.locked

    SettingGroup(tr(language, R.string.parental_control))

    SettingPicker(
        tr(language, R.string.four_digit_code),
        tr(language, R.string.pc_code_desc),
        if (settings.parentalEnabled) "●●●●" else tr(language, R.string.none_2)
    ) { parental.changeCode() }
    // Until parental control is enabled, only the code picker is drawn and every other parental
    // control below is skipped.
    if (!settings.parentalEnabled) return

    SettingToggle(
        tr(language, R.string.lock_settings),
        tr(language, R.string.the_code_will_be_asked_to_open_settings),
        settings.lockSettings
    ) { value ->
        parental.ask { SettingsStore.update(context) { s -> s.copy(lockSettings = value) } }
    }

    SettingToggle(
        tr(language, R.string.pc_lock_adult),
        tr(language, R.string.pc_lock_adult_desc),
        settings.lockAdult
    ) { value ->
        parental.ask { SettingsStore.update(context) { s -> s.copy(lockAdult = value) } }
    }

    val askOptions = listOf(
        SettingChoice("every", tr(language, R.string.pc_ask_every)),
        SettingChoice("once", tr(language, R.string.pc_ask_once))
    )
    SettingOptions(
        tr(language, R.string.pc_ask_title),
        tr(language, R.string.pc_ask_desc),
        askOptions,
        if (settings.parentalAskEveryTime) "every" else "once",
        { value ->
        val everyTime = value == "every"
        // Choosing the mode that is already active does nothing, so no code prompt appears for a
        // no-op; a real change saves the mode and then calls closeAll.
        if (everyTime != settings.parentalAskEveryTime) {
            parental.ask {
                SettingsStore.update(context) { it.copy(parentalAskEveryTime = everyTime) }
                CategoryLocks.closeAll()
            }
        }
    })

    SettingPicker(
        tr(language, R.string.pc_locked_list),
        tr(language, R.string.pc_locked_list_desc),
        if (locked.isEmpty()) tr(language, R.string.none_2) else "${locked.size}"
    ) { if (locked.isNotEmpty()) showLocked = true }

    SettingPicker(
        tr(language, R.string.pc_remove_code),
        tr(language, R.string.pc_remove_code_desc),
        ""
    ) {
        parental.ask {
            // Removing the code clears parentalPin and also turns lockSettings off, then calls
            // closeAll.
            SettingsStore.update(context) { s ->
                s.copy(
                    parentalPin = "",
                    lockSettings = false
                )
            }
            CategoryLocks.closeAll()
        }
    }

    // showLocked is local remembered state; dismissing the dialog sets it back to false.
    if (showLocked) {
        val names = locks.names
        OptionsMenuDialog(
            title = tr(language, R.string.pc_locked_list),
            subtitle = tr(language, R.string.pc_locked_list_desc),
            options = locked.toList().map { key ->
                val section = locks.sectionOf(key)
                // sectionOf results "movie" and "series" get their own labels; any other result is
                // labelled as live TV.
                val sectionLabel = when (section) {
                    "movie" -> tr(language, R.string.movies)
                    "series" -> tr(language, R.string.series)
                    else -> tr(language, R.string.live_tv)
                }
                MenuOption(
                    "🔒 ${names[key] ?: key.substringAfter('|')} · $sectionLabel",
                    icon = Icons.Filled.LockOpen
                ) {
                    parental.ask { locks.unlockKey(context, key) }
                }
            },
            footer = tr(language, R.string.close)
        ) { showLocked = false }
    }
}
