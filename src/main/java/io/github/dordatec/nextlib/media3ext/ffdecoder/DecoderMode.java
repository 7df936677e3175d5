/*
 * Four decoder choices. The entries list is built once from values() in declaration order, so
 * ordinals run from AUTO at 0 to FFMPEG at 3.
 */
package io.github.dordatec.nextlib.media3ext.ffdecoder;

import unnamed.EntryLists;
import unnamed.ReadableList;

public enum DecoderMode
{
    AUTO, 
    
    HARDWARE, 
    
    SOFTWARE, 
    
    FFMPEG;
    
    private static final ReadableList $ENTRIES;
    
    static {
        $ENTRIES = EntryLists.of(values());
    }
    
    public static ReadableList getEntries() {
        return DecoderMode.$ENTRIES;
    }
}
