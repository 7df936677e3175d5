package com.galvotia.player.ui.common;

import java.util.Iterator;
import java.util.LinkedHashMap;

import unnamed.Failure;
import unnamed.Event;
import unnamed.Item;

public final class NavRailFocus {
    public static final NavRailFocus INSTANCE = new NavRailFocus();

    public static final int $stable = 8;
    private static volatile long lastLeftAt = 0;
    /**
     * Guarded by synchronizing on the map itself. Registering an id again replaces its earlier
     * entry.
     */
    private static final LinkedHashMap<Integer, Event> entries = new LinkedHashMap<>();
    private static volatile Item returnTarget = null;

    private NavRailFocus() {
    }

    public final void register$app(int id, Item requester, float centerY) {
        LinkedHashMap<Integer, Event> map = entries;
        synchronized (map) {
            map.put(id, new Event(requester, centerY));
        }
    }

    public final void unregister$app(int id) {
        LinkedHashMap<Integer, Event> map = entries;
        synchronized (map) {
            map.remove(Integer.valueOf(id));
        }
    }

    // Requests focus on the registered entry whose position is closest to the given one.
    public final boolean focusNearest(float f) {
        Event event;
        LinkedHashMap<Integer, Event> map = entries;
        synchronized (map) {
            Iterator iterator = map.values().iterator();
            if (!iterator.hasNext()) {
                event = null;
            } else {
                Object next = iterator.next();
                if (!iterator.hasNext()) {
                    event = (Event) next;
                } else {
                    // second holds the centre position passed to register$app.
                    float abs = Math.abs(((Number) ((Event) next).second).floatValue() - f);
                    do {
                        Object next2 = iterator.next();
                        float abs2 = Math.abs(((Number) ((Event) next2).second).floatValue() - f);
                        // Strictly greater, so on a tie the entry registered earlier keeps focus.
                        if (Float.compare(abs, abs2) > 0) {
                            next = next2;
                            abs = abs2;
                        }
                    } while (iterator.hasNext());
                    event = (Event) next;
                }
            }
        }
        // Focus is requested outside the lock.
        if (event == null) {
            return false;
        }
        Object result;
        try {
            result = Item.requestFocus((Item) event.first);
        } catch (Throwable th) {
            result = new Failure(th);
        }
        // False when nothing is registered or when requesting focus throws.
        return !(result instanceof Failure);
    }

    public final long getLastLeftAt() {
        return lastLeftAt;
    }

    public final void setLastLeftAt(long value) {
        lastLeftAt = value;
    }

    public final Item getReturnTarget() {
        return returnTarget;
    }

    public final void setReturnTarget(Item item) {
        returnTarget = item;
    }
}
