/*
 * Shows two live channels side by side, each tile running its own player, with only the active
 * tile audible and OK/Enter or touch used to activate, clear or refill a tile. MultiScreen loads
 * categories and channels from the cache or the Xtream API, appends the account's other playlists,
 * then orders, hides and filters them before handing them to ChannelPicker. The picker is an
 * overlay that writes the chosen channel into the slot recorded in `picking` and then closes,
 * after which focus returns to that tile. MultiScreen publishes the locked and closed category
 * sets into LiveLocks on every composition, and ChannelPicker reads them from there when it
 * filters. buildLiveUrl turns a channel into a playable URL for whichever source owns it.
 */
package com.galvotia.player.ui.multi

import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.galvotia.player.R
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.ImmersiveScreen
import com.galvotia.player.ui.common.KeepScreenOnWhilePlaying
import com.galvotia.player.ui.common.NoSignalOverlay
import com.galvotia.player.ui.common.OverlayControlButton
import com.galvotia.player.ui.common.PauseWhenAppLeaves
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.TunnelingFollowsSettings
import com.galvotia.player.ui.common.buildPlayer
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.playlistGroupKeys
import com.galvotia.player.ui.common.rememberExpandedPlaylist
import com.galvotia.player.ui.common.rememberLockSets
import com.galvotia.player.ui.common.rememberSignalStatus
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.live.CategoryEntry
import com.galvotia.player.ui.live.ChannelSourceDot
import com.galvotia.player.ui.live.LiveLocks
import com.galvotia.player.ui.live.LiveStrings
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.UserLive
import com.galvotia.player.ui.live.applyChannelOverrides
import com.galvotia.player.ui.live.liveStrings
import com.galvotia.player.ui.live.normalizeCategoryName
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.vod.Background
import com.galvotia.player.ui.vod.BorderDark
import com.galvotia.player.ui.vod.ItemShape
import com.galvotia.player.ui.vod.MergedVod
import com.galvotia.player.ui.vod.NeonOrange
import com.galvotia.player.ui.vod.NeonOrangeLight
import com.galvotia.player.ui.vod.SurfaceDark
import com.galvotia.player.ui.vod.SurfaceLight
import com.galvotia.player.ui.vod.TextPrimary
import com.galvotia.player.ui.vod.TextSecondary
import com.galvotia.player.ui.vod.catalogClickable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Holding OK this long on a tile opens the channel picker.
private const val LONG_PRESS_PICK_MS = 500L
// Matches "ACCOUNT INFO"-style service entry names.
private val SERVICE_NAME_REGEX = Regex("ACC[OUN]{0,4}T\\s*INFO")
/**
 * Border colour for a tile with no channel; it replaces the active and inactive colours, which
 * apply only to filled tiles.
 */
private val EmptyTileBorder = Color(0xFFCED3DB)

/**
 * Full-screen picker overlay: categories on the left, the selected category's channels on the
 * right, and an optional name search. Tapping the scrim behind it calls onClose. onPick receives
 * the chosen channel, and the caller decides which slot it fills and closes the picker.
 */
@Composable
private fun ChannelPicker(
    strings: MultiStrings,
    liveStrings: LiveStrings,
    loading: Boolean,
    categories: List<XtreamLiveCategory>,
    categoryEntries: List<CategoryEntry>,
    channels: List<XtreamLiveChannel>,
    onPick: (XtreamLiveChannel) -> Unit,
    onClose: () -> Unit,
) {
    // Context is captured once and reused for favorites, category locks and the account label.
    val pickerContext = LocalContext.current
    // Favorites are read once per context, so a favorite added while the picker is open is not
    // reflected. They go into a HashSet to make the per-channel membership test cheap.
    val favorites = remember(pickerContext) {
        FavoritesStore.load(pickerContext, "livestream_favorites").toHashSet()
    }
    // Start on ALL when it exists, else on the first category.
    val startCategoryId = remember(categoryEntries) {
        // Example: entries [FAVORITES, ALL, 12] start on ALL, and entries [12, 7] start on 12.
        // With no entries at all the id falls back to "ALL".
        categoryEntries.firstOrNull { it.id == "ALL" }?.id ?: categoryEntries.firstOrNull()?.id ?: "ALL"
    }
    // The state object is kept as well as the delegated variable because CategoryItemContent
    // receives it and writes the new selection into it.
    val selectedCategory = remember { mutableStateOf(startCategoryId) }
    var selectedCategoryId by selectedCategory
    // Fall back to the start category when the selected one is no longer listed.
    LaunchedEffect(categoryEntries) {
        // Skipped while the entry list is empty so a list that is still loading does not reset the
        // selection. Once entries arrive and the selected id is missing, for example a removed
        // user category, the selection returns to the start category.
        if (categoryEntries.isNotEmpty() && categoryEntries.none { it.id == selectedCategoryId }) {
            selectedCategoryId = startCategoryId
        }
    }
    // Search text. It is applied as a trimmed, case-insensitive substring match on channel names.
    var query by remember { mutableStateOf("") }
    var searchOpen by remember { mutableStateOf(false) }
    // Attached only to the row at index 0 of the channel list, so D-pad users land on the first
    // channel.
    val firstChannel = remember { FocusRequester() }
    // Set once focus has been placed, so later changes to the list size do not pull focus back to
    // the first row.
    var focusPlaced by remember { mutableStateOf(false) }

    // Ids of the categories passed in, used to decide which channels belong in ALL and FAVORITES.
    val categoryIds = remember(categories) { categories.mapTo(HashSet()) { it.categoryId } }
    // Channels without a category or of a known one, one per stream id.
    val allChannels = remember(channels, categoryIds) {
        // A channel whose non-blank category id is not among the passed categories is left out.
        // distinctBy keeps only the first channel for each stream id, so a stream listed twice
        // appears once in ALL and FAVORITES.
        channels
            .filter { it.categoryId.isBlank() || it.categoryId in categoryIds }
            .distinctBy { it.streamId }
    }
    // Both version and closed are read here so they can serve as remember keys, making the channel
    // list and the category rows recompute when user categories or lock state change.
    val userVersion = UserLive.version
    val closed = LiveLocks.closed

    LaunchedEffect(selectedCategoryId) {
        // Tells CategoryLocks about every selection, including the initial one when the picker
        // opens.
        CategoryLocks.onCategoryChanged(pickerContext, "live", selectedCategoryId)
    }

    // Order of checks: a closed category yields an empty list. Otherwise a non-null result from
    // UserLive.filter takes precedence over the built-in ids. FAVORITES and ALL draw from the
    // deduplicated list minus PIN-locked categories, and any other id keeps only channels with
    // exactly that category id.
    val visible = remember(selectedCategoryId, query, channels, allChannels, userVersion, closed) {
        if (selectedCategoryId in closed) {
            emptyList<XtreamLiveChannel>()
        } else {
            var list = UserLive.filter(selectedCategoryId, channels) ?: when (selectedCategoryId) {
                "FAVORITES" ->
                    allChannels.filter { it.streamId in favorites && it.categoryId !in LiveLocks.locked }
                // ALL = the whole list except PIN-locked categories.
                "ALL" -> allChannels.filter { it.categoryId !in LiveLocks.locked }
                else -> channels.filter { it.categoryId == selectedCategoryId }
            }
            if (query.isNotBlank()) {
                // Example: the query " news " is trimmed to "news" and matches "World NEWS HD". A
                // blank query leaves the list unchanged.
                list = list.filter { it.name.contains(query.trim(), ignoreCase = true) }
            }
            list
        }
    }

    // The active account's label heads rows that have no source label of their own. It falls back
    // to the translated "categories" text when there is no active account or its label is blank.
    val accountLabel = remember(pickerContext) {
        PlaylistAccounts.active(pickerContext)?.label?.takeIf { it.isNotBlank() } ?: strings.categories
    }
    // Group keys come from the category ids and let the expanded-playlist state know which group
    // holds the current selection.
    val groupKeys = remember(categoryEntries) { playlistGroupKeys(categoryEntries.map { it.id }) }
    val expandedPlaylist = rememberExpandedPlaylist(selectedCategoryId, groupKeys)
    val mergedVersion = MergedLive.version
    // PlaylistGroups.build receives the entries, an id extractor, and a lookup that returns a
    // group only for ids that PlaylistGroups.keyOf recognises. Each group is labelled with the
    // merged source's label, or the account label when there is none, and coloured by source. The
    // currently expanded group and the section labels decide how the rows are laid out.
    val rows = remember(categoryEntries, expandedPlaylist.value, mergedVersion, userVersion, accountLabel) {
        PlaylistGroups.build(
            categoryEntries,
            { it.id },
            { id ->
                PlaylistGroups.keyOf(id)?.let { key ->
                    PlaylistGroup(
                        key,
                        MergedLive.categorySourceLabel(id) ?: accountLabel,
                        MergedLive.categoryColor(id),
                    )
                }
            },
            expandedPlaylist.value,
            liveStrings.sectionLabels,
        )
    }
    // Compact devices get a narrower category column: 190dp instead of 230dp.
    val compact = isCompactDevice()

    // Focus the first channel once the list is shown, retrying while it is being placed.
    LaunchedEffect(loading, visible.size) {
        // Nothing to focus while loading or when the list is empty, and nothing to do once focus
        // has been placed.
        if (focusPlaced || loading || visible.isEmpty()) return@LaunchedEffect
        // Up to 15 attempts 100ms apart, about 1.5s in total. requestFocus throws while the
        // requester is not yet attached to a laid-out row, and runCatching turns that into another
        // attempt.
        repeat(15) {
            delay(100)
            if (runCatching { firstChannel.requestFocus() }.isSuccess) {
                focusPlaced = true
                return@LaunchedEffect
            }
        }
    }

    // The scrim fills the screen. Clicks that reach it, rather than being consumed by a control
    // inside, close the picker.
    Box(
        Modifier
            .fillMaxSize()
            .background(LivaColors.Scrim)
            .clickable(onClick = onClose),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .then(stableInsets())
                .padding(start = 18.dp, top = 10.dp, end = 18.dp, bottom = 14.dp),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(46.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back arrow closes the picker without picking; the system back key does the same
                // through MultiScreen's BackHandler.
                HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, onClick = onClose)
                Spacer(Modifier.width(14.dp))
                Text(
                    strings.pick,
                    Modifier.weight(1f),
                    color = TextPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Opens the search field. It is closed again only by the field's close icon.
                HeaderIconButton(Icons.Filled.Search, strings.search) { searchOpen = true }
            }
            // The requester and effect below sit inside this branch, so each time search opens
            // they start fresh and the field receives focus again.
            if (searchOpen) {
                Spacer(Modifier.height(8.dp))
                val searchFocus = remember { FocusRequester() }
                val keyboard = LocalSoftwareKeyboardController.current
                // Focus the field and show the keyboard once it is laid out.
                LaunchedEffect(Unit) {
                    // A short wait lets the field lay out before focus is requested; a failed
                    // request is ignored, and the keyboard is shown anyway.
                    delay(120)
                    runCatching { searchFocus.requestFocus() }
                    keyboard?.show()
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(searchFocus),
                    placeholder = { Text(strings.search, color = TextSecondary, fontSize = 13.sp) },
                    trailingIcon = {
                        Icon(
                            Icons.Filled.Close,
                            null,
                            Modifier.clickable {
                                // Closing search also clears the query, so the list returns to the
                                // whole selected category.
                                searchOpen = false
                                query = ""
                            },
                            tint = TextSecondary,
                        )
                    },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        cursorColor = NeonOrange,
                        focusedBorderColor = NeonOrange,
                        unfocusedBorderColor = BorderDark,
                    ),
                )
            }
            Spacer(Modifier.height(10.dp))
            // While data loads, a spinner takes the place of both columns.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(38.dp), color = NeonOrange, strokeWidth = 3.dp)
                }
            } else {
                // Left picks a category, right lists its channels.
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column(
                        Modifier
                            .width(if (compact) 190.dp else 230.dp)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(16.dp))
                            .background(SurfaceDark)
                            .border(1.dp, BorderDark, RoundedCornerShape(16.dp))
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                    ) {
                        Text(
                            strings.categories,
                            Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            color = TextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            // LazyColumn requires unique item keys, so rows repeating a key are
                            // dropped here, keeping the first.
                            val uniqueRows = rows.distinctBy { it.key }
                            // CategoryItemContent returns an item-content lambda that is invoked
                            // with this item scope and the index. Selecting a row writes into
                            // selectedCategory, which re-keys the visible list above.
                            items(uniqueRows.size, key = { uniqueRows[it].key }) { index ->
                                CategoryItemContent(
                                    uniqueRows,
                                    liveStrings,
                                    compact,
                                    expandedPlaylist,
                                    closed,
                                    pickerContext,
                                    selectedCategory,
                                )(this, index)
                            }
                        }
                    }
                    // Shown for an empty category, a closed category, or a search with no matches.
                    if (visible.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(strings.none, color = TextSecondary, fontSize = 14.sp)
                        }
                    } else {
                        // Computed once per list; when the list mixes channels from several
                        // sources, each row shows a source dot.
                        val mixed = remember(visible) { MergedLive.isMixed(visible) }
                        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Rows are keyed by stream id, and only the row at index 0 carries the
                            // focus requester.
                            itemsIndexed(visible, key = { _, channel -> channel.streamId }) { index, channel ->
                                PickerChannelRow(
                                    channel,
                                    mixed,
                                    if (index == 0) firstChannel else null,
                                ) { onPick(channel) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Two-tile multi-view screen. It owns the loaded data, the channel in each slot, which slot has
 * sound, which slot the picker is filling, and which tile should hold focus. initialChannel, when
 * given, fills the first tile.
 */
@Composable
fun MultiScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    onBack: () -> Unit,
    initialChannel: XtreamLiveChannel? = null,
) {
    LivaColors.OnVideo()
    ImmersiveScreen()
    // Context used by the cache, the API merge, user categories and lock state below.
    val context = LocalContext.current
    val strings = multiStrings(language)
    var categories by remember { mutableStateOf(emptyList<XtreamLiveCategory>()) }
    var channels by remember { mutableStateOf(emptyList<XtreamLiveChannel>()) }
    var loading by remember { mutableStateOf(true) }
    // Slot 0 starts with the channel handed in, if any; slot 1 starts empty.
    var channelA by remember { mutableStateOf(initialChannel) }
    var channelB by remember { mutableStateOf<XtreamLiveChannel?>(null) }
    // Slot whose tile plays with sound.
    var activeSlot by remember { mutableStateOf(0) }
    // Slot the channel picker fills, -1 while it is closed.
    var picking by remember { mutableIntStateOf(-1) }
    val tileFocusA = remember { FocusRequester() }
    val tileFocusB = remember { FocusRequester() }
    // With a channel handed in, focus starts on the empty second tile.
    var focusSlot by remember { mutableIntStateOf(if (initialChannel != null) 1 else 0) }
    // Bumped when a tile is cleared, so the focus effect runs again even though focusSlot has not
    // changed.
    var focusTick by remember { mutableStateOf(0) }

    // Move focus onto the tile of focusSlot while the picker is closed, retrying until it is placed.
    LaunchedEffect(picking, focusSlot, focusTick) {
        // Does nothing while the picker is open. When it closes, picking changes to -1 and the
        // effect reruns, returning focus to the tile that opened it, because onPick set focusSlot
        // first.
        if (picking >= 0) return@LaunchedEffect
        // Up to 12 attempts 120ms apart, about 1.4s; requestFocus throws until the tile's
        // requester is attached, and that counts as a failed attempt.
        repeat(12) {
            delay(120)
            if (runCatching { (if (focusSlot == 1) tileFocusB else tileFocusA).requestFocus() }.isSuccess) {
                return@LaunchedEffect
            }
        }
    }

    // Reloads whenever the credentials change. The cache is read on the IO dispatcher, and the API
    // is used only when the cache is missing or has no channels.
    LaunchedEffect(serverUrl, username, password) {
        loading = true
        val cached = withContext(Dispatchers.IO) {
            LiveTvCache.load(context, serverUrl, username, password)
        }
        if (cached != null && cached.channels.isNotEmpty()) {
            categories = cached.categories
            channels = cached.channels
        } else {
            // A failed load gives empty categories and channels instead of an error; the picker
            // then shows its "no channel" text.
            val data = XtreamApi(serverUrl, username, password).loadLiveData().getOrNull()
            categories = data?.categories ?: emptyList()
            channels = data?.channels ?: emptyList()
        }
        // Loading ends before the merge step, so the picker can show the primary playlist while
        // other playlists are still being fetched.
        loading = false
        // Append the live lists of the account's other playlists.
        val (account, others) = MergedVod.others(context)
        // Merging needs an account, at least one other playlist, and a non-empty primary channel
        // list.
        if (account == null || others.isEmpty() || channels.isEmpty()) return@LaunchedEffect
        val (extraCategories, extraChannels) = MergedLive.load(context, account, others)
        // Extra categories and channels are appended, so the primary playlist's entries come
        // first.
        categories = categories + extraCategories
        channels = channels + extraChannels
    }

    // Per-account settings: the section order and hidden ids for LIVE, plus per-channel overrides.
    val settings = rememberAccountSettings(serverUrl, username)
    val liveStrings = remember(language) { liveStrings(language) }

    // Makes sure user categories are loaded; their state flow is then collected so edits recompose
    // this screen.
    LaunchedEffect(context) { UserCategories.ensure(context) }
    val userCategories by UserCategories.state.collectAsState()
    // Rebuilds the user-category channel index when user categories change or the channel count
    // changes, including after the merge appends channels.
    LaunchedEffect(userCategories, channels.size) {
        UserLive.rebuild(context, PlaylistAccounts.activeId(context) ?: "", userCategories)
    }

    // User categories first, then the playlist's own.
    val allCategories = remember(categories, userCategories) {
        // User categories become XtreamLiveCategory entries with ids from UserLive.categoryId.
        // With none defined, the playlist list is used as is.
        val userList = userCategories.map { XtreamLiveCategory(UserLive.categoryId(it), it.name) }
        if (userList.isEmpty()) categories else userList + categories
    }
    val arranged = remember(allCategories, settings, liveStrings) {
        // Categories whose normalized name is blank are left out of the arranged list.
        val named = allCategories.filter { normalizeCategoryName(it.categoryName).isNotBlank() }
        // FAVORITES and ALL are pseudo categories that lead the list before the saved order is
        // applied.
        val refs = buildList {
            add(CategoryRef("FAVORITES", liveStrings.favorites))
            add(CategoryRef("ALL", liveStrings.all))
            addAll(named.map { CategoryRef(it.categoryId, it.categoryName) })
        }
        // The saved LIVE order is applied. `order` is read separately to tell which ids it already
        // knows.
        val ordered = settings.section(CatalogSection.LIVE).arrange(refs)
        val order = settings.section(CatalogSection.LIVE).order
        // User categories the saved order doesn't know yet go right after Favorites / All.
        val (fresh, rest) = ordered.partition { UserLive.isUserCategory(it.id) && it.id !in order }
        if (fresh.isNotEmpty()) {
            val favoritesIndex = rest.indexOfFirst { it.id == "FAVORITES" }
            val allIndex = rest.indexOfFirst { it.id == "ALL" }
            val insertAt = maxOf(favoritesIndex, allIndex) + 1
            rest.take(insertAt) + fresh + rest.drop(insertAt)
        } else {
            ordered
        }
    }
    val categoryEntries = remember(arranged) {
        // Picker entries include FAVORITES and ALL, deduplicated by id with the first occurrence
        // kept.
        arranged.map { CategoryEntry(it.id, it.displayName) }.distinctBy { it.id }
    }
    // Only real categories survive, because FAVORITES and ALL have no entry in byId. They take the
    // arranged display name and keep their parent id. The picker uses these ids to decide which
    // channels ALL and FAVORITES may contain.
    val displayCategories = remember(arranged, allCategories) {
        val byId = allCategories.associateBy { it.categoryId }
        arranged.mapNotNull { category ->
            byId[category.id]?.let { XtreamLiveCategory(it.categoryId, category.displayName, it.parentId) }
        }
    }
    val liveSection = settings.section(CatalogSection.LIVE)
    // Locks are tracked by id and name pairs for every category, user ones included.
    val lockPairs = remember(allCategories) { allCategories.map { it.categoryId to it.categoryName } }
    val (locked, closed) = rememberLockSets("live", lockPairs)
    // Published after each successful composition; ChannelPicker and its filters read LiveLocks
    // instead of receiving these sets as parameters.
    SideEffect {
        LiveLocks.locked = locked
        LiveLocks.closed = closed
    }
    // Hidden categories are removed first, then the per-channel overrides are applied, and the
    // closed filter then checks the category id after overrides.
    val visibleChannels = remember(channels, settings.channels, liveSection, allCategories, closed) {
        val hidden = liveSection.hiddenIdsAmong(allCategories.map { CategoryRef(it.categoryId, it.categoryName) })
        val shown = if (hidden.isEmpty()) channels else channels.filter { it.categoryId !in hidden }
        applyChannelOverrides(shown, settings.channels).filter { it.categoryId !in closed }
    }

    // Back first closes an open picker; only with the picker closed does it leave the screen.
    BackHandler {
        if (picking >= 0) picking = -1 else onBack()
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Background) {
        Box(Modifier.fillMaxSize()) {
            Column(
                Modifier
                    .fillMaxSize()
                    .then(stableInsets())
                    .padding(start = 18.dp, top = 10.dp, end = 18.dp, bottom = 14.dp),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, onClick = onBack)
                    Spacer(Modifier.width(14.dp))
                    Icon(Icons.Filled.LiveTv, null, Modifier.size(22.dp), tint = NeonOrange)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        strings.title,
                        Modifier.weight(1f),
                        color = TextPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Swaps which tile is audible, whether or not the other tile has a channel.
                    HeaderIconButton(Icons.Filled.SwapHoriz, strings.sound) {
                        activeSlot = if (activeSlot == 0) 1 else 0
                    }
                }
                Spacer(Modifier.height(12.dp))
                // A warning line is shown when the current performance profile asks for it.
                if (SettingsStore.current.performanceProfile.multiScreenWarning) {
                    Text(
                        tr(language, R.string.in_low_mode_two_streams_at_once_may),
                        Modifier.padding(bottom = 8.dp),
                        color = NeonOrangeLight,
                        fontSize = 11.sp,
                    )
                }
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Slot 0 tile. Picking records slot 0 as both the focus target and the
                    // picker's slot. Clearing moves sound to slot 1 if it has a channel and bumps
                    // focusTick to put focus back on this tile.
                    MultiTile(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        channelA,
                        strings,
                        language,
                        activeSlot == 0,
                        serverUrl,
                        username,
                        password,
                        tileFocusA,
                        onPick = {
                            focusSlot = 0
                            picking = 0
                        },
                        onActivate = { activeSlot = 0 },
                        onClear = {
                            channelA = null
                            if (channelB != null) activeSlot = 1
                            focusSlot = 0
                            focusTick++
                        },
                    )
                    // Slot 1 tile, mirroring slot 0: clearing hands sound to slot 0 if that slot
                    // has a channel.
                    MultiTile(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        channelB,
                        strings,
                        language,
                        activeSlot == 1,
                        serverUrl,
                        username,
                        password,
                        tileFocusB,
                        onPick = {
                            focusSlot = 1
                            picking = 1
                        },
                        onActivate = { activeSlot = 1 },
                        onClear = {
                            channelB = null
                            if (channelA != null) activeSlot = 0
                            focusSlot = 1
                            focusTick++
                        },
                    )
                }
            }
            // The picker draws over the tiles while `picking` holds a slot number.
            if (picking >= 0) {
                ChannelPicker(
                    strings,
                    liveStrings,
                    loading,
                    displayCategories,
                    categoryEntries,
                    visibleChannels,
                    onPick = { channel ->
                        if (picking == 0) {
                            channelA = channel
                            activeSlot = 0
                        } else {
                            channelB = channel
                            activeSlot = 1
                        }
                        picking = -1
                    },
                    onClose = { picking = -1 },
                )
            }
        }
    }
}

/**
 * One playback tile; only the active tile has sound.
 */
@Composable
private fun MultiTile(
    modifier: Modifier,
    channel: XtreamLiveChannel?,
    strings: MultiStrings,
    language: AppLanguage,
    active: Boolean,
    serverUrl: String,
    username: String,
    password: String,
    focusRequester: FocusRequester,
    onPick: () -> Unit,
    onActivate: () -> Unit,
    onClear: () -> Unit,
) {
    // Context used to build this tile's player.
    val context = LocalContext.current
    // Tracks focus of the video box itself, not the control buttons below it; it drives the
    // highlight and the key handling.
    var screenFocused by remember { mutableStateOf(false) }
    // Press timing is kept in a remembered object so it survives recompositions between the
    // key-down and key-up events.
    val okPress = remember { OkPress() }
    // Tile frame: an empty tile gets a 1dp EmptyTileBorder, a filled active tile a 2dp NeonOrange
    // border, and a filled inactive tile a 1dp BorderDark border. focusGroup keeps the video box
    // and its buttons together for D-pad traversal.
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(SurfaceDark)
            .border(
                if (channel != null && active) 2.dp else 1.dp,
                if (channel == null) EmptyTileBorder else if (active) NeonOrange else BorderDark,
                RoundedCornerShape(14.dp),
            )
            .focusGroup()
            .padding(5.dp),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.Black)
                .border(
                    if (screenFocused) 3.dp else 0.dp,
                    if (screenFocused) NeonOrangeLight else Color.Transparent,
                    RoundedCornerShape(10.dp),
                )
                .onFocusChanged { screenFocused = it.isFocused }
                .focusRequester(focusRequester)
                // Short OK press plays/activates, a long press opens the picker.
                .onPreviewKeyEvent { keyEvent ->
                    val event = keyEvent.nativeKeyEvent
                    // Keys are handled only while the video box has focus; otherwise the event
                    // passes on.
                    if (!screenFocused) return@onPreviewKeyEvent false
                    // Only OK and the Enter keys are handled here; other keys return false, so
                    // D-pad movement still works.
                    if (event.keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                        event.keyCode != KeyEvent.KEYCODE_ENTER &&
                        event.keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                    ) {
                        return@onPreviewKeyEvent false
                    }
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // The first key-down starts the press. Auto-repeat downs fire the
                            // picker once when the key has been held 500ms. Example: down at 1000
                            // and a repeat at 1550 give 550, which is at least 500, so onPick runs
                            // and longFired blocks further repeats.
                            if (event.repeatCount == 0) {
                                okPress.startedAt = event.eventTime
                                okPress.longFired = false
                            } else if (!okPress.longFired &&
                                event.eventTime - okPress.startedAt >= LONG_PRESS_PICK_MS
                            ) {
                                okPress.longFired = true
                                onPick()
                            }
                            // Consuming the down events stops the clickable modifier from also
                            // reacting to the OK key.
                            true
                        }
                        KeyEvent.ACTION_UP -> {
                            // On release with no long press fired: a hold of at least 500ms
                            // without repeat events still opens the picker. A shorter press opens
                            // the picker on an empty tile or activates a filled one. Example: down
                            // at 1000 and up at 1200 give 200, which activates.
                            val held = event.eventTime - okPress.startedAt
                            if (!okPress.longFired) {
                                if (held >= LONG_PRESS_PICK_MS) {
                                    onPick()
                                } else if (channel == null) {
                                    onPick()
                                } else {
                                    onActivate()
                                }
                            }
                            // Reset so the next press starts clean.
                            okPress.longFired = false
                            true
                        }
                        else -> false
                    }
                }
                .clickable { if (channel == null) onPick() else onActivate() },
        ) {
            // An empty tile shows an add prompt that switches to focus colours when the video box
            // is focused.
            if (channel == null) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        Modifier
                            .size(60.dp)
                            .clip(CircleShape)
                            .background(if (screenFocused) LivaColors.FocusedFill else SurfaceLight)
                            .border(2.dp, if (screenFocused) NeonOrangeLight else NeonOrange, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.Add,
                            strings.pick,
                            Modifier.size(28.dp),
                            tint = if (screenFocused) NeonOrangeLight else NeonOrange,
                        )
                    }
                    Spacer(Modifier.height(11.dp))
                    Text(
                        strings.empty,
                        color = if (screenFocused) NeonOrangeLight else TextSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            } else {
                // A new player is built for each stream id. The DisposableEffect keyed by that
                // player releases the old one when the channel changes or the tile leaves
                // composition.
                val player = remember(channel.streamId) { buildPlayer(context, tile = true) }
                // Ties the player to app lifecycle, screen-on and tunneling settings through
                // shared helpers.
                PauseWhenAppLeaves(player, true, false)
                KeepScreenOnWhilePlaying(player)
                TunnelingFollowsSettings(player)
                DisposableEffect(player) {
                    onDispose { player.release() }
                }
                // Loads and starts the stream whenever the player or channel changes; the URL
                // comes from buildLiveUrl with this screen's credentials.
                LaunchedEffect(player, channel.streamId) {
                    player.setMediaItem(MediaItem.fromUri(buildLiveUrl(channel, serverUrl, username, password)))
                    player.prepare()
                    player.playWhenReady = true
                }
                // The inactive tile keeps playing at volume 0, so switching sound is instant.
                LaunchedEffect(player, active) {
                    player.volume = if (active) 1f else 0f
                }
                val status = rememberSignalStatus(player)
                // PlayerView shows no built-in controls, fits the video inside the box, and has a
                // black shutter. update re-binds the player on each recomposition, so a newly
                // built player is attached to the existing view.
                AndroidView(
                    factory = { context ->
                        PlayerView(context).apply {
                            useController = false
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                            setShutterBackgroundColor(android.graphics.Color.BLACK)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { it.player = player },
                )
                // Covers the video while the signal status reports it lost, passing the reported
                // reason.
                if (status.lost) {
                    NoSignalOverlay(language, Modifier.matchParentSize(), true, status.reason)
                }
                // Top-left badge with the channel name and a speaker icon showing whether this
                // tile has sound.
                Box(
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(9.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(LivaColors.ScrimSoft)
                        .padding(horizontal = 9.dp, vertical = 5.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            if (active) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                            null,
                            Modifier.size(14.dp),
                            tint = if (active) NeonOrange else TextSecondary,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            channel.name,
                            color = TextPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
        // Sound, change and clear buttons appear only under a tile that has a channel. Change
        // reuses onPick, which opens the picker for this slot.
        if (channel != null) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 7.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OverlayControlButton(
                    if (active) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                    strings.sound,
                    active,
                    onClick = onActivate,
                )
                OverlayControlButton(Icons.Filled.SwapHoriz, strings.change, onClick = onPick)
                OverlayControlButton(Icons.Filled.Close, strings.clear, onClick = onClear)
            }
        }
    }
}

/**
 * One channel row for picker lists. The optional focus requester lets the caller target the first
 * row, and the source dot is drawn only when withSourceDot is set.
 */
@Composable
internal fun PickerChannelRow(
    channel: XtreamLiveChannel,
    withSourceDot: Boolean = false,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    // Focus state drives the fill, border and text colours.
    var focused by remember { mutableStateOf(false) }
    val fill = if (focused) {
        LivaColors.softFocus(LivaColors.FocusedFill)
    } else {
        LivaColors.rowFill(SurfaceLight)
    }
    // The border is 2dp NeonOrangeLight when focused, none in soft mode, and otherwise 1dp
    // BorderDark.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(ItemShape)
            .background(fill)
            .border(
                if (focused) 2.dp else if (LivaColors.soft) 0.dp else 1.dp,
                if (focused) NeonOrangeLight else BorderDark,
                ItemShape,
            )
            .onFocusChanged { focused = it.isFocused }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .catalogClickable(onClick)
            .padding(horizontal = 11.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The logo source is cleared when channel logos are turned off in settings. RemoteImage's
        // trailing lambda draws a LiveTv icon whose tint follows focus.
        val logo = if (SettingsStore.current.showChannelLogos) channel.streamIcon else ""
        RemoteImage(
            logo,
            null,
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(LivaColors.LogoPlate),
            SettingsStore.current.performanceProfile.logoTargetPx,
        ) {
            Icon(
                Icons.Filled.LiveTv,
                null,
                Modifier.size(16.dp),
                tint = LivaColors.onFocusIf(focused, NeonOrange),
            )
        }
        Spacer(Modifier.width(11.dp))
        // weight with fill = false lets the name shrink and ellipsize but keeps the source dot
        // right after short names.
        Text(
            channel.name,
            Modifier.weight(1f, fill = false),
            color = if (focused) LivaColors.onFocus(NeonOrangeLight) else TextPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The dot marks which playlist the stream comes from; it is drawn only when the list mixes
        // sources.
        if (withSourceDot) {
            ChannelSourceDot(channel.streamId, modifier = Modifier.padding(start = 6.dp))
        }
    }
}

internal fun buildLiveUrl(channel: XtreamLiveChannel, serverUrl: String, username: String, password: String): String {
    // Channels merged from another playlist play from their own account.
    val merged = MergedLive.resolve(channel.streamId)
    if (merged != null) {
        return buildLiveUrl(
            merged.real,
            merged.account.serverUrl,
            merged.account.username,
            merged.account.password,
        )
    }
    // M3U playlists map a stream id to a URL themselves and do not use the Xtream path.
    if (M3uSource.isM3u(serverUrl)) {
        return M3uSource.liveUrl(serverUrl, channel.streamId)
    }
    // Surrounding whitespace and trailing slashes are removed, so "srv//" becomes "srv" and no
    // double slash appears before /live.
    val trimmed = serverUrl.trim().trimEnd('/')
    val base = if (!trimmed.startsWith("http://", ignoreCase = true) &&
        !trimmed.startsWith("https://", ignoreCase = true)
    ) {
        "http://$trimmed"
    } else {
        trimmed
    }
    // Stream types "m3u8" and "hls", in any case, use the .m3u8 extension; any other type, blank
    // included, uses .ts.
    val hls = channel.streamType.equals("m3u8", ignoreCase = true) ||
        channel.streamType.equals("hls", ignoreCase = true)
    // Credentials are percent-encoded so characters such as spaces or slashes cannot break the
    // path segments.
    val user = Uri.encode(username)
    val pass = Uri.encode(password)
    val extension = if (hls) "m3u8" else "ts"
    return "$base/live/$user/$pass/${channel.streamId}.$extension"
}

/**
 * Builds MultiStrings from translated resources in constructor order; the second and third
 * arguments both use the pick-a-channel text.
 */
fun multiStrings(language: AppLanguage): MultiStrings = MultiStrings(
    tr(language, R.string.multi_screen_2),
    tr(language, R.string.pick_a_channel),
    tr(language, R.string.pick_a_channel),
    tr(language, R.string.sound),
    tr(language, R.string.change),
    tr(language, R.string.remove),
    tr(language, R.string.categories),
    tr(language, R.string.all),
    tr(language, R.string.search),
    tr(language, R.string.loading),
    tr(language, R.string.no_channel),
)
