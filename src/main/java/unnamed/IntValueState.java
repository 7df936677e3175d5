/*
 * Bridges boxed getValue and setValue to IntStateHolder's int accessors; implementers must also be
 * IntStateHolder, and setValue truncates, so 2.9 becomes 2.
 */
package unnamed;

public interface IntValueState extends MutableState2, StateValue {
    @Override
    default Object getValue() {
        return ((IntStateHolder) this).getIntValue();
    }

    @Override
    default void setValue(Object value) {
        int intValue = ((Number) value).intValue();
        ((IntStateHolder) this).setIntValue(intValue);
    }
}
