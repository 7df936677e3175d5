/*
 * Navigation UI built on the QuickDestination entries, in enum order, with labels and icons shared
 * through labelOf and iconOf. QuickNavRail draws one RailItem per destination, and each item
 * registers its window centre height with NavRailFocus every time it is placed.
 * Modifier.leftToNavRail records its element's centre in the same window coordinates and hands it
 * to LeftToNavRailHandler, so the two can be compared. ImmersiveScreen raises NavChrome's
 * immersive count, and while that count is above zero the rail composes nothing. QuickMenuDialog
 * lists the same destinations and adds a private-mode switch and, when TvLink has an address, a
 * row that opens TvLinkDialog.
 */
package com.galvotia.player.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.SportsSoccer
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

// Kotlin form of the quick menu file: the nav rail, the D-pad jump to it, the immersive marker and
// the quick menu dialog. LeftToNavRailHandler, QuickNavRailBackHandler, NavItemDisposable and
// ImmersiveScreenDisposable are its parts.

/** The twelve labels, in QuickStrings' own order. */
private fun quickStrings(language: AppLanguage) = QuickStrings(
    tr(language, R.string.home), tr(language, R.string.live_tv_6), tr(language, R.string.programme_guide_2),
    tr(language, R.string.sport_hub), tr(language, R.string.movies), tr(language, R.string.series),
    tr(language, R.string.search_3), tr(language, R.string.settings_2), tr(language, R.string.more),
    tr(language, R.string.menu), tr(language, R.string.private_mode),
    tr(language, R.string.nothing_is_saved_in_history_continue),
)

/**
 * Neither this when nor iconOf has an else branch. A new QuickDestination entry must be mapped in
 * both, or they will not compile.
 */
private fun QuickStrings.labelOf(destination: QuickDestination): String = when (destination) {
    QuickDestination.HOME -> home
    QuickDestination.LIVE -> live
    QuickDestination.GUIDE -> guide
    QuickDestination.SPORT -> sport
    QuickDestination.MOVIES -> movies
    QuickDestination.SERIES -> series
    QuickDestination.SEARCH -> search
    QuickDestination.SETTINGS -> settings
}

/**
 * Icons for the same destinations, used by both the rail and the menu.
 */
private fun iconOf(destination: QuickDestination): ImageVector = when (destination) {
    QuickDestination.HOME -> Icons.Rounded.Home
    QuickDestination.LIVE -> Icons.Rounded.LiveTv
    QuickDestination.GUIDE -> Icons.Rounded.CalendarMonth
    QuickDestination.SPORT -> Icons.Rounded.SportsSoccer
    QuickDestination.MOVIES -> Icons.Rounded.Movie
    QuickDestination.SERIES -> Icons.Rounded.VideoLibrary
    QuickDestination.SEARCH -> Icons.Rounded.Search
    QuickDestination.SETTINGS -> Icons.Rounded.Settings
}

/**
 * D-pad Left on this element jumps to the nav rail item nearest to its height; Right on the rail
 * then comes back to [focusRequester] (or to this element). Nothing changes when not [enabled].
 */
fun Modifier.leftToNavRail(enabled: Boolean = true, focusRequester: FocusRequester? = null): Modifier =
    if (!enabled) this else composed {
        // Used only when the caller passes no focusRequester.
        val own = remember { FocusRequester() }
        // Negative until the element has been placed once.
        val centerY = remember { floatArrayOf(-1f) }
        // The handler is rebuilt only when focusRequester changes. Because it holds the centerY
        // array itself, it always reads the latest value written by onGloballyPositioned. For
        // example, a top of 300 px and a height of 100 px store 350.
        val handler = remember(focusRequester) { LeftToNavRailHandler(centerY, focusRequester ?: own) }
        (if (focusRequester == null) Modifier.focusRequester(own) else Modifier)
            .onGloballyPositioned { centerY[0] = it.positionInWindow().y + it.size.height / 2f }
            .onPreviewKeyEvent(handler)
    }

/** Marks a full-screen view: while one is shown, the nav rail is hidden. */
@Composable
fun ImmersiveScreen() {
    // Keyed on Unit, so the count goes up once each time this enters composition. Because it is a
    // count, several immersive screens can be shown at once.
    DisposableEffect(Unit) {
        NavChrome.INSTANCE.immersive = NavChrome.INSTANCE.immersive + 1
        ImmersiveScreenDisposable()
    }
}

/**
 * The vertical rail of destinations beside the home screen. Each item registers its height with
 * [NavRailFocus] so that D-pad Left from the content lands on the nearest one.
 */
@Composable
fun QuickNavRail(
    language: AppLanguage,
    current: QuickDestination?,
    onSelect: (QuickDestination) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning early takes every RailItem out of composition, which disposes their
    // NavItemDisposable effects.
    if (NavChrome.INSTANCE.immersive > 0) return
    // The labels are rebuilt only when the language changes.
    val strings = remember(language) { quickStrings(language) }
    // The rail is 92 dp wide and each item is 80 dp, leaving a 6 dp margin on each side.
    Box(modifier.fillMaxHeight().width(92.dp).background(LivaColors.surfaceDeep)) {
        // onPreviewKeyEvent on the column sees key events before the focused rail item does.
        Column(
            Modifier.fillMaxHeight().onPreviewKeyEvent(QuickNavRailBackHandler(this))
                .verticalScroll(rememberScrollState()).padding(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The index becomes the item's railKey and its NavRailFocus id, so ids follow enum
            // order from 0 at the top. HOME is 0 and SETTINGS is 7.
            QuickDestination.entries.forEachIndexed { index, destination ->
                RailItem(index, strings.labelOf(destination), iconOf(destination), destination == current) {
                    onSelect(destination)
                }
            }
        }
    }
}

/**
 * One rail entry. Its focus requester and centre height are what NavRailFocus picks from.
 */
@Composable
private fun RailItem(railKey: Int, label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    // A requester for each item, handed to NavRailFocus so focus can be moved to this item from
    // elsewhere.
    val requester = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    // Keyed on railKey, so the disposable runs when the item leaves composition or its key
    // changes.
    DisposableEffect(railKey) { NavItemDisposable(railKey) }
    // Focus wins over selection, so the current destination still shows as focused while the D-pad
    // is on it.
    val fill = when {
        focused -> LivaColors.focusedFill
        selected -> LivaColors.selectedFill
        else -> LivaColors.surfaceDeep
    }
    // Runs again each time the item is placed. Registering the same id replaces the old entry, so
    // NavRailFocus keeps one entry per item with its latest centre. For example, a top of 200 and
    // a height of 60 give 230.
    Column(
        Modifier.width(80.dp).background(fill, RoundedCornerShape(14.dp))
            .onGloballyPositioned { NavRailFocus.register(railKey, requester, it.positionInWindow().y + it.size.height / 2f) }
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is tinted with the accent when selected or focused, and otherwise with the
        // secondary text colour.
        val tint = if (selected || focused) LivaColors.onFocusIf(focused, LivaColors.accent) else LivaColors.textSecondary
        Icon(icon, null, tint = tint, modifier = Modifier.size(24.dp))
        Text(label, color = LivaColors.onFocusIf(focused, LivaColors.textPrimary), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The quick menu (Menu key): every destination, the current one marked, and the private-mode
 * switch. Choosing a destination closes the menu first.
 */
@Composable
fun QuickMenuDialog(
    language: AppLanguage,
    current: QuickDestination?,
    onSelect: (QuickDestination) -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is used to load and set PrivateMode from inside the dialog.
    val context = LocalContext.current
    val strings = remember(language) { quickStrings(language) }
    val first = remember { FocusRequester() }
    // Loads the stored private-mode flag once per context, before enabled is read below.
    remember(context) { PrivateMode.INSTANCE.ensure(context); true }
    // TvLinkDialog is composed beside the menu dialog, not inside it, and its close callback
    // clears this flag.
    var linkOpen by remember { mutableStateOf(false) }
    if (linkOpen) TvLinkDialog(language) { linkOpen = false }
    // A dismiss request only calls onDismiss. Removing the dialog is up to the caller.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.widthIn(max = 420.dp).background(LivaColors.surface, RoundedCornerShape(20.dp))
                .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The menu title, from the shared QuickStrings.
            Text(strings.menu, color = LivaColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.size(4.dp))
            // Only the first row gets the requester that receives initial focus.
            QuickDestination.entries.forEachIndexed { index, destination ->
                MenuRow(
                    strings.labelOf(destination), null, iconOf(destination), destination == current,
                    if (index == 0) Modifier.focusRequester(first) else Modifier,
                ) { onDismiss(); onSelect(destination) }
            }
            Spacer(Modifier.size(4.dp))
            // Read during composition. The click toggles to the opposite of this captured value.
            val enabled = PrivateMode.INSTANCE.enabled
            // Passing switch makes a Switch appear, and the non-null switch also keeps this row
            // off the selected fill.
            MenuRow(strings.privateMode, strings.privateHint, Icons.Rounded.VisibilityOff, enabled, Modifier, switch = enabled) {
                PrivateMode.INSTANCE.set(context, !enabled)
            }
            // While the phone link runs (TV): its address, QR code and code.
            if (TvLink.address != null) MenuRow(tr(language, R.string.remote), null, Icons.Rounded.Smartphone, false, Modifier) { linkOpen = true }
        }
        // Inside the dialog's own composition, once its first row is there.
        LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
    }
}

/**
 * A full-width menu row with an icon, a title, an optional subtitle and an optional trailing
 * switch.
 */
@Composable
private fun MenuRow(
    title: String,
    subtitle: String?,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier,
    switch: Boolean? = null,
    onClick: () -> Unit,
) {
    // The local focus flag that sets the row's fill and colours.
    var focused by remember { mutableStateOf(false) }
    // Fill priority: focused, then selected rows without a switch, then the plain surface.
    Row(
        modifier.fillMaxWidth()
            .background(if (focused) LivaColors.focusedFill else if (selected && switch == null) LivaColors.selectedFill else LivaColors.surface, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon's tint takes the accent colour through onFocusIf with the row's focus.
        Icon(icon, null, tint = LivaColors.onFocusIf(focused, LivaColors.accent), modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) makes the text column take the space between the icon and the switch.
        Column(Modifier.weight(1f)) {
            Text(title, color = LivaColors.onFocusIf(focused, LivaColors.textPrimary), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle != null) Text(subtitle, color = LivaColors.onFocusIf(focused, LivaColors.textMuted), fontSize = 12.sp)
        }
        // The Switch cannot take focus, so D-pad focus stays on the row. A touch on it ignores the
        // new value and calls the same onClick as the row.
        if (switch != null) Switch(checked = switch, onCheckedChange = { onClick() }, modifier = Modifier.focusable(false))
    }
}
