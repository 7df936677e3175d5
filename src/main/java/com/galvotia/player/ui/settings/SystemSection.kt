/*
 * Builds one of three settings screens, chosen by part: the guide (EPG), the network or the
 * system. A row either writes AppSettings through SettingsStore.update, opens a dialog by setting
 * a remembered flag, or launches a coroutine that reports back through the shared epgStatus text.
 * The dialogs are composed after the Column and close by clearing their own flag. saveEpgUrl,
 * updateEpg and the DataAndCache helpers hold the steps that clear caches or stores and then write
 * a status into a MutableState that the screen shows.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.CatalogRefresh
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.home.HomeRowsCache
import com.galvotia.player.ui.live.GuideData
import com.galvotia.player.ui.live.clearEpgMemoryCache
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The system settings of one part: the programme guide (EPG), the network (secure DNS, speed
 * test, reconnect) and the system (catalogue refresh, start-up, data and cache).
 */
@Composable
fun SystemSection(language: AppLanguage, serverUrl: String, username: String, password: String, part: SettingsPart) {
    val settings = rememberAppSettings()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The file import, the update and saveEpgUrl all write here. An empty string hides the status
    // line.
    val epgStatus = remember { mutableStateOf("") }
    var showEpgUrl by remember { mutableStateOf(false) }
    var showMatch by remember { mutableStateOf(false) }
    var showDns by remember { mutableStateOf(false) }
    var showSpeed by remember { mutableStateOf(false) }
    var showUserAgent by remember { mutableStateOf(false) }
    // OpenDocument gives null when the picker is cancelled, and that case is ignored. A chosen
    // file is imported in the section's remembered scope, so leaving the screen cancels the
    // import.
    val epgFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importEpgFile(context, uri, epgStatus, language) }
    }
    Column(Modifier.fillMaxWidth()) {
        // The part checks are exclusive, so only one block renders per call.
        if (part == SettingsPart.EPG) {
            SettingGroup(tr(language, R.string.programme_guide_2))
            SettingPicker(
                tr(language, R.string.xmltv_source),
                tr(language, R.string.leave_empty_to_use_the_provider_s_guide),
                settings.epgUrl.ifBlank { tr(language, R.string.default_txt_2) },
            ) { showEpgUrl = true }
            SettingPicker(tr(language, R.string.epg_file), tr(language, R.string.import_an_xmltv_guide_xml_or_xml_gz_from), "") {
                runCatching { epgFileLauncher.launch(arrayOf("*/*")) }
                    .onFailure { epgStatus.value = tr(language, R.string.no_file_manager_on_this_device) }
            }
            SettingPicker(tr(language, R.string.update_the_epg_2), tr(language, R.string.downloads_the_programme_guide_again_now), "") {
                // The status is set before launching so feedback appears at once. updateEpg
                // overwrites it when it finishes.
                epgStatus.value = tr(language, R.string.updating)
                scope.launch { updateEpg(context, language, serverUrl, username, password, epgStatus) }
            }
            SettingPicker(tr(language, R.string.match_epg_channels), tr(language, R.string.pick_a_channel_s_guide_by_hand_when_it), "") {
                showMatch = true
            }
            if (epgStatus.value.isNotEmpty()) {
                Text(epgStatus.value, Modifier.padding(start = 2.dp, bottom = 8.dp), color = LivaColors.accentLight, fontSize = 13.sp)
            }
            // The keys are the hours -3 to 3. Positive keys get a plus sign in their label, for
            // example "+2 h", while 0 and negative keys show as they are. A key that does not
            // parse is stored as 0.
            SettingOptions(
                tr(language, R.string.time_offset),
                tr(language, R.string.correct_this_if_the_schedule_is_exactly),
                (-3..3).map { SettingChoice(it.toString(), if (it > 0) "+$it ${tr(language, R.string.h_2)}" else "$it ${tr(language, R.string.h_2)}") },
                settings.epgOffsetHours.toString(),
                { key -> SettingsStore.update(context) { it.copy(epgOffsetHours = key.toIntOrNull() ?: 0) } },
            )
            // The choices are 1, 3, 5 and 7 days. A key that does not parse is stored as 3.
            SettingOptions(
                tr(language, R.string.days_kept),
                tr(language, R.string.how_many_days_of_schedule_are_kept),
                listOf(1, 3, 5, 7).map { SettingChoice(it.toString(), it.toString()) },
                settings.epgDaysKept.toString(),
                { key -> SettingsStore.update(context) { it.copy(epgDaysKept = key.toIntOrNull() ?: 3) } },
            )
        }
        if (part == SettingsPart.NETWORK) {
            SettingGroup(tr(language, R.string.network))
            SettingPicker(tr(language, R.string.secure_dns), tr(language, R.string.privacy_and_a_better_connection_with_an), "") { showDns = true }
            SettingPicker(tr(language, R.string.speed_test), tr(language, R.string.measures_speed_latency_and_how_fast_your), "") { showSpeed = true }
            SettingToggle(
                tr(language, R.string.automatic_reconnect),
                tr(language, R.string.after_a_drop_the_app_restarts_the_stream),
                settings.autoReconnect,
            ) { on -> SettingsStore.update(context) { it.copy(autoReconnect = on) } }
            // The keys are in milliseconds and the labels in seconds, so 12000 shows as "12 s". A
            // key that does not parse is stored as 8000.
            SettingOptions(
                tr(language, R.string.delay_before_no_signal),
                tr(language, R.string.how_long_a_stall_is_tolerated_before),
                listOf(5_000, 8_000, 12_000, 20_000).map { SettingChoice(it.toString(), "${it / 1000} s") },
                settings.stallTimeoutMs.toString(),
                { key -> SettingsStore.update(context) { it.copy(stallTimeoutMs = key.toIntOrNull() ?: 8_000) } },
            )
            SettingPicker(
                tr(language, R.string.user_agent),
                tr(language, R.string.many_servers_filter_on_this_field_and),
                settings.userAgent.ifBlank { tr(language, R.string.default_txt_2) },
            ) { showUserAgent = true }
        }
        if (part == SettingsPart.SYSTEM) {
            SettingGroup(tr(language, R.string.content_updates))
            // The keys come from CatalogRefresh, and CatalogRefresh.from maps the chosen key back
            // to the value that is stored.
            SettingOptions(
                tr(language, R.string.catalogue_refresh),
                tr(language, R.string.how_often_the_update_screen_runs_by),
                listOf(
                    SettingChoice(CatalogRefresh.EVERY_LAUNCH.key, tr(language, R.string.every_launch)),
                    SettingChoice(CatalogRefresh.DAILY.key, tr(language, R.string.daily)),
                    SettingChoice(CatalogRefresh.WEEKLY.key, tr(language, R.string.weekly)),
                    SettingChoice(CatalogRefresh.MONTHLY.key, tr(language, R.string.monthly)),
                ),
                settings.catalogRefresh.key,
                { key -> SettingsStore.update(context) { it.copy(catalogRefresh = CatalogRefresh.from(key)) } },
            )
            SettingToggle(
                tr(language, R.string.preload_on_launch),
                tr(language, R.string.prepares_logos_and_catalogues_in_the),
                settings.preloadOnLaunch,
            ) { on -> SettingsStore.update(context) { it.copy(preloadOnLaunch = on) } }
            SettingToggle(
                tr(language, R.string.start_with_the_box),
                tr(language, R.string.galvotia_opens_by_itself_when_the),
                settings.startOnBoot,
            ) { on -> SettingsStore.update(context) { it.copy(startOnBoot = on) } }
            DataAndCache(language)
        }
    }
    // Each prompt closes itself by clearing its own flag, on both cancel and confirm.
    if (showEpgUrl) {
        TextPrompt(
            tr(language, R.string.xmltv_source),
            tr(language, R.string.leave_empty_to_use_the_provider_s_guide),
            settings.epgUrl,
            tr(language, R.string.ok_2),
            tr(language, R.string.cancel),
            false,
            { showEpgUrl = false },
            { url ->
                saveEpgUrl(settings, context, epgStatus, url)
                // The prompt closes after confirming, even when the address has not changed.
                showEpgUrl = false
            },
        )
    }
    if (showUserAgent) {
        TextPrompt(
            tr(language, R.string.user_agent),
            tr(language, R.string.many_servers_filter_on_this_field_and),
            settings.userAgent,
            tr(language, R.string.ok_2),
            tr(language, R.string.cancel),
            false,
            { showUserAgent = false },
            { agent ->
                SettingsStore.update(context) { it.copy(userAgent = agent.trim()) }
                // The agent is trimmed before it is stored, so an entry of spaces is stored as
                // blank and the picker shows the default label.
                showUserAgent = false
            },
        )
    }
    if (showMatch) EpgMatchDialog(language, serverUrl, username, password) { showMatch = false }
    if (showDns) SecureDnsDialog(language, serverUrl) { showDns = false }
    // Only dialogs whose flag is set are composed. The speed test keeps its results in remembered
    // state, so closing the dialog discards them.
    if (showSpeed) SpeedTestDialog(language, serverUrl) { showSpeed = false }
}

/** Stores a new XMLTV address; the guide of the old one is dropped. */
internal fun saveEpgUrl(settings: AppSettings, context: Context, epgStatus: MutableState<String>, url: String) {
    // The comparison uses the trimmed address, so saving the same address with extra spaces
    // changes nothing and keeps the cached guide.
    val clean = url.trim()
    if (clean == settings.epgUrl) return
    // The three clearing calls run only when the address really changes, and all of them run
    // before the new address is stored.
    EpgRepository.clearCache(context)
    clearEpgMemoryCache()
    GuideData.clear()
    SettingsStore.update(context) { it.copy(epgUrl = clean) }
    // An empty status hides the status line in the EPG block.
    epgStatus.value = ""
}

/** Downloads the guide again for the cached channels and reports how many it covers. */
private suspend fun updateEpg(
    context: Context, language: AppLanguage, serverUrl: String, username: String, password: String,
    epgStatus: MutableState<String>,
) {
    // Channels are loaded on the IO dispatcher. A null result and an empty list are handled the
    // same way.
    val channels = withContext(Dispatchers.IO) { loadOverriddenChannels(context, serverUrl, username, password) }
    if (channels.isNullOrEmpty()) {
        // With no channels there is nothing to cover, so the update stops here with a message.
        epgStatus.value = tr(language, R.string.open_live_tv_once_first)
        return
    }
    // The result is a nullable count of channels.
    val covered = ensureEpgCovered(context, serverUrl, username, password, channels)
    // Both null and 0 count as a failed read. Any positive count is shown after its label, for
    // example ": 120".
    epgStatus.value = if (covered == null || covered == 0) {
        tr(language, R.string.could_not_read_the_xmltv_guide)
    } else {
        "${tr(language, R.string.channels_with_a_schedule)}: $covered"
    }
}

/** Logo cache size and clearing, watch history and favourites. */
@Composable
private fun DataAndCache(language: AppLanguage) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bumped after each clearing, so the size is measured again.
    val cacheVersion = remember { mutableStateOf(0) }
    // Null until a measurement finishes, and also null when measuring throws. While it is null,
    // the row shows an empty value.
    var cacheBytes by remember { mutableStateOf<Long?>(null) }
    val done = remember { mutableStateOf("") }
    val favouritesDone = remember { mutableStateOf("") }
    LaunchedEffect(cacheVersion.value) {
        // Measuring runs on IO. Any exception becomes null, so a failed measurement does not crash
        // the screen.
        cacheBytes = withContext(Dispatchers.IO) { runCatching { logoDiskCacheBytesBlock(context) }.getOrNull() }
    }
    SettingGroup(tr(language, R.string.data_and_cache))
    SettingPicker(
        tr(language, R.string.clear_logo_cache),
        tr(language, R.string.logos_will_be_downloaded_again_when),
        cacheBytes?.let { Formatter.formatShortFileSize(context, it) } ?: "",
    ) { scope.launch { clearLogoCacheAndBump(context, cacheVersion) } }
    // done holds the check mark shown as the row's value. It stays until the composable leaves
    // composition.
    SettingPicker(tr(language, R.string.clear_history), tr(language, R.string.removes_recently_watched_channels_and), done.value) {
        clearWatchHistory(context, done)
    }
    SettingPicker(tr(language, R.string.clear_favourites), tr(language, R.string.favourited_channels_movies_and_series), favouritesDone.value) {
        clearFavourites(context, favouritesDone)
    }
}

/** Empties the live, movie and series history of the current account, and home's recent channels. */
internal fun clearWatchHistory(context: Context, done: MutableState<String>) {
    // apply() writes in the background, so this loop returns before the files are saved.
    for (store in listOf(WatchHistory.LIVE, WatchHistory.MOVIES, WatchHistory.SERIES)) {
        context.getSharedPreferences(WatchHistory.storeName(context, store), Context.MODE_PRIVATE).edit().clear().apply()
    }
    // Runs in the same step as the history clears, so home's recent channels are cleared together
    // with them.
    HomeRowsCache.clearRecentLive(context)
    // The check mark is set only after every clear has run. If any step throws, it stays
    // unchanged.
    done.value = "✓"
}

/** Empties the favourite channels, movies and series of the current account. */
internal fun clearFavourites(context: Context, done: MutableState<String>) {
    // Each list is overwritten with an empty list under its store name. These names must match the
    // names the favourites are saved under, or the wrong stores are emptied.
    for (name in listOf("livestream_favorites", "livestream_vod_favorites", "livestream_series_favorites")) {
        FavoritesStore.save(context, name, emptyList())
    }
    // Set only after all three saves have run. If any save throws, no check mark is shown.
    done.value = "✓"
}
