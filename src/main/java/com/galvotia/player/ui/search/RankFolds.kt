/*
 * Ranks the channel, movie and series folds against one query and returns the three results
 * together.
 */
package com.galvotia.player.ui.search

internal suspend fun rankFolds(data: SearchCatalog.Data, q: SearchRank.Query) =
    Triple(
        SearchRank.rank(data.channelFold, q, 40),
        SearchRank.rank(data.movieFold, q, 40),
        SearchRank.rank(data.seriesFold, q, 40),
    )
