/*
 * Editable factory that builds a SpannableEditable around editableClass once that static field is
 * set, and otherwise falls back to the platform's default Editable.
 */
package unnamed;

import android.text.Editable;

public final class SpannableEditableFactory extends Editable.Factory {
    public static volatile SpannableEditableFactory instance;
    public static final Object lock = new Object();
    /**
     * The field is read again on every newEditable call, so setting it changes later results
     * without creating a new factory.
     */
    public static Class<?> editableClass;

    @Override
    public final Editable newEditable(CharSequence source) {
        Class<?> clazz = editableClass;
        if (clazz != null) {
            return new SpannableEditable(clazz, source);
        }
        return super.newEditable(source);
    }
}
