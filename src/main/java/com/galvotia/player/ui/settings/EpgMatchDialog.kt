package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.EpgOverrides
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.data.xtream.loadXmlTvChannelList
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matches channels with the guide by hand: first a channel of the cached list, then one of the
 * guide's channels, which becomes that channel's EPG id (EpgOverrides); "None" drops the match.
 */
@Composable
fun EpgMatchDialog(language: AppLanguage, serverUrl: String, username: String, password: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    var channels by remember { mutableStateOf<List<XtreamLiveChannel>?>(null) }
    var guide by remember { mutableStateOf<List<Pair<String, String>>?>(null) }
    var guideFailed by remember { mutableStateOf(false) }
    var guideAttempt by remember { mutableStateOf(0) }
    var picked by remember { mutableStateOf<XtreamLiveChannel?>(null) }
    var query by remember { mutableStateOf("") }
    // Reloaded after each match, so the rows show the new EPG id.
    val version = EpgOverrides.version
    LaunchedEffect(serverUrl, username, version) {
        channels = withContext(Dispatchers.IO) { loadOverriddenChannels(context, serverUrl, username, password) }.orEmpty()
    }
    LaunchedEffect(serverUrl, username, guideAttempt) {
        val result = XtreamApi(serverUrl, username, password).loadXmlTvChannelList(SettingsStore.current.epgUrl)
        guide = result.getOrNull()
        guideFailed = result.isFailure
    }
    val channel = picked
    val needle = query.trim()
    AlertDialog(
        onDismissRequest = { if (channel != null) picked = null else onDismiss() },
        containerColor = LivaColors.surface,
        title = {
            HideSystemBarsInDialog()
            Column {
                Text(tr(language, R.string.match_epg_channels), color = LivaColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(
                    channel?.name ?: tr(language, R.string.pick_a_channel_s_guide_by_hand_when_it),
                    color = LivaColors.textMuted, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        },
        text = {
            Column(Modifier.fillMaxWidth()) {
                SearchField(query, tr(language, R.string.search_channel)) { query = it }
                Spacer(Modifier.height(8.dp))
                if (channel == null) {
                    val list = channels
                    val shown = list.orEmpty().filter { needle.isEmpty() || it.name.contains(needle, true) }
                    when {
                        list == null -> EpgNote(tr(language, R.string.loading_channels))
                        shown.isEmpty() -> EpgNote(tr(language, R.string.no_channels_found))
                        else -> LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            itemsIndexed(shown, key = { _, it -> it.streamId }) { index, it ->
                                f(it.name, it.epgChannelId.ifBlank { "—" }, true, {
                                    if (guide == null && guideFailed) {
                                        guideFailed = false
                                        guideAttempt++
                                    }
                                    picked = it
                                    query = ""
                                }, index)
                            }
                        }
                    }
                } else {
                    val list = guide
                    val shown = list.orEmpty().filter { (id, name) -> needle.isEmpty() || name.contains(needle, true) || id.contains(needle, true) }
                    when {
                        list == null -> EpgNote(tr(language, if (guideFailed) R.string.could_not_read_the_xmltv_guide else R.string.loading_2))
                        list.isEmpty() -> EpgNote(tr(language, R.string.no_channel_in_the_guide))
                        else -> LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            item(key = "") {
                                f(tr(language, R.string.none), "", channel.epgChannelId.isNotBlank(), {
                                    EpgOverrides.set(context, channel.streamId, null)
                                    picked = null
                                }, -1)
                            }
                            if (shown.isEmpty()) item { EpgNote(tr(language, R.string.no_channel_found_in_this_guide)) }
                            itemsIndexed(shown, key = { _, it -> it.first }) { index, (id, name) ->
                                f(name, id, true, {
                                    EpgOverrides.set(context, channel.streamId, id)
                                    picked = null
                                    query = ""
                                }, index)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = { if (channel != null) picked = null else onDismiss() }) {
                Text(tr(language, if (channel != null) R.string.back_2 else R.string.close), color = LivaColors.textSecondary, fontSize = 13.sp)
            }
        },
    )
}

/** One row of the match lists: a title over its subtitle; disabled rows take no click. */
@Composable
private fun f(title: String, subtitle: String, enabled: Boolean, supplier: () -> Unit, index: Int) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(9.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (focused) LivaColors.softFocus(LivaColors.focusedFill) else LivaColors.surfaceDeep, shape)
            .border(if (focused) 2.dp else 1.dp, if (focused) LivaColors.accent else LivaColors.border, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(enabled = enabled, onClick = supplier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (index >= 0) {
            Text("${index + 1}", Modifier.width(34.dp), color = LivaColors.textMuted, fontSize = 11.sp)
        }
        Column(Modifier.weight(1f)) {
            Text(
                title, color = if (enabled) LivaColors.onFocusIf(focused, LivaColors.textPrimary) else LivaColors.textMuted,
                fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = LivaColors.onFocusIf(focused, LivaColors.textSecondary), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun SearchField(value: String, hint: String, onChange: (String) -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier
            .fillMaxWidth()
            .background(LivaColors.surfaceDeep, shape)
            .border(1.dp, LivaColors.border, shape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        if (value.isEmpty()) Text(hint, color = LivaColors.textMuted, fontSize = 13.sp)
        BasicTextField(
            value, onChange, Modifier.fillMaxWidth(), singleLine = true,
            textStyle = TextStyle(color = LivaColors.textPrimary, fontSize = 13.sp),
            cursorBrush = SolidColor(LivaColors.accent),
        )
    }
}

@Composable
private fun EpgNote(text: String) {
    Text(text, Modifier.padding(vertical = 12.dp), color = LivaColors.textMuted, fontSize = 13.sp)
}
