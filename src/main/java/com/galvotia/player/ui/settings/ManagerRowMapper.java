/*
 * Maps a ManagerRow to the key that ChannelManagerScreenKt.rowKey computes for it.
 */
package com.galvotia.player.ui.settings;

import unnamed.Callback;

public final class ManagerRowMapper implements Callback {
    @Override
    public final Object invoke(Object managerRow) {
        return ChannelManagerScreenKt.rowKey((ManagerRow) managerRow);
    }
}
