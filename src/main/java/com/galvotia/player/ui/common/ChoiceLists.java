/*
 * Holds the category-entry lists for the three catalog sections and returns the one matching a
 * section through of(), so callers need no branching of their own.
 */
package com.galvotia.player.ui.common;

import com.galvotia.player.data.settings.CatalogSection;
import com.galvotia.player.data.settings.CategoryChoice;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/** Entradas de categoria, indexadas por seção. */
final class ChoiceLists {
    private final List<CategoryChoice.Entry> live;
    private final List<CategoryChoice.Entry> movies;
    private final List<CategoryChoice.Entry> series;
    /**
     * The three lists are kept exactly as passed, without copying, so later changes made to them
     * by the caller show through every getter and through of().
     */
    public ChoiceLists(List<CategoryChoice.Entry> live, List<CategoryChoice.Entry> movies, List<CategoryChoice.Entry> series) {
        this.live = live;
        this.movies = movies;
        this.series = series;
    }
    public final List<CategoryChoice.Entry> getLive() {
        return live;
    }
    public final List<CategoryChoice.Entry> getMovies() {
        return movies;
    }
    public final List<CategoryChoice.Entry> getSeries() {
        return series;
    }
    public final List<CategoryChoice.Entry> of(CatalogSection section) {
        switch (section) {
            case LIVE:
                return live;
            case MOVIES:
                return movies;
            case SERIES:
                return series;
            // Reached only for a section constant that no case names; a null section already fails
            // at the switch with a NullPointerException.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
