package com.galvotia.player.ui.live

/**
 * Four badge kinds.
 */
enum class BadgeKind {
    PLAIN,
    QUALITY,
    HDR,
    AUDIO,
}
