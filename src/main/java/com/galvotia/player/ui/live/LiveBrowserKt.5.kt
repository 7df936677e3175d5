package com.galvotia.player.ui.live

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.LockedCategoryNotice
import unnamed.qe1
import unnamed.rg1
import unnamed.tv0
import unnamed.zr0

/**
 * Live-TV channels of the selected category, or the search results across all
 * channels while a query is typed. A closed category shows the lock notice
 * instead of its channels, and an empty user category shows a hint text.
 */
@Composable
fun FilteredChannelsPanel(
    state: CategorySelectionState,
    query: String,
    scope: rg1,
    channelsByCategory: Map<String, List<XtreamLiveChannel>>,
    hiddenIds: Set<Int>,
    channel: XtreamLiveChannel?,
    orderedIds: List<Int>,
    onSelect: tv0,
    onToggleFavorite: tv0,
    onToggleHidden: tv0,
    strings: LiveStrings,
    enabled: Boolean,
    onBack: () -> Unit,
    onFirst: zr0,
    onSecond: zr0,
    onThird: zr0? = null,
    sorter: qe1,
    onFourth: zr0,
    onClose: (() -> Unit)? = null,
    language: AppLanguage = AppLanguage.TURKISH,
    modifier: Modifier = Modifier
) {
    val selectedCategory = state.getSelectedCategory()
    val lockContext = LocalContext.current
    // This runs once per category change, not on every recomposition.
    LaunchedEffect(selectedCategory) {
        CategoryLocks.onCategoryChanged(lockContext, "live", selectedCategory)
    }
    // A closed category stays hidden unless a search is running.
    val isCategoryLocked = query.isBlank() && LiveLocks.closed.contains(selectedCategory)

    // A fresh list means the remember key is compared by content, so any reordering recomputes.
    val orderedList = orderedIds.toList()
    val orderedSet = remember(orderedList) { orderedList.toHashSet() }
    // The map is keyed by identity, not content, so comparing it stays cheap on every
    // recomposition. Only a new map instance recomputes the list; changes made inside the same map
    // are not picked up.
    val mapIdentity = System.identityHashCode(channelsByCategory)
    // Reading this version as a key makes edits to user categories recompute the list.
    val version = UserLive.version
    val channels = remember(selectedCategory, mapIdentity, orderedList, query, hiddenIds, version) {
        // User categories are resolved by UserLive; it returns null for any other category.
        val filtered = UserLive.filter(selectedCategory, channelsByCategory["__EVERY__"] ?: emptyList())
            ?: when {
                selectedCategory == "FAVORITES" ->
                    // Favorites follow the stored favourite order.
                    FavoritesStore.inOrder(
                            channelsByCategory["__ALL__"].orEmpty()
                                .filter { !hiddenIds.contains(it.streamId) },
                            orderedList,
                            XtreamLiveChannel::streamId)
                selectedCategory == "ALL" -> channelsByCategory["__ALL__"] ?: emptyList()
                else -> channelsByCategory[selectedCategory] ?: emptyList()
            }
        // A non-blank query ignores the category and searches every channel. The query is trimmed
        // and matched case-insensitively, and hidden channels are left out.
        if (query.isBlank()) filtered
        else (channelsByCategory["__ALL__"] ?: emptyList())
                .filter {
                    !hiddenIds.contains(it.streamId) &&
                            it.name.contains(query.trim(), ignoreCase = true)
                }
    }

    // A user live-TV category with no channels shows a notice instead of an empty panel.
    val emptyUserCategory = !isCategoryLocked &&
            query.isBlank() && UserLive.isUserCategory(selectedCategory) && channels.isEmpty()
    Box(modifier) {
        // The panel stays composed with an empty list, so the lock notice sits over it rather than
        // replacing it.
        val panelChannels = if (isCategoryLocked) emptyList() else channels
        ChannelsPanel(
            channels = panelChannels,
            hiddenIds = hiddenIds,
            scope = scope,
            channel = channel,
            orderedIds = orderedIds,
            onSelect = onSelect,
            onToggleFavorite = onToggleFavorite,
            onToggleHidden = onToggleHidden,
            strings = strings,
            enabled = enabled,
            onBack = onBack,
            sorter = sorter,
            onFirst = onFirst,
            onSecond = onSecond,
            onThird = onThird,
            onFourth = onFourth,
            onClose = onClose,
            language = language,
            modifier = Modifier.fillMaxSize()
        )
        // Box draws later children on top, so the notice must come after the panel.
        if (isCategoryLocked) {
            LockedCategoryNotice(
                language,
                { LiveLocks.openWithCode(lockContext, selectedCategory) },
                Modifier.align(Alignment.Center)
            )
        }
        // This is false while the category is locked, so only one centred message shows at a time.
        if (emptyUserCategory) {
            Text(
                text = tr(language, R.string.uc_empty),
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 24.dp),
                color = TextSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
