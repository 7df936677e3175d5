/*
 * Returns the root on the first call, then one direct child of the root per call, and null at the
 * end.
 */
package unnamed;

import java.io.File;

public final class FileTreeIterator extends PathSource {

    public File[] children;

    public int index;

    public boolean started;

    public FileTreeIterator(File file) {
        super(file);
    }

    @Override
    public final File nextFile() {
        if (!this.started) {
            this.started = true;
            return this.root;
        }
        File[] files = this.children;
        if (files != null && this.index >= files.length) {
            return null;
        }
        if (files == null) {
            // listFiles gives null when the root is not a listable directory. A null or empty
            // listing ends the sequence at once.
            files = this.root.listFiles();
            this.children = files;
            if (files == null || files.length == 0) {
                return null;
            }
        }
        int i = this.index;
        this.index = i + 1;
        File file = files[i];
        return file;
    }
}
