/*
 * Tracks the progress of a global content refresh as observable snapshot state: the live, movies,
 * series and guide phases each have an UpdateState and an item count, live, movies and series also
 * have a saving flag, and further fields hold a missing-VOD count, timestamps and a boolean flag.
 * Writers call the setters as work advances, and anything reading the getters during composition
 * is recomposed when a value changes. reset() puts the per-phase fields back to their starting
 * values before a new run.
 */
package com.galvotia.player.ui.common;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * Estado e progresso da atualização global de conteúdo: canais, filmes, séries e guia.
 */
public final class ContentUpdateProgress {
    public static final int $stable = 0;
    /**
     * Every field uses structuralEqualityPolicy, so writing a value equal to the current one, say
     * WAITING over WAITING, is not treated as a change and triggers no recomposition.
     */
    private final MutableState liveState = SnapshotStateKt.mutableStateOf(UpdateState.WAITING, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Counts start at 0 and times at 0L; getters read them through Number, so the boxed Integer or
     * Long stored here converts back to the primitive type the getter returns.
     */
    private final MutableState liveCount = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState liveSaving = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState moviesSaving = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState seriesSaving = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState moviesState = SnapshotStateKt.mutableStateOf(UpdateState.WAITING, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState moviesCount = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState seriesState = SnapshotStateKt.mutableStateOf(UpdateState.WAITING, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState seriesCount = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState guideState = SnapshotStateKt.mutableStateOf(UpdateState.WAITING, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState guideCount = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * lastUpdate, startedAt, endedAt and stalker start at 0L or false and are the fields reset()
     * leaves alone, so they keep the values from the previous run until a setter replaces them.
     */
    private final MutableState lastUpdate = SnapshotStateKt.mutableStateOf(0L, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState vodMissing = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState startedAt = SnapshotStateKt.mutableStateOf(0L, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState endedAt = SnapshotStateKt.mutableStateOf(0L, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState stalker = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());

    public final UpdateState getLiveState() {
        return (UpdateState) liveState.getValue();
    }

    public final void setLiveState(UpdateState state) {
        liveState.setValue(state);
    }

    public final int getLiveCount() {
        return ((Number) liveCount.getValue()).intValue();
    }

    public final void setLiveCount(int count) {
        liveCount.setValue(count);
    }

    public final boolean getLiveSaving() {
        return ((Boolean) liveSaving.getValue()).booleanValue();
    }

    public final void setLiveSaving(boolean saving) {
        liveSaving.setValue(saving);
    }

    public final boolean getMoviesSaving() {
        return ((Boolean) moviesSaving.getValue()).booleanValue();
    }

    public final void setMoviesSaving(boolean saving) {
        moviesSaving.setValue(saving);
    }

    public final boolean getSeriesSaving() {
        return ((Boolean) seriesSaving.getValue()).booleanValue();
    }

    public final void setSeriesSaving(boolean saving) {
        seriesSaving.setValue(saving);
    }

    public final UpdateState getMoviesState() {
        return (UpdateState) moviesState.getValue();
    }

    public final void setMoviesState(UpdateState state) {
        moviesState.setValue(state);
    }

    public final int getMoviesCount() {
        return ((Number) moviesCount.getValue()).intValue();
    }

    public final void setMoviesCount(int count) {
        moviesCount.setValue(count);
    }

    public final UpdateState getSeriesState() {
        return (UpdateState) seriesState.getValue();
    }

    public final void setSeriesState(UpdateState state) {
        seriesState.setValue(state);
    }

    public final int getSeriesCount() {
        return ((Number) seriesCount.getValue()).intValue();
    }

    public final void setSeriesCount(int count) {
        seriesCount.setValue(count);
    }

    public final UpdateState getGuideState() {
        return (UpdateState) guideState.getValue();
    }

    public final void setGuideState(UpdateState state) {
        guideState.setValue(state);
    }

    public final int getGuideCount() {
        return ((Number) guideCount.getValue()).intValue();
    }

    public final void setGuideCount(int count) {
        guideCount.setValue(count);
    }

    public final long getLastUpdate() {
        return ((Number) lastUpdate.getValue()).longValue();
    }

    public final void setLastUpdate(long millis) {
        lastUpdate.setValue(millis);
    }

    /** Quantos filmes/séries faltaram. */
    public final int getVodMissing() {
        // Read through Number like the other counts; 0 means nothing has been recorded since
        // construction or the last reset().
        return ((Number) vodMissing.getValue()).intValue();
    }

    public final void setVodMissing(int count) {
        vodMissing.setValue(count);
    }

    /** Marca de início da corrida. */
    public final long getStartedAt() {
        return ((Number) startedAt.getValue()).longValue();
    }

    public final void setStartedAt(long millis) {
        startedAt.setValue(millis);
    }

    /** Marca de fim da corrida. */
    public final long getEndedAt() {
        return ((Number) endedAt.getValue()).longValue();
    }

    public final void setEndedAt(long millis) {
        endedAt.setValue(millis);
    }

    public final boolean getStalker() {
        return ((Boolean) stalker.getValue()).booleanValue();
    }

    public final void setStalker(boolean value) {
        stalker.setValue(value);
    }

    /**
     * The constructor leaves each field at the initial value given in its declaration, the same
     * state that reset() restores for the phase fields.
     */
    public ContentUpdateProgress() {
    }

    /**
     * Returns the four phases to WAITING with zero counts and clears the three saving flags, so a
     * new run starts from the same per-phase display as a fresh instance.
     */
    public final void reset() {
        setLiveState(UpdateState.WAITING);
        setLiveCount(0);
        setMoviesState(UpdateState.WAITING);
        setMoviesCount(0);
        setSeriesState(UpdateState.WAITING);
        setSeriesCount(0);
        setGuideState(UpdateState.WAITING);
        setGuideCount(0);
        setLiveSaving(false);
        setMoviesSaving(false);
        setSeriesSaving(false);
        // The missing-VOD count is cleared along with the phase fields, unlike the timestamps and
        // the stalker flag.
        setVodMissing(0);
    }
}
