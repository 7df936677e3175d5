package com.galvotia.player.ui.settings;

import unnamed.d94;
import unnamed.iw0;
import unnamed.ow1;

/** Holds the composable update-check card, if one is set. */
public final class UpdateCheckSlot {

    public static final UpdateCheckSlot INSTANCE = new UpdateCheckSlot();

    public static final int $stable = 0;

    /**
     * Starts as null, so getCard returns null until setCard is called. One state is shared by all
     * callers.
     */
    private static final ow1 cardState = d94.c(null);

    private UpdateCheckSlot() {
    }

    public final iw0 getCard() {
        return (iw0) cardState.getValue();
    }

    public final void setCard(final iw0 card) {
        cardState.setValue(card);
    }
}
