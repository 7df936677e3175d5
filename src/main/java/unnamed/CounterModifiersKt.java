/*
 * Holds a shared AtomicInteger starting at zero and appends a CounterModifier, built from the
 * callback and unique flag, to a modifier.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CounterModifiersKt {
    public static final AtomicInteger counter = new AtomicInteger(0);

    public static final ComposableFilter withCounter(final ComposableFilter modifier, boolean unique, final Callback tv) {
        return modifier.combine(new CounterModifier(tv, unique));
    }
}
