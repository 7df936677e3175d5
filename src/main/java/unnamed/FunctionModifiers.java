/*
 * Read-only flags for the modifiers a function declaration carries, added on top of ModifierBase
 * and TextRef.
 */
package unnamed;

public interface FunctionModifiers extends ModifierBase, TextRef {
    boolean isInfix();
    boolean isInline();
    boolean isOperator();
    boolean isSuspend();
    boolean isExternal();
}
