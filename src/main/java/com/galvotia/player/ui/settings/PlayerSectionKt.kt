/*
 * Draws the player, live, movie, audio, network and system settings rows for whichever settings
 * part is being shown, so one call per part draws only that part's rows. PlayerSection reads
 * current values from rememberAppSettings and writes each change back with SettingsStore.update,
 * copying just the changed field; some switches are read from and written to ExtraSettings
 * instead. Two boolean states open one shared PlayerPickerDialog for the live or the movie player,
 * and its rows and close button are linked by FocusRequesters so a remote can move between them. A
 * subtitle size stepper with a live preview, and small helpers that build choice lists and labels,
 * complete the section.
 */
package com.galvotia.player.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.galvotia.player.R
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.BufferMode
import com.galvotia.player.data.settings.ClockPosition
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.DolbyMode
import com.galvotia.player.data.settings.InfoBarStyle
import com.galvotia.player.data.settings.PerformanceMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.StartupChannelMode
import com.galvotia.player.data.settings.SubtitleBackground
import com.galvotia.player.data.settings.clampSubtitleSize
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.SubtitleStyle
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.rememberDolbyCapabilities
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Draws the switches kept in ExtraSettings plus the swipe-gesture switches, picking rows by part
 * and by device type. Each ExtraSettings switch calls that object's setter with the context; each
 * gesture switch goes through SettingsStore.update instead. The two audio switches appear on every
 * device type, while the TV and non-TV branches below never share a row.
 */
@Composable
private fun PlaybackExtraToggles(language: AppLanguage, part: SettingsPart) {
    // The same context is passed to every ExtraSettings setter and to SettingsStore, and it keys
    // both remember calls below.
    val context = LocalContext.current
    val extra = ExtraSettings
    // Runs ensure once for each context instance, before any field of extra is read further down;
    // the true only gives remember a value to hold and is never used. A new context value runs
    // ensure again.
    remember(context) { extra.ensure(context); true }
    // Cached per context so the device check is not repeated on every recomposition; it decides
    // which of the two branches below is drawn.
    val isTv = remember(context) { isTvDevice(context) }
    // The result callback is empty, so a grant or a refusal changes nothing here. The
    // background-listening switch stays on either way.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Comfort header wherever this part shows at least one of the toggles below.
    if (part == SettingsPart.AUDIO ||
        (isTv && (part == SettingsPart.LIVE || part == SettingsPart.SYSTEM)) ||
        (!isTv && (part == SettingsPart.PLAYER || part == SettingsPart.NETWORK))
    ) SettingGroup(tr(language, R.string.playback_comfort))
    // [Audio]
    if (part == SettingsPart.AUDIO) SettingToggle(tr(language, R.string.levelled_volume), tr(language, R.string.loud_ads_and_quiet_dialogue_are_brought), extra.volumeLeveling) { extra.setVolumeLeveling(context, it) }
    // Only the AUDIO part shows this switch, and it appears on TV and non-TV devices alike.
    if (part == SettingsPart.AUDIO) SettingToggle(tr(language, R.string.translated_subtitles), tr(language, R.string.movies_and_series_a_translate_button), extra.subtitleTranslate) { extra.setSubtitleTranslate(context, it) }
    // [TV] toggles.
    if (isTv) {
        // Shown only on TV, under LIVE; the non-TV branch has no matching row.
        if (part == SettingsPart.LIVE) SettingToggle(tr(language, R.string.live_tv_straight_to_full_screen), tr(language, R.string.on_live_tv_opens_full_screen_on_the_last), extra.liveFullscreenFirst) { extra.setLiveFullscreenFirst(context, it) }
        // The setting is saved first, then the link is started or stopped to match the new value.
        if (part == SettingsPart.SYSTEM) SettingToggle(tr(language, R.string.phone_remote), tr(language, R.string.your_phone_becomes_a_remote_and_keyboard), extra.tvLink) {
            extra.setTvLink(context, it)
            // Walks the context wrappers, because LocalContext may hold a wrapper around the
            // Activity rather than the Activity itself.
            val host = context.findHostActivity()
            // Starting needs a host Activity, while stopping does not. For example, switching on
            // with no Activity found (it = true, host = null) saves the setting but runs neither
            // branch, so the link does not start until something else starts it.
            if (it && host != null) TvLink.start(host) else if (!it) TvLink.stop()
        }
    } else {
        // [Player] mobile-only playback continuity.
        if (part == SettingsPart.PLAYER) SettingToggle(tr(language, R.string.mini_player), tr(language, R.string.leaving_the_app_during_a_video_keeps_it), extra.pip) { extra.setPip(context, it) }
        // Mobile-only row; TV devices never reach this branch.
        if (part == SettingsPart.PLAYER) SettingToggle(tr(language, R.string.background_listening), tr(language, R.string.sound_keeps_playing_with_the_screen_off), extra.backgroundAudio) {
            // Saved before any permission check, so the switch reads as on even if the permission
            // is later refused.
            extra.setBackgroundAudio(context, it)
            // Background playback needs its notification on Android 13+.
            if (it && Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Only reached when switching on, on SDK 33 or later, with the permission not yet
                // granted. Any exception from launch is swallowed, leaving the saved setting as it
                // is.
                runCatching { notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS) }
            }
        }
        // [Network] data-saver.
        if (part == SettingsPart.NETWORK) SettingToggle(tr(language, R.string.data_saver_mobile_data), tr(language, R.string.on_mobile_data_video_quality_is_capped_2), extra.dataSaver) { extra.setDataSaver(context, it) }
        // Read only inside the non-TV branch because only that branch draws gesture rows. isTv
        // stays fixed for a given context, so this call keeps a stable place in the composition.
        val s = rememberAppSettings()
        // The Gestures header goes above the channel-gesture row under LIVE and above the two
        // gesture rows under PLAYER.
        if (part == SettingsPart.LIVE || part == SettingsPart.PLAYER) SettingGroup(tr(language, R.string.gestures_title))
        // [Live] channel gestures.
        if (part == SettingsPart.LIVE) SettingToggle(tr(language, R.string.gesture_channels), tr(language, R.string.gesture_channels_hint), s.swipeChannels) { SettingsStore.update(context) { st -> st.copy(swipeChannels = it) } }
        // [Player] volume/brightness gestures.
        if (part == SettingsPart.PLAYER) SettingToggle(tr(language, R.string.gesture_volume), tr(language, R.string.gesture_volume_hint), s.swipeVolume) { SettingsStore.update(context) { st -> st.copy(swipeVolume = it) } }
        // Each gesture switch copies only its own field, so changing one never resets the others.
        if (part == SettingsPart.PLAYER) SettingToggle(tr(language, R.string.gesture_brightness), tr(language, R.string.gesture_brightness_hint), s.swipeBrightness) { SettingsStore.update(context) { st -> st.copy(swipeBrightness = it) } }
    }
}

/** Player chooser: "Built-in" first, then the detected players; the active one is checked. */
@Composable
private fun PlayerPickerDialog(language: AppLanguage, choices: List<ExternalPlayer>, builtInTitle: String,
                               selected: String, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    // Attached to the close button. It is the fallback focus target, and every row points to it
    // for sideways moves.
    val dialogFocus = remember { FocusRequester() }
    // Row 0 = "Built-in", then the players follow in order.
    val rowFocus = remember(choices.size) { List(choices.size + 1) { FocusRequester() } }
    // Initial focus target: the active player's row; empty string = built-in row.
    val initialIndex = choices.indexOfFirst { it.packageName == selected }
        .let { if (selected.isBlank() || it < 0) 0 else it + 1 }
    // Runs once when the dialog enters the composition. The 120 ms wait gives the rows time to
    // attach, because requestFocus on a requester that is not yet attached throws, and runCatching
    // catches that. Example: choices [A, B] with selected equal to B's package gives indexOfFirst
    // 1, so initialIndex is 2 and B's row is focused. Selected blank, or a package not in the list
    // (indexOfFirst gives -1), gives row 0, the built-in row.
    LaunchedEffect(Unit) {
        delay(120)
        // Prefer the active row; fall back to the close button if that fails.
        runCatching { rowFocus[initialIndex].requestFocus() }.onFailure {
            runCatching { dialogFocus.requestFocus() }
        }
    }

    // The close button sits in the confirmButton slot, and the player list goes in the text slot.
    // That list scrolls once it is taller than 320 dp, so long lists keep the button on screen.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .focusRequester(dialogFocus)
                    .focusProperties {
                        // Moving up or left from the close button returns to the row that first
                        // got focus, not to the row the user left.
                        up = rowFocus[initialIndex]
                        left = rowFocus[initialIndex]
                    },
            ) {
                // Closing calls onDismiss only, so the stored choice is unchanged.
                Text(text = tr(language, R.string.close), color = ctlOrange, fontSize = 13.sp)
            }
        },
        title = {
            HideSystemBarsInDialog()
            Text(text = tr(language, R.string.choose_the_player), color = ctlTextPrimary, fontSize = 15.sp,
                fontWeight = FontWeight.Bold)
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The built-in row always comes first and uses rowFocus[0]. Picking it stores an
                // empty string, and it counts as active whenever selected is blank. When no
                // players were detected it is also the last row, so moving down from it reaches
                // the close button.
                PlayerRow(
                    title = builtInTitle,
                    sub = tr(language, R.string.built_in_player_every_feature),
                    active = selected.isBlank(),
                    onClick = { onPick("") },
                    focusRequester = rowFocus[0],
                    dialogFocus = dialogFocus,
                    isLast = choices.isEmpty(),
                )
                // With no detected players, a notice replaces the list and the built-in row stays
                // the only choice.
                if (choices.isEmpty()) {
                    Text(
                        text = tr(language, R.string.no_other_video_player_installed),
                        color = ctlTextMuted, fontSize = 13.sp,
                        modifier = Modifier.padding(start = 2.dp, top = 10.dp))
                } else {
                    // Row i uses rowFocus[i + 1] because slot 0 belongs to the built-in row. Only
                    // the final player gets isLast, so only it sends downward focus to the close
                    // button.
                    choices.forEachIndexed { idx, p ->
                        PlayerRow(
                            title = p.label, sub = p.packageName,
                            active = selected == p.packageName,
                            onClick = { onPick(p.packageName) },
                            focusRequester = rowFocus[idx + 1],
                            dialogFocus = dialogFocus,
                            isLast = idx == choices.lastIndex,
                        )
                    }
                }
            }
        },
        containerColor = ctlSurface,
    )
}

/** Picker entry: title and package, with a check mark at the end when active. The close button
 *  is reached sideways from any row and downwards from the last one. */
@Composable
private fun PlayerRow(title: String, sub: String, active: Boolean, onClick: () -> Unit,
                      focusRequester: FocusRequester? = null, dialogFocus: FocusRequester? = null,
                      isLast: Boolean = false) {
    // Updated by onFocusChanged. It drives the fill, the border and the text colours below.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The background colour is chosen in this order: focused wins, then active, then transparent.
    // The focusRequester, focusProperties and onFocusChanged modifiers come before clickable so
    // they apply to the focus target that clickable adds. Padding comes last, so the whole padded
    // area is clickable and highlighted.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (focused) LivaColors.softFocus(ctlFocusedFill) else if (active) ctlSelectedFill else Color.Transparent,
                shape,
            )
            .border(if (focused) 2.dp else 0.dp, if (focused) ctlOrange else Color.Transparent, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Focus links are set only when a dialog requester is given. Right always goes to
                // the close button, but down is redirected only from the last row, so the other
                // rows keep their normal downward move to the next row.
                if (dialogFocus != null) {
                    right = dialogFocus
                    if (isLast) down = dialogFocus
                }
            }
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the two texts all width not taken by the check mark, and both lines cut
        // off with an ellipsis instead of wrapping.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = if (focused) LivaColors.onFocus(ctlOrangeLight) else ctlTextPrimary,
                fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text = sub, color = LivaColors.onFocusIf(focused, ctlTextMuted), fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The check mark and its 8 dp gap are added only for the active row, so inactive rows give
        // that width to their texts.
        if (active) {
            Spacer(Modifier.width(8.dp))
            Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
                Icon(
                    Icons.Rounded.Check, null,
                    modifier = Modifier.size(17.dp),
                    tint = LivaColors.onFocusIf(focused, ctlOrange),
                )
            }
        }
    }
}

/* ── Player ────────────────────────── */

@Composable
fun PlayerSection(language: AppLanguage, part: SettingsPart) {
    // Passed to every SettingsStore and ExtraSettings write in this section and to player
    // detection.
    val context = LocalContext.current
    // Current settings values. Every row below reads its selected value or switch state from here.
    val settings = rememberAppSettings()
    // showPicker opens the picker for the live player and showPickerVod for the movie player. Both
    // also key the player detection below.
    var showPicker by remember { mutableStateOf(false) }
    var showPickerVod by remember { mutableStateOf(false) }
    // Its flags decide whether the Dolby block and each of its rows appear.
    val dolby = rememberDolbyCapabilities()
    // Players are detected again whenever a picker opens or closes.
    val choices = remember(showPicker, showPickerVod) { ExternalPlayers.detect(context) }
    // Label of the built-in player, used in the picker's first row and as the fallback name in
    // playerLabel.
    val builtInTitle = tr(language, R.string.galvotia)
    // All rows share this column; each one checks part itself, so a part with no matching rows
    // draws only the trailing spacer and the extra toggles.
    Column(modifier = Modifier.fillMaxWidth()) {
        // [Performance] preset; the notice below shows once it has been customised.
        if (part == SettingsPart.PLAYER) SettingGroup(tr(language, R.string.performance))
        // The description follows the current mode, one text per preset. Picking a preset goes
        // through setPerformanceMode instead of update.
        if (part == SettingsPart.PLAYER) SettingOptions(tr(language, R.string.performance_mode), when (settings.performanceMode) { PerformanceMode.LOW -> tr(language, R.string.for_older_or_stuttering_boxes_turns_off); PerformanceMode.NORMAL -> tr(language, R.string.recommended_balance_suits_the_vast); PerformanceMode.ADVANCED -> tr(language, R.string.for_powerful_devices_extended_preloading) }, listOf(
            SettingChoice(PerformanceMode.LOW.key, tr(language, R.string.low)),
            SettingChoice(PerformanceMode.NORMAL.key, tr(language, R.string.normal)),
            SettingChoice(PerformanceMode.ADVANCED.key, tr(language, R.string.advanced)),
        ), settings.performanceMode.key, { key -> SettingsStore.setPerformanceMode(context, PerformanceMode.from(key)) })
        // Shown only under PLAYER, and only while the performanceCustomized flag is set.
        if (part == SettingsPart.PLAYER && settings.performanceCustomized) {
            Text(text = tr(language, R.string.customised_a_setting_in_this_section_was), color = ctlOrangeLight, fontSize = 13.sp, modifier = Modifier.padding(start = 2.dp, end = 0.dp, top = 0.dp, bottom = 8.dp))
        }
        // The Playback header is drawn for PLAYER, LIVE and VOD. AUDIO has its own header further
        // down.
        if (part == SettingsPart.PLAYER || part == SettingsPart.LIVE || part == SettingsPart.VOD) SettingGroup(tr(language, R.string.playback))
        // Restart notice after a decoder or buffer change.
        if (part == SettingsPart.PLAYER && SettingsStore.restartNeeded) {
            // SettingsStore.restartNeeded is read directly from the store, not from the settings
            // snapshot. In this section only the decoder and buffer rows pass true as the second
            // argument to update.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(LivaColors.SelectedFill, RoundedCornerShape(10.dp))
                    .border(1.dp, ctlOrange, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Warning, null, modifier = Modifier.size(18.dp), tint = ctlOrange)
                Spacer(Modifier.width(10.dp))
                Text(tr(language, R.string.decoder_or_buffer_changed_this_will_take), color = ctlOrangeLight, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(8.dp))
        }

        // [Player]
        if (part == SettingsPart.PLAYER) SettingOptions(tr(language, R.string.decoder), tr(language, R.string.the_software_decoder_plays_more_formats), listOf(
            SettingChoice(DecoderMode.AUTO.key, tr(language, R.string.auto_2)),
            SettingChoice(DecoderMode.HARDWARE.key, tr(language, R.string.hardware)),
            SettingChoice(DecoderMode.SOFTWARE.key, tr(language, R.string.software)),
        ), settings.decoder.key, { key -> SettingsStore.update(context, true) { it.copy(decoder = DecoderMode.from(key)) } })
        // Unlike the decoder and buffer rows, tunnel mode calls update without the true argument.
        if (part == SettingsPart.PLAYER) SettingToggle(tr(language, R.string.tunnel_mode), tr(language, R.string.tunnel_mode_desc), settings.tunneling) { on -> SettingsStore.update(context) { it.copy(tunneling = on) } }
        // Network buffer: a change flags a restart.
        if (part == SettingsPart.PLAYER) SettingOptions(tr(language, R.string.network_buffer), tr(language, R.string.a_long_buffer_absorbs_dropouts_at_the), listOf(
            SettingChoice(BufferMode.LOW_LATENCY.key, tr(language, R.string.low_latency)),
            SettingChoice(BufferMode.BALANCED.key, tr(language, R.string.balanced)),
            SettingChoice(BufferMode.UNSTABLE.key, tr(language, R.string.unstable_link)),
        ), settings.buffer.key, { key -> SettingsStore.update(context, true) { it.copy(buffer = BufferMode.from(key)) } }, mapOf(
            BufferMode.LOW_LATENCY.key to tr(language, R.string.buffer_hint_fast),
            BufferMode.BALANCED.key to tr(language, R.string.buffer_hint_balanced),
            BufferMode.UNSTABLE.key to tr(language, R.string.buffer_hint_unstable),
        ))
        // Passes an empty description, as the seek step, controls timeout and auto-play rows also
        // do.
        if (part == SettingsPart.PLAYER) SettingOptions(tr(language, R.string.aspect_ratio_2), "", listOf(
            SettingChoice(AspectMode.FIT.key, tr(language, R.string.fit)),
            SettingChoice(AspectMode.FILL.key, tr(language, R.string.fill)),
            SettingChoice(AspectMode.RATIO_16_9.key, "16:9"),
            SettingChoice(AspectMode.RATIO_4_3.key, "4:3"),
            SettingChoice(AspectMode.ORIGINAL.key, tr(language, R.string.original)),
        ), settings.aspect.key, { key -> SettingsStore.update(context) { it.copy(aspect = AspectMode.from(key)) } })
        // [Live] clock position in full screen; "Hidden" turns the clock off.
        if (part == SettingsPart.LIVE) SettingOptions(tr(language, R.string.clock_in_full_screen), tr(language, R.string.the_device_time_shown_over_the_video), listOf(
            SettingChoice(ClockPosition.TOP_LEFT.key, tr(language, R.string.top_left)),
            SettingChoice(ClockPosition.TOP_RIGHT.key, tr(language, R.string.top_right)),
            SettingChoice(ClockPosition.BOTTOM_LEFT.key, tr(language, R.string.bottom_left)),
            SettingChoice(ClockPosition.BOTTOM_RIGHT.key, tr(language, R.string.bottom_right)),
            SettingChoice(ClockPosition.OFF.key, tr(language, R.string.hidden)),
        ), settings.playerClock.key, { key -> SettingsStore.update(context) { it.copy(playerClock = ClockPosition.from(key)) } })
        // Kept in SettingsStore, unlike the on-screen tech panel just below, which lives in
        // ExtraSettings.
        if (part == SettingsPart.LIVE) SettingToggle(tr(language, R.string.connections_in_full_screen), tr(language, R.string.connections_in_full_screen_hint), settings.showConnections) { on -> SettingsStore.update(context) { it.copy(showConnections = on) } }
        // [Live] the statistics panel over the full-screen video (ExtraSettings.techInfo).
        if (part == SettingsPart.LIVE) SettingToggle(tr(language, R.string.technical_info_on_screen), tr(language, R.string.full_screen_live_tv_resolution_frame), ExtraSettings.techInfo) { ExtraSettings.setTechInfo(context, it) }
        // [Live] channel-info bar style: Full, Compact or channel name only.
        if (part == SettingsPart.LIVE) SettingOptions(tr(language, R.string.info_bar_style), tr(language, R.string.info_bar_style_desc), listOf(
            SettingChoice(InfoBarStyle.FULL.key, tr(language, R.string.info_bar_full)),
            SettingChoice(InfoBarStyle.COMPACT.key, tr(language, R.string.info_bar_compact)),
            SettingChoice(InfoBarStyle.NAME_ONLY.key, tr(language, R.string.info_bar_name_only)),
        ), settings.infoBarStyle.key, { key -> SettingsStore.update(context) { it.copy(infoBarStyle = InfoBarStyle.from(key)) } }, mapOf(
            InfoBarStyle.FULL.key to tr(language, R.string.info_bar_full_hint),
            InfoBarStyle.COMPACT.key to tr(language, R.string.info_bar_compact_hint),
            InfoBarStyle.NAME_ONLY.key to tr(language, R.string.info_bar_name_only_hint),
        ))
        // This PLAYER switch is stored as showTechInfo in SettingsStore. It is a separate value
        // from ExtraSettings.techInfo used by the LIVE row above.
        if (part == SettingsPart.PLAYER) SettingToggle(tr(language, R.string.technical_info), tr(language, R.string.in_the_live_info_bar_resolution_frame), settings.showTechInfo) { on -> SettingsStore.update(context) { it.copy(showTechInfo = on) } }
        // Only shown in the VOD part; it stores resumePlayback.
        if (part == SettingsPart.VOD) SettingToggle(tr(language, R.string.resume_playback), tr(language, R.string.movies_and_series_start_again_where_you), settings.resumePlayback) { on -> SettingsStore.update(context) { it.copy(resumePlayback = on) } }
        // Only shown in the VOD part; it stores autoPlayNextEpisode.
        if (part == SettingsPart.VOD) SettingToggle(tr(language, R.string.auto_play_next_episode), "", settings.autoPlayNextEpisode) { on -> SettingsStore.update(context) { it.copy(autoPlayNextEpisode = on) } }
        // [Player] seek step and controls timeout.
        if (part == SettingsPart.PLAYER) SettingOptions(tr(language, R.string.seek_step), "", listOf(
            SettingChoice("10", "10 s"), SettingChoice("30", "30 s"), SettingChoice("60", "60 s"),
        ), settings.seekStepSeconds.toString(), { key -> SettingsStore.update(context) { it.copy(seekStepSeconds = key.toIntOrNull() ?: 10) } })
        // Keys are milliseconds written as strings, so the stored Int is turned back into a string
        // to find the selected choice. The fallback of 5000 is used only if a key does not parse
        // as a number, just as the seek step falls back to 10.
        if (part == SettingsPart.PLAYER) SettingOptions(tr(language, R.string.controls_timeout), "", listOf(
            SettingChoice("3000", "3 s"), SettingChoice("5000", "5 s"), SettingChoice("8000", "8 s"), SettingChoice("12000", "12 s"),
        ), settings.controlsTimeoutMs.toString(), { key -> SettingsStore.update(context) { it.copy(controlsTimeoutMs = key.toIntOrNull() ?: 5000) } })
        // [Live] startup channel choice: Automatic → favorites → last watched.
        if (part == SettingsPart.LIVE) SettingOptions(tr(language, R.string.when_live_tv_opens), tr(language, R.string.automatic_opens_favorites_when_you_have), listOf(
            SettingChoice(StartupChannelMode.NONE.key, tr(language, R.string.automatic), tr(language, R.string.auto)),
            SettingChoice(StartupChannelMode.FAVORITE.key, tr(language, R.string.favorites)),
            SettingChoice(StartupChannelMode.LAST.key, tr(language, R.string.last_watched)),
        ), settings.startupChannel.key, { key -> SettingsStore.update(context) { it.copy(startupChannel = StartupChannelMode.from(key)) } })
        // Header for the two external player pickers.
        if (part == SettingsPart.PLAYER) SettingGroup(tr(language, R.string.player))
        // The row shows the chosen app's label, or the built-in title. Tapping it raises only the
        // live flag, which opens the shared dialog in live mode.
        if (part == SettingsPart.PLAYER) SettingPicker(tr(language, R.string.player_for_live_tv), tr(language, R.string.an_external_player_loses_zapping_and_the), playerLabel(builtInTitle, context, settings.externalPlayerLive)) { showPicker = true }
        // Raises only the movie flag, so the shared dialog reads and writes externalPlayerVod.
        if (part == SettingsPart.PLAYER) SettingPicker(tr(language, R.string.player_for_movies_and_series), tr(language, R.string.excellent_for_movies_and_series_average), playerLabel(builtInTitle, context, settings.externalPlayerVod)) { showPickerVod = true }

        // [Player] Dolby rows only when the device reports Dolby support.
        if (part == SettingsPart.PLAYER && dolby.any) {
            // The group and codec line appear only when dolby.any is true. Each row below then has
            // its own capability check.
            SettingGroup(tr(language, R.string.dolby))
            // Lists the reported codecs separated by commas. An entry equal to "passthrough" is
            // replaced by its translated label and every other entry is shown as given.
            Text(tr(language, R.string.on_this_device) + dolby.codecs.joinToString(", ") { if (it == "passthrough") tr(language, R.string.passthrough_audio) else it },
                color = ctlTextSecondary, fontSize = 13.sp,
                modifier = Modifier.padding(start = 2.dp, end = 0.dp, top = 0.dp, bottom = 8.dp))
            // The Dolby Vision row appears only when the device reports vision support; it shares
            // the three choices from dolbyChoices.
            if (dolby.vision) SettingOptions(tr(language, R.string.dolby_vision), tr(language, R.string.dolby_hdr_picture_when_the_channel), dolbyChoices(language), settings.dolbyVision.key, { key -> SettingsStore.update(context) { it.copy(dolbyVision = DolbyMode.from(key)) } })
            // The audio row needs digital decoding or passthrough. When the device reports
            // neither, the row is left out even if the Dolby group is shown.
            if (dolby.digital || dolby.passthrough) {
                // Atmos devices get the Atmos title and description.
                SettingOptions(if (dolby.atmos) tr(language, R.string.dolby_atmos) else tr(language, R.string.dolby_sound),
                    if (dolby.atmos) tr(language, R.string.forced_sends_the_dolby_sound_untouched) else tr(language, R.string.this_device_decodes_dolby_but_has_no),
                    dolbyChoices(language), settings.dolbyAudio.key, { key -> SettingsStore.update(context) { it.copy(dolbyAudio = DolbyMode.from(key)) } })
            }
        }

        // [Audio]
        if (part == SettingsPart.AUDIO) SettingGroup(tr(language, R.string.audio_and_subtitles))
        // The switch writes preferOriginalAudio.
        if (part == SettingsPart.AUDIO) SettingToggle(tr(language, R.string.prefer_the_original_version), tr(language, R.string.keeps_the_programme_s_original_language), settings.preferOriginalAudio) { on -> SettingsStore.update(context) { it.copy(preferOriginalAudio = on) } }
        // "auto" stands for no preference, stored as an empty string.
        if (part == SettingsPart.AUDIO) SettingOptions(tr(language, R.string.preferred_audio_language), tr(language, R.string.picked_automatically_when_the_channel_or), audioLanguageChoices(language), settings.preferredAudioLanguage.ifBlank { "auto" }, { key -> SettingsStore.update(context) { it.copy(preferredAudioLanguage = if (key == "auto") "" else key) } })
        // Uses the same choice list and the same blank-to-"auto" mapping as the audio language.
        // For example, a stored "" shows as "auto", picking "eng" stores "eng", and picking "auto"
        // stores "" again.
        if (part == SettingsPart.AUDIO) SettingOptions(tr(language, R.string.subtitle_language), tr(language, R.string.for_movies_and_series_live_tv_no_longer), audioLanguageChoices(language), settings.preferredSubtitleLanguage.ifBlank { "auto" }, { key -> SettingsStore.update(context) { it.copy(preferredSubtitleLanguage = if (key == "auto") "" else key) } })
        // The switch writes subtitlesOnByDefault.
        if (part == SettingsPart.AUDIO) SettingToggle(tr(language, R.string.subtitles_on_by_default), tr(language, R.string.when_a_movie_or_episode_opens_the), settings.subtitlesOnByDefault) { on -> SettingsStore.update(context) { it.copy(subtitlesOnByDefault = on) } }
        // [Audio] Subtitle background behind the text.
        if (part == SettingsPart.AUDIO) {
            // One choice per SubtitleBackground entry, in declaration order, each labelled by
            // SubtitleStyle, so a new entry shows up here without editing this row.
            val subStyleChoices = SubtitleBackground.entries.map { SettingChoice(it.key, SubtitleStyle.label(language, it)) }
            // The choice is stored through SubtitleBackground.from on the picked key.
            SettingOptions(tr(language, R.string.subtitle_background), tr(language, R.string.subtitle_background_desc), subStyleChoices, settings.subtitleBackground.key, { key -> SettingsStore.update(context) { it.copy(subtitleBackground = SubtitleBackground.from(key)) } })
        }
        // Subtitle size: −/+ in steps of 2, the buttons stop at 12 and 36.
        if (part == SettingsPart.AUDIO) SubtitleSizeSetting(language, settings.subtitleSize, settings.subtitleBackground) { size -> SettingsStore.update(context) { it.copy(subtitleSize = clampSubtitleSize(size)) } }

        // Switches kept in ExtraSettings plus the gesture switches, per part and device type.
        PlaybackExtraToggles(language = language, part = part)

        // Bottom spacing after the last row of every part.
        Spacer(Modifier.height(18.dp))
    }

    // The dialog is drawn outside the column so it does not take part in the row layout. If both
    // flags were ever set, the live picker wins.
    if (showPicker || showPickerVod) {
        // Captured at composition, so onPick writes the field for the picker that was open when
        // the dialog was built.
        val isLive = showPicker
        // Gives the dialog the stored package name for this picker, or an empty string for the
        // built-in player.
        val current = if (isLive) settings.externalPlayerLive else settings.externalPlayerVod
        // Both dismissing and picking clear both flags. That changes the keys of the remembered
        // choices, so players are detected again the next time the section recomposes.
        PlayerPickerDialog(
            language = language,
            choices = choices,
            builtInTitle = builtInTitle,
            selected = current,
            onDismiss = { showPicker = false; showPickerVod = false },
            onPick = { pkg ->
                SettingsStore.update(context) { if (isLive) it.copy(externalPlayerLive = pkg) else it.copy(externalPlayerVod = pkg) }
                showPicker = false; showPickerVod = false
            },
        )
    }
}

/** 36 dp −/+ button for the size row; muted text whenever disabled. */
@Composable
private fun SizeStepButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // Set from onFocusChanged; it switches the fill, the border and the text colour.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    // 1 dp border on the deep surface; focus thickens it and switches to the accent colours.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(shape)
            .background(if (focused) LivaColors.softFocus(LivaColors.FocusedFill) else LivaColors.SurfaceDeep)
            .border(if (focused) 2.dp else 1.dp, if (focused) LivaColors.Accent else LivaColors.Border, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable { if (enabled) onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Muted text for a disabled button takes priority over focus. The button stays focusable
        // and clickable, and only the onClick call is skipped, so a remote can still land on a
        // disabled button.
        Text(text, color = when { !enabled -> LivaColors.TextMuted; focused -> LivaColors.onFocus(LivaColors.AccentLight); else -> LivaColors.onFocusIf(focused, LivaColors.TextPrimary) }, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Subtitle size row with −/value/+ and a preview of the current style. */
@Composable
private fun SubtitleSizeSetting(language: AppLanguage, value: Int, bgMode: SubtitleBackground, onChange: (Int) -> Unit) {
    // One card holds both the stepper row and the preview.
    val shape = RoundedCornerShape(11.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(LivaColors.Surface, shape)
            .border(1.dp, LivaColors.Border, shape)
            .padding(13.dp),
    ) {
        // The labels on the left take the free width, and the minus button, value and plus button
        // keep fixed sizes on the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets both label lines shrink and cut off with an ellipsis, while the
            // buttons keep their 36 dp.
            Column(modifier = Modifier.weight(1f)) {
                // Row title, shown on a single line.
                Text(tr(language, R.string.subtitle_size), color = LivaColors.TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                // Hint line under the title, also cut to a single line.
                Text(tr(language, R.string.subtitle_size_range), color = LivaColors.TextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Gap between the labels and the stepper.
            Spacer(Modifier.width(10.dp))
            // Enabled only above 12. For example, at 14 a press sends 12 and the button then
            // disables; the caller passes every new value through clampSubtitleSize before storing
            // it.
            SizeStepButton("−", value > 12) { onChange(value - 2) }
            // A fixed 40 dp width keeps the plus button in place whatever digits the value shows.
            Text("$value", color = LivaColors.Accent, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1, modifier = Modifier.width(40.dp))
            // Enabled only below 36. For example, at 34 a press sends 36 and the button then
            // disables.
            SizeStepButton("+", value < 36) { onChange(value + 2) }
        }
        // Gap between the stepper row and the preview.
        Spacer(Modifier.height(10.dp))
        // Preview: the sample line over a dark gradient, drawn with the chosen size and background.
        val swatch = Brush.horizontalGradient(
            listOf(Color(0xFF6B5A45), Color(0xFF2E3A52), Color(0xFF1A2233)),
        )
        // At least 70 dp tall, with content aligned to the bottom centre, so the sample line sits
        // where subtitles are drawn over video.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 70.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(swatch)
                .padding(10.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Uses the same SubtitleStyle calls for colour and text style as real subtitles, with
            // the current size and background, so the preview changes with every step. Text past
            // two lines is cut off with an ellipsis.
            Text(
                tr(language, R.string.subtitle_preview_text),
                modifier = Modifier
                    .background(SubtitleStyle.backgroundColor(bgMode), RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = SubtitleStyle.textStyle(value, bgMode),
            )
        }
    }
    // Spacing below the card, outside its border.
    Spacer(Modifier.height(6.dp))
}

/** Language options for the audio and subtitle preferences; "auto" means no preference. */
fun audioLanguageChoices(language: AppLanguage): List<SettingChoice> = listOf(
    SettingChoice("auto", tr(language, R.string.automatic), tr(language, R.string.auto)),
    SettingChoice("fra", tr(language, R.string.french)),
    SettingChoice("tur", tr(language, R.string.turkish)),
    SettingChoice("eng", tr(language, R.string.english)),
    SettingChoice("ara", tr(language, R.string.arabic)),
    SettingChoice("deu", tr(language, R.string.german)),
    SettingChoice("spa", tr(language, R.string.spanish)),
)

/** Climbs the ContextWrapper chain to the first Activity. */
private fun Context.findHostActivity(): Activity? {
    // The Activity check comes before unwrapping because an Activity is itself a ContextWrapper.
    var c: Context = this
    // The loop stops with null when the chain reaches a context that is not a wrapper and no
    // Activity was found on the way.
    while (c is ContextWrapper) { if (c is Activity) return c; c = c.baseContext }
    // Callers must handle null; the phone remote toggle then saves the setting without starting
    // the link.
    return null
}

/** Dolby mode options: automatic/forced/off; used for both the video and the audio row. */
fun dolbyChoices(language: AppLanguage): List<SettingChoice> = listOf(
    SettingChoice(DolbyMode.AUTO.key, tr(language, R.string.automatic), tr(language, R.string.auto)),
    SettingChoice(DolbyMode.PREFER.key, tr(language, R.string.forced)),
    SettingChoice(DolbyMode.OFF.key, tr(language, R.string.off)),
)

/** Label of the chosen player; the built-in title when none is set or its label is unknown. */
private fun playerLabel(builtInTitle: String, context: Context, pkg: String): String =
    if (pkg.isBlank()) builtInTitle
    else ExternalPlayers.labelOf(context, pkg) ?: builtInTitle

/** "%.1f" with Locale.US, so the decimal separator is always a point. */
fun Float.formatScale(): String = String.format(Locale.US, "%.1f", this)
