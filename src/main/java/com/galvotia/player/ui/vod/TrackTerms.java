/*
 * Immutable holder for the nine translated words used to build audio and subtitle track names,
 * filled once through the constructor and read back through getters.
 */
package com.galvotia.player.ui.vod;


/** Labels used when describing audio and subtitle tracks. */
public final class TrackTerms {
    private final String commentary;
    private final String description;
    private final String dub;
    private final String mono;
    private final String off;
    private final String original;
    private final String stereo;
    private final String subtitle;
    private final String track;

    /**
     * The parameters come in the order track, subtitle, off, description, commentary, dub,
     * original, mono, stereo, which differs from the field order. Callers passing by position must
     * follow this order, because all nine are Strings and a swap would still compile.
     */
    public TrackTerms(String track, String subtitle, String off, String description, String commentary, String dub,
            String original, String mono, String stereo) {
        // Each getClass call rejects a null argument with NullPointerException before any field is
        // set, so every getter returns a non-null string.
        track.getClass();
        subtitle.getClass();
        off.getClass();
        description.getClass();
        commentary.getClass();
        dub.getClass();
        original.getClass();
        mono.getClass();
        stereo.getClass();
        this.track = track;
        this.subtitle = subtitle;
        this.off = off;
        this.description = description;
        this.commentary = commentary;
        this.dub = dub;
        this.original = original;
        this.mono = mono;
        this.stereo = stereo;
    }

    public final String getCommentary() {
        return this.commentary;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getDub() {
        return this.dub;
    }

    public final String getMono() {
        return this.mono;
    }

    public final String getOff() {
        return this.off;
    }

    public final String getOriginal() {
        return this.original;
    }

    public final String getStereo() {
        return this.stereo;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTrack() {
        return this.track;
    }
}
