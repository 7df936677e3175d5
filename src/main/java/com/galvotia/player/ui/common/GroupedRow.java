package com.galvotia.player.ui.common;

/**
 * Rows exposing a key through getKey.
 */
public interface GroupedRow<T> {
    String getKey();
}
