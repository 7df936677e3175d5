/*
 * FileTreeBase entry built from a base file, a file and a relative path string.
 */
package unnamed;

import java.io.File;

public final class PairedFileEntry extends FileTreeBase {

    public PairedFileEntry(File base, File file, String relativePath) {
        super(base, file, relativePath);
    }
}
