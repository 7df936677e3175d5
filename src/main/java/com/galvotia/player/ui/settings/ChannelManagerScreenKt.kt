package com.galvotia.player.ui.settings

import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.DriveFileMove
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VerticalAlignBottom
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.ChannelEdits
import com.galvotia.player.data.settings.ChannelSettings
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.xtream.SourceKey
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.CategoryCheckBox
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.LockBadge
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroupHeader
import com.galvotia.player.ui.common.PlaylistGroupLabel
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.SelectionActionButtons
import com.galvotia.player.ui.common.categoryLockOption
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.livaButtonIconSize
import com.galvotia.player.ui.common.livaButtonSize
import com.galvotia.player.ui.common.rememberLockSets
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.live.LiveOrderFix
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.NewPrivateCategoryDialog
import com.galvotia.player.ui.live.PrivateCategoryHost
import com.galvotia.player.ui.live.PrivateCategoryUi
import com.galvotia.player.ui.live.UserLive
import com.galvotia.player.ui.live.arrangeChannelOrder
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.vod.MergedVod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Channel manager for the live section: hide, rename, renumber, re-logo, move and reorder
 * channels, categories and playlist panels.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("ktlint:standard:function-naming")
fun ChannelManagerScreen(
    language: AppLanguage,
    serverUrl: String, username: String, password: String,
    onClose: () -> Unit,
) {
    // The context is captured once per composition and handed to every store, cache and helper
    // call below, including the top-level helpers outside the composable.
    val context = LocalContext.current
    // The localised texts are rebuilt on every recomposition by strings(), which does one tr
    // lookup per field.
    val strings = strings(language)
    // Arm a brief grace period for any OK key still held from opening the Channel Manager.
    // remember (not SideEffect) so recomposition can't re-arm it and eat a deliberate second press.
    val armGracePeriod = remember {
        // blockUntil is compared against SystemClock.uptimeMillis, so the block lasts 600 ms from
        // the first composition of the screen; the true result only gives remember a value to
        // keep.
        OkLongPress.blockUntil = SystemClock.uptimeMillis() + 600L
        true
    }
    // Settings are looked up per server URL and user name, so each account keeps its own edits;
    // channels is the channel-level part that supplies renames, numbers, logos, hidden flags,
    // moves and per-category orders below.
    val settings = rememberAccountSettings(serverUrl, username)
    val channels = settings.channels

    // Catalogue and category names start empty and are filled by the loading effect; until it
    // finishes, loading keeps the loading text in place of the list.
    var catalogue by remember { mutableStateOf(emptyList<XtreamLiveChannel>()) }
    var categoryNames by remember { mutableStateOf(emptyMap<String, String>()) }
    // The refs are kept as a State holder as well as a delegated var, because syncCategoryRefs
    // receives the holder itself rather than a value.
    val categoryRefsState = remember { mutableStateOf(emptyList<CategoryRef>()) }
    var categoryRefs by categoryRefsState
    var loading by remember { mutableStateOf(true) }

    // Keyed on the credentials, so switching account reloads everything; the cache read runs on
    // the IO dispatcher and a null snapshot yields an empty catalogue and no category names.
    LaunchedEffect(serverUrl, username, password) {
        val snapshot = withContext(Dispatchers.IO) {
            LiveTvCache.load(context, serverUrl, username, password)
        }
        catalogue = snapshot?.channels ?: emptyList()
        categoryNames = snapshot?.categories?.associate { it.categoryId to it.categoryName } ?: emptyMap()
        // Merged playlists are only added when there is a primary account and at least one other;
        // with a single playlist only the cached primary catalogue is used.
        val (primary, others) = MergedVod.others(context)
        if (primary != null && others.isNotEmpty()) {
            // Channels of the other merged playlists; a failure only leaves them out.
            try {
                val (extraCategories, extraChannels) = MergedLive.load(context, primary, others, cacheOnly = true)
                catalogue = catalogue + extraChannels
                categoryNames = categoryNames + extraCategories.associate {
                    // Merged category names get a middle dot and the source label appended, so two
                    // playlists with the same category name stay apart; a missing label leaves
                    // only the dot and a trailing space.
                    it.categoryId to "${it.categoryName} \u00b7 ${MergedLive.categorySourceLabel(it.categoryId) ?: ""}"
                }
            } catch (_: Throwable) {
            }
        }
        // Counts come from the raw catalogue, before any moves from the channel settings, so a
        // category's count reflects its server channels. Example: ten channels in category 3 and
        // two in 5 give {3=10, 5=2}.
        val counts = catalogue.groupingBy { it.categoryId }.eachCount()
        // Each named category becomes a ref, with 0 when it has no channels; a channel whose
        // category id has no name gets no ref.
        categoryRefs = categoryNames.map { (id, name) -> CategoryRef(id, name, counts[id] ?: 0) }
        // The live category names are remembered, so the user's rules follow a reissued id.
        syncCategoryRefs(context, serverUrl, username, categoryRefsState)
        // Loading ends only after names, counts and synced refs are all in place, so the first
        // real list already carries them.
        loading = false
    }
    LaunchedEffect(serverUrl, username) {
        // Runs once per account, independent of the catalogue load above.
        LiveOrderFix.ensure(context, serverUrl, username)
    }
    LaunchedEffect(categoryRefs.size, serverUrl, username) {
        // Keyed on the number of refs rather than the list, so the prune reruns when categories
        // appear or vanish, including the jump from zero after loading, but not when ids change
        // while the count stays the same.
        LiveOrderFix.prune(context, serverUrl, username, categoryRefs.map { it.id })
    }
    // The TV check is remembered per context; on TV the drag handles are left out and focus is
    // moved into the list after loading.
    val isTv = remember(context) { isTvDevice(context) }
    LaunchedEffect(Unit) {
        // Runs once for the life of the screen.
        UserCategories.ensure(context)
    }
    // Collected as a State so renameCategoryFromInput can read the current list through the
    // holder.
    val userCategoriesState = UserCategories.state.collectAsState()
    val userCategories by userCategoriesState
    // Read once; orEmpty turns a missing active account into an empty id, which is then compared
    // with account ids parsed from source keys and passed to keyOfChannel.
    val primaryAccountId = remember { PlaylistAccounts.activeId(context).orEmpty() }
    LaunchedEffect(userCategories, catalogue) {
        // Rebuilt whenever the private categories or the catalogue change; the catalogue is not
        // passed in but acts as a key, so a reload also triggers a rebuild.
        UserLive.rebuild(context, primaryAccountId, userCategories)
    }
    // The version is used as a key of the rows cache, so a changed version after a rebuild makes
    // the rows recompute.
    val userVersion = UserLive.version

    // Most UI state below exists twice: a MutableState holder, handed to the action objects and
    // top-level helpers that write it, and a delegated var for use inside this composable. Both
    // refer to the same state, so a write through either is seen by the other.
    val showNewCategoryState = remember { mutableStateOf(false) }
    var showNewCategory by showNewCategoryState
    var deletingCategory by remember { mutableStateOf<CategoryHeaderRow?>(null) }
    // Starts on the primary panel; "primary" is the key that every category without a
    // PlaylistGroups key falls into.
    val expandedPanelState = remember { mutableStateOf<String?>("primary") }
    var expandedPanel by expandedPanelState
    var query by remember { mutableStateOf("") }
    // Stream id of the focused channel; it drives the header text, the row highlight and which row
    // carries selectedRowFocus.
    val selectedIdState = remember { mutableStateOf<Int?>(null) }
    var selectedId by selectedIdState
    val renamingChannelState = remember { mutableStateOf<ManagedChannel?>(null) }
    var renamingChannel by renamingChannelState
    val numberingChannelState = remember { mutableStateOf<ManagedChannel?>(null) }
    var numberingChannel by numberingChannelState
    val logoChannelState = remember { mutableStateOf<ManagedChannel?>(null) }
    var logoChannel by logoChannelState
    val menuChannelState = remember { mutableStateOf<ManagedChannel?>(null) }
    var menuChannel by menuChannelState
    val expandedCategoryState = remember { mutableStateOf<String?>(null) }
    var expandedCategory by expandedCategoryState
    // Stream id of the channel picked for moving. While set, up and down moves go into
    // pendingChannelOrder instead of being saved, and Back drops it, which saves that order.
    val pickedIdState = remember { mutableStateOf<Int?>(null) }
    var pickedId by pickedIdState
    // Channel whose move-to dialog is open.
    var movingChannel by remember { mutableStateOf<ManagedChannel?>(null) }
    // Category and panel picked for moving; their moves go into pendingCategoryOrder until they
    // are dropped or, for a panel, cancelled.
    val pickedCategoryState = remember { mutableStateOf<String?>(null) }
    var pickedCategory by pickedCategoryState
    val pickedPanelState = remember { mutableStateOf<String?>(null) }
    var pickedPanel by pickedPanelState
    val menuPanelState = remember { mutableStateOf<GroupHeaderRow?>(null) }
    var menuPanel by menuPanelState
    val menuCategoryState = remember { mutableStateOf<CategoryHeaderRow?>(null) }
    var menuCategory by menuCategoryState
    val renamingCategoryState = remember { mutableStateOf<CategoryHeaderRow?>(null) }
    var renamingCategory by renamingCategoryState
    // Group move state: multiMoveCategory is the category whose channels get check boxes,
    // multiSelection holds the marked stream ids, and multiMoveTargeting turns true once the
    // marked block is being moved as one.
    val multiMoveCategoryState = remember { mutableStateOf<String?>(null) }
    var multiMoveCategory by multiMoveCategoryState
    val multiSelection = remember { mutableStateListOf<Int>() }
    val multiMoveTargetingState = remember { mutableStateOf(false) }
    var multiMoveTargeting by multiMoveTargetingState
    // Focus targets of the move and cancel buttons in the multi-move bar.
    val moveFocus = remember { FocusRequester() }
    val cancelFocus = remember { FocusRequester() }
    // Row key to scroll to and focus once; channel rows are addressed by their stream id as text,
    // headers by keys that start with cat: or grp:. The reveal effect clears it after trying.
    val revealKeyState = remember { mutableStateOf<String?>(null) }
    var revealKey by revealKeyState
    // revealFocus goes to the row matching revealKey, listFocus to the first row and
    // selectedRowFocus to the selected channel row; the row builder gives each row at most one of
    // them.
    val revealFocus = remember { FocusRequester() }
    val listFocus = remember { FocusRequester() }
    val spareFocus = remember { FocusRequester() }
    val selectedRowFocus = remember { FocusRequester() }

    // On TV, put focus into the list once loading has finished.
    LaunchedEffect(loading, isTv) {
        if (loading || !isTv) return@LaunchedEffect
        // The short wait lets the LazyColumn compose its first row, which carries listFocus;
        // requesting focus through a requester with no attached node throws, and that is
        // swallowed.
        delay(160L)
        try {
            listFocus.requestFocus()
        } catch (_: Throwable) {
        }
    }

    // Recomputed when the catalogue, the channel settings or the names change. Each catalogue
    // channel is placed in the category the settings assign, ordered by arrangeChannelOrder, then
    // wrapped with its rename, logo, number, hidden flag and server category.
    val managedChannels = remember(catalogue, channels, categoryNames) {
        // Server category per stream id, taken before any move is applied, so a moved channel
        // still knows where to go back.
        val originalCategory = catalogue.associate { it.streamId to it.categoryId }
        val recategorized = catalogue.map { channel ->
            val category = channels.categoryOf(channel.streamId, channel.categoryId)
            // Only channels whose category actually changed are copied; the others are reused as
            // they are.
            if (category != channel.categoryId) channel.copy(categoryId = category) else channel
        }
        arrangeChannelOrder(recategorized, channels).map { channel ->
            val rename = channels.renames[channel.streamId]
            // A null rename means no override: the display name falls back to the server name and
            // the renamed flag is false. The number falls back to 0, which the row does not
            // display.
            ManagedChannel(
                channel.streamId,
                channel.name,
                rename ?: channel.name,
                categoryNames[channel.categoryId] ?: "",
                channels.logoOf(channel.streamId, channel.streamIcon),
                channels.numbers[channel.streamId] ?: 0,
                channels.isHidden(channel.streamId),
                rename != null,
                channels.logos.containsKey(channel.streamId),
                channel.categoryId,
                originalCategory[channel.streamId] ?: channel.categoryId,
                channels.moves.containsKey(channel.streamId),
            )
        }
    }
    // Section settings for the live catalogue: category order, renames and hidden categories, read
    // by arrange and by the special rows.
    val liveSection = settings.section(CatalogSection.LIVE)
    // Channels of each private category, resolved from their source keys.
    val userCategoryChannels = remember(userCategories, managedChannels) {
        // Stream id to managed channel; with duplicate stream ids the last one wins.
        val byId = managedChannels.associateBy { it.streamId }
        userCategories.associate { category ->
            val id = UserLive.categoryId(category)
            // Keys that do not parse as a source key are skipped.
            id to category.items.mapNotNull { key ->
                val parsed = SourceKey.parse(key) ?: return@mapNotNull null
                val (accountId, streamId) = parsed
                // Keys of the primary account already hold the catalogue stream id; keys of other
                // accounts are mapped to the virtual id that MergedLive gives that channel.
                val resolved = if (accountId == primaryAccountId) {
                    streamId
                } else {
                    MergedLive.virtualIdFor(context, accountId, streamId)
                }
                // A key whose channel is not in the current list is dropped. The copy is retagged
                // with the private category id and inUserCategory, which switches its menu to the
                // remove entry; distinctBy keeps the first copy of a channel listed twice.
                byId[resolved]?.copy(categoryId = id, inUserCategory = true)
            }.distinctBy { it.streamId }
        }
    }
    val userRefs = remember(userCategories, userCategoryChannels) {
        // Private refs count only resolved channels, so a category whose channels are not loaded
        // shows 0.
        userCategories.map { category ->
            val id = UserLive.categoryId(category)
            CategoryRef(id, category.name, userCategoryChannels[id]?.size ?: 0)
        }
    }
    // Lock sets are requested for the live section with every provider and private category as an
    // id and name pair; only the first set is used, as the ids that get a lock badge.
    val lockedIds = rememberLockSets(
        "live",
        remember(categoryRefs, userRefs) { (categoryRefs + userRefs).map { it.id to it.name } },
    ).first
    val arranged = remember(categoryRefs, liveSection, userRefs) {
        // Provider and private refs are arranged together by the section settings; the result
        // decides the group order before any pending order.
        liveSection.arrange(categoryRefs + userRefs, true)
    }
    val groups = remember(managedChannels, arranged, categoryRefs, userCategoryChannels) {
        // Channels are grouped by their current category in list order; LinkedHashMap keeps
        // first-seen order for the fallback pass below.
        val byCategory = managedChannels.groupByTo(LinkedHashMap<String, MutableList<ManagedChannel>>()) {
            it.categoryId
        }
        for ((id, items) in userCategoryChannels) {
            // Private categories replace any entry under the same id with their resolved channels.
            byCategory[id] = items.toMutableList()
        }
        // Ids from provider refs or private categories; only ids outside this set may be added by
        // the fallback pass.
        val providerIds = (categoryRefs.map { it.id } + userCategoryChannels.keys).toHashSet()
        val result = ArrayList<Pair<String, List<ManagedChannel>>>()
        val placed = HashSet<String>()
        // Every arranged category gets a group, an empty one when no channel is in it, so empty
        // categories still show a header.
        for (category in arranged) {
            result.add(category.id to (byCategory[category.id] ?: emptyList()))
            placed.add(category.id)
        }
        // Categories the arrangement doesn't know, e.g. moved-to targets without a server category.
        for ((id, items) in byCategory) {
            // Example: a channel moved to id 99, which the server no longer lists, still appears
            // under a group with id 99 after the arranged ones.
            if (id !in providerIds && id !in placed) {
                result.add(id to items)
            }
        }
        result
    }
    val pendingCategoryOrderState = remember { mutableStateOf<List<String>?>(null) }
    // Pending orders exist only while something is picked: the category order as a list of ids,
    // the channel order as a category id with its stream ids. Null means the saved order is shown.
    var pendingCategoryOrder by pendingCategoryOrderState
    val pendingChannelOrderState = remember { mutableStateOf<Pair<String, List<Int>>?>(null) }
    var pendingChannelOrder by pendingChannelOrderState
    // Apply an order that is being picked but not saved yet.
    val sortedGroups = remember(pendingCategoryOrder, groups, pendingChannelOrder) {
        // The channel order is applied first, then the category order, each through a rank map.
        // sortedBy is stable, so unranked items keep their relative order at the end. Example:
        // pending [5, 3] on items [3, 7, 5] gives [5, 3, 7].
        var ordered: List<Pair<String, List<ManagedChannel>>> = groups
        pendingChannelOrder?.let { (categoryId, ids) ->
            val rank = ids.withIndex().associate { it.value to it.index }
            ordered = ordered.map { (id, items) ->
                id to if (id == categoryId) items.sortedBy { rank[it.streamId] ?: Int.MAX_VALUE } else items
            }
        }
        pendingCategoryOrder?.let { order ->
            val rank = order.withIndex().associate { it.value to it.index }
            // Groups missing from the pending category order drop to the end in their previous
            // relative order.
            ordered = ordered.sortedBy { rank[it.first] ?: Int.MAX_VALUE }
        }
        ordered
    }
    val channelsByCategory = remember(sortedGroups) {
        // Lookup by category id that keeps display order; the menus, moveTargets and
        // moveInCategory read a category's current channels from it.
        sortedGroups.toMap(LinkedHashMap<String, List<ManagedChannel>>())
    }
    // Arranged entries by id, giving each header its display name, server name and hidden flag.
    val arrangedById = remember(arranged) { arranged.associateBy { it.id } }
    // Full id list that saveCategoryOrder merges a draft into: the saved order first, then
    // FAVORITES and ALL, then every provider and private id; distinct keeps the first place of
    // each. Example: saved [b, ALL] with refs [a, b] gives [b, ALL, FAVORITES, a].
    val categoryOrder = remember(categoryRefs, liveSection, userRefs) {
        (liveSection.order + listOf("FAVORITES", "ALL") + categoryRefs.map { it.id } + userRefs.map { it.id })
            .distinct()
    }
    // Category ids in shown order, including any pending order; category and panel moves start
    // from this list when nothing is pending.
    val categoryKeys = remember(sortedGroups) { sortedGroups.map { it.first } }
    // A single category is opened right away.
    LaunchedEffect(sortedGroups.size) {
        // Keyed on the group count, so it fires once groups arrive and again when their number
        // changes, but never overrides a category the user already opened.
        if (expandedCategory == null && sortedGroups.size == 1) {
            expandedCategory = sortedGroups.first().first
        }
    }
    // Any non-blank query switches the rows to a flat search result.
    val notSearching = query.isBlank()
    val searching = !notSearching
    // The favourite count is read from storage again only when the catalogue changes.
    val favoriteCount = remember(catalogue) {
        FavoritesStore.load(context, "livestream_favorites").size
    }
    // The FAVORITES and ALL rows come first in tree mode. A blank rename falls back to the
    // translated default, ALL counts every catalogue channel including merged ones, and both rows
    // are special, which keeps the drag handle, the chevron and the lock, move and delete entries
    // away from them.
    val specialRows = remember(catalogue, liveSection, favoriteCount, language) {
        listOf(
            "FAVORITES" to (tr(language, R.string.favorites) to favoriteCount),
            "ALL" to (tr(language, R.string.all_5) to catalogue.size),
        ).map { (id, label) ->
            val (defaultName, count) = label
            val name = liveSection.renames[id]?.takeUnless { it.isBlank() } ?: defaultName
            CategoryHeaderRow(id, name, count, false, liveSection.hidden.contains(id), defaultName, true, false)
        }
    }
    val sectionSpecial = tr(language, R.string.uc_section_special)
    val sectionProvider = tr(language, R.string.uc_section_provider)
    // Remembered once: the active account's label, or the subtitle when the label is blank or
    // there is no account; it names the primary panel.
    val primaryLabel = remember {
        PlaylistAccounts.active(context)?.label?.takeUnless { it.isBlank() } ?: strings.subtitle
    }
    // Used as a key of the rows, so a new MergedLive version rebuilds them along with their panel
    // labels and colours.
    val mergedVersion = MergedLive.version
    val rows: List<ManagerRow> = remember(
        sortedGroups, query, expandedCategory, expandedPanel, categoryNames, arrangedById, specialRows,
        userVersion, mergedVersion,
    ) {
        // The query is trimmed, so a query of spaces counts as not searching, the same as
        // notSearching above.
        val needle = query.trim()
        if (needle.isNotEmpty()) {
            // Search mode lists matching channels only, with no headers. Private categories are
            // skipped because their channels are copies of provider channels and would appear
            // twice; matching ignores case and checks both the display and the server name.
            sortedGroups
                .filter { !UserLive.isUserCategory(it.first) }
                .flatMap { it.second }
                .filter { it.displayName.contains(needle, true) || it.serverName.contains(needle, true) }
                .map { ChannelItemRow(it) }
        } else {
            buildList {
                // Adds one header and, when this category is the expanded one, all its channel
                // rows. The header name falls back from the arranged display name to the server
                // name, which itself falls back from the catalogue name to the arranged server
                // name to the raw id.
                fun addCategory(id: String, items: List<ManagedChannel>) {
                    val arrangedCategory = arrangedById[id]
                    val serverName = categoryNames[id] ?: arrangedCategory?.serverName ?: id
                    add(
                        CategoryHeaderRow(
                            id, arrangedCategory?.displayName ?: serverName, items.size, expandedCategory == id,
                            arrangedCategory?.hidden == true, serverName, false, UserLive.isUserCategory(id),
                        ),
                    )
                    if (expandedCategory == id) {
                        items.forEach { add(ChannelItemRow(it)) }
                    }
                }

                if (sortedGroups.isNotEmpty()) {
                    // The special rows are only shown when at least one category group exists.
                    addAll(specialRows)
                }
                // Groups are split into panels by playlist key; groupBy keeps first-seen order, so
                // panels appear in the order of their first category.
                val byPanel = sortedGroups.groupBy { PlaylistGroups.keyOf(it.first) ?: "primary" }
                val panels = byPanel.filter { it.value.isNotEmpty() }
                // Panel headers only appear with two or more panels; with one panel its categories
                // are always shown.
                val multiPanel = panels.size > 1
                for ((key, value) in panels) {
                    val userGroups = value.filter { UserLive.isUserCategory(it.first) }
                    val providerGroups = value.filter { !UserLive.isUserCategory(it.first) }
                    // A provider category, or a private one when the panel has none, supplies the
                    // panel's label and colour; without a merged label the primary label is used.
                    val sampleId = (providerGroups.firstOrNull() ?: value.first()).first
                    // With several panels only the one named by expandedPanel is open, so at most
                    // one panel lists its categories.
                    val expanded = !multiPanel || key == expandedPanel
                    if (multiPanel) {
                        add(
                            PlaylistManagerRow(
                                GroupHeaderRow(
                                    PlaylistGroup(
                                        key,
                                        MergedLive.categorySourceLabel(sampleId) ?: primaryLabel,
                                        MergedLive.categoryColor(sampleId),
                                    ),
                                    providerGroups.size,
                                    expanded,
                                    userGroups.size,
                                ),
                            ),
                        )
                    }
                    if (expanded) {
                        if (userGroups.isNotEmpty()) {
                            // Private categories come first under their own label. The label keys
                            // add :u or :p to the panel key so each label row is unique, and the
                            // provider label is only needed when both kinds are present.
                            add(SectionManagerRow(GroupLabelRow(sectionSpecial, key + ":u")))
                            for ((id, items) in userGroups) {
                                addCategory(id, items)
                            }
                            if (providerGroups.isNotEmpty()) {
                                add(SectionManagerRow(GroupLabelRow(sectionProvider, key + ":p")))
                            }
                        }
                        for ((id, items) in providerGroups) {
                            addCategory(id, items)
                        }
                    }
                }
            }
        }
    }
    // Only channels that have a row now: those of the expanded category in tree mode, or the hits
    // in search mode.
    val visibleChannels = remember(rows) { rows.mapNotNull { (it as? ChannelItemRow)?.item } }
    // Null when the selected channel has no row, for example after its category is collapsed; the
    // header then shows the count instead.
    val selectedChannel = visibleChannels.firstOrNull { it.streamId == selectedId }

    // Panel keys in display order, taken from the given order, else the pending order, else the
    // shown categories.
    fun panelKeys(order: List<String>? = null): List<String> = panelKeysOf(order ?: pendingCategoryOrder ?: categoryKeys)

    // Targets are every listed category except the channel's own and private ones, labelled by
    // catalogue name or raw id; private categories are filled through the add-to entry instead.
    fun moveTargets(channel: ManagedChannel): List<Pair<String, String>> =
        channelsByCategory.keys
            .filter { it != channel.categoryId && !UserLive.isUserCategory(it) }
            .map { it to (categoryNames[it] ?: it) }

    // Back closes the innermost open state first; only with nothing open is it passed on.
    BackHandler {
        // A picked panel is cancelled and its pending order discarded, while a picked channel or
        // category is dropped, which saves its pending order.
        if (pickedPanel != null) {
            cancelPanel(pickedPanelState, pendingCategoryOrderState, revealKeyState)
        } else if (pickedId != null) {
            dropChannel(multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl, username,
                    pickedIdState, multiMoveTargetingState, multiMoveCategoryState)
        } else if (multiMoveCategory != null) {
            cancelMulti(multiSelection, multiMoveCategoryState, multiMoveTargetingState)
        } else if (pickedCategory != null) {
            dropCategory(pendingCategoryOrderState, categoryOrder, context, serverUrl, username, pickedCategoryState)
        } else {
            onClose()
        }
    }

    // Screen frame: background, stable insets and outer padding around the header row, the search
    // box and the list.
    Box(
        Modifier
            .fillMaxSize()
            .background(LivaColors.Background)
            .then(stableInsets())
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Back button; it calls onClose directly.
                Box(
                    Modifier
                        .size(livaButtonSize())
                        .background(SurfaceLight, RoundedCornerShape(12.dp))
                        .border(1.dp, BorderDark, RoundedCornerShape(12.dp))
                        .focusRing(RoundedCornerShape(12.dp))
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.size(livaButtonIconSize()),
                        tint = LivaColors.Accent,
                    )
                }
                Spacer(Modifier.width(16.dp))
                Box(Modifier.width(4.dp).height(30.dp).background(NeonOrange, RoundedCornerShape(4.dp)))
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(strings.title, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(strings.subtitle, color = NeonOrangeLight, fontSize = 12.sp)
                }
                Spacer(Modifier.weight(1f))
                // Opens the dialog for a new private category.
                Box(
                    Modifier
                        .size(livaButtonSize())
                        .background(NeonOrange.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                        .border(1.dp, NeonOrange.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                        .focusRing(RoundedCornerShape(12.dp))
                        .clickable { showNewCategory = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.Add,
                        contentDescription = tr(language, R.string.uc_new_title),
                        modifier = Modifier.size(livaButtonIconSize()),
                        tint = NeonOrangeLight,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // Shows the selected channel's name, else a count: the search hits while
                // searching, all managed channels otherwise.
                Text(
                    selectedChannel?.displayName
                        ?: "${if (searching) visibleChannels.size else managedChannels.size} ${strings.counter}",
                    modifier = Modifier.width(220.dp),
                    color = if (selectedChannel != null) NeonOrangeLight else TextMuted,
                    fontSize = 11.sp,
                    fontWeight = if (selectedChannel != null) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(12.dp))
            // focusRing gets hasFocus = true, so the ring shows while the text field inside holds
            // focus.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .background(SurfaceDark, RoundedCornerShape(11.dp))
                    .border(1.dp, BorderDark, RoundedCornerShape(11.dp))
                    .focusRing(RoundedCornerShape(11.dp), true)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(17.dp), tint = TextSecondary)
                Spacer(Modifier.width(9.dp))
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = TextPrimary, fontSize = 13.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    singleLine = true,
                    cursorBrush = SolidColor(NeonOrange),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder only shows while the query is empty, so a query of
                            // spaces hides it even though search mode stays off.
                            if (query.isEmpty()) {
                                Text(strings.search, color = TextMuted, fontSize = 13.sp)
                            }
                            innerTextField()
                        }
                    },
                )
            }
            Spacer(Modifier.height(10.dp))
            // The bar shows while channels are being marked and goes away once the marked block is
            // being moved.
            if (multiMoveCategory != null && !multiMoveTargeting) {
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        tr(language, R.string.multi_move_hint),
                        modifier = Modifier.weight(1f),
                        color = NeonOrangeLight,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    SelectionActionButtons(
                        tr(language, R.string.move_channel_short) + " (" + multiSelection.size + ")",
                        multiSelection.isNotEmpty(),
                        language,
                        false,
                        moveFocus,
                        cancelFocus,
                        {
                            // Starts moving the marked block: the category's channels in shown
                            // order become the pending order, and the first marked one in that
                            // order becomes the picked, selected and revealed channel. With no
                            // marked channel in the list nothing happens.
                            val category = multiMoveCategory
                            val ids = channelsByCategory[category].orEmpty().map { it.streamId }
                            val first = ids.firstOrNull { it in multiSelection }
                            if (category != null && first != null) {
                                // The pending order has to be seeded here because moveGroup only
                                // works on a pending order.
                                pendingChannelOrder = category to ids
                                multiMoveTargeting = true
                                pickedId = first
                                selectedId = first
                                revealKey = first.toString()
                            }
                        },
                        {
                            // Cancel clears the marking without touching any saved order.
                            multiSelection.clear()
                            multiMoveCategory = null
                            multiMoveTargeting = false
                        },
                        Icons.Filled.SwapVert,
                    )
                }
            }
            val listState = rememberLazyListState()
            // Scroll a requested row into view, then give it focus; a few tries while it gets laid out.
            LaunchedEffect(revealKey, rows) {
                val key = revealKey ?: return@LaunchedEffect
                val index = rows.indexOfFirst { it.key == key }
                if (index < 0) return@LaunchedEffect
                try {
                    // Scrolls to two rows above the target so some context stays visible; a
                    // failing scroll is ignored.
                    listState.scrollToItem((index - 2).coerceAtLeast(0))
                } catch (_: Throwable) {
                }
                // Up to eight tries 70 ms apart, about 560 ms in all. Keys starting with cat: or
                // grp: belong to headers and use revealFocus; other keys are channel rows and use
                // selectedRowFocus.
                repeat(8) {
                    delay(70L)
                    val focus = if (key.startsWith("cat:") || key.startsWith("grp:")) revealFocus else selectedRowFocus
                    if (runCatching { focus.requestFocus() }.isSuccess) {
                        revealKey = null
                        return@LaunchedEffect
                    }
                }
                // Cleared after the last try as well, so a key that could not be focused does not
                // fire again when the rows change.
                revealKey = null
            }
            // Keep the picked row on screen while it is being moved.
            LaunchedEffect(rows, pickedId, pickedCategory, pickedPanel) {
                // A picked channel wins over a picked category, which wins over a picked panel;
                // with none picked there is nothing to follow.
                val key = pickedId?.toString()
                    ?: pickedCategory?.let { "cat:$it" }
                    ?: pickedPanel?.let { "grp:$it" }
                    ?: return@LaunchedEffect
                val index = rows.indexOfFirst { it.key == key }
                if (index < 0) return@LaunchedEffect
                // Visible rows of the last layout; with none laid out yet nothing is scrolled.
                val visible = listState.layoutInfo.visibleItemsInfo
                if (visible.isEmpty()) return@LaunchedEffect
                val first = visible.first().index
                val last = visible.last().index
                // Number of visible rows minus one, at least 1 so a single visible row still gives
                // a usable span.
                val span = (last - first).coerceAtLeast(1)
                try {
                    // At or above the top edge the list scrolls so one row stays above the picked
                    // one.
                    if (index <= first) {
                        listState.scrollToItem((index - 1).coerceAtLeast(0))
                    } else if (index >= last) {
                        // At or below the bottom edge the list scrolls so the picked row ends up
                        // about one row above the bottom. Example: visible rows 10 to 20 with the
                        // picked row at 20 give span 10 and a new first row of 12.
                        listState.scrollToItem((index - span + 2).coerceAtLeast(0))
                    }
                } catch (_: Throwable) {
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Shows the loading text first, then the empty text when neither the tree nor the
                // search produced any row.
                if (loading) {
                    Text(
                        strings.loading,
                        modifier = Modifier.align(Alignment.Center),
                        color = TextSecondary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                } else if (rows.isEmpty()) {
                    Text(
                        strings.empty,
                        modifier = Modifier.align(Alignment.Center),
                        color = TextMuted,
                        fontSize = 13.sp,
                    )
                } else {
                    // Rows with a repeated key are dropped, as the lazy list needs unique keys.
                    val uniqueRows = remember(rows) {
                        // The first row with a given key is kept and later ones are dropped.
                        val seenKeys = HashSet<Any>()
                        val uniqueRows = ArrayList<ManagerRow>()
                        val iterator = rows.iterator()
                        while (iterator.hasNext()) {
                            val row = iterator.next()
                            if (seenKeys.add(row.key)) {
                                uniqueRows.add(row)
                            }
                        }
                        uniqueRows
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Rows are keyed by their key, so a row keeps its state and focus when it
                        // shifts within the list.
                        itemsIndexed(uniqueRows, key = { _, row -> row.key }) { index, row ->
                            val requester = when {
                                row is ChannelItemRow && row.item.streamId == selectedId -> selectedRowFocus
                                row.key == revealKey -> revealFocus
                                index == 0 -> listFocus
                                else -> null
                            }
                            // Only the playlist header uses this modifier; channel and category
                            // rows get the requester passed in directly.
                            val rowModifier = Modifier
                                .fillMaxWidth()
                                .let { if (requester != null) it.focusRequester(requester) else it }
                            when (row) {
                                is ChannelItemRow -> {
                                    val channel = row.item
                                    // Marking applies to this channel's category while no group move is running.
                                    val multiHere = multiMoveCategory == channel.categoryId && !multiMoveTargeting
                                    // isOnly marks the picked channel, and during a group move
                                    // every marked one; multiSelected is null outside marking,
                                    // which hides the check box and lets the drag handle show.
                                    ChannelRow(
                                        channel = channel,
                                        strings = strings,
                                        focused = selectedId == channel.streamId,
                                        isOnly = pickedId == channel.streamId || (multiMoveTargeting && channel.streamId in multiSelection),
                                        multiSelected = if (multiHere) channel.streamId in multiSelection else null,
                                        multiMode = multiHere,
                                        focusRequester = requester,
                                        onSelect = FocusChannelAction(channel, selectedIdState),
                                        onToggleHide = MutateChannelAction(channel, context, serverUrl, username),
                                        onToggleSelect = ChannelTapAction(
                                            multiHere, multiSelection, channel, searching, multiMoveTargetingState, pendingChannelOrderState,
                                            context, primaryAccountId, serverUrl, username, pickedIdState, multiMoveCategoryState, menuChannelState,
                                        ),
                                        onDragMoveY = MoveChannelAction(
                                            channel, multiMoveTargetingState, multiSelection, pendingChannelOrderState, channelsByCategory,
                                            selectedIdState, pickedIdState, context, primaryAccountId, serverUrl, username,
                                        ),
                                        onLongPress = ChannelMenuAction(
                                            multiHere, channel, multiMoveTargetingState, multiSelection, pendingChannelOrderState, context,
                                            primaryAccountId, serverUrl, username, pickedIdState, multiMoveCategoryState, menuChannelState,
                                        ),
                                        // During a group move, the handle only moves focus to this channel.
                                        onDragging = when {
                                            // No drag handle on TV or while searching.
                                            isTv || searching -> null
                                            multiMoveTargeting -> FocusChannelOnlyAction(channel, selectedIdState)
                                            else -> DropChannelAndFocusAction(
                                                channel, multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl,
                                                username, pickedIdState, multiMoveTargetingState, multiMoveCategoryState,
                                                pendingCategoryOrderState, categoryOrder, pickedCategoryState, selectedIdState,
                                            )
                                        },
                                        onDropDisp = DropChannelUnlessGroupMoveAction(
                                            multiMoveTargetingState, multiSelection, pendingChannelOrderState, context, primaryAccountId,
                                            serverUrl, username, pickedIdState, multiMoveCategoryState,
                                        ),
                                    )
                                }
                                is CategoryHeaderRow -> CategoryHeader(
                                    row = row,
                                    countText = tr(language, R.string.channel_count).replace("{n}", row.count.toString()),
                                    hiddenLabel = strings.hidden,
                                    userTag = tr(language, R.string.uc_badge),
                                    locked = row.categoryId in lockedIds,
                                    picked = pickedCategory == row.categoryId,
                                    categoryFocusRequester = requester,
                                    onSelect = { selectedId = null },
                                    onShort = CategoryRowAction(
                                        row, multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl, username,
                                        pickedIdState, multiMoveTargetingState, multiMoveCategoryState, pendingCategoryOrderState,
                                        categoryOrder, pickedCategoryState, menuCategoryState, expandedCategoryState,
                                    ),
                                    onLong = CategoryMenuDropAction(
                                        row, multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl, username,
                                        pickedIdState, multiMoveTargetingState, multiMoveCategoryState, pendingCategoryOrderState,
                                        categoryOrder, pickedCategoryState, menuCategoryState,
                                    ),
                                    onMove = CategoryMoveCallback(
                                        row, categoryKeys, pendingCategoryOrderState, pickedCategoryState, categoryOrder, context,
                                        serverUrl, username,
                                    ),
                                    onDragStart = if (!isTv && !searching && !row.special) {
                                        // Category headers get a drag handle only on touch
                                        // devices, outside search, and not for the FAVORITES and
                                        // ALL rows.
                                        CategoryHeaderDropAction(
                                            row, multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl,
                                            username, pickedIdState, multiMoveTargetingState, multiMoveCategoryState,
                                            pendingCategoryOrderState, categoryOrder, pickedCategoryState, expandedCategoryState,
                                        )
                                    } else null,
                                    onDragEnd = CategoryDropAction(
                                        pendingCategoryOrderState, categoryOrder, context, serverUrl, username, pickedCategoryState,
                                    ),
                                )
                                is PlaylistManagerRow -> PlaylistGroupHeader(
                                    row = row.header,
                                    label = PlaylistGroups.countText(
                                        row.header,
                                        tr(language, R.string.playlist_category_count),
                                        tr(language, R.string.uc_special_count),
                                    ),
                                    compact = false,
                                    onToggle = PlaylistHeaderAction(
                                        row, pickedPanelState, pendingCategoryOrderState, categoryOrder, context, serverUrl, username,
                                        revealKeyState, multiSelection, pendingChannelOrderState, primaryAccountId, pickedIdState,
                                        multiMoveTargetingState, multiMoveCategoryState, pickedCategoryState, expandedPanelState,
                                    ),
                                    modifier = rowModifier,
                                    onLongPress = if (searching) null else DropChannelAndPanelAction(
                                        row, multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl, username,
                                        pickedIdState, multiMoveTargetingState, multiMoveCategoryState, pendingCategoryOrderState,
                                        categoryOrder, pickedCategoryState, menuPanelState,
                                    ),
                                    picked = pickedPanel == row.header.group.key,
                                    onMove = PanelMoveAction(
                                        row, categoryKeys, pendingCategoryOrderState, pickedPanelState, categoryOrder, context,
                                        serverUrl, username,
                                    ),
                                )
                                is SectionManagerRow -> PlaylistGroupLabel(row.label, false)
                                else -> {}
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            // Only channel and category picks count as moving for the hint; a picked panel keeps
            // the normal hint.
            val moving = pickedId != null || pickedCategory != null
            Text(
                if (!moving) {
                    if (multiMoveCategory != null) {
                        tr(language, R.string.multi_move_hint)
                    } else if (isTv) {
                        tr(language, R.string.options_hint_tv)
                    } else {
                        tr(language, R.string.options_hint_touch)
                    }
                } else {
                    tr(language, R.string.moving_up_down_then_ok)
                },
                color = if (!moving) TextSecondary else NeonOrangeLight,
                fontSize = 14.sp,
                fontWeight = if (!moving) FontWeight.Medium else FontWeight.Bold,
            )
        }
    }

    val closeLabel = tr(language, R.string.close)
    menuChannel?.let { channel ->
        val ids = channelsByCategory[channel.categoryId]?.map { it.streamId } ?: emptyList()
        // Index of the channel in its category's shown order; -1 when it is not in that list,
        // which hides both the top and the bottom entry.
        val index = ids.indexOf(channel.streamId)
        val targets = moveTargets(channel)
        OptionsMenuDialog(
            channel.displayName,
            channel.categoryName,
            buildList {
                add(
                    MenuOption(
                        if (channel.hidden) strings.show else strings.hide,
                        false,
                        if (channel.hidden) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        MutateChannelAction(channel, context, serverUrl, username),
                    ),
                )
                add(MenuOption(strings.rename, false, Icons.Filled.Edit, { renamingChannel = channel }))
                // Group move needs at least two channels in the category and is not offered while
                // searching.
                if (notSearching && ids.size >= 2) {
                    add(
                        MenuOption(tr(language, R.string.move_several_channels), false, Icons.Filled.SwapVert, {
                            // Any picked channel or category is dropped first, which saves its
                            // pending order, so only the group move remains active.
                            dropChannel(multiSelection, pendingChannelOrderState, context, primaryAccountId, serverUrl, username,
                                    pickedIdState, multiMoveTargetingState, multiMoveCategoryState)
                            dropCategory(pendingCategoryOrderState, categoryOrder, context, serverUrl, username, pickedCategoryState)
                            multiSelection.clear()
                            // The channel that opened the menu starts out marked, and its category
                            // is opened and revealed so more channels can be marked.
                            multiSelection.add(channel.streamId)
                            multiMoveTargeting = false
                            multiMoveCategory = channel.categoryId
                            expandedCategory = channel.categoryId
                            selectedId = channel.streamId
                            revealKey = channel.streamId.toString()
                        }),
                    )
                }
                // Move-to is offered only for provider channels and only when another provider
                // category exists.
                if (targets.isNotEmpty() && !channel.inUserCategory) {
                    add(MenuOption(tr(language, R.string.move_to), false, Icons.AutoMirrored.Filled.DriveFileMove, { movingChannel = channel }))
                }
                add(
                    MenuOption(tr(language, R.string.uc_add_to), false, Icons.AutoMirrored.Filled.PlaylistAdd, {
                        // Hands the channel's source key, built with the primary account id, to
                        // the private category picker.
                        PrivateCategoryUi.pick(listOf(keyOfChannel(primaryAccountId, channel.streamId)))
                    }),
                )
                if (index > 0) {
                    add(
                        MenuOption(tr(language, R.string.move_to_top), false, Icons.Filled.VerticalAlignTop, {
                            // A direction of -index lands exactly on the first place; unless this
                            // channel is the picked one, moveInCategory saves the new order at
                            // once.
                            moveInCategory(channelsByCategory, selectedIdState, pickedIdState, pendingChannelOrderState, context,
                                    primaryAccountId, serverUrl, username, channel, -index)
                            selectedId = channel.streamId
                            revealKey = channel.streamId.toString()
                        }),
                    )
                }
                if (index >= 0 && index < ids.lastIndex) {
                    add(
                        MenuOption(tr(language, R.string.move_to_bottom), false, Icons.Filled.VerticalAlignBottom, {
                            // Direction lastIndex - index lands on the last place. Example: five
                            // channels with this one at 1 give +3, to place 4.
                            moveInCategory(channelsByCategory, selectedIdState, pickedIdState, pendingChannelOrderState, context,
                                    primaryAccountId, serverUrl, username, channel, ids.lastIndex - index)
                            selectedId = channel.streamId
                            revealKey = channel.streamId.toString()
                        }),
                    )
                }
                // Number and logo entries open the matching prompts further down.
                add(MenuOption(strings.number, false, Icons.Filled.Tag, { numberingChannel = channel }))
                add(MenuOption(strings.logo, false, Icons.Filled.Image, { logoChannel = channel }))
                if (channel.inUserCategory) {
                    add(
                        MenuOption(tr(language, R.string.uc_remove_from), false, Icons.Filled.RemoveCircleOutline, {
                            // Private category ids carry a u_ prefix in the list and the store is
                            // addressed without it; the selection is cleared because the removed
                            // row goes away.
                            UserCategories.removeAll(context, channel.categoryId.removePrefix("u_"),
                                    listOf(keyOfChannel(primaryAccountId, channel.streamId)))
                            selectedId = null
                        }),
                    )
                } else {
                    // Restoring is offered only for channels moved out of their server category.
                    if (channel.moved) {
                        add(
                            MenuOption(tr(language, R.string.restore_original_category), false, Icons.Filled.Restore, {
                                moveChannelOut(channel, context, serverUrl, username)
                            }),
                        )
                    }
                    // Resetting the order is offered only when the category has a saved order in
                    // the channel settings.
                    if (channels.orders.containsKey(channel.categoryId)) {
                        add(
                            MenuOption(tr(language, R.string.reset_category_order), false, Icons.Filled.Restore, {
                                resetChannelOrder(channel, context, serverUrl, username)
                            }),
                        )
                    }
                    // Show all clears the hidden set of every channel; reset replaces the
                    // account's channel settings with a default ChannelSettings().
                    add(MenuOption(strings.showAll, false, Icons.Filled.Visibility, { resetCategoryFlags(context, serverUrl, username) }))
                    add(MenuOption(strings.reset, true, Icons.Filled.RestartAlt, { resetAllSettings(context, serverUrl, username) }))
                }
            },
            closeLabel,
            { menuChannel = null },
        )
    }
    menuPanel?.let { header ->
        val key = header.group.key
        // Panel keys follow the pending order when one exists, so the index matches what is shown.
        val keys = panelKeys()
        val index = keys.indexOf(key)
        OptionsMenuDialog(
            header.group.label,
            PlaylistGroups.countText(
                header,
                tr(language, R.string.playlist_category_count),
                tr(language, R.string.uc_special_count),
            ),
            buildList {
                // Panel moves are offered only with two or more panels.
                if (keys.size > 1) {
                    add(
                        MenuOption(tr(language, R.string.panel_move), false, Icons.Filled.SwapVert, {
                            resetGroupSelection(key, expandedCategoryState, expandedPanelState, pendingCategoryOrderState,
                                    pickedPanelState, revealKeyState)
                        }),
                    )
                }
                if (index > 0) {
                    add(
                        MenuOption(tr(language, R.string.move_to_top), false, Icons.Filled.VerticalAlignTop, {
                            // -index takes the panel to the first place; the move is saved at once
                            // unless this panel is the picked one.
                            moveGroupPanelUp(key, index, categoryKeys, pendingCategoryOrderState, pickedPanelState, categoryOrder,
                                    context, serverUrl, username, revealKeyState)
                        }),
                    )
                }
                if (index >= 0 && index < keys.lastIndex) {
                    add(
                        MenuOption(tr(language, R.string.move_to_bottom), false, Icons.Filled.VerticalAlignBottom, {
                            // The key list is passed so the offset reaches the last place.
                            moveGroupPanelDown(key, keys, index, categoryKeys, pendingCategoryOrderState, pickedPanelState,
                                    categoryOrder, context, serverUrl, username, revealKeyState)
                        }),
                    )
                }
            },
            closeLabel,
            { selectGroupIfNone(key, menuPanelState, pickedPanelState, revealKeyState) },
        )
    }
    menuCategory?.let { category ->
        val shelf = categoryKeys.filter { sameShelf(it, category.categoryId) }
        // The shelf holds the shown categories of the same panel in shown order, so menu moves
        // stay inside the panel.
        val index = shelf.indexOf(category.categoryId)
        OptionsMenuDialog(
            category.name,
            tr(language, R.string.channel_count).replace("{n}", category.count.toString()),
            buildList {
                // Hiding works for the special rows too, as they share the section's hidden set.
                add(
                    MenuOption(
                        if (category.hidden) strings.show else strings.hide,
                        false,
                        if (category.hidden) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        { toggleSectionHidden(category, context, serverUrl, username) },
                    ),
                )
                // Rename opens the category prompt for this row.
                add(MenuOption(strings.rename, false, Icons.Filled.Edit, { openCategoryRowEdit(category, renamingCategoryState) }))
                if (!category.special) {
                    // Locking, moving and the remaining entries are left out for the FAVORITES and
                    // ALL rows.
                    add(categoryLockOption(context, language, "live", category.categoryId, category.name))
                    if (notSearching && shelf.size > 1) {
                        add(
                            MenuOption(tr(language, R.string.move_category), false, Icons.Filled.SwapVert, {
                                // Picking collapses the open category, so the shelf shows only
                                // headers while the category moves.
                                pickCategoryRow(category, expandedCategoryState, pickedCategoryState)
                            }),
                        )
                    }
                    if (index > 0) {
                        add(
                            MenuOption(tr(language, R.string.move_to_top), false, Icons.Filled.VerticalAlignTop, {
                                // Both the top and bottom entries save at once unless this
                                // category is the picked one, and afterwards the header is
                                // revealed so focus follows it.
                                moveCategoryUp(category, index, categoryKeys, pendingCategoryOrderState, pickedCategoryState,
                                        categoryOrder, context, serverUrl, username, revealKeyState)
                            }),
                        )
                    }
                    if (index >= 0 && index < shelf.lastIndex) {
                        add(
                            MenuOption(tr(language, R.string.move_to_bottom), false, Icons.Filled.VerticalAlignBottom, {
                                // The category is inserted right after the last remaining category
                                // of its shelf. Example: [x1, x2, p1] with x1 gives [x2, x1, p1].
                                moveCategoryDown(category, shelf, index, categoryKeys, pendingCategoryOrderState, pickedCategoryState,
                                        categoryOrder, context, serverUrl, username, revealKeyState)
                            }),
                        )
                    }
                    if (category.user) {
                        val ids = channelsByCategory[category.categoryId]?.map { it.streamId }
                        // Group move needs at least two resolved channels and is not offered while
                        // searching.
                        if (notSearching && (ids ?: emptyList()).size >= 2) {
                            add(
                                MenuOption(tr(language, R.string.move_several_channels), false, Icons.Filled.SwapVert, {
                                    // Starting multi-move ends every other pick and preview
                                    // order and opens the category so its channels can be marked.
                                    dropRowIntoCategory(multiSelection, category, pendingChannelOrderState, context, primaryAccountId,
                                            serverUrl, username, pickedIdState, multiMoveTargetingState, multiMoveCategoryState,
                                            pendingCategoryOrderState, categoryOrder, pickedCategoryState, expandedCategoryState)
                                }),
                            )
                        }
                        // Deleting asks for confirmation in a separate dialog first.
                        add(MenuOption(tr(language, R.string.delete_category), true, Icons.Filled.Delete, { deletingCategory = category }))
                    } else {
                        add(
                            MenuOption(tr(language, R.string.show_all_2), false, Icons.Filled.Visibility, {
                                // Clears the hidden set of the live section, so every category,
                                // the special rows included, is shown again.
                                mutateLiveSectionFlags(context, serverUrl, username)
                            }),
                        )
                        add(
                            MenuOption(tr(language, R.string.reset_to_server_order), true, Icons.Filled.RestartAlt, {
                                ChannelEdits.resetCategoryOrder(context, serverUrl, username)
                            }),
                        )
                    }
                }
            },
            closeLabel,
            { closeCategoryHeader(menuCategoryState) },
        )
    }
    // The prompt shows the server name as label and starts from the current name.
    renamingCategory?.let { category ->
        TextPrompt(
            tr(language, R.string.rename_category),
            category.serverName,
            category.name,
            strings.confirm,
            strings.cancel,
            false,
            { closeCategoryRowEdit(renamingCategoryState) },
            { name ->
                renameCategoryFromInput(category, context, language, userCategoriesState, renamingCategoryState, serverUrl, username, name)
            },
        )
    }
    movingChannel?.let { channel ->
        OptionsMenuDialog(
            tr(language, R.string.move_to_title),
            channel.displayName,
            moveTargets(channel).map { (id, name) ->
                MenuOption(name, false, null, {
                    // moveChannelToCategory also clears the picked channel; the channel is then
                    // selected again so it stays highlighted.
                    moveChannelToCategory(channel, id, context, serverUrl, username, pickedIdState)
                    selectedId = channel.streamId
                })
            },
            closeLabel,
            { movingChannel = null },
        )
    }
    deletingCategory?.let { category ->
        OptionsMenuDialog(
            category.name,
            tr(language, R.string.uc_delete_confirm).replace("{name}", category.name),
            listOf(
                MenuOption(tr(language, R.string.delete), true, Icons.Filled.Delete, {
                    // Deleting collapses the category if it was open and ends a marking phase that
                    // was running in it.
                    deleteUserCategory(context, category, expandedCategoryState, multiMoveCategoryState, multiSelection, multiMoveTargetingState)
                }),
            ),
            tr(language, R.string.uc_cancel),
            { deletingCategory = null },
        )
    }
    if (showNewCategory) {
        NewPrivateCategoryDialog(
            language,
            primaryAccountId,
            // The panel of the account the new category belongs to is opened.
            { category -> selectUserCategory(showNewCategoryState, expandedPanelState, category) },
            { closeFlag(showNewCategoryState) },
        )
    }
    PrivateCategoryHost(language)
    // Rename prompt: the label is the server name and the start value the current name; confirming
    // with the server name removes the override.
    renamingChannel?.let { channel ->
        TextPrompt(
            strings.renameTitle,
            channel.serverName,
            channel.displayName,
            strings.confirm,
            strings.cancel,
            false,
            { closeChannelItem(renamingChannelState) },
            { name -> editChannelName(channel, context, serverUrl, username, renamingChannelState, name) },
        )
    }
    // The number prompt uses a numeric keyboard and starts empty when the channel has no number
    // above 0.
    numberingChannel?.let { channel ->
        TextPrompt(
            strings.numberTitle,
            channel.displayName,
            if (channel.number > 0) channel.number.toString() else "",
            strings.confirm,
            strings.cancel,
            true,
            { closeEditChannel(numberingChannelState) },
            { value -> changeChannelNumber(channel, context, serverUrl, username, numberingChannelState, value) },
        )
    }
    // The logo prompt starts empty unless a custom logo is set, so the server logo address is
    // never prefilled.
    logoChannel?.let { channel ->
        TextPrompt(
            strings.logoTitle,
            strings.logoHint,
            if (channel.customLogo) channel.logo else "",
            strings.confirm,
            strings.cancel,
            false,
            { closePendingChannel(logoChannelState) },
            { url -> changeChannelLogo(channel, context, serverUrl, username, logoChannelState, url) },
        )
    }
}

/**
 * Ends a marking phase without saving: the category, the marks and the targeting flag are reset;
 * pending orders are left to dropChannel.
 */
internal fun cancelMulti(multiChecked: MutableList<Int>, multiCategory: MutableState<String?>, groupMoving: MutableState<Boolean>) {
    multiCategory.value = null
    multiChecked.clear()
    groupMoving.value = false
}

// Closes the category panel without saving and puts focus back on its group.
internal fun cancelPanel(pickedPanel: MutableState<String?>, localCategoryOrder: MutableState<List<String>?>, revealKey: MutableState<String?>) {
    // No-op when no panel is picked.
    val panelCategory = pickedPanel.value ?: return
    localCategoryOrder.value = null
    pickedPanel.value = null
    revealKey.value = "grp:" + panelCategory
}

// Saves a pending category order, then clears the drag state.
internal fun dropCategory(localCategoryOrder: MutableState<List<String>?>, allCategoryIds: List<String>, context: Context,
        serverUrl: String, username: String, pickedCategory: MutableState<String?>) {
    val draftOrder = localCategoryOrder.value
    // A null draft means the category was picked but never moved; then only the pick is cleared.
    if (draftOrder != null) {
        saveCategoryOrder(allCategoryIds, context, serverUrl, username, draftOrder)
    }
    localCategoryOrder.value = null
    pickedCategory.value = null
}

// Commits a pending channel order: user categories keep their own order, the others go into the channel settings.
internal fun dropChannel(multiChecked: MutableList<Int>, localChannelOrder: MutableState<Pair<String, List<Int>>?>, context: Context,
        primaryAccountId: String?, serverUrl: String, username: String, pickedId: MutableState<Int?>, groupMoving: MutableState<Boolean>,
        multiCategory: MutableState<String?>) {
    // Nothing is saved when the picked channel never moved.
    val pendingOrder = localChannelOrder.value
    if (pendingOrder != null) {
        val (categoryId, order) = pendingOrder
        saveChannelOrder(context, primaryAccountId, serverUrl, username, categoryId, order)
    }
    localChannelOrder.value = null
    pickedId.value = null
    // A group move ends with the drop, so its marking is cleared too; a single-channel drop leaves
    // marking state alone.
    if (groupMoving.value) {
        groupMoving.value = false
        multiCategory.value = null
        multiChecked.clear()
    }
}

/**
 * Private categories store their order as source keys under the id without u_; provider categories
 * put the order into the channel settings, replacing any earlier order for that category id.
 */
private fun saveChannelOrder(context: Context, userKey: String?, serverUrl: String, username: String, categoryId: String, order: List<Int>) {
    if (UserLive.isUserCategory(categoryId)) {
        UserCategories.reorder(context, categoryId.removePrefix("u_"), order.map { keyOfChannel(userKey, it) })
    } else {
        mutate(context, serverUrl, username) { settings -> settings.copy(orders = settings.orders + (categoryId to order)) }
    }
}

/**
 * Panel counterpart of dropCategory: saves the pending order of a picked panel, clears the pick
 * and refocuses the panel header.
 */
internal fun dropPanel(pickedPanel: MutableState<String?>, localCategoryOrder: MutableState<List<String>?>, allCategoryIds: List<String>,
        context: Context, serverUrl: String, username: String, revealKey: MutableState<String?>) {
    // Returns before touching the pending order when no panel is picked.
    val panelCategory = pickedPanel.value ?: return
    val draftOrder = localCategoryOrder.value
    if (draftOrder != null) {
        saveCategoryOrder(allCategoryIds, context, serverUrl, username, draftOrder)
    }
    localCategoryOrder.value = null
    pickedPanel.value = null
    revealKey.value = "grp:" + panelCategory
}

/**
 * Stores [draftOrder] as the live category order. Ids of [baseOrder] that the draft does not list
 * (Favorites, All, categories not on screen) keep their places; the draft fills the others.
 */
private fun saveCategoryOrder(baseOrder: List<String>, context: Context, serverUrl: String, username: String, draftOrder: List<String>) {
    // The base is walked in order; each place holding a drafted id takes the next draft id
    // instead, and draft ids left over are appended. Example: base [F, A, b, c, d] with draft [d,
    // b] gives [F, A, d, c, b]; base [a, b] with draft [c, b] gives [a, c, b]. The base must not
    // repeat a drafted id or removeFirst runs out; the categoryOrder passed in is made distinct.
    val pending = ArrayDeque(draftOrder)
    val drafted = draftOrder.toHashSet()
    val order = baseOrder.map { if (it in drafted) pending.removeFirst() else it } + pending
    ChannelEdits.saveCategoryOrder(context, serverUrl, username, order.distinct())
}

private fun keyOfChannel(userKey: String?, streamId: Int): String {
    return UserLive.keyOf(userKey ?: "", streamId)
}

/**
 * Moves [item] by [direction] places in its category. A picked channel only moves in the pending
 * order, which a drop saves; a channel moved from its menu is saved at once.
 */
internal fun moveInCategory(byCategory: Map<String, List<ManagedChannel>>, focusedId: MutableState<Int?>, pickedId: MutableState<Int?>,
        localChannelOrder: MutableState<Pair<String, List<Int>>?>, context: Context, primaryAccountId: String?, serverUrl: String,
        username: String, item: ManagedChannel, direction: Int) {
    // Starts from the pending order when it belongs to this channel's category, else from the
    // category's shown order.
    val current = localChannelOrder.value?.takeIf { it.first == item.categoryId }?.second
        ?: byCategory[item.categoryId].orEmpty().map { it.streamId }
    val from = current.indexOf(item.streamId)
    if (from < 0) return
    // The target place is clamped. Example: four channels, the channel at 1 and direction -5 give
    // place 0; a result equal to the start changes nothing.
    val to = (from + direction).coerceIn(0, current.lastIndex)
    if (to == from) return
    // Removing and inserting at the target shifts the channels in between by one. Example: [a, b,
    // c, d] moving b by +2 gives [a, c, d, b].
    val order = current.toMutableList().apply { add(to, removeAt(from)) }
    // The moved channel stays focused whether the order is previewed or saved.
    focusedId.value = item.streamId
    // Only the picked channel moves in the pending preview; any other move, such as one from the
    // menu, is saved at once.
    if (pickedId.value == item.streamId) {
        localChannelOrder.value = item.categoryId to order
    } else {
        saveChannelOrder(context, primaryAccountId, serverUrl, username, item.categoryId, order)
    }
}

/**
 * Moves the checked channels of the pending order one place as a block; the first move gathers
 * them right where the topmost one stands.
 */
internal fun moveGroup(multiChecked: List<Int>, localChannelOrder: MutableState<Pair<String, List<Int>>?>, direction: Int) {
    // No-op without a pending order, which the multi-move bar seeds before targeting starts.
    val (categoryId, ids) = localChannelOrder.value ?: return
    // The block keeps the marked channels in their current relative order.
    val block = ids.filter { it in multiChecked }
    if (block.isEmpty()) return
    val rest = ids.filterNot { it in multiChecked }
    // The unchecked channels above the block.
    val above = ids.takeWhile { it != block.first() }.size
    // The block's new place among the unmarked channels, clamped to both ends. Example: ids [1, 2,
    // 3, 4, 5] with 2 and 4 marked and direction +1 give block [2, 4], rest [1, 3, 5], above 1,
    // place 2 and the order [1, 3, 2, 4, 5].
    val at = (above + direction).coerceIn(0, rest.size)
    localChannelOrder.value = categoryId to rest.take(at) + block + rest.drop(at)
}

/**
 * Moves a category by [delta] places among the categories of its own panel. A picked category only
 * moves in the pending order, which a drop saves; a move from the menu is saved at once.
 */
internal fun moveCategory(visibleCategoryIds: List<String>, localCategoryOrder: MutableState<List<String>?>, pickedCategory: MutableState<String?>,
        allCategoryIds: List<String>, context: Context, serverUrl: String, username: String, categoryId: String, delta: Int) {
    // Works on the pending order when one exists, else on the shown categories.
    val order = (localCategoryOrder.value ?: visibleCategoryIds).toMutableList()
    // Only categories of the same panel are candidates, so a move never crosses into another
    // panel.
    val shelf = order.filter { sameShelf(it, categoryId) }
    val from = shelf.indexOf(categoryId)
    if (from < 0) return
    // The neighbour delta places away in the shelf, clamped to its ends; landing on the category
    // itself means no move.
    val target = shelf[(from + delta).coerceIn(0, shelf.lastIndex)]
    if (target == categoryId) return
    order.remove(categoryId)
    val at = order.indexOf(target)
    // Moving down inserts after the target and moving up before it, which steps over categories of
    // other panels. Example: [x1, p1, x2] moving x1 by +1 targets x2 and gives [p1, x2, x1].
    order.add(if (delta > 0) at + 1 else at, categoryId)
    // Only the picked category moves in the pending preview; a menu move is merged into the full
    // id list and saved at once.
    if (pickedCategory.value == categoryId) {
        localCategoryOrder.value = order
    } else {
        saveCategoryOrder(allCategoryIds, context, serverUrl, username, order)
    }
}

/**
 * Moves a playlist panel by [delta] places; its categories move with it and keep their order. A
 * picked panel only moves in the pending order, which a drop saves.
 */
internal fun movePanel(visibleCategoryIds: List<String>, localCategoryOrder: MutableState<List<String>?>, pickedPanel: MutableState<String?>,
        allCategoryIds: List<String>, context: Context, serverUrl: String, username: String, key: String, delta: Int) {
    val order = localCategoryOrder.value ?: visibleCategoryIds
    // Panel keys in order of first appearance.
    val panels = panelKeysOf(order).toMutableList()
    val from = panels.indexOf(key)
    if (from < 0) return
    val to = (from + delta).coerceIn(0, panels.lastIndex)
    if (to == from) return
    panels.add(to, panels.removeAt(from))
    // Rebuilds the order panel by panel, each keeping its categories in their previous order.
    // Example: [a1, b1, a2] moving panel b by -1 gives [b1, a1, a2].
    val reordered = panels.flatMap { panel -> order.filter { (PlaylistGroups.keyOf(it) ?: "primary") == panel } }
    if (pickedPanel.value == key) {
        localCategoryOrder.value = reordered
    } else {
        saveCategoryOrder(allCategoryIds, context, serverUrl, username, reordered)
    }
}

/**
 * Categories without a playlist key count as the primary panel.
 */
private fun sameShelf(first: String, second: String): Boolean =
    (PlaylistGroups.keyOf(first) ?: "primary") == (PlaylistGroups.keyOf(second) ?: "primary")

private fun panelKeysOf(order: List<String>): List<String> =
    order.map { PlaylistGroups.keyOf(it) ?: "primary" }.distinct()

/**
 * Every channel edit of this screen goes through here: the transform receives the account's stored
 * ChannelSettings and returns the new value.
 */
internal fun mutate(context: Context, serverUrl: String, username: String, transform: (ChannelSettings) -> ChannelSettings) =
    AccountSettingsStore.updateChannels(context, serverUrl, username, transform)

/**
 * The same for the live section settings: category order, renames and hidden categories.
 */
private fun mutateLive(context: Context, serverUrl: String, username: String, transform: (SectionSettings) -> SectionSettings) =
    AccountSettingsStore.updateSection(context, serverUrl, username, CatalogSection.LIVE, transform)

/**
 * Moves the channel back to its server category by passing null as the new category.
 */
private fun moveChannelOut(channel: ManagedChannel, context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { moveChannelOutSettings(channel, it) }
}

private fun moveChannelOutSettings(channel: ManagedChannel, settings: ChannelSettings) = settings.withMove(channel.streamId, null, channel.serverCategory)

private fun resetChannelOrder(channel: ManagedChannel, context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { resetChannelOrderSettings(channel, it) }
}

private fun resetChannelOrderSettings(channel: ManagedChannel, settings: ChannelSettings) = settings.withOrderReset(channel.categoryId)

/**
 * Clears the hidden set of the channel settings, so every channel is shown again.
 */
private fun resetCategoryFlags(context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { clearCategoryFlags(it) }
}

private fun clearCategoryFlags(settings: ChannelSettings) = settings.copy(hidden = emptySet())

/**
 * Replaces the account's channel settings with a default ChannelSettings().
 */
private fun resetAllSettings(context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { resetAllSettingsValue(it) }
}

private fun resetAllSettingsValue(settings: ChannelSettings) = ChannelSettings()

private fun clearSelection(state: MutableState<ManagedChannel?>) {
    setDraftChannel(state, null)
}

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Starts a panel pick: collapses the open category and the open panel so the panel headers sit
 * next to each other, discards any pending category order, picks the panel and asks for its header
 * to be focused.
 */
private fun resetGroupSelection(
    groupKey: String,
    categoryState: MutableState<String?>,
    groupState: MutableState<String?>,
    categoriesState: MutableState<List<String>?>,
    openGroupState: MutableState<String?>,
    focusState: MutableState<String?>,
) {
    setCategoryId(categoryState, null)
    setChannelGroup(groupState, null)
    setCategoryList(categoriesState, null)
    setOpenGroup(openGroupState, groupKey)
    setFocusedKey(focusState, "grp:$groupKey")
}

private fun moveGroupPanelUp(
    key: String,
    index: Int,
    panels: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<String?>,
    allKeys: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // -index takes the panel to the first place after clamping; its header is refocused through
    // the grp: key.
    movePanel(panels, orderState, pendingState, allKeys, context, sectionId, scope, key, -index)
    setFocusedKey(focusState, "grp:$key")
}

private fun moveGroupPanelDown(
    key: String,
    items: List<*>,
    index: Int,
    panels: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<String?>,
    allKeys: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // offset that takes the panel to the last position
    movePanel(panels, orderState, pendingState, allKeys, context, sectionId, scope, key, items.lastIndex - index)
    setFocusedKey(focusState, "grp:$key")
}

/**
 * Closes the panel menu; the header is refocused only when no panel pick is running, since a pick
 * sets its own reveal.
 */
private fun selectGroupIfNone(
    key: String,
    headerState: MutableState<GroupHeaderRow?>,
    openGroupState: MutableState<String?>,
    focusState: MutableState<String?>,
) {
    setHeaderRow(headerState, null)
    if (getOpenGroup(openGroupState) == null) {
        setFocusedKey(focusState, "grp:$key")
    }
}

private fun getCategoryHeader(state: MutableState<CategoryHeaderRow?>): CategoryHeaderRow? = state.value

private fun setCategoryHeader(state: MutableState<CategoryHeaderRow?>, row: CategoryHeaderRow?) {
    state.value = row
}

/**
 * Flips the hidden flag of this category id in the live section settings.
 */
private fun toggleSectionHidden(row: CategoryHeaderRow, context: Context, sectionId: String, scope: String) {
    mutateLive(context, sectionId, scope) { toggleSectionHiddenSettings(row, it) }
}

private fun toggleSectionHiddenSettings(row: CategoryHeaderRow, settings: SectionSettings) = settings.withToggledHidden(row.categoryId)

private fun openCategoryRowEdit(row: CategoryHeaderRow, state: MutableState<CategoryHeaderRow?>) {
    setCategoryRowEdit(state, row)
}

/**
 * Collapses the open category, then picks this one for moving.
 */
private fun pickCategoryRow(row: CategoryHeaderRow, categoryState: MutableState<String?>, rowCategoryState: MutableState<String?>) {
    setCategoryId(categoryState, null)
    setRowCategoryId(rowCategoryState, row.categoryId)
}

private fun moveCategoryUp(
    row: CategoryHeaderRow,
    index: Int,
    categories: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<String?>,
    allIds: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // -index moves the category to the first place of its shelf once clamped; the reveal then
    // targets the header key.
    moveCategory(categories, orderState, pendingState, allIds, context, sectionId, scope, row.categoryId, -index)
    setFocusedKey(focusState, row.key)
}

private fun moveCategoryDown(
    row: CategoryHeaderRow,
    items: List<*>,
    index: Int,
    categories: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<String?>,
    allIds: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // offset that takes the category to the last position
    moveCategory(categories, orderState, pendingState, allIds, context, sectionId, scope, row.categoryId, items.lastIndex - index)
    setFocusedKey(focusState, row.key)
}

/**
 * Holders are passed positionally: pendingState is the picked channel, multiState the targeting
 * flag, selectedCategoryState the marked category and categoryState the expanded one. Unlike the
 * channel menu entry, no channel starts out marked.
 */
private fun dropRowIntoCategory(
    selection: MutableList<Int>,
    row: CategoryHeaderRow,
    channelState: MutableState<Pair<String, List<Int>>?>,
    context: Context,
    targetId: String,
    sectionId: String,
    scope: String,
    pendingState: MutableState<Int?>,
    multiState: MutableState<Boolean>,
    selectedCategoryState: MutableState<String?>,
    categoryOrderState: MutableState<List<String>?>,
    categories: List<String>,
    categoryPendingState: MutableState<String?>,
    categoryState: MutableState<String?>,
) {
    // dropChannel and dropCategory save any pending order before marking starts.
    dropChannel(selection, channelState, context, targetId, sectionId, scope, pendingState, multiState, selectedCategoryState)
    dropCategory(categoryOrderState, categories, context, sectionId, scope, categoryPendingState)
    selection.clear()
    setMultiSelect(multiState, false)
    setSelectedCategory(selectedCategoryState, row.categoryId)
    setCategoryId(categoryState, row.categoryId)
}

private fun openCategoryHeader(row: CategoryHeaderRow, state: MutableState<CategoryHeaderRow?>) {
    setCategoryHeader(state, row)
}

private fun mutateLiveSectionFlags(context: Context, sectionId: String, scope: String) {
    mutateLive(context, sectionId, scope) { mutateLiveSectionFlagsSettings(it) }
}

/**
 * Only the hidden set is replaced; the order and renames are kept.
 */
private fun mutateLiveSectionFlagsSettings(settings: SectionSettings) = settings.copy(hidden = emptySet())

private fun closeCategoryRowToggle(state: MutableState<CategoryHeaderRow?>) {
    setCategoryHeaderRowToggle(state, null)
}

private fun closeCategoryRowEdit(state: MutableState<CategoryHeaderRow?>) {
    setCategoryRowEdit(state, null)
}

private fun renameCategoryFromInput(
    row: CategoryHeaderRow,
    context: Context,
    language: AppLanguage,
    userCategories: State<List<UserCategory>>,
    editState: MutableState<CategoryHeaderRow?>,
    sectionId: String,
    scope: String,
    input: String,
) {
    // The name is trimmed before any check.
    val newName = input.trim()
    if (row.user) {
        // user category rows carry a "u_" prefix on the stored id
        val id = row.categoryId.removePrefix("u_")
        // The owner account scopes the name check; it is null when the category is not found in
        // the current list.
        val ownerAid = getUserCategories(userCategories).firstOrNull { it.id == id }?.ownerAccountId()
        // An empty name changes nothing and leaves the prompt open.
        if (newName.isEmpty()) return
        // A name already in use shows a short toast and leaves the prompt open.
        if (UserCategories.nameTaken(context, newName, ownerAid, id)) {
            Toast.makeText(context, tr(language, R.string.uc_name_taken), Toast.LENGTH_SHORT).show(); return
        }
        UserCategories.rename(context, id, newName)
        setCategoryRowEdit(editState, null)
        return
    }
    // Provider categories store the rename in the live section; an empty name is passed on as is.
    mutateLive(context, sectionId, scope) { renameCategorySettings(row, newName, it) }
    setCategoryRowEdit(editState, null)
}

// Renaming back to the server name clears the override.
private fun renameCategorySettings(row: CategoryHeaderRow, name: String, settings: SectionSettings) = settings.withRename(row.categoryId, if (name == row.serverName) "" else name)

/**
 * The category id arrives as name; the move is recorded together with the channel's server
 * category, and the picked channel is cleared.
 */
private fun moveChannelToCategory(channel: ManagedChannel, name: String, context: Context, sectionId: String, scope: String, indexState: MutableState<Int?>) {
    mutate(context, sectionId, scope) { moveChannelToCategorySettings(channel, name, it) }
    setChannelNumber(indexState, null)
}

private fun moveChannelToCategorySettings(channel: ManagedChannel, name: String, settings: ChannelSettings) = settings.withMove(channel.streamId, name, channel.serverCategory)

private fun closeChannelEdit(state: MutableState<ManagedChannel?>) {
    setChannelEdit(state, null)
}

private fun getChannelGroup(state: MutableState<String?>): String? = state.value

private fun deleteUserCategory(
    context: Context,
    row: CategoryHeaderRow,
    categoryState: MutableState<String?>,
    selectedCategoryState: MutableState<String?>,
    selection: MutableList<Int>,
    multiState: MutableState<Boolean>,
) {
    // The store is addressed by the id without u_.
    UserCategories.delete(context, row.categoryId.removePrefix("u_"))
    // A deleted category that was open is collapsed, and a marking phase running in it is
    // cancelled.
    if (getCategoryId(categoryState) == row.categoryId) {
        setCategoryId(categoryState, null)
    }
    if (getSelectedCategory(selectedCategoryState) == row.categoryId) {
        cancelMulti(selection, selectedCategoryState, multiState)
    }
}

private fun closeCategoryHeader(state: MutableState<CategoryHeaderRow?>) {
    setCategoryHeader(state, null)
}

/**
 * Closes the new-category dialog and opens the panel the new category belongs to.
 */
private fun selectUserCategory(state: MutableState<Boolean>, groupState: MutableState<String?>, uc: UserCategory) {
    setFlag(state, false)
    val categoryId = UserLive.categoryId(uc)
    val key = PlaylistGroups.keyOf(categoryId)
    setChannelGroup(groupState, key ?: "primary")
}

private fun closeFlag(state: MutableState<Boolean>) {
    setFlag(state, false)
}

private fun setChannelGroup(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun closeChannelItem(state: MutableState<ManagedChannel?>) {
    setChannelItem(state, null)
}

private fun editChannelName(channel: ManagedChannel, context: Context, sectionId: String, scope: String, editState: MutableState<ManagedChannel?>, input: String) {
    // Input is trimmed; a name equal to the server name clears the override.
    val newName = input.trim()
    mutate(context, sectionId, scope) { channelNameSettings(channel, newName, it) }
    setChannelItem(editState, null)
}

// Renaming back to the server name clears the override.
private fun channelNameSettings(channel: ManagedChannel, name: String, settings: ChannelSettings) = settings.withRename(channel.streamId, if (name == channel.serverName) "" else name)

private fun closeEditChannel(state: MutableState<ManagedChannel?>) {
    setEditChannel(state, null)
}

private fun changeChannelNumber(channel: ManagedChannel, context: Context, sectionId: String, scope: String, editState: MutableState<ManagedChannel?>, newNumber: String) {
    // non-numeric input resets the number to 0
    val n = newNumber.trim().toIntOrNull() ?: 0
    // Example: " 12 " stores 12, "abc" stores 0 and "-3" stores -3; rows only show numbers above
    // 0.
    mutate(context, sectionId, scope) { channelNumberOnly(channel, n, it) }
    setEditChannel(editState, null)
}

private fun channelNumberOnly(channel: ManagedChannel, n: Int, settings: ChannelSettings) = settings.withNumber(channel.streamId, n)

private fun closePendingChannel(state: MutableState<ManagedChannel?>) {
    setPendingChannel(state, null)
}

private fun changeChannelLogo(channel: ManagedChannel, context: Context, sectionId: String, scope: String, editState: MutableState<ManagedChannel?>, newLogo: String) {
    // The trimmed address is stored as typed, without further checks.
    mutate(context, sectionId, scope) { channelLogoSettings(channel, newLogo, it) }
    setPendingChannel(editState, null)
}

private fun channelLogoSettings(channel: ManagedChannel, logo: String, settings: ChannelSettings) = settings.withLogo(channel.streamId, logo.trim())

private fun getCategoryIdValue(state: MutableState<String?>): String? = state.value

private fun setCategoryIdValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun getChannelNumber(state: MutableState<Int?>): Int? = state.value

private fun setChannelNumber(state: MutableState<Int?>, number: Int?) {
    state.value = number
}

private fun getChannelItem(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setChannelItem(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getEditChannel(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setEditChannel(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getPendingChannel(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setPendingChannel(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getDraftChannel(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setDraftChannel(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getCategoryId(state: MutableState<String?>): String? = state.value

private fun setCategoryId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun getIndex(state: MutableState<Int?>): Int? = state.value

private fun setCategoryList(state: MutableState<List<String>?>, value: List<String>?) {
    state.value = value
}

private fun getOpenGroup(state: MutableState<String?>): String? = state.value

private fun setOpenGroup(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setFocusedKey(state: MutableState<String?>, key: String?) {
    state.value = key
}

private fun setHeaderRow(state: MutableState<GroupHeaderRow?>, row: GroupHeaderRow?) {
    state.value = row
}

private fun setCategoryRowEdit(state: MutableState<CategoryHeaderRow?>, row: CategoryHeaderRow?) {
    state.value = row
}

private fun setCategoryHeaderRowToggle(state: MutableState<CategoryHeaderRow?>, row: CategoryHeaderRow?) {
    state.value = row
}

private fun setRowCategoryId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setMultiSelect(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSelectedCategory(state: MutableState<String?>): String? = state.value

private fun setSelectedCategory(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setChannelEdit(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getUserCategories(state: State<List<UserCategory>>): List<UserCategory> = state.value

private fun setIndex(state: MutableState<Int?>, index: Int?) {
    state.value = index
}

/**
 * Header row of a category with name, count, lock, private and hidden badges and a chevron or
 * moving badge. OK presses go through OkLongPress and touch through combinedClickable, both to
 * onShort and onLong; while picked, DPAD up and down call onMove with -1 or +1, and the drag
 * handle, when given, steps onMove once per 74 dp of vertical drag.
 */
@Composable
private fun CategoryHeader(
    row: CategoryHeaderRow,
    countText: String,
    hiddenLabel: String,
    userTag: String = "",
    locked: Boolean = false,
    picked: Boolean,
    categoryFocusRequester: FocusRequester?,
    listFocusRequester: FocusRequester? = null,
    onSelect: () -> Unit = {},
    onShort: () -> Unit,
    onLong: () -> Unit,
    onMove: (Int) -> Unit,
    onDragStart: (() -> Unit)? = null,
    onDragEnd: () -> Unit = {},
) {
    var focused by remember { mutableStateOf(false) }
    // One OkLongPress per header, remembered so its press timing survives recompositions.
    val okPress = remember { OkLongPress() }
    val chipShape = RoundedCornerShape(10.dp)
    val context = LocalContext.current
    val tvMode = remember(context) { isTvDevice(context) }
    // Picked wins over focused for both the fill and the border.
    val fillColor = when {
        picked -> NeonOrange.copy(alpha = 0.3f)
        focused -> LivaColors.softFocus(focusedFill)
        else -> SurfaceDark
    }
    val borderColor = when {
        picked -> NeonOrangeLight
        focused -> NeonOrange
        else -> BorderDark
    }
    Row(
        modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .background(fillColor, chipShape)
                .border(if (!focused && !picked) 1.dp else 2.dp, borderColor, chipShape)
                .then(if (categoryFocusRequester != null) Modifier.focusRequester(categoryFocusRequester) else Modifier)
                .then(if (listFocusRequester != null) Modifier.focusRequester(listFocusRequester) else Modifier)
                .onFocusChanged {
                    // Gaining focus calls onSelect, which the screen uses to clear the selected
                    // channel.
                    focused = it.isFocused
                    if (it.isFocused) onSelect()
                }
                .onKeyEvent { key ->
                    val event = key.nativeKeyEvent
                    // Moves fire on key down only, but the matching key up is consumed too, so it
                    // does not reach other handlers.
                    val down = event.action == KeyEvent.ACTION_DOWN
                    when {
                        // While picked, up/down move the category by one step.
                        picked && event.keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                            if (down) onMove(-1)
                            true
                        }
                        picked && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (down) onMove(1)
                            true
                        }
                        // Left/right are swallowed while picked.
                        picked && (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                            event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) -> true
                        else -> okPress.handle(event, onShort, onLong)
                    }
                }
            .combinedClickable(onLongClick = onLong, onClick = onShort)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The handle turns 74 dp of drag into one step and restarts its gesture loop when the
        // category id changes.
        if (onDragStart != null) {
            DragHandle(
                with(LocalDensity.current) { 74.dp.toPx() },
                row.categoryId,
                onDragStart,
                onMove,
                onDragEnd,
            )
            Spacer(Modifier.width(6.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            // A hidden category uses the secondary colour even when focused.
            Text(
                text = row.name,
                color = if (row.hidden) TextSecondary
                else if (focused) LivaColors.onFocus(NeonOrangeLight)
                else LivaColors.onFocusIf(focused, TextPrimary),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = countText,
                color = LivaColors.onFocusIf(focused, TextSecondary),
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
        if (locked) LockBadge(modifier = Modifier.padding(end = 8.dp))
        if (row.user && userTag.isNotBlank()) {
            Text(
                text = userTag,
                modifier = Modifier
                    .background(NeonOrange.copy(alpha = 0.16f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = LivaColors.onFocusIf(focused, NeonOrangeLight),
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Spacer(Modifier.width(8.dp))
        }
        if (row.hidden) {
            Text(
                text = hiddenLabel,
                modifier = Modifier
                    .background(LivaColors.Danger.copy(alpha = 0.16f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = LivaColors.Danger,
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(8.dp))
        }
        // On touch devices a picked category also gets on-screen up/down arrows.
        if (picked && !tvMode) {
            MoveArrow(Icons.Filled.KeyboardArrowUp) { onMove(-1) }
            Spacer(Modifier.width(6.dp))
            MoveArrow(Icons.Filled.KeyboardArrowDown) { onMove(1) }
            Spacer(Modifier.width(6.dp))
        }
        // A picked header shows the moving badge instead of the chevron; special rows have no
        // chevron.
        if (picked) {
            MovingBadge()
        } else if (!row.special) {
            Icon(
                if (row.expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                null,
                Modifier.size(20.dp),
                tint = if (focused) LivaColors.onFocus(NeonOrangeLight) else TextSecondary,
            )
        }
    }
}

/**
 * Row of one channel with number, logo, names, hidden badge and hide toggle, plus a check box
 * during marking and a drag handle when onDragging is given. OK and touch presses select the row
 * first, then call onToggleSelect or onLongPress; while isOnly is set, DPAD up and down call
 * onDragMoveY and the key is consumed.
 */
@Composable
private fun ChannelRow(
    channel: ManagedChannel,
    strings: ChannelManagerStrings,
    focused: Boolean,
    isOnly: Boolean = false,
    multiSelected: Boolean? = null,
    focusLeft: FocusRequester? = null,
    multiMode: Boolean,
    focusRequester: FocusRequester?,
    extraFocusRequester: FocusRequester? = null,
    focusRight: FocusRequester? = null,
    trapLeft: Boolean = false,
    onSelect: () -> Unit,
    onToggleHide: () -> Unit,
    onToggleSelect: () -> Unit = onToggleHide,
    onDragMoveY: (Int) -> Unit = {},
    onLongPress: () -> Unit = {},
    onDragging: (() -> Unit)? = null,
    onDropDisp: () -> Unit = {},
) {
    val rowShape = RoundedCornerShape(11.dp)
    // Long-press tracker for the OK key of this row, remembered across recompositions.
    val lp = remember { OkLongPress() }
    // In multi mode the row tracks its own focus instead of the caller's flag.
    var rowFocused by remember { mutableStateOf(false) }
    // moving is the highlight flag, not a move state.
    val moving = if (multiMode) rowFocused else focused
    val c = LivaColors
    // Row surface: orange tint while moving, faint (not loud) fill when focused.
    val bg = when {
        isOnly -> neonOrange.copy(alpha = 0.3f)
        moving -> c.softFocus(focusedFill)
        else -> surfaceLight
    }
    val stBase = Modifier
        .fillMaxWidth()
        .height(60.dp)
        .background(bg, rowShape)
        .border(
            width = if (!moving && !isOnly) 1.dp else 2.dp,
            color = if (isOnly) neonOrangeLight else if (moving) neonOrange else borderDark,
            shape = rowShape,
        )
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .then(if (extraFocusRequester != null) Modifier.focusRequester(extraFocusRequester) else Modifier)
        .focusProperties {
            // trapLeft wins over focusLeft; FocusRequester.Cancel keeps focus from leaving to the
            // left.
            if (focusRight != null) right = focusRight
            if (trapLeft) left = FocusRequester.Cancel
            else if (focusLeft != null) left = focusLeft
        }
        .onFocusChanged {
            rowFocused = it.isFocused
            if (it.isFocused) onSelect()
        }
        .onPreviewKeyEvent { event ->
            // While the row is picked up, DPAD up/down moves it by one slot.
            if (isOnly && event.type == KeyEventType.KeyDown) {
                // Returning true consumes the key, so focus stays on the row instead of travelling
                // to a neighbour.
                when (event.key) {
                    Key.DirectionUp -> { onDragMoveY(-1); return@onPreviewKeyEvent true }
                    Key.DirectionDown -> { onDragMoveY(1); return@onPreviewKeyEvent true }
                    else -> Unit
                }
            }
            // Other keys go to OkLongPress; both callbacks select the row before acting.
            lp.handle(
                event.nativeKeyEvent,
                { onSelect(); onToggleSelect() },
                { onSelect(); onLongPress() },
            )
        }
        .combinedClickable(
            onLongClick = { onSelect(); onLongPress() },
            onClick = { onSelect(); onToggleSelect() },
        )
        .padding(horizontal = 10.dp)

    Row(
        modifier = stBase,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Multi-select checkbox gutter.
        if (multiSelected != null) {
            CategoryCheckBox(multiSelected, false)
            Spacer(Modifier.width(8.dp))
        }
        // Drag handle gutter; hidden in multi-select mode.
        if (onDragging != null && multiSelected == null) {
            DragHandle(with(LocalDensity.current) { 66.dp.toPx() }, channel.streamId, onDragging, onDragMoveY, onDropDisp)
            Spacer(Modifier.width(4.dp))
        }
        // Numbers of 0 or below are not shown, and the spacer keeps the logo column aligned.
        if (channel.number > 0) {
            Text(
                channel.number.toString(),
                modifier = Modifier.width(34.dp),
                color = c.onFocusIf(moving, neonOrangeLight),
                fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
        } else Spacer(Modifier.width(34.dp))
        // Logo on a plate tile, so it reads against the dark row.
        Box(
            modifier = Modifier.size(38.dp)
                .background(c.logoPlate, RoundedCornerShape(8.dp))
                .border(1.dp, borderDark, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The logo is loaded at the size set by the performance profile, with a TV icon as the
            // fallback content.
            RemoteImage(
                url = channel.logo,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                targetPx = SettingsStore.current.performanceProfile.logoTargetPx,
            ) {
                Icon(Icons.Filled.Tv, contentDescription = null, modifier = Modifier.size(18.dp), tint = textMuted)
            }
        }
        Spacer(Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                channel.displayName,
                color = if (channel.hidden) textSecondary else c.onFocusIf(moving, textPrimary),
                fontSize = 15.sp, fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // A renamed channel shows its server name underneath, other channels their category
            // name.
            Text(
                if (channel.renamed) channel.serverName else channel.categoryName,
                color = c.onFocusIf(moving, textSecondary), fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
        if (channel.hidden) {
            Text(strings.hidden, color = c.danger, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
        }
        // On-screen move arrows while the row is picked up outside multi mode.
        if (isOnly && !multiMode) {
            MoveArrow(Icons.Filled.KeyboardArrowUp) { onDragMoveY(-1) }
            Spacer(Modifier.width(6.dp))
            MoveArrow(Icons.Filled.KeyboardArrowDown) { onDragMoveY(1) }
            Spacer(Modifier.width(6.dp))
        }
        if (isOnly) {
            MovingBadge()
            Spacer(Modifier.width(6.dp))
        } else {
            // Hide/show toggle; only clickable outside multi mode.
            Box(
                modifier = Modifier.size(38.dp).then(
                    if (multiMode) Modifier
                    else Modifier.clip(RoundedCornerShape(9.dp)).clickable { onSelect(); onToggleHide() }
                ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (channel.hidden) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = if (channel.hidden) textMuted else c.onFocusIf(moving, neonOrange),
                )
            }
        }
    }
}

/**
 * Touch handle that turns a vertical drag into whole steps of rowPx pixels. onDragStart runs on
 * touch down, onDragStep gets +1 or -1 per step, and onDragEnd runs once the drag is over, whether
 * the pointer lifted or the drag was cancelled.
 */
@Composable
private fun DragHandle(
    rowPx: Float,
    dragKey: Any?,
    onDragStart: () -> Unit,
    onDragStep: (Int) -> Unit,
    onDragEnd: () -> Unit,
) {
    // rememberUpdatedState lets the running gesture loop call the latest callbacks without
    // restarting it on each recomposition.
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    val currentOnDragStep by rememberUpdatedState(onDragStep)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(40.dp, 46.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, borderDark, RoundedCornerShape(9.dp))
                .pointerInput(dragKey) {
                    // The loop restarts when dragKey changes, since pointerInput is keyed on it.
                    awaitEachGesture {
                        // requireUnconsumed = false lets the handle start even when the down event
                        // was already consumed elsewhere.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        currentOnDragStart()
                        // Vertical movement is turned into single-row steps of rowPx pixels each.
                        var pending = 0f
                        // Movement accumulates until a full row is reached. Example: with rowPx
                        // 200, a drag of 450 px down gives two +1 steps and leaves 50 px pending.
                        verticalDrag(down.id) { change ->
                            pending += change.positionChange().y
                            // Consuming each change keeps the list from also scrolling while the
                            // handle is dragged.
                            change.consume()
                            // A zero or negative rowPx yields no steps at all.
                            if (rowPx > 0f) {
                                while (pending >= rowPx) {
                                    currentOnDragStep(1)
                                    pending -= rowPx
                                }
                                while (pending <= -rowPx) {
                                    currentOnDragStep(-1)
                                    pending += rowPx
                                }
                            }
                        }
                        currentOnDragEnd()
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.DragHandle,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = textPrimary,
            )
        }
        Spacer(Modifier.width(8.dp))
        Box(Modifier.width(1.dp).height(34.dp).background(borderDark))
    }
}

/**
 * Focusable text chip; when not enabled it stays focusable, but the click does nothing and the
 * text turns muted. downFocus, when set, decides where DPAD down goes.
 */
@Composable
private fun ManagerChip(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
    focusRequester: FocusRequester? = null,
    downFocus: FocusRequester? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // Disabled wins over danger, and danger wins over the focus colour.
    val textColor = when {
        !enabled -> textMuted
        danger -> LivaColors.danger
        focused -> LivaColors.onFocus(neonOrangeLight)
        else -> LivaColors.onFocusIf(focused, textPrimary)
    }
    Box(
        modifier = modifier
            .height(38.dp)
            .background(if (focused) LivaColors.softFocus(focusedFill) else surfaceLight, shape)
            .border(if (focused) 2.dp else 1.dp, if (focused) neonOrange else borderDark, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                if (downFocus != null) {
                    down = downFocus
                }
            }
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Touch arrow button with no focus styling.
 */
@Composable
private fun MoveArrow(icon: ImageVector, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(34.dp)
            .background(LivaColors.ChipVeil, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = textPrimary,
        )
    }
}

/**
 * Non-interactive badge that marks a picked row.
 */
@Composable
private fun MovingBadge() {
    Box(
        modifier = Modifier
            .size(38.dp)
            .background(neonOrange, RoundedCornerShape(9.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.SwapVert,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = LivaColors.OnAccent,
        )
    }
}

/**
 * Modal prompt with one text field. The text state is keyed on title, label and initial value, so
 * another prompt starts from its own value; confirm passes the raw text and the callers trim it.
 */
@Composable
internal fun TextPrompt(
    title: String,
    label: String,
    initialValue: String,
    confirmText: String,
    dismissText: String,
    numeric: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    var value by remember(title, label, initialValue) { mutableStateOf(initialValue) }
    val dialogFocus = remember { FocusRequester() }
    // Give the dialog a moment to attach before moving focus onto the confirm button.
    LaunchedEffect(Unit) {
        // A failed focus request is ignored.
        delay(120)
        try {
            dialogFocus.requestFocus()
        } catch (e: Throwable) {
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceLight,
        title = {
            HideSystemBarsInDialog()
            Text(text = title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        },
        text = {
            Column {
                Text(text = label, color = textMuted, fontSize = 11.sp)
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text,
                    ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = surfaceDark,
                        unfocusedContainerColor = surfaceDark,
                        focusedBorderColor = neonOrange,
                        unfocusedBorderColor = borderDark,
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        cursorColor = neonOrange,
                    ),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(value) },
                modifier = Modifier.focusRequester(dialogFocus),
            ) {
                Text(text = confirmText, color = neonOrange, fontSize = 13.sp)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = dismissText, color = textSecondary, fontSize = 13.sp)
            }
        },
    )
}

/**
 * The colour aliases are getters, so every read takes the current value from LivaColors.
 */
private val surfaceLight: Color
    get() = LivaColors.surface

private val surfaceDark: Color
    get() = LivaColors.surfaceDeep

private val borderDark: Color
    get() = LivaColors.border

private val textPrimary: Color
    get() = LivaColors.textPrimary

private val textSecondary: Color
    get() = LivaColors.textSecondary

private val textMuted: Color
    get() = LivaColors.textMuted

private val neonOrangeLight: Color
    get() = LivaColors.accentLight

private val background: Color
    get() = LivaColors.background

private val neonOrange: Color
    get() = LivaColors.accent

private val focusedFill: Color
    get() = LivaColors.focusedFill

// Fills and outlines the element while it is focused; with hasFocus, also while a child holds focus.
@Composable
private fun Modifier.focusRing(shape: Shape, hasFocus: Boolean = false): Modifier {
    // Each use of focusRing remembers its own focus flag.
    var focused by remember { mutableStateOf(false) }
    // With hasFocus the ring stays on while a child holds focus; when not focused the border is 0
    // dp and the fill transparent.
    return this.onFocusChanged { focused = if (hasFocus) it.hasFocus else it.isFocused }
        .background(if (focused) LivaColors.softFocus(focusedFill) else Color.Transparent, shape)
        .border(if (focused) 2.dp else 0.dp, if (focused) neonOrange else Color.Transparent, shape)
}

/**
 * Arguments are positional, so their order has to match the ChannelManagerStrings constructor.
 */
private fun strings(language: AppLanguage): ChannelManagerStrings = ChannelManagerStrings(
    tr(language, R.string.manage_channels),
    tr(language, R.string.live_tv),
    tr(language, R.string.search_a_channel),
    tr(language, R.string.no_channels),
    tr(language, R.string.loading_2),
    tr(language, R.string.hidden_3),
    tr(language, R.string.show),
    tr(language, R.string.hide),
    tr(language, R.string.rename),
    tr(language, R.string.number),
    tr(language, R.string.logo),
    tr(language, R.string.show_all_3),
    tr(language, R.string.reset),
    tr(language, R.string.ok_4),
    tr(language, R.string.cancel),
    tr(language, R.string.rename_channel),
    tr(language, R.string.channel_number_2),
    tr(language, R.string.channel_logo),
    tr(language, R.string.image_address_https_leave_empty_to_use),
    tr(language, R.string.pick_a_channel_then_use_the_buttons),
    tr(language, R.string.channels_2)
)
