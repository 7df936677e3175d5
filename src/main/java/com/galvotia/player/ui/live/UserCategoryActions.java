package com.galvotia.player.ui.live;

import unnamed.StateFactory;
import unnamed.ValueState;

/** One-shot request to open a user category, fired from other screens:
 *  the pending category id, or null. */
public final class UserCategoryActions {
    public static final int $stable = 0;

    public static final UserCategoryActions INSTANCE = new UserCategoryActions();

    /**
     * Observable state; null means nothing is pending.
     */
    private static final ValueState pendingDelegate = StateFactory.createState(null);

    private UserCategoryActions() {}

    public final String getPending() { return (String) pendingDelegate.getValue(); }

    public final void setPending(String v) { pendingDelegate.setValue(v); }

    /** Only user category ids are accepted. */
    public final void open(String categoryId) {
        // Other ids are ignored and leave any earlier pending id in place.
        if (UserLive.INSTANCE.isUserCategory(categoryId)) setPending(categoryId);
    }
}
