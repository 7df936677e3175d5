/*
 * Adapts a GroupHeaderRow to ManagerRow, taking the key straight from the header so both report
 * the same key.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.ui.common.GroupHeaderRow;

public final class PlaylistManagerRow implements ManagerRow {
    private final GroupHeaderRow header;
    public PlaylistManagerRow(final GroupHeaderRow header) {
        this.header = header;
    }
    public final GroupHeaderRow getHeader() { return header; }
    @Override public String getKey() { return header.getKey(); }
}
