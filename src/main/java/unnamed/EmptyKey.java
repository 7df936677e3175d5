package unnamed;

public final class EmptyKey extends EnumBase {
    /**
     * The only instance, with a null name and ordinal 2.
     */
    public static final EmptyKey DEFAULT = new EmptyKey(null, 2);

    public EmptyKey(String name, int ordinal) {
        super(name, ordinal);
    }
}
