/*
 * Modifier node whose key is one shared static NodeKey, so all instances report the same key.
 */
package unnamed;

public final class DefaultStateNode extends ModifierNode implements NodeKeyProvider {
    @Override
    public final Object nodeKey() {
        return DEFAULT_SPEC;
    }

    public boolean reconnecting;

    public static final NodeKey DEFAULT_SPEC = new NodeKey(18);

}
