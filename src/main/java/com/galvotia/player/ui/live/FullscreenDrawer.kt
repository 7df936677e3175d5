package com.galvotia.player.ui.live

/**
 * Which drawer is open in fullscreen; NONE means neither list is showing.
 */
enum class FullscreenDrawer {
    NONE,
    CHANNELS,
    CATEGORIES,
}
