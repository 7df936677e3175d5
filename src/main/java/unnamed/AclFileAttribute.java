/*
 * Wraps an access-control entry list as a java.nio FileAttribute named "acl:acl", returning the
 * list itself as the attribute value.
 */
package unnamed;

import java.nio.file.attribute.FileAttribute;

public final class AclFileAttribute implements FileAttribute {
    public final AclValue acl;

    public AclFileAttribute(AclEntries acl) {
        this.acl = acl;
    }

    @Override
    public final String name() {
        return "acl:acl";
    }

    @Override
    public final Object value() {
        return this.acl;
    }
}
