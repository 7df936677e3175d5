package com.galvotia.player.ui.theme;

import unnamed.DefaultMarker;

/**
 * Immutable set of 24 colors, each held as a long. All fields are final and assigned only in the
 * constructor, so a palette never changes once built.
 */
public final class LivaPalette {
    public static final int $stable = 0;

    private final long background;

    private final long surfaceDeep;

    private final long surface;

    private final long surfaceHover;

    private final long surfaceBlack;

    private final long scrim;

    private final long scrimSoft;

    private final long scrimStrong;

    private final long panelVeil;

    private final long chipVeil;

    private final long border;

    private final long textPrimary;

    private final long textSecondary;

    private final long textMuted;

    private final long accent;

    private final long accentLight;

    private final long onAccent;

    private final long focusedFill;

    private final long selectedFill;

    private final long logoPlate;

    private final long danger;

    private final long success;

    private final long glowWarm;

    private final long glowCool;

    /**
     * Each getter returns the stored long unchanged, with no conversion or lookup.
     */
    public final long getAccent_0d7_KjU() {
        return this.accent;
    }

    public final long getAccentLight_0d7_KjU() {
        return this.accentLight;
    }

    public final long getBackground_0d7_KjU() {
        return this.background;
    }

    public final long getBorder_0d7_KjU() {
        return this.border;
    }

    public final long getChipVeil_0d7_KjU() {
        return this.chipVeil;
    }

    public final long getDanger_0d7_KjU() {
        return this.danger;
    }

    public final long getFocusedFill_0d7_KjU() {
        return this.focusedFill;
    }

    public final long getGlowCool_0d7_KjU() {
        return this.glowCool;
    }

    public final long getGlowWarm_0d7_KjU() {
        return this.glowWarm;
    }

    public final long getLogoPlate_0d7_KjU() {
        return this.logoPlate;
    }

    public final long getOnAccent_0d7_KjU() {
        return this.onAccent;
    }

    public final long getPanelVeil_0d7_KjU() {
        return this.panelVeil;
    }

    public final long getScrim_0d7_KjU() {
        return this.scrim;
    }

    public final long getScrimSoft_0d7_KjU() {
        return this.scrimSoft;
    }

    public final long getScrimStrong_0d7_KjU() {
        return this.scrimStrong;
    }

    public final long getSelectedFill_0d7_KjU() {
        return this.selectedFill;
    }

    public final long getSuccess_0d7_KjU() {
        return this.success;
    }

    public final long getSurface_0d7_KjU() {
        return this.surface;
    }

    public final long getSurfaceBlack_0d7_KjU() {
        return this.surfaceBlack;
    }

    public final long getSurfaceDeep_0d7_KjU() {
        return this.surfaceDeep;
    }

    public final long getSurfaceHover_0d7_KjU() {
        return this.surfaceHover;
    }

    public final long getTextMuted_0d7_KjU() {
        return this.textMuted;
    }

    public final long getTextPrimary_0d7_KjU() {
        return this.textPrimary;
    }

    public final long getTextSecondary_0d7_KjU() {
        return this.textSecondary;
    }

    /**
     * Every parameter is a long and binding is purely positional in field order. Swapping two
     * arguments still compiles but silently swaps those two colors.
     */
    private LivaPalette(long background, long surfaceDeep, long surface, long surfaceHover, long surfaceBlack, long scrim, long scrimSoft, long scrimStrong, long panelVeil, long chipVeil, long border, long textPrimary, long textSecondary, long textMuted, long accent, long accentLight, long onAccent, long focusedFill, long selectedFill, long logoPlate, long danger, long success, long glowWarm, long glowCool) {
        this.background = background;
        this.surfaceDeep = surfaceDeep;
        this.surface = surface;
        this.surfaceHover = surfaceHover;
        this.surfaceBlack = surfaceBlack;
        this.scrim = scrim;
        this.scrimSoft = scrimSoft;
        this.scrimStrong = scrimStrong;
        this.panelVeil = panelVeil;
        this.chipVeil = chipVeil;
        this.border = border;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.textMuted = textMuted;
        this.accent = accent;
        this.accentLight = accentLight;
        this.onAccent = onAccent;
        this.focusedFill = focusedFill;
        this.selectedFill = selectedFill;
        this.logoPlate = logoPlate;
        this.danger = danger;
        this.success = success;
        this.glowWarm = glowWarm;
        this.glowCool = glowCool;
    }

    /**
     * The marker argument is ignored. This overload only forwards the 24 colors in the same order
     * to the private constructor.
     */
    public LivaPalette(long background, long surfaceDeep, long surface, long surfaceHover, long surfaceBlack, long scrim, long scrimSoft, long scrimStrong, long panelVeil, long chipVeil, long border, long textPrimary, long textSecondary, long textMuted, long accent, long accentLight, long onAccent, long focusedFill, long selectedFill, long logoPlate, long danger, long success, long glowWarm, long glowCool, DefaultMarker marker) {
        this(background, surfaceDeep, surface, surfaceHover, surfaceBlack, scrim, scrimSoft, scrimStrong, panelVeil, chipVeil, border, textPrimary, textSecondary, textMuted, accent, accentLight, onAccent, focusedFill, selectedFill, logoPlate, danger, success, glowWarm, glowCool);
    }
}
