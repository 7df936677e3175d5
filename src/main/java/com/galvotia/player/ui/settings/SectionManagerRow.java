/*
 * Adapts a GroupLabelRow to ManagerRow, taking the key straight from the label so both report the
 * same key.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.ui.common.GroupLabelRow;

public final class SectionManagerRow implements ManagerRow {
    private final GroupLabelRow label;
    public SectionManagerRow(final GroupLabelRow label) {
        this.label = label;
    }
    @Override public String getKey() { return label.getKey(); }
    public final GroupLabelRow getLabel() { return label; }
}
