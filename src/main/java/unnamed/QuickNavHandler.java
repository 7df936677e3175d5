/*
 * Callback that captures the main activity, fourteen mutable state slots and a counter. On invoke
 * it forwards all of them, with the given destination, to one of two MainActivity quick-menu
 * builders chosen by type. The slots are passed by position, so their order must match the builder
 * parameters exactly. In both calls the counter sits between slot11 and slot12.
 */
package unnamed;

import com.galvotia.player.MainActivity;
import com.galvotia.player.ui.common.QuickDestination;

public final class QuickNavHandler implements Callback {
    public final MainActivity activity;
    public final MutableState2 slot1;
    public final MutableState2 slot2;
    public final MutableState2 slot3;
    public final MutableState2 slot4;
    public final MutableState2 slot5;
    public final MutableState2 slot6;
    public final MutableState2 slot7;
    public final MutableState2 slot8;
    public final MutableState2 slot9;
    public final MutableState2 slot10;
    public final MutableState2 slot11;
    public final MutableIntValue counter;
    public final MutableState2 slot12;
    public final MutableState2 slot13;
    public final MutableState2 slot14;
    public final int type;

    /**
     * Arguments are stored as given; type is fixed for the life of the handler and picks the
     * builder.
     */
    public QuickNavHandler(MainActivity activity, MutableState2 slot1, MutableState2 slot2, MutableState2 slot3,
                           MutableState2 slot4, MutableState2 slot5, MutableState2 slot6, MutableState2 slot7,
                           MutableState2 slot8, MutableState2 slot9, MutableState2 slot10, MutableState2 slot11,
                           MutableIntValue counter, MutableState2 slot12, MutableState2 slot13, MutableState2 slot14, int i) {
        this.type = i;
        this.activity = activity;
        this.slot1 = slot1;
        this.slot2 = slot2;
        this.slot3 = slot3;
        this.slot4 = slot4;
        this.slot5 = slot5;
        this.slot6 = slot6;
        this.slot7 = slot7;
        this.slot8 = slot8;
        this.slot9 = slot9;
        this.slot10 = slot10;
        this.slot11 = slot11;
        this.counter = counter;
        this.slot12 = slot12;
        this.slot13 = slot13;
        this.slot14 = slot14;
    }

    @Override
    public final Object invoke(Object obj) {
        // type 0 calls buildQuickMenuContent and any other value calls buildQuickMenuWithState.
        // obj must be a QuickDestination or null, or the cast throws ClassCastException before
        // either builder runs.
        return switch (type) {
            case 0 ->
                    MainActivity.buildQuickMenuContent(activity, slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9, slot10, slot11, counter, slot12, slot13, slot14, (QuickDestination) obj);
            default ->
                    MainActivity.buildQuickMenuWithState(activity, slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9, slot10, slot11, counter, slot12, slot13, slot14, (QuickDestination) obj);
        };
    }
}
