/*
 * Holds eight strings given at construction and returns them through getters; resize maps a
 * numeric mode to one of three of them.
 */
package com.galvotia.player.ui.vod;

public final class PlayerTerms {
    private final String episodes;
    private final String subtitles;
    private final String audio;
    private final String format;
    private final String speed;
    private final String fit;
    private final String zoom;
    private final String stretch;

    /**
     * All eight parameters are Strings in a fixed order, so arguments swapped by position still
     * compile.
     */
    public PlayerTerms(String episodes, String subtitles, String audio, String format, String speed, String fit,
            String zoom, String stretch) {
        this.episodes = episodes;
        this.subtitles = subtitles;
        this.audio = audio;
        this.format = format;
        this.speed = speed;
        this.fit = fit;
        this.zoom = zoom;
        this.stretch = stretch;
    }

    public final String getAudio() {
        return audio;
    }

    public final String getEpisodes() {
        return episodes;
    }

    public final String getFit() {
        return fit;
    }

    public final String getFormat() {
        return format;
    }

    public final String getSpeed() {
        return speed;
    }

    public final String getStretch() {
        return stretch;
    }

    public final String getSubtitles() {
        return subtitles;
    }

    public final String getZoom() {
        return zoom;
    }

    /**
     * Mode 3 gives the stretch string and 4 gives zoom; every other value, including 0 or a
     * negative number, falls back to fit. For example, resize(4) returns zoom and resize(1)
     * returns fit.
     */
    public final String resize(int mode) {
        switch (mode) {
            case 3: {
                return stretch;
            }
            case 4: {
                return zoom;
            }
            default: {
                return fit;
            }
        }
    }
}
