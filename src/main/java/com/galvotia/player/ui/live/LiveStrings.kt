/*
 * Holds every text the live-TV screen shows as one immutable value. Most texts must be passed in,
 * while the two count templates and the two section labels have defaults. sectionLabels gives a
 * pair only once a special-section label is set.
 */
package com.galvotia.player.ui.live

/**
 * Both count templates default to the bare {n} placeholder. Both section labels default to empty,
 * so sectionLabels is null, and sectionProvider may stay empty even when a pair is returned.
 */
data class LiveStrings(
    val title: String,
    val channels: String,
    val channelsHeader: String,
    val categories: String,
    val all: String,
    val search: String,
    val noChannels: String,
    val loading: String,
    val error: String,
    val selectChannel: String,
    val live: String,
    val fullscreen: String,
    val back: String,
    val refresh: String,
    val favorites: String,
    val favorite: String,
    val nowPlaying: String,
    val nextUp: String,
    val noEpg: String,
    val previousChannel: String,
    val nextChannel: String,
    val channelList: String,
    val categoryCount: String = "{n}",
    val specialCount: String = "{n}",
    val sectionSpecial: String = "",
    val sectionProvider: String = "",
) {
    // No section labels unless a special-section label is set.
    val sectionLabels: Pair<String, String>? get() = if (sectionSpecial.isBlank()) null else Pair(sectionSpecial, sectionProvider)
}
