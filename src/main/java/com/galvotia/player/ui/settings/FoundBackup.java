/*
 * Holds one found backup's name, date, size, File and Uri as immutable values set in the
 * constructor and exposed through getters. Nothing here checks them, so the File or the Uri holds
 * null whenever the caller passes null.
 */
package com.galvotia.player.ui.settings;

import android.net.Uri;

import java.io.File;

public final class FoundBackup {

    private final String name;
    private final long date;
    private final long size;
    private final File file;
    private final Uri uri;

    public FoundBackup(final String name, final long date, final long size,
            final File file, final Uri uri) {
        this.name = name;
        this.date = date;
        this.size = size;
        this.file = file;
        this.uri = uri;
    }

    public final String getName() { return name; }
    public final long getDate() { return date; }
    public final long getSize() { return size; }
    public final File getFile() { return file; }
    public final Uri getUri() { return uri; }
}
