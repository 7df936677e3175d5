/*
 * Enumerates five panel values; NONE comes first, with ordinal 0.
 */
package com.galvotia.player.ui.vod;


public enum PlayerPanel {
    NONE,
    MEDIA,
    EPISODES,
    MORE,
    SPEED;


}
