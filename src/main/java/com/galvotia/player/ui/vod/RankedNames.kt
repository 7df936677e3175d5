/*
 * Ranks the folded movie names against a query built from needle, with a predicate true where the
 * acc of names[i] is in shownAccs.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.ui.search.SearchCatalog
import com.galvotia.player.ui.search.SearchRank
import java.util.HashSet

internal suspend fun SearchCatalog.rankMovies(
    data: SearchCatalog.Data,
    needle: String, shownAccs: HashSet<String>,
    names: List<VodRepo.NameRef>,
) = SearchRank.rank(
    data.movieFold,
    SearchRank.query(needle),
    300,
) { i -> shownAccs.contains(names[i].acc) }
