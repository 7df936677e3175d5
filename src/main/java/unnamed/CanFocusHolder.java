/*
 * Keeps one process-wide canFocus flag in a static field shared by every instance, and reading it
 * before any setCanFocus call throws a state error instead of returning a default.
 */
package unnamed;

public final class CanFocusHolder implements FocusGate {
    public static final CanFocusHolder INSTANCE = new CanFocusHolder();
    public static Boolean canFocusValue;

    @Override
    public boolean getCanFocus() {
        Boolean temp = canFocusValue;
        if (temp != null) {
            return temp;
        }
        throw ConcatKt.stateError("canFocus is read before it is written");
    }

    @Override
    public void setCanFocus(boolean x) {
        canFocusValue = x;
    }
}
