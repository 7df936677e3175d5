/*
 * Wraps a fixed set of arguments for one of two StalkerSource fetch routines, chosen by mode, so
 * the call can run as a Runnable. The fields keep the same array and list references passed in.
 * Writes the routine makes to them are therefore visible to whoever built the task.
 */
package com.galvotia.player.data.xtream;

import java.util.List;

import org.json.JSONObject;

import unnamed.Callback;
import unnamed.PageFetcher;

public final class StalkerTask implements Runnable {
    public final int mode;
    public final int index;
    public final StalkerSource.AdaptiveGate gate;
    public final Callback callback;
    public final JSONObject[] objects;
    public final List[] lists;
    public final int[] firstInts;
    public final int[] secondInts;
    public final String[] strings;
    public final PageFetcher sink;
    public final List list;

    /**
     * mode comes last in the parameter list but selects the routine. The other arguments are
     * passed on in this order.
     */
    public StalkerTask(int index, StalkerSource.AdaptiveGate gate, Callback callback, JSONObject[] objects,
                List[] lists, int[] firstInts, int[] secondInts, String[] strings,
                PageFetcher sink, List list, int mode) {
        this.mode = mode;
        this.index = index;
        this.gate = gate;
        this.callback = callback;
        this.objects = objects;
        this.lists = lists;
        this.firstInts = firstInts;
        this.secondInts = secondInts;
        this.strings = strings;
        this.sink = sink;
        this.list = list;
    }

    @Override
    public final void run() {
        // Mode 0 runs fetchAllStep, and any other value runs fetchAll2. Both receive identical
        // arguments.
        switch (this.mode) {
            case 0:
                StalkerSource.fetchAllStep(this.index, this.gate, this.callback, this.objects, this.lists,
                        this.firstInts, this.secondInts, this.strings, this.sink, this.list);
                break;
            default:
                StalkerSource.fetchAll2(this.index, this.gate, this.callback, this.objects, this.lists,
                        this.firstInts, this.secondInts, this.strings, this.sink, this.list);
        }

    }
}
