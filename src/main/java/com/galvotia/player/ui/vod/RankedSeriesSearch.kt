package com.galvotia.player.ui.vod

import com.galvotia.player.ui.search.SearchCatalog
import com.galvotia.player.ui.search.SearchRank

/**
 * Scores every series in the search fold against the query, keeping at most 300 matches and
 * only those whose account is in [allowed].
 */
internal suspend fun SearchCatalog.Data.rankSeries(
    query: String,
    allowed: HashSet<String>,
    refs: List<VodRepo.NameRef>,
) = SearchRank.rank(
    seriesFold,
    SearchRank.query(query),
    300,
    { ref ->
        val acc = refs[ref].acc
        acc in allowed
    },
)
