/*
 * Holds separate SectionSettings for the live, movies and series sections, plus channel settings.
 * section maps a CatalogSection to its field, and withSection returns a copy with only that field
 * replaced.
 */
package com.galvotia.player.data.settings

/** Preferences for one account: settings per catalog section plus channel settings. */
data class AccountSettings(
    val live: SectionSettings = SectionSettings(),
    val movies: SectionSettings = SectionSettings(),
    val series: SectionSettings = SectionSettings(),
    val channels: ChannelSettings = ChannelSettings()
) {
    fun section(section: CatalogSection): SectionSettings = when (section) {
        CatalogSection.LIVE -> live
        CatalogSection.MOVIES -> movies
        CatalogSection.SERIES -> series
    }

    /**
     * Returns a new instance and leaves the receiver unchanged.
     */
    fun withSection(section: CatalogSection, value: SectionSettings): AccountSettings = when (section) {
        CatalogSection.LIVE -> copy(live = value)
        CatalogSection.MOVIES -> copy(movies = value)
        CatalogSection.SERIES -> copy(series = value)
    }
}
