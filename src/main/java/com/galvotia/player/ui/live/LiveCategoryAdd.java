package com.galvotia.player.ui.live;

import unnamed.Item;
import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Shared state of the "add" entry of the live category strip: its focus handle and whether it
 * is currently attached.
 */
public final class LiveCategoryAdd {
    public static final LiveCategoryAdd INSTANCE = new LiveCategoryAdd();

    /**
     * Starts as false and is shared by every user of INSTANCE.
     */
    private static final MutableState2 attached$delegate;
    /**
     * A single Item, created once when the class loads, serves as the focus handle everywhere.
     */
    private static final Item focus;
    
    private LiveCategoryAdd() {}

    public final boolean getAttached() {
        return ((Boolean)attached$delegate.getValue()).booleanValue();
    }
    
    public final Item getFocus() {
        return focus;
    }

    public final void setAttached(boolean attached) {
        attached$delegate.setValue(attached);
    }
    
    static {
        Boolean initial;
        Item init;
        initial = Boolean.FALSE;
        attached$delegate = StateFactory.create(initial);
        init = new Item();
        focus = init;
    }
}
