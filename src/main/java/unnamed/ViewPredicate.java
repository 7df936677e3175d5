/*
 * One-argument function object whose variant number picks one small action. Several variants ask
 * an attached controller, session, container or view to update, refresh or invalidate itself.
 * Others read a holder's value, test night mode, find a view's parent or tagged holder, or rebuild
 * a packed point. Variants that act return UnitValue.INSTANCE, and variants that read return what
 * they read. The public constants cover variants 0 to 22. The VariantTag constructor uses 25,
 * which reaches the default branch and returns TRUE.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewParent;

public final class ViewPredicate extends BinaryOperatorBase implements Callback {
    /**
     * Each constant passes arity 1 and its own variant. Variants 23 and 24 have no constant and
     * can only be built with the two-int constructor.
     */
    public static final ViewPredicate REFRESH_OBSERVATIONS = new ViewPredicate(1, 0);
    public static final ViewPredicate CLOSE_HANDLE = new ViewPredicate(1, 1);
    public static final ViewPredicate UPDATE_CONTAINER = new ViewPredicate(1, 2);
    public static final ViewPredicate INVALIDATE_SESSION = new ViewPredicate(1, 3);
    public static final ViewPredicate REQUEST_UPDATE = new ViewPredicate(1, 4);
    public static final ViewPredicate REQUEST_UPDATE_SECONDARY = new ViewPredicate(1, 5);
    public static final ViewPredicate REQUEST_REFRESH = new ViewPredicate(1, 6);
    public static final ViewPredicate REQUEST_REFRESH_SECONDARY = new ViewPredicate(1, 7);
    public static final ViewPredicate SCHEDULE_UPDATE = new ViewPredicate(1, 8);
    public static final ViewPredicate SCHEDULE_REFRESH = new ViewPredicate(1, 9);
    public static final ViewPredicate INVALIDATE_CONTROLLER = new ViewPredicate(1, 10);
    public static final ViewPredicate NO_OP_NODE = new ViewPredicate(1, 11);
    public static final ViewPredicate REFRESH_ATTACHED_VIEW = new ViewPredicate(1, 12);
    public static final ViewPredicate NO_OP_ENTRY = new ViewPredicate(1, 13);
    public static final ViewPredicate HOLDER_VALUE = new ViewPredicate(1, 14);
    public static final ViewPredicate HOLDER_STATE_VALUE = new ViewPredicate(1, 15);
    public static final ViewPredicate IS_NIGHT_MODE = new ViewPredicate(1, 16);
    public static final ViewPredicate NO_OP_LIST = new ViewPredicate(1, 17);
    public static final ViewPredicate NO_OP_INDEX = new ViewPredicate(1, 18);
    public static final ViewPredicate NO_OP_LIST_SECONDARY = new ViewPredicate(1, 19);
    public static final ViewPredicate NO_OP_INDEX_SECONDARY = new ViewPredicate(1, 20);
    public static final ViewPredicate PARENT_VIEW = new ViewPredicate(1, 21);
    public static final ViewPredicate VIEW_TAG_HOLDER = new ViewPredicate(1, 22);
    /**
     * Selects the branch in invoke; any value outside 0 to 24 falls to the default.
     */
    public final int variant;

    /**
     * The tag is not stored, so every instance built this way has variant 25 and returns TRUE.
     */
    public ViewPredicate(VariantTag tag) {
        super(1);
        this.variant = 25;
    }

    @Override
    public final Object invoke(Object arg) {
        UnitValue unit = UnitValue.INSTANCE;
        switch(this.variant) {
            // Acts only on an attached node whose state is not disposed. If the owner supplies a
            // callback, the node starts observing reads and stores that callback. If not, every
            // recorded observation is removed and the map is emptied.
            case 0: {
                ItemNode node = (ItemNode) arg;
                if (node.isAttached()) {
                    NodeState state = node.state;
                    if (!state.disposed) {
                        Callback callback = node.owner.getCallback();
                        ResourceMap observed = state.observed;
                        if (callback == null) {
                            if (observed != null) {
                                // metadata packs eight one-byte slot markers per long. A byte
                                // below 128 marks a slot whose entry in values is live, and group
                                // g covers slots 8g to 8g+7.
                                Object[] values = observed.values;
                                long[] metadata = observed.metadata;
                                // Index of the final metadata word scanned; an array shorter than
                                // two words skips the scan entirely.
                                int last = metadata.length - 2;
                                if (last >= 0) {
                                    int group = 0;
                                    while (true) {
                                        long word = metadata[group];
                                        // Skips groups in which every slot is free.
                                        if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                            // For group < last, ~(group - last) is non-negative,
                                            // so >>> 31 gives 0 and all 8 slots are scanned. For
                                            // group == last it gives 1, leaving 7. Example: last
                                            // 2, group 0: ~(-2) = 1, 1 >>> 31 = 0, so 8 slots.
                                            int slots = 8 - (~(group - last) >>> 31);
                                            for (int slot = 0; slot < slots; slot++) {
                                                // Only the low byte is tested; the shift below
                                                // brings the next slot's byte down.
                                                if ((0xffL & word) < 128L) {
                                                    state.removeObservation((Node) values[(group << 3) + slot]);
                                                }
                                                word >>= 8;
                                            }
                                            // Only the last group is scanned short, so this ends
                                            // the loop after it.
                                            if (slots != 8) {
                                                break;
                                            }
                                        }
                                        // Groups skipped by the mask test still stop the loop here
                                        // at the last one.
                                        if (group == last) {
                                            break;
                                        }
                                        group++;
                                    }
                                }
                                // Runs after the scan, so the map ends empty whether or not any
                                // slot was live.
                                observed.clear();
                            }
                        } else {
                            state.observeReads(node, 9223372034707292159L, 0L);
                            // Stored only after observeReads returns.
                            state.callback = callback;
                        }
                    }
                }

                return unit;
            }
            case 1: {
                // A container without a handle is left as is; otherwise its handle is released.
                Handle handle = ((Container) arg).handle;
                if (handle != null) {
                    ((Closeable2) handle).release();
                }

                return unit;
            }
            case 2: {
                Container container = (Container) arg;
                Controller controller = container.controller;
                try {
                    // Layout is updated only while the container is attached; any failure goes to
                    // the controller's reportError.
                    if (container.isAttached()) {
                        container.updateLayout(true);
                    }

                    return unit;
                } catch (Throwable error) {
                    controller.reportError(error);
                    throw null;
                }
            }
            case 3: {
                Session session = (Session) arg;
                // Only an attached session asks its owner to invalidate.
                if (session.isAttached()) {
                    session.owner.invalidate();
                }

                return unit;
            }
            // Variants 4 and 5 behave the same, as do 6 and 7. Each acts only on an attached
            // controller and passes false.
            case 4: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    controller.requestUpdate(false);
                }

                return unit;
            }
            case 5: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    controller.requestUpdate(false);
                }

                return unit;
            }
            case 6: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    controller.requestRefresh(false);
                }

                return unit;
            }
            case 7: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    controller.requestRefresh(false);
                }

                return unit;
            }
            case 8: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    // Static helpers taking the controller, false and 7; variant 9 calls
                    // scheduleRefresh the same way.
                    Controller.scheduleUpdate(controller, false, 7);
                }

                return unit;
            }
            case 9: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    Controller.scheduleRefresh(controller, false, 7);
                }

                return unit;
            }
            case 10: {
                Controller controller = (Controller) arg;
                if (controller.isAttached()) {
                    controller.invalidate();
                }

                return unit;
            }
            // Variants 11, 13, 17 and 19 ignore their argument and return UnitValue.INSTANCE.
            case 11: {
                return unit;
            }
            case 12: {
                AttachedView view = (AttachedView) arg;
                // Refreshes only while the view is attached to a window.
                if (view.isAttachedToWindow()) {
                    view.refresh();
                }

                return unit;
            }
            case 13: {
                return unit;
            }
            case 14: {
                // Returns the holder's value as is, without wrapping it.
                return ((Holder) arg).value;
            }
            case 15: {
                // Reads the current value of the holder's state at the moment of the call.
                return ((Holder) arg).state.current();
            }
            // Example: uiMode 0x21 masks to 0x20, which is 32, so the result is true; 0x11 masks
            // to 0x10, so false.
            case 16: {
                // Night mode: UI_MODE_NIGHT_MASK equals UI_MODE_NIGHT_YES.
                return (((Resources) arg).getConfiguration().uiMode & 0x30) == 32;
            }
            case 17: {
                return unit;
            }
            case 18: {
                int value = ((Index) arg).value;
                return unit;
            }
            case 19: {
                return unit;
            }
            case 20: {
                int value = ((Index) arg).value;
                return unit;
            }
            case 21: {
                ViewParent parent = ((View) arg).getParent();
                // getParent may return a parent that is not a View, such as the view root; that
                // case and a null parent both give null.
                return parent instanceof View ? (View) parent : null;
            }
            case 22: {
                // Looks up the tag under a fixed resource id; a missing tag, or one of another
                // type, gives null.
                Object tag = ((View) arg).getTag(2131362076);
                return tag instanceof TagHolder ? (TagHolder) tag : null;
            }
            case 23: {
                // Keeps the low 32 bits of packedValue and zeroes the high 32. Example:
                // 0x0000000500000003 becomes 0x0000000000000003.
                long packed = (int) (((PackedPoint) arg).packedValue & 0xffffffffL) & 0xffffffffL | (long) 0 << 32;
                return new PackedPoint(packed);
            }
            case 24: {
                // Same computation as variant 23.
                long packed = (int) (((PackedPoint) arg).packedValue & 0xffffffffL) & 0xffffffffL | (long) 0 << 32;
                return new PackedPoint(packed);
            }
            default: {
                // Reached by variant 25 from the VariantTag constructor and by any other unlisted
                // value.
                return Boolean.TRUE;
            }
        }
    }

    /**
     * arity goes to the base class, and variant is stored as given with no range check.
     */
    public ViewPredicate(int arity, int variant) {
        super(arity);
        this.variant = variant;
    }
}
