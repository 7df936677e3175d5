/*
 * Zero-argument action holding two untyped values whose meaning depends on mode. Modes 0 and 1
 * read a PagerState with a CatalogPager for the movies or series screen, and any other mode treats
 * both as MutableState2 and cancels a seek. The constructor takes the mode between the two values.
 */
package com.galvotia.player.ui.vod;

import unnamed.Action0;
import unnamed.MutableState2;
import unnamed.PagerState;

// Function0 adapter; mode selects which lambda body runs
public final class PagerLoadThunk implements Action0 {
    public final int mode;
    public final Object first;
    public final Object second;

    public PagerLoadThunk(Object p1, int modeValue, Object p2) {
        this.mode = modeValue;
        this.first = p1;
        this.second = p2;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                PagerState state = (PagerState)this.first;
                CatalogPager mapper = (CatalogPager)this.second;
                // The movies branch calls visibleRange, while the series branch calls
                // buildPageInfo with the same pair of arguments.
                return MoviesScreenKt$MoviesScreen$14$1.visibleRange(state, mapper);
            }

            case 1: {
                PagerState state = (PagerState)this.first;
                CatalogPager mapper = (CatalogPager)this.second;
                return SeriesScreenKt$SeriesScreen$14$1.buildPageInfo(state, mapper);
            }

            default: {
                MutableState2 state = (MutableState2)this.first;
                MutableState2 offset = (MutableState2)this.second;
                return VodPlayerScreenKt$VodPlayerScreen$32$1$4$1.cancelSeek(state, offset);
            }
        }
    }
}
