/*
 * A FileFilter that passes each file to EpgRepository$ensureXmlTv$2$1.accepts and returns its
 * answer.
 */
package com.galvotia.player.data.xtream;

import java.io.File;
import java.io.FileFilter;

public final class XmlTvFileFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        return EpgRepository$ensureXmlTv$2$1.accepts(file);
    }
}
