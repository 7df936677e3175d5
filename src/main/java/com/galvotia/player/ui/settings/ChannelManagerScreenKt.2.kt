package com.galvotia.player.ui.settings

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.VerticalAlignBottom
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.ChannelEdits
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.xtream.SourceKey
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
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
    val context = LocalContext.current
    val strings = strings(language)
    // Arm a brief grace period for any OK key still held from opening the Channel Manager.
    // remember (not SideEffect) so recomposition can't re-arm it and eat a deliberate second press.
    val armGracePeriod = remember {
        OkLongPress.blockUntil = SystemClock.uptimeMillis() + 600L
        true
    }
    val settings = rememberAccountSettings(serverUrl, username)
    val channels = settings.channels

    var catalogue by remember { mutableStateOf(emptyList<XtreamLiveChannel>()) }
    var categoryNames by remember { mutableStateOf(emptyMap<String, String>()) }
    var categoryRefs by remember { mutableStateOf(emptyList<CategoryRef>()) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(serverUrl, username, password) {
        val snapshot = withContext(Dispatchers.IO) {
            LiveTvCache.load(context, serverUrl, username, password)
        }
        // A missing snapshot yields an empty catalogue and no categories, which ends in the empty
        // message rather than an endless loading state.
        catalogue = snapshot?.channels ?: emptyList()
        categoryNames = snapshot?.categories?.associate { it.categoryId to it.categoryName } ?: emptyMap()
        val (primary, others) = MergedVod.others(context)
        if (primary != null && others.isNotEmpty()) {
            // Channels of the other merged playlists; a failure only leaves them out.
            try {
                // cacheOnly limits this to stored data. Any failure leaves the merged channels out
                // while primary channels still load.
                val (extraCategories, extraChannels) = MergedLive.load(context, primary, others, cacheOnly = true)
                catalogue = catalogue + extraChannels
                categoryNames = categoryNames + extraCategories.associate {
                    // The source label is appended after a middle dot to tell apart same-named
                    // categories from different playlists. With no label, the name ends with the
                    // dot.
                    it.categoryId to "${it.categoryName} \u00b7 ${MergedLive.categorySourceLabel(it.categoryId) ?: ""}"
                }
            } catch (_: Throwable) {
            }
        }
        // Counts use the server category of each channel, before any moves. A category with no
        // channels gets 0.
        val counts = catalogue.groupingBy { it.categoryId }.eachCount()
        categoryRefs = categoryNames.map { (id, name) -> CategoryRef(id, name, counts[id] ?: 0) }
        // Set last so the list only appears after categories and counts are in place.
        loading = false
    }
    LaunchedEffect(serverUrl, username) {
        LiveOrderFix.ensure(context, serverUrl, username)
    }
    // Keyed on the count, so pruning reruns when categories are added or removed. It does not
    // rerun when ids change but the count stays the same.
    LaunchedEffect(categoryRefs.size, serverUrl, username) {
        LiveOrderFix.prune(context, serverUrl, username, categoryRefs.map { it.id })
    }
    val isTv = remember(context) { isTvDevice(context) }
    LaunchedEffect(Unit) {
        UserCategories.ensure(context)
    }
    val userCategories by UserCategories.state.collectAsState()
    // Captured once for the screen; private category entries resolve against this account.
    val primaryAccountId = remember { PlaylistAccounts.activeId(context) }
    // catalogue is a key so private categories are rebuilt once merged channels arrive after the
    // first load.
    LaunchedEffect(userCategories, catalogue) {
        UserLive.rebuild(context, primaryAccountId, userCategories)
    }
    // Read during composition and used as a key for rows, so rows rebuild when private categories
    // are rebuilt.
    val userVersion = UserLive.version

    var showNewCategory by remember { mutableStateOf(false) }
    var deletingCategory by remember { mutableStateOf<CategoryHeaderRow?>(null) }
    // "primary" is the panel key for categories that PlaylistGroups gives no key; it is used as
    // that fallback throughout.
    var expandedPanel by remember { mutableStateOf("primary") }
    var query by remember { mutableStateOf("") }
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var renamingChannel by remember { mutableStateOf<ManagedChannel?>(null) }
    var numberingChannel by remember { mutableStateOf<ManagedChannel?>(null) }
    var logoChannel by remember { mutableStateOf<ManagedChannel?>(null) }
    var menuChannel by remember { mutableStateOf<ManagedChannel?>(null) }
    var expandedCategory by remember { mutableStateOf<String?>(null) }
    var pickedId by remember { mutableStateOf<Int?>(null) }
    var movingChannel by remember { mutableStateOf<ManagedChannel?>(null) }
    var pickedCategory by remember { mutableStateOf<String?>(null) }
    var pickedPanel by remember { mutableStateOf<String?>(null) }
    var menuPanel by remember { mutableStateOf<GroupHeaderRow?>(null) }
    var menuCategory by remember { mutableStateOf<CategoryHeaderRow?>(null) }
    var renamingCategory by remember { mutableStateOf<CategoryHeaderRow?>(null) }
    var multiMoveCategory by remember { mutableStateOf<String?>(null) }
    val multiSelection = remember { mutableStateListOf<Int>() }
    var multiMoveTargeting by remember { mutableStateOf(false) }
    val moveFocus = remember { FocusRequester() }
    val cancelFocus = remember { FocusRequester() }
    var revealKey by remember { mutableStateOf<String?>(null) }
    val revealFocus = remember { FocusRequester() }
    val listFocus = remember { FocusRequester() }
    val spareFocus = remember { FocusRequester() }
    val selectedRowFocus = remember { FocusRequester() }

    // On TV, put focus into the list once loading has finished.
    LaunchedEffect(loading, isTv) {
        if (loading || !isTv) return@LaunchedEffect
        delay(160L)
        try {
            listFocus.requestFocus()
        } catch (_: Throwable) {
        }
    }

    // Moves are applied before ordering, so each channel is ordered inside the category it now
    // belongs to. originalCategory is taken from the untouched catalogue; with duplicate stream
    // ids the last entry wins.
    val managedChannels = remember(catalogue, channels, categoryNames) {
        val originalCategory = catalogue.associate { it.streamId to it.categoryId }
        val recategorized = catalogue.map { channel ->
            val category = channels.categoryOf(channel.streamId, channel.categoryId)
            if (category != channel.categoryId) channel.copy(categoryId = category) else channel
        }
        arrangeChannelOrder(recategorized, channels).map { channel ->
            val rename = channels.renames[channel.streamId]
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
    val liveSection = settings.section(CatalogSection.LIVE)
    // Channels of each private category, resolved from their source keys.
    val userCategoryChannels = remember(userCategories, managedChannels) {
        val byId = managedChannels.associateBy { it.streamId }
        userCategories.associate { category ->
            val id = UserLive.categoryId(category)
            id to category.items.mapNotNull { key ->
                val parsed = SourceKey.parse(key) ?: return@mapNotNull null
                val (accountId, streamId) = parsed
                val resolved = if (accountId == primaryAccountId) {
                    streamId
                } else {
                    MergedLive.virtualIdFor(context, accountId, streamId)
                }
                // The copy takes the private category id so it groups under that category.
                // inUserCategory makes the menu offer removal instead of move.
                byId[resolved]?.copy(categoryId = id, inUserCategory = true)
            }.distinctBy { it.streamId }
        }
    }
    val userRefs = remember(userCategories, userCategoryChannels) {
        userCategories.map { category ->
            val id = UserLive.categoryId(category)
            // The count is the number of resolved channels, not stored entries, so unresolved keys
            // don't count.
            CategoryRef(id, category.name, userCategoryChannels[id]?.size ?: 0)
        }
    }
    val lockedIds = rememberLockSets(
        "live",
        remember(categoryRefs, userRefs) { (categoryRefs + userRefs).map { it.id to it.name } },
    ).first
    val arranged = remember(categoryRefs, liveSection, userRefs) {
        liveSection.arrange(categoryRefs + userRefs, true)
    }
    val groups = remember(managedChannels, arranged, categoryRefs, userCategoryChannels) {
        // LinkedHashMap keeps first-seen order, which sets the order of the extra categories
        // appended below.
        val byCategory = managedChannels.groupByTo(LinkedHashMap<String, MutableList<ManagedChannel>>()) {
            it.categoryId
        }
        // A private category's list replaces any group built from managedChannels under the same
        // id.
        for ((id, items) in userCategoryChannels) {
            byCategory[id] = items.toMutableList()
        }
        // Only ids that neither the provider nor the private categories know are appended after
        // the arranged list. A known category that arranged leaves out is not shown here at all.
        val providerIds = (categoryRefs.map { it.id } + userCategoryChannels.keys).toHashSet()
        val result = ArrayList<Pair<String, List<ManagedChannel>>>()
        val placed = HashSet<String>()
        for (category in arranged) {
            result.add(category.id to (byCategory[category.id] ?: emptyList()))
            placed.add(category.id)
        }
        // Categories the arrangement doesn't know, e.g. moved-to targets without a server category.
        for ((id, items) in byCategory) {
            if (id !in providerIds && id !in placed) {
                result.add(id to items)
            }
        }
        result
    }
    var pendingCategoryOrder by remember { mutableStateOf<List<String>?>(null) }
    // Category id paired with the full preview order of its stream ids; null when no preview is
    // active.
    var pendingChannelOrder by remember { mutableStateOf<Pair<String, List<Int>>?>(null) }
    // Apply an order that is being picked but not saved yet.
    val sortedGroups = remember(pendingCategoryOrder, groups, pendingChannelOrder) {
        // The pending channel order is applied before the pending category order. Channels missing
        // from the rank sort last, and sortedBy is stable, so they keep their current relative
        // order. Example: ids [7, 3] with items [3, 5, 7] gives [7, 3, 5].
        var ordered: List<Pair<String, List<ManagedChannel>>> = groups
        pendingChannelOrder?.let { (categoryId, ids) ->
            val rank = ids.withIndex().associate { it.value to it.index }
            ordered = ordered.map { (id, items) ->
                id to if (id == categoryId) items.sortedBy { rank[it.streamId] ?: Int.MAX_VALUE } else items
            }
        }
        pendingCategoryOrder?.let { order ->
            val rank = order.withIndex().associate { it.value to it.index }
            // Categories not in the pending order go after the ranked ones, still in their
            // existing order.
            ordered = ordered.sortedBy { rank[it.first] ?: Int.MAX_VALUE }
        }
        ordered
    }
    val channelsByCategory = remember(sortedGroups) {
        sortedGroups.toMap(LinkedHashMap<String, List<ManagedChannel>>())
    }
    val arrangedById = remember(arranged) { arranged.associateBy { it.id } }
    val categoryOrder = remember(categoryRefs, liveSection, userRefs) {
        (liveSection.order + listOf("FAVORITES", "ALL") + categoryRefs.map { it.id } + userRefs.map { it.id })
            .distinct()
    }
    val categoryKeys = remember(sortedGroups) { sortedGroups.map { it.first } }
    // A single category is opened right away.
    LaunchedEffect(sortedGroups.size) {
        if (expandedCategory == null && sortedGroups.size == 1) {
            expandedCategory = sortedGroups.first().first
        }
    }
    val notSearching = query.isBlank()
    val searching = !notSearching
    // Reloaded only when the catalogue changes, not when favorites change while this screen is
    // open.
    val favoriteCount = remember(catalogue) {
        FavoritesStore.load(context, "livestream_favorites").size
    }
    val specialRows = remember(catalogue, liveSection, favoriteCount, language) {
        listOf(
            "FAVORITES" to (tr(language, R.string.favorites) to favoriteCount),
            "ALL" to (tr(language, R.string.all_5) to catalogue.size),
        ).map { (id, label) ->
            val (defaultName, count) = label
            // A blank rename falls back to the default label.
            val name = liveSection.renames[id]?.takeUnless { it.isBlank() } ?: defaultName
            CategoryHeaderRow(id, name, count, false, liveSection.hidden.contains(id), defaultName, true)
        }
    }
    val sectionSpecial = tr(language, R.string.uc_section_special)
    val sectionProvider = tr(language, R.string.uc_section_provider)
    // Computed once for the screen with no keys, so a later label change is not picked up here.
    val primaryLabel = remember {
        PlaylistAccounts.active(context)?.label?.takeUnless { it.isBlank() } ?: strings.subtitle
    }
    val mergedVersion = MergedLive.version
    val rows: List<ManagerRow> = remember(
        sortedGroups, query, expandedCategory, expandedPanel, categoryNames, arrangedById, specialRows,
        userVersion, mergedVersion,
    ) {
        // Search lists matching channels flat, with no headers and ignoring expansion, and matches
        // display or server name case-insensitively. Private categories are skipped so their
        // channel copies don't appear a second time.
        val needle = query.trim()
        if (needle.isNotEmpty()) {
            sortedGroups
                .filter { !UserLive.isUserCategory(it.first) }
                .flatMap { it.second }
                .filter { it.displayName.contains(needle, true) || it.serverName.contains(needle, true) }
                .map { ChannelItemRow(it) }
        } else {
            buildList {
                fun addCategory(id: String, items: List<ManagedChannel>) {
                    val arrangedCategory = arrangedById[id]
                    // The name falls back from the server category name to the arranged name to
                    // the raw id.
                    val serverName = categoryNames[id] ?: arrangedCategory?.name ?: id
                    add(
                        CategoryHeaderRow(
                            id, arrangedCategory?.name ?: serverName, items.size, expandedCategory == id,
                            arrangedCategory?.hidden == true, serverName, false, UserLive.isUserCategory(id),
                        ),
                    )
                    if (expandedCategory == id) {
                        items.forEach { add(ChannelItemRow(it)) }
                    }
                }

                // The Favorites and All rows appear only when some category exists, so an empty
                // catalogue shows the empty message.
                if (sortedGroups.isNotEmpty()) {
                    addAll(specialRows)
                }
                // groupBy keeps the order in which panels first appear, so panel order follows
                // category order; this is why moving a panel is stored by saving a category order.
                val byPanel = sortedGroups.groupBy { PlaylistGroups.keyOf(it.first) ?: "primary" }
                val panels = byPanel.filter { it.value.isNotEmpty() }
                val multiPanel = panels.size > 1
                for ((key, value) in panels) {
                    val userGroups = value.filter { UserLive.isUserCategory(it.first) }
                    val providerGroups = value.filter { !UserLive.isUserCategory(it.first) }
                    // A provider category is preferred as the sample for the panel's label and
                    // color; a panel with only private categories falls back to its first one.
                    val sampleId = (providerGroups.firstOrNull() ?: value.first()).first
                    // With one panel there is no panel header and it is always expanded.
                    val expanded = !multiPanel || key == expandedPanel
                    if (multiPanel) {
                        add(
                            PlaylistManagerRow(
                                GroupHeaderRow(
                                    PlaylistGroup(
                                        key,
                                        MergedLive.categorySourceLabel(sampleId) ?: primaryLabel,
                                        MergedLive.categoryColor(sampleId),
                                        null,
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
                            // The panel key suffix keeps section label row keys unique across
                            // panels.
                            add(SectionManagerRow(GroupLabelRow(sectionSpecial, key + ":u")))
                            for ((id, items) in userGroups) {
                                addCategory(id, items)
                            }
                            // The provider label appears only when private categories sit above
                            // it.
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
    // Outside search these are only the channels of the expanded category, so selectedChannel
    // becomes null once its category is collapsed.
    val visibleChannels = remember(rows) { rows.mapNotNull { (it as? ChannelItemRow)?.item } }
    val selectedChannel = visibleChannels.firstOrNull { it.streamId == selectedId }

    // Categories with no panel key count as the "primary" panel.
    fun sameShelf(first: String, second: String): Boolean =
        (PlaylistGroups.keyOf(first) ?: "primary") == (PlaylistGroups.keyOf(second) ?: "primary")

    // distinct keeps first-seen order, matching the panel order shown in the list.
    fun panelKeys(order: List<String>? = null): List<String> =
        (order ?: pendingCategoryOrder ?: categoryKeys).map { PlaylistGroups.keyOf(it) ?: "primary" }.distinct()

    // Any displayed category other than the current one, private ones excepted; a name missing
    // from categoryNames falls back to the id.
    fun moveTargets(channel: ManagedChannel): List<Pair<String, String>> =
        channelsByCategory.keys
            .filter { it != channel.categoryId && !UserLive.isUserCategory(it) }
            .map { it to (categoryNames[it] ?: it) }

    // Back first drops an active pick together with any unsaved preview orders, then leaves
    // multi-move, and only then closes. In multi-move targeting, the first press clears the pick
    // and the second leaves multi-move.
    BackHandler {
        when {
            pickedId != null || pickedCategory != null || pickedPanel != null -> {
                pickedId = null
                pickedCategory = null
                pickedPanel = null
                pendingChannelOrder = null
                pendingCategoryOrder = null
            }
            multiMoveCategory != null -> {
                multiSelection.clear()
                multiMoveCategory = null
                multiMoveTargeting = false
            }
            else -> onClose()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Background)
            .then(stableInsets())
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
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
                // Shows the selected channel name, or a count: search matches while searching, all
                // managed channels otherwise.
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
                            if (query.isEmpty()) {
                                Text(strings.searchHint, color = TextMuted, fontSize = 13.sp)
                            }
                            innerTextField()
                        }
                    },
                )
            }
            Spacer(Modifier.height(10.dp))
            // The hint and action buttons show only while marking, not once a target position is
            // being picked.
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
                            // Starts targeting with the topmost marked channel in the category's
                            // current order as the picked row. The current order is seeded as the
                            // pending preview, so nothing changes until a new order is chosen.
                            val category = multiMoveCategory
                            val ids = channelsByCategory[category].orEmpty().map { it.streamId }
                            val first = ids.firstOrNull { it in multiSelection }
                            if (category != null && first != null) {
                                pendingChannelOrder = category to ids
                                multiMoveTargeting = true
                                pickedId = first
                                selectedId = first
                                revealKey = first.toString()
                            }
                        },
                        {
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
                    // scrollToItem throws if the effect is cancelled; the focus retries below
                    // still run.
                    listState.scrollToItem((index - 2).coerceAtLeast(0))
                } catch (_: Throwable) {
                }
                repeat(8) {
                    delay(70L)
                    // Only the channel row whose stream id equals selectedId gets selectedRowFocus
                    // (see the requester choice below), so revealing a channel key works only if
                    // selectedId was set to the same id; every caller that sets a channel
                    // revealKey also sets selectedId.
                    val focus = if (key.startsWith("cat:") || key.startsWith("grp:")) revealFocus else selectedRowFocus
                    if (runCatching { focus.requestFocus() }.isSuccess) {
                        revealKey = null
                        return@LaunchedEffect
                    }
                }
                revealKey = null
            }
            // Keep the picked row on screen while it is being moved.
            LaunchedEffect(rows, pickedId, pickedCategory, pickedPanel) {
                val key = pickedId?.toString()
                    ?: pickedCategory?.let { "cat:$it" }
                    ?: pickedPanel?.let { "grp:$it" }
                    ?: return@LaunchedEffect
                val index = rows.indexOfFirst { it.key == key }
                if (index < 0) return@LaunchedEffect
                val visible = listState.layoutInfo.visibleItemsInfo
                if (visible.isEmpty()) return@LaunchedEffect
                val first = visible.first().index
                val last = visible.last().index
                // Never 0, which keeps the bottom-edge scroll target sensible when only one row is
                // visible.
                val span = (last - first).coerceAtLeast(1)
                try {
                    if (index <= first) {
                        listState.scrollToItem((index - 1).coerceAtLeast(0))
                    } else if (index >= last) {
                        listState.scrollToItem((index - span + 2).coerceAtLeast(0))
                    }
                } catch (_: Throwable) {
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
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
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        itemsIndexed(rows, key = { _, row -> row.key }) { index, row ->
                            val requester = when {
                                // Focus precedence: the selected channel wins over a reveal
                                // target, which wins over the first-row list focus, so each
                                // requester is attached to at most one row.
                                row is ChannelItemRow && row.item.streamId == selectedId -> selectedRowFocus
                                row.key == revealKey -> revealFocus
                                index == 0 -> listFocus
                                else -> null
                            }
                            val rowModifier = Modifier
                                .fillMaxWidth()
                                .let { if (requester != null) it.focusRequester(requester) else it }
                            when (row) {
                                is ChannelItemRow -> {
                                    val channel = row.item
                                    val picked = pickedId == channel.streamId
                                    val marked = channel.streamId in multiSelection
                                    Text(
                                        if (channel.number > 0) "${channel.number}. ${channel.displayName}" else channel.displayName,
                                        modifier = rowModifier
                                            .background(
                                                if (picked || marked) NeonOrange.copy(alpha = 0.18f) else SurfaceDark,
                                                RoundedCornerShape(10.dp),
                                            )
                                            .focusRing(RoundedCornerShape(10.dp))
                                            .clickable {
                                                // Selection is updated on every click. In marking
                                                // mode the click toggles the mark. On the picked row
                                                // it drops the pick and its preview order without
                                                // saving anything on this path.
                                                selectedId = channel.streamId
                                                when {
                                                    multiMoveCategory != null && !multiMoveTargeting ->
                                                        if (marked) multiSelection.remove(channel.streamId) else multiSelection.add(channel.streamId)
                                                    picked -> {
                                                        pickedId = null
                                                        pendingChannelOrder = null
                                                    }
                                                    else -> menuChannel = channel
                                                }
                                            }
                                            .padding(horizontal = 14.dp, vertical = 10.dp),
                                        color = if (channel.hidden) TextMuted else TextPrimary,
                                        fontSize = 14.sp,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                is CategoryHeaderRow -> Row(
                                    rowModifier
                                        .background(SurfaceLight, RoundedCornerShape(10.dp))
                                        .focusRing(RoundedCornerShape(10.dp))
                                        .combinedClickable(
                                            onClick = {
                                                if (pickedCategory == row.categoryId) {
                                                    pickedCategory = null
                                                    pendingCategoryOrder = null
                                                } else {
                                                    expandedCategory =
                                                        if (expandedCategory == row.categoryId) null else row.categoryId
                                                }
                                            },
                                            onLongClick = { menuCategory = row },
                                        )
                                        .padding(horizontal = 14.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        row.name,
                                        modifier = Modifier.weight(1f),
                                        color = if (row.hidden) TextMuted else NeonOrangeLight,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    if (row.categoryId in lockedIds) {
                                        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = TextSecondary)
                                        Spacer(Modifier.width(6.dp))
                                    }
                                    Text(row.count.toString(), color = TextSecondary, fontSize = 12.sp)
                                }
                                is PlaylistManagerRow -> Text(
                                    row.header.group.label,
                                    modifier = rowModifier
                                        .focusRing(RoundedCornerShape(10.dp))
                                        .combinedClickable(
                                            onClick = { expandedPanel = row.header.group.key },
                                            onLongClick = { menuPanel = row.header },
                                        )
                                        .padding(horizontal = 10.dp, vertical = 8.dp),
                                    color = TextPrimary,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                is SectionManagerRow -> Text(
                                    row.label.text,
                                    modifier = rowModifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                    color = TextSecondary,
                                    fontSize = 12.sp,
                                )
                                else -> {}
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            // A panel pick does not count as moving here, so the footer keeps the normal hint
            // while a panel is picked.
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
                        { ChannelEdits.setHidden(context, serverUrl, username, channel.streamId, !channel.hidden) },
                    ),
                )
                add(MenuOption(strings.rename, false, Icons.Filled.Edit, { renamingChannel = channel }))
                // Multi-move needs at least two channels and the full category list, which search
                // would hide.
                if (notSearching && ids.size >= 2) {
                    add(
                        MenuOption(tr(language, R.string.move_several_channels), false, Icons.Filled.SwapVert, {
                            multiSelection.clear()
                            multiSelection.add(channel.streamId)
                            multiMoveCategory = channel.categoryId
                            multiMoveTargeting = false
                            pickedId = null
                            pendingChannelOrder = null
                            selectedId = channel.streamId
                            // Selecting the channel is required for the reveal to focus it.
                            revealKey = channel.streamId.toString()
                        }),
                    )
                }
                // Private category copies cannot be moved to another category; they only offer
                // removal.
                if (targets.isNotEmpty() && !channel.inUserCategory) {
                    add(MenuOption(tr(language, R.string.move_to), false, Icons.AutoMirrored.Filled.DriveFileMove, { movingChannel = channel }))
                }
                add(
                    MenuOption(tr(language, R.string.uc_add_to), false, Icons.AutoMirrored.Filled.PlaylistAdd, {
                        UserCategories.requestAdd(primaryAccountId, channel.streamId)
                    }),
                )
                if (index > 0) {
                    add(
                        MenuOption(tr(language, R.string.move_to_top), false, Icons.Filled.VerticalAlignTop, {
                            // Moves the channel to the front and saves at once. Example: [4, 9, 2]
                            // with channel 2 gives [2, 4, 9].
                            val order = channelsByCategory[channel.categoryId].orEmpty().map { it.streamId }.toMutableList()
                            order.removeAt(index)
                            order.add(0, channel.streamId)
                            ChannelEdits.saveChannelOrder(context, serverUrl, username, channel.categoryId, order)
                            pickedId = null
                            pendingChannelOrder = null
                            selectedId = channel.streamId
                            revealKey = channel.streamId.toString()
                        }),
                    )
                }
                if (index >= 0 && index < ids.lastIndex) {
                    add(
                        MenuOption(tr(language, R.string.move_to_bottom), false, Icons.Filled.VerticalAlignBottom, {
                            // Saves with the channel at the end. Example: [4, 9, 2] with channel 4
                            // gives [9, 2, 4].
                            val order = ids.toMutableList()
                            order.removeAt(index)
                            order.add(channel.streamId)
                            ChannelEdits.saveChannelOrder(context, serverUrl, username, channel.categoryId, order)
                            pickedId = null
                            pendingChannelOrder = null
                            selectedId = channel.streamId
                            revealKey = channel.streamId.toString()
                        }),
                    )
                }
                add(MenuOption(strings.number, false, Icons.Filled.Tag, { numberingChannel = channel }))
                add(MenuOption(strings.logo, false, Icons.Filled.Image, { logoChannel = channel }))
                if (channel.inUserCategory) {
                    add(
                        MenuOption(tr(language, R.string.uc_remove_from), false, Icons.Filled.RemoveCircleOutline, {
                            UserCategories.removeItem(context, channel.categoryId, primaryAccountId, channel.streamId)
                            selectedId = null
                        }),
                    )
                } else {
                    if (channel.moved) {
                        add(
                            MenuOption(tr(language, R.string.restore_original_category), false, Icons.Filled.Restore, {
                                ChannelEdits.restoreCategory(context, serverUrl, username, channel.streamId)
                            }),
                        )
                    }
                    // Offered only when a saved order exists for this category.
                    if (channels.orders.containsKey(channel.categoryId)) {
                        add(
                            MenuOption(tr(language, R.string.reset_category_order), false, Icons.Filled.Restore, {
                                ChannelEdits.resetOrder(context, serverUrl, username, channel.categoryId)
                            }),
                        )
                    }
                    add(MenuOption(strings.showAll, false, Icons.Filled.Visibility, { ChannelEdits.showAll(context, serverUrl, username) }))
                    add(MenuOption(strings.reset, true, Icons.Filled.RestartAlt, { ChannelEdits.resetAll(context, serverUrl, username) }))
                }
            },
            closeLabel,
            { menuChannel = null },
        )
    }
    menuPanel?.let { header ->
        val key = header.group.key
        // Panel order comes from the pending category order if one exists, otherwise from the
        // displayed order.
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
                if (keys.size > 1) {
                    add(
                        MenuOption(tr(language, R.string.panel_move), false, Icons.Filled.SwapVert, {
                            expandedCategory = null
                            expandedPanel = key
                            pendingCategoryOrder = null
                            pickedPanel = key
                            revealKey = "grp:$key"
                        }),
                    )
                }
                if (index > 0) {
                    add(
                        MenuOption(tr(language, R.string.move_to_top), false, Icons.Filled.VerticalAlignTop, {
                            // All categories of this panel are moved in front of the rest, keeping
                            // relative order on both sides. Example: keys [a1, b1, a2, b2] with
                            // panel b gives [b1, b2, a1, a2].
                            val (inPanel, rest) = (pendingCategoryOrder ?: categoryKeys)
                                .partition { (PlaylistGroups.keyOf(it) ?: "primary") == key }
                            ChannelEdits.saveCategoryOrder(context, serverUrl, username, inPanel + rest)
                            pendingCategoryOrder = null
                            pickedPanel = null
                            revealKey = "grp:$key"
                        }),
                    )
                }
                if (index >= 0 && index < keys.lastIndex) {
                    add(
                        MenuOption(tr(language, R.string.move_to_bottom), false, Icons.Filled.VerticalAlignBottom, {
                            val (inPanel, rest) = (pendingCategoryOrder ?: categoryKeys)
                                .partition { (PlaylistGroups.keyOf(it) ?: "primary") == key }
                            // Same split as above, with this panel's categories placed after all
                            // others: [a1, b1, a2, b2] with panel b gives [a1, a2, b1, b2].
                            ChannelEdits.saveCategoryOrder(context, serverUrl, username, rest + inPanel)
                            pendingCategoryOrder = null
                            pickedPanel = null
                            revealKey = "grp:$key"
                        }),
                    )
                }
            },
            closeLabel,
            {
                menuPanel = null
                // Focus returns to the panel header unless a pick started, since the pick sets its
                // own reveal.
                if (pickedPanel == null) revealKey = "grp:$key"
            },
        )
    }
    menuCategory?.let { category ->
        val shelf = categoryKeys.filter { sameShelf(it, category.categoryId) }
        val index = shelf.indexOf(category.categoryId)
        OptionsMenuDialog(
            category.name,
            tr(language, R.string.channel_count).replace("{n}", category.count.toString()),
            buildList {
                add(
                    MenuOption(
                        if (category.hidden) strings.show else strings.hide,
                        false,
                        if (category.hidden) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        { ChannelEdits.setCategoryHidden(context, serverUrl, username, category.categoryId, !category.hidden) },
                    ),
                )
                add(MenuOption(strings.rename, false, Icons.Filled.Edit, { renamingCategory = category }))
                // Favorites and All are special rows and only get hide and rename.
                if (!category.special) {
                    add(categoryLockOption(context, language, "live", category.categoryId, category.name))
                    if (notSearching && shelf.size > 1) {
                        add(
                            MenuOption(tr(language, R.string.move_category), false, Icons.Filled.SwapVert, {
                                expandedCategory = null
                                pickedCategory = category.categoryId
                            }),
                        )
                    }
                    if (index > 0) {
                        add(
                            MenuOption(tr(language, R.string.move_to_top), false, Icons.Filled.VerticalAlignTop, {
                                // The category is inserted before the first remaining category of
                                // its own panel, so it reaches the top of its shelf without
                                // crossing into another panel. Example: [p1, x1, x2] with x2 gives
                                // [p1, x2, x1]. coerceAtLeast(0) covers the case where no shelf
                                // mate remains.
                                val order = (pendingCategoryOrder ?: categoryKeys).toMutableList()
                                order.remove(category.categoryId)
                                val first = order.indexOfFirst { sameShelf(it, category.categoryId) }.coerceAtLeast(0)
                                order.add(first, category.categoryId)
                                ChannelEdits.saveCategoryOrder(context, serverUrl, username, order)
                                pendingCategoryOrder = null
                                pickedCategory = null
                                revealKey = "cat:${category.categoryId}"
                            }),
                        )
                    }
                    if (index >= 0 && index < shelf.lastIndex) {
                        add(
                            MenuOption(tr(language, R.string.move_to_bottom), false, Icons.Filled.VerticalAlignBottom, {
                                val order = (pendingCategoryOrder ?: categoryKeys).toMutableList()
                                order.remove(category.categoryId)
                                // The category is inserted right after the last remaining category
                                // of its shelf. If none is found, last is -1 and it goes to index
                                // 0. Example: [x1, x2, p1] with x1 gives [x2, x1, p1].
                                val last = order.indexOfLast { sameShelf(it, category.categoryId) }
                                order.add(last + 1, category.categoryId)
                                ChannelEdits.saveCategoryOrder(context, serverUrl, username, order)
                                pendingCategoryOrder = null
                                pickedCategory = null
                                revealKey = "cat:${category.categoryId}"
                            }),
                        )
                    }
                    if (category.user) {
                        val ids = channelsByCategory[category.categoryId]?.map { it.streamId }
                        if (notSearching && (ids ?: emptyList()).size >= 2) {
                            add(
                                MenuOption(tr(language, R.string.move_several_channels), false, Icons.Filled.SwapVert, {
                                    multiSelection.clear()
                                    // Starting multi-move clears every other pick and preview
                                    // order and opens the category so its channels can be marked.
                                    multiMoveCategory = category.categoryId
                                    multiMoveTargeting = false
                                    pickedId = null
                                    pickedCategory = null
                                    pendingChannelOrder = null
                                    pendingCategoryOrder = null
                                    expandedCategory = category.categoryId
                                }),
                            )
                        }
                        add(MenuOption(tr(language, R.string.delete_category), true, Icons.Filled.Delete, { deletingCategory = category }))
                    } else {
                        add(
                            MenuOption(tr(language, R.string.show_all_2), false, Icons.Filled.Visibility, {
                                ChannelEdits.showAllCategories(context, serverUrl, username)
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
            { menuCategory = null },
        )
    }
    renamingCategory?.let { category ->
        TextPrompt(
            tr(language, R.string.rename_category),
            category.serverName,
            category.name,
            strings.confirm,
            strings.cancel,
            false,
            { renamingCategory = null },
            { name ->
                if (category.user) {
                    // A private category is renamed through its stored entry; if none matches, the
                    // prompt still closes without a change.
                    userCategories.firstOrNull { UserLive.categoryId(it) == category.categoryId }
                        ?.let { UserCategories.rename(context, it.id, name) }
                } else {
                    ChannelEdits.renameCategory(context, serverUrl, username, category.categoryId, name)
                }
                renamingCategory = null
            },
        )
    }
    movingChannel?.let { channel ->
        OptionsMenuDialog(
            tr(language, R.string.move_to_title),
            channel.displayName,
            moveTargets(channel).map { (id, name) ->
                MenuOption(name, false, null, {
                    ChannelEdits.moveChannel(context, serverUrl, username, channel.streamId, id)
                    // The moved channel stays selected in its new category.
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
                    UserCategories.delete(context, category.categoryId)
                    // Expansion and multi-move state are dropped if they point at the deleted
                    // category.
                    if (expandedCategory == category.categoryId) expandedCategory = null
                    if (multiMoveCategory == category.categoryId) {
                        multiSelection.clear()
                        multiMoveCategory = null
                        multiMoveTargeting = false
                    }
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
            { _ ->
                showNewCategory = false
                // New private categories belong to the primary account, so its panel is opened.
                expandedPanel = "primary"
            },
            { showNewCategory = false },
        )
    }
    PrivateCategoryHost(language)
    renamingChannel?.let { channel ->
        TextPrompt(
            strings.renameTitle,
            channel.serverName,
            channel.displayName,
            strings.confirm,
            strings.cancel,
            false,
            { renamingChannel = null },
            { name ->
                ChannelEdits.rename(context, serverUrl, username, channel.streamId, name)
                renamingChannel = null
            },
        )
    }
    numberingChannel?.let { channel ->
        TextPrompt(
            strings.numberTitle,
            channel.displayName,
            if (channel.number > 0) channel.number.toString() else "",
            strings.confirm,
            strings.cancel,
            true,
            { numberingChannel = null },
            { value ->
                ChannelEdits.setNumber(context, serverUrl, username, channel.streamId, value.trim().toIntOrNull())
                numberingChannel = null
            },
        )
    }
    logoChannel?.let { channel ->
        TextPrompt(
            strings.logoTitle,
            strings.logoHint,
            if (channel.customLogo) channel.logo else "",
            strings.confirm,
            strings.cancel,
            false,
            { logoChannel = null },
            { url ->
                ChannelEdits.setLogo(context, serverUrl, username, channel.streamId, url.trim())
                logoChannel = null
            },
        )
    }
}
