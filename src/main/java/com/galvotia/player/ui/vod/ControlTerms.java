/*
 * Holds eight strings passed in at construction, one per playback control, and exposes each
 * through a getter. They cannot change afterwards, and nothing checks them for null or emptiness.
 */
package com.galvotia.player.ui.vod;

public final class ControlTerms {
    /**
     * All fields are final, so a different set of labels needs a new instance.
     */
    private final String play;
    private final String pause;
    private final String back10;
    private final String forward10;
    private final String previousEpisode;
    private final String nextEpisode;
    private final String audioSubtitles;
    private final String more;

    /**
     * The arguments are positional and all Strings, so two swapped arguments still compile but
     * attach the wrong label to a control.
     */
    public ControlTerms(String play, String pause, String back10, String forward10, String previousEpisode,
            String nextEpisode, String audioSubtitles, String more) {
        this.play = play;
        this.pause = pause;
        this.back10 = back10;
        this.forward10 = forward10;
        this.previousEpisode = previousEpisode;
        this.nextEpisode = nextEpisode;
        this.audioSubtitles = audioSubtitles;
        this.more = more;
    }

    public final String getAudioSubtitles() {
        return audioSubtitles;
    }

    public final String getBack10() {
        return back10;
    }

    public final String getForward10() {
        return forward10;
    }

    public final String getMore() {
        return more;
    }

    public final String getNextEpisode() {
        return nextEpisode;
    }

    public final String getPause() {
        return pause;
    }

    public final String getPlay() {
        return play;
    }

    public final String getPreviousEpisode() {
        return previousEpisode;
    }
}
