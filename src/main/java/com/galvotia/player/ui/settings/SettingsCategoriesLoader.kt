/*
 * Fills the live, movie and series category lists and the channel count in Compose state for the
 * settings screen, using only locally cached catalog data. The work runs in a fixed order. First,
 * each section is built from its own snapshot. Next, categories from a second playlist are
 * appended to sections that are already non-empty. Last, user custom lists are spliced into the
 * live section. Later steps read the state values written by earlier ones, so the order matters. A
 * section whose stats come back null keeps whatever value it already held.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.vod.MergedVod
import com.galvotia.player.ui.vod.VodRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `fun load()` loads the library's categories for the settings screen:
 * each section's list (Recent / Favorites / All / real + custom) with item counts,
 * taken from the cached catalog snapshots.
 */
internal class SettingsCategoriesLoader(
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val channelCount: MutableState<Int>,
    private val labelFavorites: String,
    private val labelAll: String,
    private val liveCategories: MutableState<List<CategoryRef>>,
    private val labelRecent: String,
    private val movieCategories: MutableState<List<CategoryRef>>,
    private val seriesCategories: MutableState<List<CategoryRef>>
) {
    /**
     * Suspends until all three sections are written; it returns nothing, and callers observe
     * results only through the MutableState fields.
     */
    suspend fun load() {
        // Every snapshot, favorites, history and merge read below runs on the IO dispatcher, not
        // on the caller's thread.
        withContext(Dispatchers.IO) {
            // Category counts are grouped from each cached snapshot.
            val live = settingsCategoryStats(context, serverUrl, username, password, "live") {
                LiveTvCache.load(context, serverUrl, username, password)?.let { snapshot ->
                    SettingsCategoryStats(snapshot.categories, snapshot.channels.groupingBy { it.categoryId }.eachCount())
                }
            }
            // A null result leaves channelCount and liveCategories untouched, so the live section
            // may still hold an earlier list.
            if (live != null) {
                val liveCounts = live.counts
                channelCount.value = live.total
                // Entry order is Favorites, All, then real categories, which puts All at index 1
                // before the custom-list splice at the end.
                val refs = buildList {
                    add(CategoryRef("FAVORITES", labelFavorites,
                        FavoritesStore.load(context, "livestream_favorites").size))
                    add(CategoryRef("ALL", labelAll, live.total))
                    // Categories with no channels still appear, with count 0; for example, counts
                    // {"3": 5} give category "7" a zero entry.
                    addAll(live.categories.map { CategoryRef(it.categoryId, it.categoryName, liveCounts[it.categoryId] ?: 0) })
                }
                liveCategories.value = refs
            }
            val vod = settingsCategoryStats(context, serverUrl, username, password, "vod") {
                CatalogCache.loadVod(context, serverUrl, username, password)?.let { snapshot ->
                    SettingsCategoryStats(snapshot.categories, snapshot.movies.groupingBy { it.categoryId }.eachCount())
                }
            }
            if (vod != null) {
                val vodCounts = vod.counts
                movieCategories.value = buildList {
                    // Movies and series get a leading Recent entry sized by their watch-history
                    // ids, which the live section lacks.
                    add(CategoryRef("RECENT", labelRecent, WatchHistory.ids(context, "galvotia_history_movies").size))
                    add(CategoryRef("FAVORITES", labelFavorites,
                        FavoritesStore.load(context, "livestream_vod_favorites").size))
                    add(CategoryRef("ALL", labelAll, vod.total))
                    addAll(vod.categories.map { CategoryRef(it.categoryId, it.categoryName, vodCounts[it.categoryId] ?: 0) })
                }
            }
            val series = settingsCategoryStats(context, serverUrl, username, password, "series") {
                CatalogCache.loadSeries(context, serverUrl, username, password)?.let { snapshot ->
                    SettingsCategoryStats(snapshot.categories, snapshot.series.groupingBy { it.categoryId }.eachCount())
                }
            }
            if (series != null) {
                val seriesCounts = series.counts
                seriesCategories.value = buildList {
                    add(CategoryRef("RECENT", labelRecent, WatchHistory.ids(context, "galvotia_history_series").size))
                    add(CategoryRef("FAVORITES", labelFavorites,
                        FavoritesStore.load(context, "livestream_series_favorites").size))
                    add(CategoryRef("ALL", labelAll, series.total))
                    addAll(series.categories.map { CategoryRef(it.categoryId, it.categoryName, seriesCounts[it.categoryId] ?: 0) })
                }
            }
            // Categories of the other playlist, if one was added, are appended to every
            // non-empty section, each name followed by its source label.
            val others = MergedVod.others(context)
            val other = others.first
            val otherLists = others.second
            // Both a second playlist and a non-empty set of its lists are required, otherwise no
            // extra categories are added.
            if (other != null && otherLists.isNotEmpty()) {
                // Any failure here keeps the sections as built above.
                try {
                    // The other playlist's categories and channels are loaded with cacheOnly set,
                    // and its per-category counts come from that channel list.
                    val (catList, chanList) = MergedLive.load(context, other, otherLists, cacheOnly = true)
                    val counts = chanList.groupingBy { it.categoryId }.eachCount()
                    // Extras are added only to a live section that is non-empty here, whether it
                    // was built above or held from an earlier load.
                    if (liveCategories.value.isNotEmpty()) {
                        liveCategories.value = liveCategories.value +
                            catList.map {
                                // Names get a source suffix; when the label is null, orEmpty turns
                                // it into an empty string, so "Sports" becomes "Sports · ".
                                CategoryRef(
                                    it.categoryId,
                                    "${it.categoryName} · ${MergedLive.categorySourceLabel(it.categoryId).orEmpty()}",
                                    counts[it.categoryId] ?: 0
                                )
                            }
                    }
                    // If this or any later call throws, the live extras already appended stay,
                    // while the movie and series sections stay without extras.
                    val movieSetup = VodRepo.movieSetup(context, serverUrl, username, password, download = false)
                    val movieCats = movieSetup.extraCategories
                    // Counts for the extra movie categories come from mergedCategoryCounts; an id
                    // missing from them shows 0.
                    val movieCounts = mergedCategoryCounts(context, movieSetup, "vod")
                    if (movieCategories.value.isNotEmpty()) {
                        movieCategories.value = movieCategories.value +
                            movieCats.map { CategoryRef(it.categoryId,
                                "${it.categoryName} · ${MergedVod.movieCategoryLabel(it.categoryId).orEmpty()}",
                                movieCounts[it.categoryId] ?: 0) }
                    }
                    val seriesSetup = VodRepo.seriesSetup(context, serverUrl, username, password, download = false)
                    val seriesCats = seriesSetup.extraCategories
                    val seriesCounts = mergedCategoryCounts(context, seriesSetup, "series")
                    if (seriesCategories.value.isNotEmpty()) {
                        seriesCategories.value = seriesCategories.value +
                            seriesCats.map { CategoryRef(it.categoryId,
                                "${it.categoryName} · ${MergedVod.seriesCategoryLabel(it.categoryId).orEmpty()}",
                                seriesCounts[it.categoryId] ?: 0) }
                    }
                } catch (e: Throwable) {
                }
            }
            // Custom lists are inserted into the live section right after the "All" entry.
            val customs = UserCategories.list(context)
            // Custom lists are added only when the live section has entries, so an empty live
            // section never gains custom entries alone.
            if (customs.isNotEmpty() && liveCategories.value.isNotEmpty()) {
                // If no All entry exists, indexOfFirst gives -1 and the +1 makes 0, so customs go
                // first; for example, [FAVORITES, ALL, News] gives allIdx 2, which yields
                // [FAVORITES, ALL, ◆ custom, News].
                val allIdx = liveCategories.value.indexOfFirst { it.id == "ALL" } + 1
                liveCategories.value = liveCategories.value.take(allIdx) +
                        customs.map { CategoryRef("u_${it.id}", "◆ ${it.name}", it.items.size) } +
                        liveCategories.value.drop(allIdx)
            }
        }
    }
}
