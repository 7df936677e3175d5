/*
 * Inherits all FileProvider behaviour unchanged under its own class name.
 */
package com.galvotia.player.ui.common;

import androidx.core.content.FileProvider;

public final class BackupFileProvider extends FileProvider {
    public static final int $stable = 8;
}
