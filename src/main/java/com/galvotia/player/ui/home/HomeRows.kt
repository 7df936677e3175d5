/*
 * Builds and draws the home screen's rows. loadHomeRows runs on the IO dispatcher and combines the
 * account's catalogue, the visible and unlocked categories, the watch history, playback progress
 * and each row's hidden ids into one HomeRowsData. HomeRows then filters that data again against
 * in-memory hidden sets, so a removal shows at once without a reload, keeps only the rows that
 * shownRows allows, and draws each row as a LazyRow whose tiles come from row content builders.
 * Focus requesters are cached per row and tile key. A pending refocus of row and index lets the
 * tile that takes a removed tile's place be focused through rowFocus, and HomeReturn puts focus
 * back on the tile a title was opened from. Only one row can be in remove mode at a time.
 */
package com.galvotia.player.ui.home

import android.content.Context
import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.common.WatchMark
import com.galvotia.player.ui.common.WatchMarks
import com.galvotia.player.ui.common.WatchRibbon
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.vod.SortMode
import com.galvotia.player.ui.vod.VodRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The home rows: continue watching, recent channels, top 10 and recently added movies and series.
// Their tiles, actions and keys are the parts beside this file (…RowContent, Hide…, Open…, …Key).

/** A pending "focus this row at this index" after a hidden tile could not hand focus on. */
typealias FocusRefocus = Pair<String, Int>

/** Rows in the order home shows them; the same keys as HomeRowsOff and HomeRowHidden. */
internal val HOME_ROWS = listOf(
    HomeRowHidden.LIVE, HomeRowHidden.RESUME, HomeRowHidden.TOP_MOVIES, HomeRowHidden.TOP_SERIES,
    HomeRowHidden.MOVIES, HomeRowHidden.SERIES,
)

/**
 * Cap of the continue watching, recent channels and recently added rows; the recently added lists
 * are fetched at twice this size, 40, before hidden items are dropped.
 */
private const val ROW_SIZE = 20
/**
 * Cap of the two top rows; their rating pages are fetched at three times this size, 30.
 */
private const val TOP_SIZE = 10

/**
 * These helpers only read or write value; a read made during composition still subscribes the
 * caller, so it recomposes when the state changes.
 */
internal fun refocus(state: MutableState<FocusRefocus?>): FocusRefocus? = state.value

internal fun setRefocus(state: MutableState<FocusRefocus?>, value: FocusRefocus?) {
    state.value = value
}

/**
 * Holds the key of the row in remove mode, or null when no row is in it.
 */
internal fun removedRow(state: MutableState<String?>): String? = state.value

internal fun setRemovedRow(state: MutableState<String?>, row: String?) {
    state.value = row
}

/**
 * The hidden sets hold ids as strings, which is why every check below converts the numeric id with
 * toString.
 */
internal fun hiddenLive(state: MutableState<Set<String>>): Set<String> = state.value

internal fun setHiddenLive(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

internal fun hiddenResume(state: MutableState<Set<String>>): Set<String> = state.value

internal fun setHiddenResume(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

/** Focus key of a resume tile: kind and id, as HideResumeItemAction and HomeReturn use it. */
internal fun resumeItemKey(index: Int, item: ResumeItem): Any = "${item.kind}-${item.id}"

/**
 * A poster is keyed by its numeric id alone. loadHomeRows removes duplicate ids with distinctBy,
 * so keys stay unique within one LazyRow.
 */
internal fun posterItemKey(index: Int, item: NewItem): Any = item.id

/**
 * True only when the movie's category is one of the visible, unlocked ids.
 */
internal fun isVodAllowed(categories: Set<String>, vod: XtreamVodStream) = vod.categoryId in categories

internal fun containsSeries(categories: Set<String>, series: XtreamSeries) = series.categoryId in categories

/**
 * The id is compared as a string because hidden ids are stored as strings.
 */
internal fun isVodNotInSet(hidden: Set<String>, vod: XtreamVodStream) = vod.streamId.toString() !in hidden

internal fun isSeriesNotInSet(hidden: Set<String>, series: XtreamSeries) = series.seriesId.toString() !in hidden

/**
 * MOVIE gives the movie label; any other kind gives the series label.
 */
internal fun kindLabel(kind: ResumeKind, strings: AppLanguage): String =
    tr(strings, if (kind == ResumeKind.MOVIE) R.string.movie else R.string.series)

/**
 * Movies read their own playback progress, while series read the mark stored for the whole series;
 * both are recomputed when the WatchMarks version changes.
 */
@Composable
internal fun homeMark(kind: ResumeKind, id: Int): WatchMark =
    if (kind == ResumeKind.MOVIE) WatchMarks.movie(id) else WatchMarks.series(id)

/**
 * Moves focus to the tile after [index] in [row], or the one before; false when there is none or
 * focusing failed.
 */
internal fun focusNeighbour(requesterOf: (String, Any) -> FocusRequester, row: String, keys: List<Any>, index: Int): Boolean {
    // The next tile is preferred. For keys [a, b, c] and index 2, getOrNull(3) is null, so b is
    // chosen. A row of one tile has no neighbour on either side and returns false.
    val neighbour = keys.getOrNull(index + 1) ?: keys.getOrNull(index - 1) ?: return false
    // requesterOf creates a requester when none exists yet; an exception thrown by requestFocus
    // becomes false instead of leaving this function.
    return runCatching { requesterOf(row, neighbour).requestFocus() }.isSuccess
}

/**
 * The focus node of one tile. When a refocus is pending for this row, the tile now standing at
 * that index (or the row's last) takes focus; D-pad Left runs [onLeft].
 */
@Composable
internal fun rowFocus(
    row: String,
    index: Int,
    count: Int,
    refocusIndex: FocusRefocus?,
    node: FocusRequester,
    onLeft: () -> Unit,
): Modifier {
    // The pending index is clamped to the row's last tile. If the tile at index 4 of five is
    // removed, the row has four tiles, so 4 becomes 3 and the new last tile takes focus. A refocus
    // for another row gives null, and an empty row gives -1, which no index equals.
    val wanted = refocusIndex?.takeIf { it.first == row }?.second?.coerceAtMost(count - 1)
    if (wanted == index) {
        // Keyed on the pending value, so the effect runs once for each refocus. After the focus
        // request it calls onLeft, the same callback the Left key runs.
        LaunchedEffect(refocusIndex) {
            runCatching { node.requestFocus() }
            onLeft()
        }
    }
    // The handler returns false, so the key event still goes on to move focus. onLeft runs only on
    // key down, not on release.
    return Modifier.focusRequester(node).onPreviewKeyEvent {
        if (it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) onLeft()
        false
    }
}

/** Category ids of a section that are shown and not locked. */
private fun visibleCategories(
    context: Context,
    section: String,
    settings: SectionSettings,
    setup: VodRepo.Setup,
): Set<String> {
    // Extra categories are merged in, so their ids can count as visible and their names can be
    // looked up for the lock check.
    val categories = setup.categories + setup.extraCategories
    // Each visible id is checked against the locks together with the category name found for it in
    // the merged list.
    return settings.visibleIds(categories.map { CategoryRef(it.categoryId, it.categoryName) }).filter { id ->
        !CategoryLocks.isLocked(context, section, id, categories.firstOrNull { it.categoryId == id }?.categoryName.orEmpty())
    }.toSet()
}

/**
 * Builds the home rows of the active account from its saved catalogue and the watch history:
 * only visible, unlocked categories; items hidden from a row are left out before it is cut.
 */
suspend fun loadHomeRows(context: Context, serverUrl: String, username: String, password: String): HomeRowsData =
    withContext(Dispatchers.IO) {
        // Both ensure calls come before AccountSettingsStore.current and the lock checks are used
        // below.
        AccountSettingsStore.ensure(context, serverUrl, username)
        CategoryLocks.ensure(context)
        val settings = AccountSettingsStore.current
        val hidden = HomeRowHidden.INSTANCE
        val movies = VodRepo.movieSetup(context, serverUrl, username, password, false)
        val series = VodRepo.seriesSetup(context, serverUrl, username, password, false)
        // "movie" and "series" are the section names passed to the lock checks.
        val movieCats = visibleCategories(context, "movie", settings.movies, movies)
        val seriesCats = visibleCategories(context, "series", settings.series, series)

        // Continue watching: titles of the history that are started but not finished.
        val resumeMovies = VodRepo.moviesByIds(context, movies, WatchHistory.ids(context, WatchHistory.MOVIES))
            .filter { isVodAllowed(movieCats, it) }
            .mapNotNull { m ->
                val progress = PlaybackPositions.progress(context, PlaybackPositions.movieKey(m.streamId))
                // Only progress in the WATCHING band is kept: 0.5 gives a resume tile, while 0.9
                // (WATCHED) and 0.02 (NONE) give none.
                if (WatchMarks.of(progress) != WatchMark.WATCHING) null
                else ResumeItem(m.streamId, ResumeKind.MOVIE, m.name, m.icon, progress)
            }
        // Series are not checked by progress; they rely on the stored series mark and always carry
        // a progress of 0f.
        val resumeSeries = VodRepo.seriesByIds(context, series, WatchHistory.ids(context, WatchHistory.SERIES))
            .filter { containsSeries(seriesCats, it) && WatchMarks.seriesMark(context, it.seriesId) == WatchMark.WATCHING }
            .map { ResumeItem(it.seriesId, ResumeKind.SERIES, it.name, it.cover, 0f) }
        // Resume entries are hidden by a "kind-id" key, the same form that resumeItemKey and
        // shownRows build.
        val hiddenResume = hidden.ids(context, HomeRowHidden.RESUME)
        // Movies come before series. Hidden entries are dropped before take, so they never use up
        // one of the 20 places.
        val resume = (resumeMovies + resumeSeries).filter { "${it.kind}-${it.id}" !in hiddenResume }.take(ROW_SIZE)

        // Recent channels, newest first, as far as the saved channel list still has them.
        val channels = LiveTvCache.load(context, serverUrl, username, password)?.channels.orEmpty().associateBy { it.streamId }
        // Channels are hidden by their stream id as a string.
        val hiddenLive = hidden.ids(context, HomeRowHidden.LIVE)
        // The history order is kept; ids missing from the saved channel list are dropped by
        // mapNotNull before the cut to 20.
        val recentLive = WatchHistory.ids(context, WatchHistory.LIVE)
            .filter { it.toString() !in hiddenLive }
            .mapNotNull { channels[it] }
            .take(ROW_SIZE)
            .map { RecentChannel(it.streamId, it.name, it.streamIcon) }

        // Each poster row drops its own hidden ids, then duplicates, keeping the first occurrence
        // so the source order survives, and only then cuts to size.
        fun movieRow(row: String, list: List<XtreamVodStream>, size: Int): List<NewItem> {
            val off = hidden.ids(context, row)
            return list.filter { isVodNotInSet(off, it) }.distinctBy { it.streamId }.take(size)
                .map { NewItem(it.streamId, ResumeKind.MOVIE, it.name, it.icon, it.addedTimestamp) }
        }
        fun seriesRow(row: String, list: List<XtreamSeries>, size: Int): List<NewItem> {
            val off = hidden.ids(context, row)
            return list.filter { isSeriesNotInSet(off, it) }.distinctBy { it.seriesId }.take(size)
                .map { NewItem(it.seriesId, ResumeKind.SERIES, it.name, it.cover, it.lastModified) }
        }
        // Top rows take a few more than they show, so hidden titles leave no gap.
        val topMovies = VodRepo.moviePage(context, movies, VodRepo.selection(movies, "ALL", movieCats, SortMode.RATING), 0, TOP_SIZE * 3)
        // The top series are the first 30 of the "ALL" selection over the visible categories,
        // sorted by rating, just like the top movies above.
        val topSeries = VodRepo.seriesPage(context, series, VodRepo.selection(series, "ALL", seriesCats, SortMode.RATING), 0, TOP_SIZE * 3)
        // Recently added lists come in at 40 and are cut to 20, and top lists come in at 30 and
        // are cut to 10, each after its row's hidden ids are removed.
        HomeRowsData(
            resume = resume,
            recentLive = recentLive,
            freshMovies = movieRow(HomeRowHidden.MOVIES, VodRepo.recentMovies(movies, movieCats, context, ROW_SIZE * 2), ROW_SIZE),
            freshSeries = seriesRow(HomeRowHidden.SERIES, VodRepo.recentSeries(series, seriesCats, context, ROW_SIZE * 2), ROW_SIZE),
            topMovies = movieRow(HomeRowHidden.TOP_MOVIES, topMovies, TOP_SIZE),
            topSeries = seriesRow(HomeRowHidden.TOP_SERIES, topSeries, TOP_SIZE),
        )
    }

/** Row title of each row key. */
private fun rowTitle(row: String): Int = when (row) {
    // Any key that is not listed, SERIES included, falls through to the recently added series
    // title.
    HomeRowHidden.LIVE -> R.string.live_tv_recently_watched_channels
    HomeRowHidden.RESUME -> R.string.continue_watching
    HomeRowHidden.TOP_MOVIES -> R.string.top_10_movies
    HomeRowHidden.TOP_SERIES -> R.string.top_10_series
    HomeRowHidden.MOVIES -> R.string.recently_added_movies
    else -> R.string.recently_added_series
}

/** The poster rows of [data] by row key. */
internal fun posterRow(data: HomeRowsData, row: String): List<NewItem> = when (row) {
    // LIVE and RESUME are not poster rows, so they fall to the empty list.
    HomeRowHidden.TOP_MOVIES -> data.topMovies
    HomeRowHidden.TOP_SERIES -> data.topSeries
    HomeRowHidden.MOVIES -> data.freshMovies
    HomeRowHidden.SERIES -> data.freshSeries
    else -> emptyList()
}

/**
 * The rows shown, in order: switched on in Settings and not empty once hidden items are taken out.
 */
internal fun shownRows(data: HomeRowsData, isShown: (String) -> Boolean, hidden: (String) -> Set<String>): List<String> =
    HOME_ROWS.filter { row ->
        isShown(row) && when (row) {
            // A row is kept only while at least one of its items is not hidden; when the last item
            // is removed, the whole row disappears.
            HomeRowHidden.LIVE -> data.recentLive.any { it.streamId.toString() !in hidden(row) }
            // Resume items use the same "kind-id" key under which they are hidden.
            HomeRowHidden.RESUME -> data.resume.any { "${it.kind}-${it.id}" !in hidden(row) }
            else -> posterRow(data, row).any { it.id.toString() !in hidden(row) }
        }
    }

/**
 * The home rows. A long press puts a row into remove mode (Back or Done leaves it); a removed item
 * stays hidden for this account until it is watched again. Opening a movie or series records the
 * tile, so coming back focuses it again.
 */
@Composable
fun HomeRows(
    data: HomeRowsData,
    language: AppLanguage,
    onOpenChannel: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    firstRecentTile: FocusRequester? = null,
    shown: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // remember keyed on the context makes HomeRowsOff.ensure run once per context, before isShown
    // is read below; the true value only gives remember a result.
    val context = LocalContext.current
    remember(context) { HomeRowsOff.ensure(context); true }
    val hidden = HomeRowHidden.INSTANCE
    // The hidden sets are read once, on first composition. After that they change only through the
    // states handed to the row contents and the poster hide callback.
    val hiddenLive = remember { mutableStateOf(hidden.ids(context, HomeRowHidden.LIVE)) }
    val hiddenResume = remember { mutableStateOf(hidden.ids(context, HomeRowHidden.RESUME)) }
    // One hidden set per row key, so each poster row filters against its own ids.
    var hiddenPosters by remember {
        mutableStateOf(HOME_ROWS.associateWith { hidden.ids(context, it) })
    }
    // A single key, so entering remove mode on one row takes the mode from any other.
    val removeRow = remember { mutableStateOf<String?>(null) }
    val refocus = remember { mutableStateOf<FocusRefocus?>(null) }
    // A plain map, not state: requesters are created on demand and kept for as long as this
    // composable lives. The "row|key" string gives the same title separate requesters in different
    // rows.
    val requesters = remember { HashMap<String, FocusRequester>() }
    val requesterOf: (String, Any) -> FocusRequester = remember {
        { row, key -> requesters.getOrPut("$row|$key") { FocusRequester() } }
    }
    // Clears the pending refocus; it is passed to the poster rows.
    val onRefocusDone = remember { { setRefocus(refocus, null) } }
    // Remembered on both callbacks, so the lambda passed to the poster rows changes only when one
    // of them changes.
    val onOpen: (NewItem) -> Unit = remember(onOpenMovie, onOpenSeries) {
        { if (it.kind == ResumeKind.MOVIE) onOpenMovie(it.id) else onOpenSeries(it.id) }
    }
    // Back is taken only while a row is in remove mode, and then it just leaves that mode.
    BackHandler(enabled = removedRow(removeRow) != null) { setRemovedRow(removeRow, null) }

    // Reading through the states here subscribes this composition, so hiding an item recomputes
    // the rows.
    val hiddenOf: (String) -> Set<String> = { row ->
        when (row) {
            HomeRowHidden.LIVE -> hiddenLive(hiddenLive)
            HomeRowHidden.RESUME -> hiddenResume(hiddenResume)
            else -> hiddenPosters[row].orEmpty()
        }
    }
    // Recomputed on every composition, so a row vanishes as soon as its last visible item is
    // hidden.
    val rows = shownRows(data, { HomeRowsOff.isShown(it) }, hiddenOf)

    // Back from a title (home [shown] again, or its rows reloaded): the tile it was opened from
    // takes focus again.
    LaunchedEffect(data, shown) {
        // Nothing is refocused while home is not shown.
        if (!shown) return@LaunchedEffect
        val row = HomeReturn.INSTANCE.row ?: return@LaunchedEffect
        val key = HomeReturn.INSTANCE.key ?: return@LaunchedEffect
        // Focus is tried only when that tile's requester already exists, which means the tile has
        // been composed. HomeReturn is cleared only then, so the return waits for a later data or
        // shown change.
        if (requesters.containsKey("$row|$key")) {
            runCatching { requesterOf(row, key).requestFocus() }
            HomeReturn.INSTANCE.clear()
        }
    }

    Column(modifier, verticalArrangement = Arrangement.spacedBy(18.dp)) {
        // Rows come out in HOME_ROWS order, minus those that shownRows left out.
        for (row in rows) {
            Column {
                Row(Modifier.padding(start = 4.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(tr(language, rowTitle(row)), color = LivaColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    // The Done button appears only next to the row that is in remove mode.
                    if (removedRow(removeRow) == row) {
                        Spacer(Modifier.width(12.dp))
                        TextButton(onClick = { setRemovedRow(removeRow, null) }) {
                            Text(tr(language, R.string.home_edit_done), color = LivaColors.accent)
                        }
                    }
                }
                when (row) {
                    HomeRowHidden.LIVE -> {
                        // Filtered again against the live state, so a removed channel goes away at
                        // once, without reloading the data.
                        val items = data.recentLive.filter { it.streamId.toString() !in hiddenLive(hiddenLive) }
                        val content = LiveChannelRowContent(
                            items, 150f, language, requesterOf, items, context, onOpenChannel, firstRecentTile,
                            removeRow, hiddenLive, refocus,
                        )
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                            items(items.size, key = { items[it].streamId }, contentType = LiveChannelNoKey(items)) { content(this, it) }
                        }
                    }
                    HomeRowHidden.RESUME -> {
                        // The same "kind-id" filter as in loadHomeRows, applied to the current
                        // hidden state.
                        val items = data.resume.filter { "${it.kind}-${it.id}" !in hiddenResume(hiddenResume) }
                        val content = ResumeItemRowContent(
                            items, items, requesterOf, 118f, language, context, onOpenMovie, onOpenSeries,
                            refocus, removeRow, hiddenResume,
                        )
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                            items(items.size, key = { resumeItemKey(it, items[it]) }, contentType = ResumeItemNoKey(items)) { content(this, it) }
                        }
                    }
                    else -> {
                        val items = posterRow(data, row).filter { it.id.toString() !in hiddenPosters[row].orEmpty() }
                        // Rank numbers are drawn only in the two top rows.
                        val ranked = row == HomeRowHidden.TOP_MOVIES || row == HomeRowHidden.TOP_SERIES
                        val content = IndexedItemContent(
                            items, row, items, refocus(refocus), requesterOf, onRefocusDone, 118f, ranked,
                            removedRow(removeRow), language, { setRemovedRow(removeRow, row) },
                            { index, item, handedOff ->
                                HomeRowHidden.hide(context, row, item.id.toString())
                                // A new map replaces the old one so the state change is seen; `to`
                                // binds more loosely than `+`, so this pairs row with its set plus
                                // the new id.
                                hiddenPosters = hiddenPosters + (row to hiddenPosters[row].orEmpty() + item.id.toString())
                                // When focus was not passed to a neighbour, a refocus of this row
                                // at the removed index is left for rowFocus to pick up.
                                if (!handedOff) setRefocus(refocus, FocusRefocus(row, index))
                            },
                            onOpen,
                        )
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                            // Tiles are keyed by id, matching the requesters that posterItemKey
                            // keys.
                            items(items.size, key = { posterItemKey(it, items[it]) }, contentType = PosterRowEmptyKey(items)) { content(this, it) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A poster with its title: progress bar, rank number, watch ribbon; in remove mode a cross, and a
 * click removes instead of opening.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PosterTile(
    modifier: Modifier,
    title: String,
    poster: String,
    progress: Float,
    tileWidth: Float,
    sub: String?,
    rank: Int? = null,
    removeMode: Boolean,
    watchState: WatchMark,
    language: AppLanguage,
    onLongTap: () -> Unit,
    onRemove: () -> Unit,
    onClick: () -> Unit,
) {
    // Focus is tracked locally and used only to draw the border.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Column(Modifier.width(tileWidth.dp)) {
        // Unfocused, the border is 0dp wide and the colour of the surface, so nothing shows. A
        // long press always calls onLongTap, even in remove mode, while a plain click removes the
        // tile instead of opening it while remove mode is on.
        Box(
            modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(shape).background(LivaColors.surface)
                .border(if (focused) 3.dp else 0.dp, if (focused) LivaColors.accent else LivaColors.surface, shape)
                .onFocusChanged { focused = it.isFocused }
                .combinedClickable(onLongClick = onLongTap, onClick = if (removeMode) onRemove else onClick),
        ) {
            RemoteImage(poster, title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, placeholder = TilePlaceholder)
            // Draws nothing when the mark is NONE.
            WatchRibbon(watchState, language)
            if (rank != null) {
                Text(
                    rank.toString(), color = LivaColors.textPrimary, fontSize = 34.sp, fontWeight = FontWeight.Black,
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 6.dp, bottom = 2.dp),
                )
            }
            // The bar is drawn only when there is progress. The fill is clamped, so 0.4 fills 40%
            // of the width and 1.3 fills all of it.
            if (progress > 0f) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(LivaColors.scrim)) {
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(4.dp).background(LivaColors.accent))
                }
            }
            // Drawn last, so the cross sits on top of the ribbon and the image.
            if (removeMode) RemoveMark(Modifier.align(Alignment.TopEnd))
        }
        // Long titles are cut to one line with an ellipsis.
        Text(title, color = LivaColors.textPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        if (sub != null) Text(sub, color = LivaColors.textMuted, fontSize = 11.sp, maxLines = 1)
    }
}

/** A recent channel: its logo on a plate and its name. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun RecentChannelTile(
    channel: RecentChannel,
    tileWidth: Float,
    language: AppLanguage,
    removeMode: Boolean,
    onLongTap: () -> Unit,
    onRemove: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same focus border and click handling as PosterTile, on a 16:10 plate.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Column(Modifier.width(tileWidth.dp)) {
        Box(
            modifier.fillMaxWidth().aspectRatio(16f / 10f).clip(shape).background(LivaColors.logoPlate)
                .border(if (focused) 3.dp else 0.dp, if (focused) LivaColors.accent else LivaColors.logoPlate, shape)
                .onFocusChanged { focused = it.isFocused }
                .combinedClickable(onLongClick = onLongTap, onClick = if (removeMode) onRemove else onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The logo is inset 12dp inside the plate.
            RemoteImage(channel.logo, channel.name, Modifier.fillMaxSize().padding(12.dp), placeholder = TilePlaceholder)
            if (removeMode) RemoveMark(Modifier.align(Alignment.TopEnd))
        }
        Text(channel.name, color = LivaColors.textPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
    }
}

/** A tile without its image: a small muted icon in the middle. */
private val TilePlaceholder: @Composable () -> Unit = {
    Icon(Icons.Rounded.LiveTv, null, Modifier.size(22.dp), tint = LivaColors.textMuted)
}

@Composable
private fun RemoveMark(modifier: Modifier) {
    // A 26dp red circle holding an 18dp close icon; the padding comes before the size, so the
    // circle sits 6dp in from the tile's corner.
    Box(modifier.padding(6.dp).size(26.dp).clip(CircleShape).background(LivaColors.danger), contentAlignment = Alignment.Center) {
        Icon(Icons.Rounded.Close, null, tint = LivaColors.textPrimary, modifier = Modifier.size(18.dp))
    }
}
