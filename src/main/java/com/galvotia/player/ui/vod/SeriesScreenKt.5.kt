package com.galvotia.player.ui.vod

import android.content.Context
import android.net.Uri
import com.galvotia.player.R
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import unnamed.mv2

private const val SERIES_FAVORITES_KEY = "livestream_series_favorites"

private val GENERIC_SEASON_EPISODE =
    Regex("^s\\s*\\d{1,3}\\s*[ .x_-]?\\s*e\\s*0*(\\d{1,4})$", RegexOption.IGNORE_CASE)

/**
 * "007" captures 7; at most four digits after leading zeros.
 */
private val GENERIC_NUMBER_ONLY = Regex("^0*(\\d{1,4})$")

private fun toggleFavorite(favoriteIds: mv2<Int>, context: Context, seriesId: Int) {
    val contains = favoriteIds.contains(seriesId)
    if (contains) {
        favoriteIds.remove(seriesId)
    } else {
        favoriteIds.add(seriesId)
    }
    // The whole set is saved after every toggle.
    FavoritesStore.save(context, SERIES_FAVORITES_KEY, favoriteIds)
}

fun buildEpisodeUrl(episode: XtreamEpisode, server: String, username: String, password: String): String {
    // A merged episode is built from its real episode with that account's server and credentials.
    val merged = MergedVod.resolveEpisode(episode.episodeId)
    if (merged != null) {
        return buildEpisodeUrl(merged.real, merged.account.serverUrl, merged.account.username,
        merged.account.password)
    }
    val containerExtension = episode.containerExtension
    // Xtream path is /series/user/password/id.ext, and a blank extension defaults to mp4.
    return if (M3uSource.isM3u(server)) M3uSource.episodeUrl(server, episode.episodeId)
    else "${normalizeServerUrl(server)}/series/${Uri.encode(username)}/" +
            "${Uri.encode(password)}/${Uri.encode(episode.episodeId)}." +
            (if (containerExtension.isBlank()) "mp4" else containerExtension)
}

fun cleanEpisodeName(generic: String, fallback: String, title: String): String {
    var trimmed = title.trim()
    // When the SxxEyy code appears anywhere in the title, everything up to and including it is
    // dropped, so "Show S01E02 - Pilot" becomes "Pilot". Otherwise only a leading context prefix
    // is removed.
    val index = trimmed.indexOf(fallback, ignoreCase = true)
    if (index >= 0) {
        trimmed = trimmed.substring(fallback.length + index)
    } else if (!generic.isBlank() && trimmed.startsWith(generic.trim(), ignoreCase = true)) {
        trimmed = trimmed.substring(generic.trim().length)
    }
    // Strips leading separators (hyphen, en dash, em dash, middle dot, colon, pipe) left between
    // the code and the episode name.
    return trimmed.trim().trimStart('-', '\u2013', '\u2014', '\u00b7', ':', '|', ' ').trim()
}

fun episodeDisplayName(set: XtreamEpisode, context: String, language: AppLanguage): String {
    val sortedCategories = cleanEpisodeName(
        context,
        "S" + set.season.toString().padStart(2, '0') + "E" + set.episodeNumber.toString().padStart(2, '0'),
        set.title
    ).trim()
    val label = localizedEpisodeName("", set.episodeNumber, language)

    // A title holding only the code and the context name shows the context after the label.
    if ((sortedCategories.length == 0 && !context.isBlank()) && set.title.contains(context.trim(), ignoreCase = true)) {
        return "$label : ${context.trim()}"
    } else {
        // Generic names such as "05" collapse to the plain localized label.
        return if (sortedCategories.length == 0 || genericEpisodeNumber(sortedCategories) != null) {
            label
        } else {
            "$label : $sortedCategories"
        }
    }
}

fun episodeShortLabel(set: XtreamEpisode, context: String = "", language: AppLanguage? = null): String {
    val code = "S${set.season.toString().padStart(2, '0')}E${set.episodeNumber.toString().padStart(2, '0')}"
    var name = cleanEpisodeName(context, code, set.title)
    if (language != null) {
        name = localizedEpisodeName(name, set.episodeNumber, language)
    }

    return if (name.isBlank()) code else "$code · $name"
}

fun episodeTitle(video_title: XtreamSeries, set: XtreamEpisode, context: AppLanguage? = null): String {
    val code = "S${set.season.toString().padStart(2, '0')}E${
        set.episodeNumber.toString().padStart(2, '0')
    }"
    var name = cleanEpisodeName(
        video_title.name,
        code,
        set.title)
    if (context != null) {
        name = localizedEpisodeName(name, set.episodeNumber, context)
    }

    return if (name.isBlank()) "${video_title.name} · $code" else "${video_title.name} · $code · $name"
}

// Returns the episode number when the name is only a generic label such as a bare number.
private fun genericEpisodeNumber(generic: String): Int? {
    val match = listOf(GENERIC_WORD_FIRST, GENERIC_NUMBER_FIRST, GENERIC_SEASON_EPISODE, GENERIC_NUMBER_ONLY)
        .firstNotNullOfOrNull { it.matchEntire(generic) } ?: return null

    // Every pattern must keep the episode number in group 1; the first matching pattern wins.
    return match.groupValues[1].toIntOrNull()
}

fun localizedEpisodeName(name: String, number: Int, language: AppLanguage): String {
    val trimmed = name.trim()
    var episodeNumber = number
    if (trimmed.length != 0) {
        // Non-generic names are returned unchanged; a generic name's own number replaces the
        // episode's.
        val generic = genericEpisodeNumber(trimmed) ?: return trimmed
        episodeNumber = generic
    }
    return tr(language, R.string.episode, episodeNumber)
}
