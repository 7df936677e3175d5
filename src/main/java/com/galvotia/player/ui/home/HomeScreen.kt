/*
 * Builds the home screen for one account and keeps its rows loaded. A keyed state holds the rows:
 * it is reset when the server or user changes, filled from the saved snapshot, then replaced by a
 * fetch that is saved in turn. A second effect runs once per account to start background updates
 * of other playlists, start the active playlist's update when it is due, and warm the search
 * catalogue. The category tiles and the rows share one FocusRequester, so Down from a tile can
 * land on the first recent tile. The refresh button only raises a flag that opens the update
 * overlay.
 */
package com.galvotia.player.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.LivaBackup
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BackgroundContentUpdate
import com.galvotia.player.ui.common.ContentUpdateSchedule
import com.galvotia.player.ui.common.ContentUpdateScreen
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.PrivateModeButton
import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.common.QuickNavRail
import com.galvotia.player.ui.common.SubscriptionNotice
import com.galvotia.player.ui.common.leftToNavRail
import com.galvotia.player.ui.common.rememberSubscriptionState
import com.galvotia.player.ui.search.SearchCatalog
import com.galvotia.player.ui.theme.LivaColors

// The home screen: the nav rail, the playlist pill with the accounts, the category tiles and the
// home rows; the catalogue refresh opens over it.

internal fun homeStrings(language: AppLanguage) = HomeStrings(
    playlist = tr(language, R.string.playlist),
    addPlaylist = tr(language, R.string.add_a_playlist_2),
    liveTv = tr(language, R.string.live_tv_5),
    movies = tr(language, R.string.movies_2),
    series = tr(language, R.string.series_2),
    multiScreen = tr(language, R.string.multi_screen),
    myFolders = tr(language, R.string.favorites_2),
    refreshWaiting = tr(language, R.string.waiting),
    refreshFailed = tr(language, R.string.update_failed),
    refreshEmpty = tr(language, R.string.no_channels_found),
    search = tr(language, R.string.search_2),
    refresh = tr(language, R.string.catalogue_refresh),
    settings = tr(language, R.string.settings_2),
    updatingContent = tr(language, R.string.updating_content),
    finished = tr(language, R.string.finished),
    finish = tr(language, R.string.finish),
    updating = tr(language, R.string.updating),
    liveDescription = tr(language, R.string.news_sports_documentaries),
    moviesDescription = tr(language, R.string.new_releases_and_catalog),
    seriesDescription = tr(language, R.string.seasons_and_episodes),
    multiDescription = tr(language, R.string.watch_side_by_side),
    foldersDescription = tr(language, R.string.favourited_channels_movies_and_series),
    searchDescription = tr(language, R.string.search_a_channel_movie_or_series),
)

/**
 * The home screen of the active account. Its rows come from the snapshot saved last time at once,
 * then from the catalogue ([reloadKey] changing, e.g. an overlay closing, loads them again; when it
 * is a destination, the rows are shown while it is HOME). Due
 * background updates of the other selected playlists start from here.
 */
@Composable
fun HomeScreen(
    language: AppLanguage,
    playlistName: String,
    serverUrl: String,
    username: String,
    password: String,
    accounts: List<PlaylistAccount>,
    onSelectAccount: (PlaylistAccount) -> Unit,
    onAddPlaylist: () -> Unit,
    onDestination: (QuickDestination) -> Unit,
    onOpenMulti: () -> Unit,
    onOpenChannel: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    reloadKey: Any? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The strings are rebuilt only when the language changes, not on every recomposition.
    val strings = remember(language) { homeStrings(language) }
    // Keyed on serverUrl and username, so switching account resets the rows to an empty
    // HomeRowsData. The effect below then fills them again from the cache. A password change alone
    // keeps the current rows.
    var data by remember(serverUrl, username) { mutableStateOf(HomeRowsData()) }
    // This state has no keys, so an open refresh overlay stays open across an account switch until
    // its close callback runs.
    var showRefresh by remember { mutableStateOf(false) }
    // Created once and shared. HomeRows attaches it to its first recent tile, and the tiles use it
    // as their Down target.
    val firstRecentTile = remember { FocusRequester() }

    // The effect restarts when any credential, reloadKey or BackgroundContentUpdate.finishedTick
    // changes, and the coroutine already running is cancelled first.
    LaunchedEffect(serverUrl, username, password, reloadKey, BackgroundContentUpdate.finishedTick) {
        // The snapshot is read only while data reports empty, so a reload does not swap rows that
        // are already shown for an older copy.
        if (data.isEmpty) data = cachedHomeRows(context)
        // If the fetch throws or gives null, the effect ends and whatever rows are already on
        // screen stay.
        val loaded = runCatching { fetchHomeRows(context, serverUrl, username, password) }.getOrNull()
            ?: return@LaunchedEffect
        data = loaded
        // The new rows are shown before they are saved. A failed save is ignored and does not
        // affect the display; the saved copy is what the cache read above returns next time.
        runCatching { saveHomeRows(context, loaded) }
    }
    // Keyed only on serverUrl and username, so this runs once per account and not again when
    // reloadKey or the password changes.
    LaunchedEffect(serverUrl, username) {
        // Playlists a restore added before its restart: the active one is refreshed now, the others in the background.
        val restored = LivaBackup.takeRefreshIds(context)
        // The active account is read from PlaylistAccounts, not from this composable's parameters.
        val active = PlaylistAccounts.active(context)
        // requestNow is called only when the active account's id is among the ids the restore
        // handed back.
        if (active?.id in restored) ContentUpdateSchedule.requestNow()
        // If listing the other accounts fails, no other playlists are updated, but the due check
        // and the search warm-up below still run.
        val others = runCatching { otherPlaylistAccounts(context, restored, active) }.getOrDefault(emptyList())
        // Each other playlist starts its own background update, and its label and id are passed
        // along. The active playlist's call below passes neither.
        others.forEach { BackgroundContentUpdate.start(context, it.serverUrl, it.username, it.password, it.label, it.id) }
        // The active playlist's own refresh, when its schedule says it is due (once per launch).
        if (ContentUpdateSchedule.consumeDue(context)) BackgroundContentUpdate.start(context, serverUrl, username, password)
        // The search catalogue is built now, in the background, so search opens at once.
        SearchCatalog.warm(context, serverUrl, username, password)
    }

    // The nav rail takes its own width at the left, and the content column gets the remaining
    // width through weight 1.
    Row(modifier.fillMaxSize().background(LivaColors.background)) {
        // HOME is passed as the current destination.
        QuickNavRail(language, QuickDestination.HOME, onDestination)
        // The whole content column scrolls vertically, with 18dp between the header, the notice,
        // the tiles and the rows.
        Column(
            Modifier.weight(1f).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlaylistPill(strings, playlistName, accounts, onSelectAccount, onAddPlaylist)
                // The weighted spacer pushes the status text and both buttons to the right end of
                // the header.
                Spacer(Modifier.weight(1f))
                // The "updating content" text appears only while BackgroundContentUpdate.running
                // is true.
                if (BackgroundContentUpdate.running) {
                    Text(strings.updatingContent, color = LivaColors.textMuted, fontSize = 13.sp, modifier = Modifier.padding(end = 12.dp))
                }
                // The button only sets the flag. The overlay itself is emitted after the Row, at
                // the bottom of this composable.
                HeaderIconButton(Icons.Rounded.Refresh, strings.refresh) { showRefresh = true }
                // An 8dp gap is placed before the private-mode button and none after it.
                PrivateModeButton(language, startPadding = 8.dp)
            }
            // The active account's subscription, when it ends within the week.
            SubscriptionNotice(rememberSubscriptionState(serverUrl, username, password), language)
            // Down has a target only when there are recent live items and the live row is shown.
            // With no recent live items, or with the live row hidden, every tile gets null.
            val downFocus = if (data.recentLive.isNotEmpty() && HomeRowsOff.isShown(HomeRowHidden.LIVE)) firstRecentTile else null
            // The tiles sit in their own horizontally scrolling row, 14dp apart, so they can
            // extend beyond the screen width.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Only the Live tile gets leftToNavRail. It uses the accent colour, while the
                // others use HomeTints colours.
                HomeCategoryTile(strings.liveTv, strings.liveDescription, Icons.Rounded.LiveTv, LivaColors.accent, downFocus, Modifier.leftToNavRail()) {
                    onDestination(QuickDestination.LIVE)
                }
                // toULong turns each HomeTints value into the raw bits that the Color value class
                // wraps.
                HomeCategoryTile(strings.movies, strings.moviesDescription, Icons.Rounded.Movie, Color(HomeTints.INSTANCE.movies_0d7_KjU.toULong()), downFocus) {
                    onDestination(QuickDestination.MOVIES)
                }
                HomeCategoryTile(strings.series, strings.seriesDescription, Icons.Rounded.VideoLibrary, Color(HomeTints.INSTANCE.series_0d7_KjU.toULong()), downFocus) {
                    onDestination(QuickDestination.SERIES)
                }
                // The multi-screen tile calls onOpenMulti directly instead of going through
                // onDestination.
                HomeCategoryTile(strings.multiScreen, strings.multiDescription, Icons.Rounded.GridView, Color(HomeTints.INSTANCE.multi_0d7_KjU.toULong()), downFocus, onClick = onOpenMulti)
                // The search tile reuses the folders tint.
                HomeCategoryTile(strings.search, strings.searchDescription, Icons.Rounded.Search, Color(HomeTints.INSTANCE.folders_0d7_KjU.toULong()), downFocus) {
                    onDestination(QuickDestination.SEARCH)
                }
            }
            // The last argument is true when reloadKey is null or HOME. Any other destination, for
            // example MOVIES, passes false.
            HomeRows(data, language, onOpenChannel, onOpenMovie, onOpenSeries, firstRecentTile, reloadKey == null || reloadKey == QuickDestination.HOME)
        }
    }
    // The overlay stays open while the flag is set, and its close callback clears the flag.
    if (showRefresh) {
        ContentUpdateScreen(language, serverUrl, username, password) { showRefresh = false }
    }
}

/** One category tile: OK opens it, Down goes to the first recent channel (HomeCategoryKeyHandler). */
@Composable
private fun HomeCategoryTile(
    title: String,
    description: String,
    icon: ImageVector,
    tint: Color,
    downFocus: FocusRequester?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Focus drives the tile's fill, its border width and colour, and the colours of both texts.
    var focused by remember { mutableStateOf(false) }
    // Held as a MutableState object, not through delegation, so the key handler can read and write
    // it across separate key events. It is remembered once per tile.
    val downArmed = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    // The tile is a fixed 190×112dp. The key handler is rebuilt only when downFocus or onClick
    // changes, and downArmed carries over each time. The border width is 0dp when the tile is not
    // focused.
    Column(
        modifier.width(190.dp).height(112.dp)
            .background(if (focused) LivaColors.focusedFill else LivaColors.surface, shape)
            .border(if (focused) 2.dp else 0.dp, if (focused) tint else LivaColors.surface, shape)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent(remember(downFocus, onClick) { HomeCategoryKeyHandler(downFocus, onClick, downArmed) })
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // The icon sits on a 34dp badge filled with the tint at 18% alpha.
        Box(Modifier.size(34.dp).background(tint.copy(alpha = 0.18f), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = tint, modifier = Modifier.size(22.dp))
        }
        Column {
            // The title is one line with no overflow setting, while the description is ellipsized
            // to one line.
            Text(title, color = LivaColors.onFocusIf(focused, LivaColors.textPrimary), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(description, color = LivaColors.onFocusIf(focused, LivaColors.textMuted), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The active playlist's name; opens the list of accounts to switch to, and "Add a playlist". */
@Composable
private fun PlaylistPill(
    strings: HomeStrings,
    playlistName: String,
    accounts: List<PlaylistAccount>,
    onSelectAccount: (PlaylistAccount) -> Unit,
    onAddPlaylist: () -> Unit,
) {
    // Every menu item sets open to false before calling its callback, so the menu is closed by the
    // time the callback runs.
    var open by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    Box {
        // RoundedCornerShape(50) is 50 percent, which gives the pill fully rounded ends. A click
        // anywhere on the pill opens the menu.
        Row(
            Modifier.background(if (focused) LivaColors.focusedFill else LivaColors.surface, RoundedCornerShape(50))
                .onFocusChanged { focused = it.isFocused }
                .clickable { open = true }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(strings.playlist, color = LivaColors.textMuted, fontSize = 11.sp)
                Text(playlistName, color = LivaColors.onFocusIf(focused, LivaColors.textPrimary), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
            Icon(Icons.Rounded.ArrowDropDown, null, tint = LivaColors.textSecondary)
        }
        // Tapping outside or pressing back closes the menu without choosing an account.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Accounts appear in list order. The bold test compares labels, so every account whose
            // label equals playlistName is bold.
            for (account in accounts) {
                DropdownMenuItem(
                    text = { Text(account.label, fontWeight = if (account.label == playlistName) FontWeight.Bold else FontWeight.Normal) },
                    onClick = { open = false; onSelectAccount(account) },
                )
            }
            // The add item is always last and is present even when accounts is empty.
            DropdownMenuItem(
                text = { Text(strings.addPlaylist) },
                leadingIcon = { Icon(Icons.Rounded.Add, null) },
                onClick = { open = false; onAddPlaylist() },
            )
        }
    }
}

