package com.galvotia.player.ui.live;

import java.util.List;

import unnamed.fq1;
import unnamed.gq1;
import unnamed.m00;
import unnamed.my2;
import unnamed.r00;
import unnamed.rg2;
import unnamed.tb4;

public final class SourcePalette {
    @org.jetbrains.annotations.NotNull()
    public static final com.galvotia.player.ui.live.SourcePalette INSTANCE = new SourcePalette();
    @org.jetbrains.annotations.NotNull()
    private static final java.util.List<r00> colors;
    @org.jetbrains.annotations.NotNull()
    private static final rg2 CATEGORY_SLOT;
    
    static {
        // Eight colors. Indexes wrap by the list size, so adding or reordering colors changes
        // which index gets which color.
        r00[] palette = new r00[8];
        palette[0] = new r00(tb4.c(4294942492L));
        palette[1] = new r00(tb4.c(4281255094L));
        palette[2] = new r00(tb4.c(4283275007L));
        palette[3] = new r00(tb4.c(4293871471L));
        palette[4] = new r00(tb4.c(4289956075L));
        palette[5] = new r00(tb4.c(4287285542L));
        palette[6] = new r00(tb4.c(4294955366L));
        palette[7] = new r00(tb4.c(4278638240L));
        colors = m00.j(palette);
        // Anchored at the start: "m7_news" yields 7, while "xm7_a" and "m_a" do not match.
        CATEGORY_SLOT = new rg2("^m(\\d+)_");
    }
    
    private SourcePalette() {
        super();
    }
    
    /**
     * 1-tabanlı sıra için renk (taşmada döner).
     */
    public final long of_vNxB06k(int index) {
        List<r00> palette = colors;
        // floorMod keeps the slot in range for any int: 1 → 0, 8 → 7, 9 → 0, 0 → 7, -1 → 6.
        return palette.get(Math.floorMod(index - 1, palette.size())).a;
    }
    
    /**
     * "m7_…" önekinden slot numarasını çeker; yoksa null.
     */
    @org.jetbrains.annotations.Nullable()
    public final java.lang.Integer slotOfCategory(@org.jetbrains.annotations.NotNull()
    java.lang.String category) {
        gq1 match = rg2.b(CATEGORY_SLOT, category);
        if (match != null) {
            // Group 1 holds the digits after "m".
            String slot = (String) ((fq1) match.a()).get(1);
            if (slot != null) {
                return my2.q(slot);
            }
        }
        return null;
    }
}
