/*
 * Singleton mt1 factory that creates EmptyNode instances. Identity equality and a fixed hash make
 * every use of it compare equal.
 */
package unnamed;

public final class EmptyNodeFactory extends mt1 {
    public static final EmptyNodeFactory INSTANCE = new EmptyNodeFactory();

    @Override
    public final ModifierNode f() {
        return new EmptyNode(0, 15, null);
    }

    @Override
    public final void g(ModifierNode node) {
        // Only the cast runs, so a node other than an EmptyNode fails with ClassCastException and
        // nothing is updated.
        EmptyNode node2 = (EmptyNode) node;
    }

    @Override
    public final int hashCode() {
        return 1739042953;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }
}
