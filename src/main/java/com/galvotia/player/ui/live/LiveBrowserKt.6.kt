package com.galvotia.player.ui.live

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.theme.UiZoom
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun LiveBrowserPanel(
    categories: List<XtreamLiveCategory>,
    categoryEntries: List<CategoryEntry>,
    selectedCategory: String?,
    onCategoryChanged: (String) -> Unit,
    channels: List<XtreamLiveChannel>,
    initialCategoryId: String,
    playingChannelRequester: FocusRequester,
    firstChannelRequester: FocusRequester,
    selectedChannel: XtreamLiveChannel?,
    favorites: List<Int>,
    onToggleFavorite: (Int) -> Unit,
    onToggleSort: (Boolean) -> Unit,
    onChannelClick: (XtreamLiveChannel) -> Unit = {},
    strings: LiveStrings,
    language: AppLanguage,
    arrowMode: Boolean = false,
    gridMode: Boolean,
    onChannelBack: () -> Unit,
    backFromFullscreen: Int = 0,
    onChannelSelected: (() -> Unit)? = null,
    onCategoryLongClick: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val panelContext = LocalContext.current
    val isTvPanel = remember(panelContext) { panelContext.isAndroidTv() }
    val compactDevice = isCompactDevice()
    val phoneLayout = isPhoneLayout()

    // No key is given, so a later change of selectedCategory does not reset this initial value.
    val initialCategory = remember { selectedCategory ?: "ALL" }
    val categoryState = remember { CategorySelectionState(initialCategory) }
    SideEffect { categoryState.onComposed() }

    // A category requested from outside the panel is applied once it exists in the list.
    val remoteCategory = TvLink.categoryRequest
    // Keying on the entry count retries a pending request as the list grows. The request is
    // cleared only once its category is found.
    LaunchedEffect(remoteCategory, categoryEntries.size) {
        if (remoteCategory == null) return@LaunchedEffect
        if (categoryEntries.any { it.id == remoteCategory }) {
            TvLink.categoryRequest = null
            categoryState.selectedCategory = remoteCategory
            onCategoryChanged(remoteCategory)
        }
    }

    // Falls back to "ALL" (or the last entry) when the selected category disappeared.
    LaunchedEffect(categoryEntries) {
        // Lists of two or fewer entries are left alone, so an unknown selection stays in place
        // while the list is that short.
        if (categoryEntries.size <= 2) return@LaunchedEffect
        val currentCategory = categoryState.selectedCategory
        if (categoryEntries.any { it.id == currentCategory }) return@LaunchedEffect
        // last() cannot throw here because the list has more than two entries.
        val newCat = categoryEntries.firstOrNull { it.id == "ALL" }?.id
            ?: categoryEntries.last().id
        categoryState.selectedCategory = newCat
        onCategoryChanged(newCat)
    }

    val categoriesFocusRequester = remember { FocusRequester() }
    val selectedCategoryFocusRequester = remember { FocusRequester() }
    val categoryExitFocusRequester = remember { FocusRequester() }
    val firstChannelFocusRequester = remember { FocusRequester() }
    val categoryBackRequester = remember { FocusRequester() }

    val categoryScope = rememberCoroutineScope()
    val categorySelectionJob = remember { mutableStateOf<Job?>(null) }

    val categoryNames = remember(categories) {
        categories.asSequence().map { it.categoryName }.toHashSet()
    }
    val categoryIds = remember(categories) {
        categories.mapTo(HashSet()) { it.categoryId }
    }

    // The grouping is keyed on the list's identity and size, not its contents, so a list changed
    // in place at the same size keeps the old grouping.
    val channelsIdentity = System.identityHashCode(channels)
    val channelCount = channels.size
    val locked = LiveLocks.locked
    // Channels grouped by category id, plus the virtual "__ALL__", "__EVERY__" and "__HEADERS__" lists.
    val channelsByCategory = remember(channelsIdentity, channelCount, categoryNames, categoryIds, locked) {
        // The lock set is read again here so the grouping uses the current value, while the outer
        // read only makes lock changes rebuild it.
        val lockedNow = LiveLocks.locked
        val groupedMutable = HashMap<String, MutableList<XtreamLiveChannel>>()
        val allChannelsFiltered = ArrayList<XtreamLiveChannel>(channels.size)
        val realChannelIds = HashSet<Int>(channels.size)
        val headerIds = HashSet<Int>()
        val allChannelsSeen = HashSet<Int>(channels.size)
        val seenInGroup = HashMap<String, HashSet<Int>>()
        val allChannelsUnfiltered = ArrayList<XtreamLiveChannel>(channels.size)
        val allUnfilteredIds = HashSet<Int>(channels.size)
        val sourceIsHeader = BooleanArray(channels.size)

        // A first full pass collects every real channel id, so the header check in the next pass
        // sees all of them whatever their order.
        channels.forEachIndexed { index, channel ->
            sourceIsHeader[index] = isCategoryHeaderChannelFast(channel, categoryNames)
            if (!sourceIsHeader[index]) {
                realChannelIds.add(channel.streamId)
            }
            // "__EVERY__" keeps the first channel per stream id and skips the category and lock
            // filters, so headers and locked channels stay in it.
            if (allUnfilteredIds.add(channel.streamId)) {
                allChannelsUnfiltered.add(channel)
            }
        }

        channels.forEachIndexed { index, channel ->
            if (channel.categoryId.isBlank() || channel.categoryId in categoryIds) {
                if (sourceIsHeader[index]) {
                    // Header rows are kept only when their id does not clash with a real channel.
                    if (!isSectionHeaderChannel(channel) || !realChannelIds.add(channel.streamId)) {
                        return@forEachIndexed
                    }
                    headerIds.add(channel.streamId)
                }
                // Locked categories stay out of "__ALL__" but keep their own group, and the first
                // channel per stream id wins.
                if (channel.categoryId !in lockedNow && allChannelsSeen.add(channel.streamId)) {
                    allChannelsFiltered.add(channel)
                }
                // Duplicates are dropped within each category only, so one stream id can still
                // show up in several categories.
                if (seenInGroup.getOrPut(channel.categoryId) { HashSet() }.add(channel.streamId)) {
                    groupedMutable.getOrPut(channel.categoryId) { ArrayList() }.add(channel)
                }
            }
        }

        HashMap<String, List<XtreamLiveChannel>>(groupedMutable.size + 1).apply {
            putAll(groupedMutable)
            put("__ALL__", allChannelsFiltered)
            put("__EVERY__", allChannelsUnfiltered)
            // This is built from the filtered list, so headers in locked categories are never
            // included.
            put("__HEADERS__", allChannelsFiltered.filter { it.streamId in headerIds })
        }
    }

    val dynamicHeaderIds = remember(channelsByCategory) {
        val headers = channelsByCategory["__HEADERS__"] ?: emptyList()
        HashSet<Int>().apply {
            for (header in headers) {
                add(header.streamId)
            }
        }
    }

    val channelsListState = rememberLazyListState()
    val channelsGridState = rememberLazyGridState()
    val channelFocusJob = remember { mutableStateOf<Job?>(null) }
    val playingChannelFocusRequester = remember { FocusRequester() }
    val channelFocusStamp = remember { mutableStateOf(0L) }

    // Back from fullscreen on TV: focus the playing channel again.
    LaunchedEffect(backFromFullscreen) {
        // The effect also runs on first composition, and the zero check skips that run. Each later
        // change of the counter refocuses.
        if (backFromFullscreen != 0 && isTvPanel) {
            focusChannels(indexOfPlaying(categoryState.selectedCategory))
        }
    }

    val initialScrollDone = remember { mutableStateOf(false) }
    LaunchedEffect(channelsByCategory.size, selectedChannel?.streamId) {
        if (!initialScrollDone.value) {
            val index = indexOfPlaying(categoryState.selectedCategory)
            if (index >= 0) {
                // The flag is set before scrolling, so a failed scroll is not retried.
                initialScrollDone.value = true
                runCatching {
                    // The list starts one row above the playing channel. For example, index 5
                    // scrolls to item 4, so the playing channel is the second visible row.
                    channelsListState.scrollToItem(if (index > 0) index - 1 else 0)
                }
            }
        }
    }

    val categoryFocusStamp = remember { mutableStateOf(0L) }
    val focusedCategoryId = remember { mutableStateOf<String?>(null) }
    val arrowFocusRequester = remember { FocusRequester() }
    val categoryPersistJob = remember { mutableStateOf<Job?>(null) }
    val arrowInitialFocusDone = remember { mutableStateOf(false) }

    // Arrow mode on TV focuses the channels once, as soon as any are loaded.
    LaunchedEffect(arrowMode, channelsByCategory.size) {
        // The flag makes this happen once for the life of the panel, even if arrow mode is toggled
        // later.
        if (arrowMode && isTvPanel && !arrowInitialFocusDone.value) {
            if (!channelsByCategory["__ALL__"].isNullOrEmpty()) {
                arrowInitialFocusDone.value = true
                focusChannels(indexOfPlaying(categoryState.selectedCategory))
            }
        }
    }

    if (arrowMode) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(if (compactDevice) 5.dp else 8.dp)
        ) {
            CategoryArrowSelector(
                categoryEntries,
                categoryState.selectedCategory,
                { categoryId: String ->
                    countChannelsInCategory(dynamicHeaderIds, channels, channelsByCategory, favorites, categoryId)
                },
                language,
                strings,
                compactDevice,
                isTvPanel,
                arrowFocusRequester,
                firstChannelRequester,
                categoryBackRequester,
                ::stepCategory,
                ::pickCategory,
                {
                    // The previous focus job is cancelled so quick repeated presses don't queue
                    // several focus moves.
                    channelFocusJob.value?.cancel()
                    channelFocusJob.value = categoryScope.launch {
                        focusChannels(indexOfPlaying(categoryState.selectedCategory))
                    }
                }
            )
            FilteredChannelsPanel(
                categoryState,
                initialCategoryId,
                channelsListState,
                channelsByCategory,
                dynamicHeaderIds,
                selectedChannel,
                favorites,
                onToggleFavorite,
                onToggleSort,
                { channel: XtreamLiveChannel ->
                    channelFocusStamp.value = 0L
                    onChannelClick(channel)
                },
                strings,
                gridMode,
                onChannelBack,
                firstChannelFocusRequester,
                playingChannelFocusRequester,
                categoryBackRequester,
                channelsGridState,
                arrowFocusRequester,
                onChannelSelected,
                language,
                Modifier.fillMaxWidth().weight(1f)
            )
        }
        // Arrow mode returns here, so the text measuring and width calculation below are skipped.
        return
    }

    val textMeasurer = rememberTextMeasurer()
    val textStyle = LocalTextStyle.current
    val density = LocalDensity.current
    var zoom = UiZoom.value
    // Zoom is held at 1 or more, so dividing a width by it can only shrink that width.
    if (zoom < 1f) {
        zoom = 1f
    }
    // For example, on TV at zoom 1.25 the cap is 224 / 1.25 = 179.2dp.
    val maxCategoryWidth = (if (isTvPanel) 224.dp else if (phoneLayout) 168.dp else 242.dp) / zoom
    // Category panel width follows the widest of the longest category names.
    val categoryPanelWidth = remember(
        categoryEntries, compactDevice, phoneLayout, maxCategoryWidth, density.density, density.fontScale, zoom
    ) {
        val labelStyle = textStyle.copy(
            fontSize = if (compactDevice) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
        // Only the 12 names with the most characters are measured. A shorter name that renders
        // wider is not considered, and a failed measurement counts as 0.
        val widestLabel = categoryEntries
            .sortedByDescending { it.name.length }
            .take(12)
            .maxOfOrNull { entry ->
                runCatching { textMeasurer.measure(entry.name, labelStyle).size.width }.getOrDefault(0)
            }
        val textWidth = widestLabel ?: 0
        // The fixed extra width is added to the label's width for the rest of the row.
        val measuredWidth = with(density) { textWidth.toDp() } + (if (compactDevice) 64.dp else 92.dp)
        val minWidth = (if (phoneLayout) 112.dp else if (compactDevice) 132.dp else 160.dp) / zoom
        // The minimum is capped at the maximum so coerceIn never gets a lower bound above its
        // upper bound. For example, 100px at density 2 gives 50dp + 92dp = 142dp, which is raised
        // to 160dp.
        measuredWidth.coerceIn(if (minWidth > maxCategoryWidth) maxCategoryWidth else minWidth, maxCategoryWidth)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(if (compactDevice) 6.dp else 12.dp)
    ) {
        CategoriesPanel(
            categories,
            categoryEntries,
            categoryState,
            selectedChannel?.categoryId,
            { categoryId: String ->
                focusedCategoryId.value = categoryId
                // uptimeMillis is monotonic, so wall-clock changes don't affect this stamp.
                categoryFocusStamp.value = SystemClock.uptimeMillis()
            },
            ::moveFocusToChannels,
            strings,
            categoriesFocusRequester,
            selectedCategoryFocusRequester,
            categoryExitFocusRequester,
            initialCategory,
            categoryBackRequester,
            playingChannelRequester,
            language,
            onCategoryLongClick,
            compactDevice,
            modifier = Modifier
                .width(if (phoneLayout) 176.dp / zoom else categoryPanelWidth)
                .fillMaxHeight()
        )

        FilteredChannelsPanel(
            categoryState,
            initialCategoryId,
            channelsListState,
            channelsByCategory,
            dynamicHeaderIds,
            selectedChannel,
            favorites,
            onToggleFavorite,
            onToggleSort,
            { channel: XtreamLiveChannel ->
                channelFocusStamp.value = 0L
                onChannelClick(channel)
            },
            strings,
            gridMode,
            onChannelBack,
            firstChannelFocusRequester,
            playingChannelFocusRequester,
            categoryBackRequester,
            channelsGridState,
            firstChannelRequester,
            onChannelSelected,
            language,
            Modifier.weight(1f).fillMaxHeight()
        )
    }
}
