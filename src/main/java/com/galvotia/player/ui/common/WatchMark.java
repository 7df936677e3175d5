/*
 * Three watch levels, from none through in progress to watched, as WatchMarks.of returns them.
 */
package com.galvotia.player.ui.common;

public enum WatchMark {
    NONE,
    WATCHING,
    WATCHED
}
