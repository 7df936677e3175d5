/*
 * Builds a SourceTag from a playlist account's id and label.
 */
package com.galvotia.player.data.xtream;

import com.galvotia.player.data.settings.PlaylistAccount;

public final class SourcedKt {

    public static final SourceTag sourceTag(PlaylistAccount account) {
        return new SourceTag(account.getId(), account.getLabel());
    }
}
