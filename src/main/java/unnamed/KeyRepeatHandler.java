/*
 * Adds key-driven repeat behaviour to a clickable node. On key-down it launches one coroutine job
 * per key and stores it under the key's id. On key-up it either cancels that job or, if the job is
 * no longer active, treats the press as consumed. M0 and d1 both cancel every stored job and empty
 * both maps. When onRepeat is set, a long-click semantics action bound to this node is also
 * exposed.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyRepeatHandler extends ClickableNode {
    public Action onRepeat;
    public boolean active;
    /**
     * Maps a key id from KeyUtils.keyId to the job launched for that key. e1 never stores a second
     * job for a key that already has one.
     */
    public final LongKeyMap repeatJobs;
    public final LongKeyMap pendingKeys;

    public KeyRepeatHandler(Action onClick, Action onRepeat, InteractionHandle interactionHandle, boolean enabled) {
        super(interactionHandle, null, enabled, true, null, null, onClick);
        this.onRepeat = onRepeat;
        this.active = true;
        int emptySize = LongKeyMaps.EMPTY_SIZE;
        this.repeatJobs = new LongKeyMap(6);
        this.pendingKeys = new LongKeyMap(6);
    }

    @Override
    public final void M0() {
        cancelAll();
    }

    @Override
    public final void d1() {
        cancelAll();
    }

    @Override
    public final void V0(ActionHandler actionHandler) {
        // The long-click action is registered only when there is a repeat action to run.
        if (this.onRepeat != null) {
            SemanticsAction action = new SemanticsAction(6, this);
            PropertyRef[] properties = SemanticsKeys.properties;
            actionHandler.set(ActionKeys.LONG_CLICK, new TextSpanPair(null, action));
        }
    }

    @Override
    public final boolean e1(KeyEvent keyEvent) {
        long keyId = KeyUtils.keyId(keyEvent);
        boolean handled = false;
        // A repeated key-down for a key that already has a job launches nothing and returns false.
        // Only the first down of a press reports handled.
        if (this.onRepeat != null && this.repeatJobs.get(keyId) == null) {
            // The KeyRepeatJob is recorded under its key before returning, so the matching key-up
            // can find it.
            this.repeatJobs.set(keyId, CoroutineLaunchers.launch(G0(), null, new KeyRepeatJob(this, null, 0), 3));
            handled = true;
        }
        RepeatState repeatState = (RepeatState) this.pendingKeys.get(keyId);
        return handled;
    }

    @Override
    public final void f1(KeyEvent keyEvent) {
        long keyId = KeyUtils.keyId(keyEvent);
        boolean repeated = false;
        // A job that is still active is cancelled, and z still runs. A job that is no longer
        // active sets repeated, and z is skipped. In both cases the entry is removed, so the next
        // press starts fresh. A key-up with no recorded job also runs z.
        if (this.repeatJobs.get(keyId) != null) {
            LaunchedTask job = (LaunchedTask) this.repeatJobs.get(keyId);
            if (job != null) {
                if (job.isActive()) {
                    job.cancel(null);
                } else {
                    repeated = true;
                }
            }
            this.repeatJobs.remove(keyId);
        }
        if (!repeated) {
            z.invoke();
        }
    }

    public final void cancelAll() {
        LongKeyMap jobs = this.repeatJobs;
        Object[] values = jobs.values;
        long[] metadata = jobs.metadata;
        // last is the index of the final metadata group scanned. A metadata array of length 1 or
        // less gives last below 0, and the scan is skipped.
        int last = metadata.length - 2;
        if (last >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // skip groups that hold no full slot
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    // Each group gets 8 slots except the last, which gets 7. With last 1: at group
                    // 0, ~(0-1)>>>31 is 0 and count is 8; at group 1, ~0>>>31 is 1 and count is 7.
                    int count = 8 - (~(group - last) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        // A control byte below 128 has its top bit clear, which marks an occupied
                        // slot whose job is cancelled. The value index is group*8+slot, so group 1
                        // slot 2 is index 10.
                        if ((slots & 0xffL) < 128L) {
                            ((LaunchedTask) values[(group << 3) + slot]).cancel(null);
                        }
                        // Moves the next slot's control byte into the low 8 bits.
                        slots >>= 8;
                    }
                    // Only the last group has fewer than 8 slots, so the scan stops there.
                    if (count != 8) {
                        break;
                    }
                }
                if (group == last) {
                    break;
                }
                group++;
            }
        }
        // Once every stored job is cancelled, the entries are removed, so a later key-down for any
        // key launches a fresh job.
        jobs.clear();
        LongKeyMap pending = this.pendingKeys;
        Object[] pendingValues = pending.values;
        long[] pendingMetadata = pending.metadata;
        int pendingLast = pendingMetadata.length - 2;
        if (pendingLast >= 0) {
            int group = 0;
            while (true) {
                long slots = pendingMetadata[group];
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    int count = 8 - (~(group - pendingLast) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        if ((slots & 0xffL) < 128L) {
                            ((RepeatState) pendingValues[(group << 3) + slot]).getClass();
                            throw null;
                        }
                        slots >>= 8;
                    }
                    if (count != 8) {
                        break;
                    }
                }
                if (group == pendingLast) {
                    break;
                }
                group++;
            }
        }
        // pendingKeys is emptied too, which leaves both maps empty after cancelAll.
        pending.clear();
    }

    @Override
    public final FocusTarget W0() {
        // The returned FocusTarget carries only a RepeatAction of kind 1 bound to this node. Its
        // other three arguments are null.
        RepeatAction repeatAction = new RepeatAction(1, this);
        FocusConfig defaults = FocusDefaults.DEFAULT;
        return new FocusTarget(null, null, null, repeatAction);
    }
}
