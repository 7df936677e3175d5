package com.galvotia.player.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.PlaylistHealth
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.pp3
import unnamed.pt0

/**
 * Verilen listelerin sağlığını arka planda denetler. Zaten bir denetim sürüyorsa
 * ya da liste boşsa hiçbir şey yapmaz; biten her liste sayacı ve tiki artırır.
 */
private fun startCheck(
    targets: List<PlaylistAccount>,
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    checkedCount: MutableState<Int>,
    total: MutableState<Int>,
    healthTick: MutableState<Int>,
) {
    // A running check or an empty list leaves every counter untouched.
    if (!checking.value && targets.isNotEmpty()) {
        checking.value = true
        checkedCount.value = 0
        total.value = targets.size
        scope.launch {
            try {
                PlaylistHealth.checkAll(targets) { _, _ ->
                    checkedCount.value = checkedCount.value + 1
                    healthTick.value = healthTick.value + 1
                }
            } finally {
                checking.value = false
                // One last tick lets observers refresh even when no list reported back.
                healthTick.value = healthTick.value + 1
            }
        }
    }
}

/** Seçim kipini verilen kimliklerle başlatır. */
private fun startSelecting(selection: MutableList<String>, selecting: MutableState<Boolean>, ids: List<String>) {
    // Replaces the previous selection rather than adding to it; duplicate ids are kept.
    selection.clear()
    selection.addAll(ids)
    selecting.value = true
}

private fun stopSelecting(selection: MutableList<String>, selecting: MutableState<Boolean>) {
    selecting.value = false
    selection.clear()
}

/**
 * Aktif listenin adını gösteren pil. Tıklanınca liste seçim diyaloğunu açar.
 */
@Composable
fun PlaylistPickerPill(
    language: AppLanguage,
    title: String,
    compact: Boolean,
    shape: FocusRequester? = null,
    onClick: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val mergedSelected by MergedSources.selectedIds.collectAsState()
    // Runs once each time the pill enters composition, so the selected ids are reloaded then.
    LaunchedEffect(Unit) { MergedSources.refresh(context) }
    /**
     * Aktif listenin adı; yoksa birleşik seçimdeki ilk listenin adı, o da yoksa başlık.
     * Birden çok kaynak seçiliyse yanına seçili kaynak sayısı eklenir.
     */
    val liveLabel = remember(mergedSelected, title) {
        val accounts = PlaylistAccounts.list(context)
        // The active account wins; otherwise the first account, in stored order, whose id is in
        // the merged selection.
        val active = PlaylistAccounts.active(context)?.label
            ?: accounts.firstOrNull { it.id in mergedSelected }?.label
            ?: title.ifBlank { pickerStrings(language).title }
        val extra = mergedSelected.size
        // The count is every selected source, including the one named: "Home" with three selected
        // shows "Home  +3"; with one or none, only the name.
        if (extra > 1) "$active  +$extra" else active
    }
    val showPicker = remember { mutableStateOf(false) }
    val focused = remember { mutableStateOf(false) }
    /** Onay tuşunun basılışı bu pil odaktayken görüldü mü. */
    val modeCache = remember { booleanArrayOf(false) }

    val diameter = if (compact) 34.dp else livaButtonSize()
    val fill = LivaColors.let { if (focused.value) it.softFocus(it.focusedFill) else it.surface }
    val ring = LivaColors.let { if (focused.value) it.accentLight else it.border }

    val pillMod = modifier
        .heightIn(min = diameter)
        .widthIn(max = if (compact) 190.dp else 300.dp)
        .clip(CircleShape)
        .background(fill)
        .border(if (focused.value) 2.dp else 1.dp, ring, CircleShape)
        .then(if (shape != null) Modifier.focusRequester(shape) else Modifier)
        .onFocusChanged {
            focused.value = it.isFocused
            // Losing focus drops a pending press, so its release after focus returns does nothing.
            if (!it.isFocused) modeCache[0] = false
        }
        .focusProperties { if (onClick != null) down = onClick }
        .onPreviewKeyEvent { event ->
            val confirm = event.key == Key.DirectionCenter || event.key == Key.Enter
            when {
                // Consuming the press keeps the clickable below from also reacting; the picker
                // opens on the matching release instead.
                confirm && event.type == KeyEventType.KeyDown -> {
                    modeCache[0] = true
                    true
                }
                // Opens the picker on release only if the press began while this pill had focus,
                // so a confirm key held while focus arrives here does not open it.
                confirm && event.type == KeyEventType.KeyUp && modeCache[0] -> {
                    modeCache[0] = false
                    showPicker.value = true
                    true
                }
                // Down moves focus to the given requester directly rather than leaving the move to
                // default focus search.
                event.key == Key.DirectionDown && event.type == KeyEventType.KeyDown && onClick != null -> {
                    onClick.requestFocus()
                    true
                }
                else -> false
            }
        }
        .clickable { showPicker.value = true }
        .padding(start = if (compact) 10.dp else 14.dp, end = if (compact) 8.dp else 10.dp)

    Row(
        modifier = pillMod,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            pp3.b(),
            contentDescription = null,
            modifier = Modifier.size(if (compact) 18.dp else 22.dp),
            tint = if (focused.value) LivaColors.onFocus(LivaColors.accentLight) else LivaColors.accent,
        )
        Spacer(Modifier.width(if (compact) 6.dp else 8.dp))
        Text(
            text = liveLabel,
            modifier = Modifier.weight(1f, fill = false),
            color = LivaColors.onFocusIf(focused.value, LivaColors.textPrimary),
            fontSize = if (compact) 12.sp else 14.sp,
            fontWeight = pt0.i,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
        Spacer(Modifier.width(4.dp))
        Icon(
            Icons.Filled.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier.size(if (compact) 18.dp else 22.dp),
            tint = LivaColors.onFocusIf(focused.value, LivaColors.textSecondary),
        )
    }

    val multi = showPicker.value
    if (multi) {
        PlaylistPickerDialog(
            language = language,
            onDismiss = { showPicker.value = false },
        )
    }
}
