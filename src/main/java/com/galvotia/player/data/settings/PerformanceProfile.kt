/*
 * Maps each PerformanceMode to a fixed set of limits and feature switches. of returns one profile
 * per mode; higher modes preload more entries, cache more and larger logos, and enable more visual
 * features.
 */
package com.galvotia.player.data.settings

/**
 * Abgeleitete Leistungsgrößen je Stufe.
 */
data class PerformanceProfile(
    /** Wie viele Einträge je Kategorie vorab geladen werden. 0 = aus. */
    val preloadHeadPerCategory: Int,
    /** Höchstzahl dekodierter Logos im Cache. */
    val maxDecodedLogos: Int,
    /** Zielgröße dekodierter Logos in Pixeln. */
    val logoTargetPx: Int,
    /** Videovorschau in Listen. */
    val listVideoPreview: Boolean,
    /** Kleine Senderliste als Overlay. */
    val miniGuideOverlay: Boolean,
    /** Warnhinweis beim Multi-Screen. */
    val multiScreenWarning: Boolean,
    /** Animation des Startbildschirms. */
    val splashAnimation: Boolean,
    /** Aufwendigere visuelle Effekte. */
    val richVisualEffects: Boolean,
    /** Poster in hoher Auflösung. */
    val highResPosters: Boolean,
) {
    /**
     * Derived from the count: LOW (0) disables preloading, while NORMAL (14) and ADVANCED (24)
     * enable it.
     */
    val preloadEnabled: Boolean get() = preloadHeadPerCategory > 0

    companion object {
        /**
         * Each call builds a new instance; as a data class, two profiles for the same mode compare
         * equal.
         */
        fun of(mode: PerformanceMode): PerformanceProfile = when (mode) {
            // LOW turns preloading and every optional visual off and keeps 150 logos at 64 px. It
            // is the only mode that shows the multi-screen warning.
            PerformanceMode.LOW -> PerformanceProfile(
                preloadHeadPerCategory = 0,
                maxDecodedLogos = 150,
                logoTargetPx = 64,
                listVideoPreview = false,
                miniGuideOverlay = false,
                multiScreenWarning = true,
                splashAnimation = false,
                richVisualEffects = false,
                highResPosters = false,
            )
            // NORMAL preloads 14 entries per category and caches 550 logos at 96 px; list video
            // preview and high-resolution posters stay off.
            PerformanceMode.NORMAL -> PerformanceProfile(
                preloadHeadPerCategory = 14,
                maxDecodedLogos = 550,
                logoTargetPx = 96,
                listVideoPreview = false,
                miniGuideOverlay = true,
                multiScreenWarning = false,
                splashAnimation = true,
                richVisualEffects = true,
                highResPosters = false,
            )
            // ADVANCED enables every feature except the warning, with 24 preloaded entries per
            // category and 1200 logos at 128 px.
            PerformanceMode.ADVANCED -> PerformanceProfile(
                preloadHeadPerCategory = 24,
                maxDecodedLogos = 1200,
                logoTargetPx = 128,
                listVideoPreview = true,
                miniGuideOverlay = true,
                multiScreenWarning = false,
                splashAnimation = true,
                richVisualEffects = true,
                highResPosters = true,
            )
        }
    }
}
