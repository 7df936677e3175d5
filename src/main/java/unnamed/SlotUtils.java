package unnamed;

public abstract class SlotUtils {

    public static final SlotPool slotPool = new SlotPool(12);

    // Writes a value into a slot relative to the base of the current frame.
    public static final void setSlot(InterpreterState state, int i, Object obj) {
        Frame frame = state.frames[state.frameCount - 1];
        state.slots[(state.top - frame.base) + i] = obj;
    }

    /**
     * Uses the same frame offset as setSlot, computed once for both writes. If both indexes are
     * equal, the second value overwrites the first.
     */
    public static final void setSlotPair(InterpreterState state, int i, Object obj, int i2, Object obj2) {
        Frame frame = state.frames[state.frameCount - 1];
        int i3 = state.top - frame.base;
        Object[] slots = state.slots;
        slots[i + i3] = obj;
        slots[i3 + i2] = obj2;
    }
}
