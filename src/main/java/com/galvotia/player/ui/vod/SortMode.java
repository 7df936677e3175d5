/*
 * Four sort choices; SortMemory stores their names, so a renamed constant reads back as DEFAULT.
 */
package com.galvotia.player.ui.vod;


public enum SortMode {
    DEFAULT,
    ADDED,
    RATING,
    NAME;


}
