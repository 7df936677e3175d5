package com.galvotia.player.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.BitMaskUtils;
import unnamed.Callback;
import unnamed.ColorFactory;
import unnamed.ColorSpace;
import unnamed.ColorSpaceOps;
import unnamed.ColorValue;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.CoroutineScopeFactory;
import unnamed.DisposableHandle;
import unnamed.EffectCallback;
import unnamed.EmptyComposerSlot;
import unnamed.Failure;
import unnamed.MutableState2;
import unnamed.Preconditions;
import unnamed.RecomposeScope;
import unnamed.RgbColorSpace;
import unnamed.ScopeBlock;
import unnamed.SearchQuery;
import unnamed.StateFactory;
import unnamed.TransferFunction;
import unnamed.Unreachable;
import unnamed.UnitValue;

/**
 * Singleton whose theme state sits in observable holders. Every colour getter reads the current
 * style, light flag, video depth, custom accent and soft flag.
 */
public final class LivaColors {
    /**
     * The load method reads these keys and the file name as string literals, not through these
     * constants. A rename must change both places, or saved values stop being found.
     */
    private static final String KEY = "style";
    private static final String KEY_ACCENT = "custom_accent";
    private static final String KEY_SOFT = "soft_ui";
    private static final MutableState2 customAccentState;
    public static final LivaColors INSTANCE;
    /**
     * A plain static flag, not observable state. It is set once in load and never reset.
     */
    private static boolean loaded;
    private static final MutableState2 lightState;
    private static final LivaPalette livaDark;
    private static final LivaPalette livaLight;
    private static final LivaPalette midnightDark;
    private static final LivaPalette midnightLight;
    private static final LivaPalette auroraDark;
    private static final LivaPalette auroraLight;
    private static final LivaPalette glassDark;
    private static final LivaPalette glassLight;
    private static final LivaPalette cyberDark;
    private static final LivaPalette cyberLight;
    private static final LivaPalette emeraldDark;
    private static final LivaPalette emeraldLight;
    /**
     * This file name is also written literally in every getSharedPreferences call below.
     */
    private static final String PREFS = "galvotia_theme_style";
    private static final MutableState2 softState;
    private static final MutableState2 styleState;
    private static final MutableState2 videoDepthState;

    /**
     * Restart entry: ORs 1 into i and passes the result through updateChangedFlags before calling
     * OnVideo again.
     */
    public static UnitValue recomposeOnVideo(LivaColors livaColors, int i, Composer composer, int i2) {
        livaColors.OnVideo(composer, BitMaskUtils.updateChangedFlags(i | 1));
        return UnitValue.a;
    }

    static {

        INSTANCE = new LivaColors();
        Boolean bool = Boolean.FALSE;
        // These are the defaults until load runs: dark, no video depth, LIVA style, no custom
        // accent, soft off.
        lightState = StateFactory.mutableStateOf(bool);
        videoDepthState = StateFactory.mutableStateOf(0);
        styleState = StateFactory.mutableStateOf(ThemeStyle.LIVA);
        customAccentState = StateFactory.mutableStateOf(null);
        softState = StateFactory.mutableStateOf(bool);
        // Every palette takes the same 24 colours in the same positional order, plus a trailing
        // null. Moving an argument in one call gives that colour a different role in that palette
        // only.
        LivaPalette livaPalette = new LivaPalette(ColorFactory.ofLong(4278651147L), ColorFactory.ofLong(4279309336L), ColorFactory.ofLong(4279770145L), ColorFactory.ofLong(4280098854L), ColorFactory.ofLong(4278848527L), ColorFactory.ofLong(4060942356L), ColorFactory.ofLong(3422881546L), ColorFactory.ofLong(4278519562L), ColorFactory.ofLong(3087863828L), ColorFactory.ofArgb(1073741824), ColorFactory.ofLong(4280888885L), ColorFactory.ofLong(4294243573L), ColorFactory.ofLong(4289375926L), ColorFactory.ofLong(4287731357L), ColorFactory.ofLong(4294931991L), ColorFactory.ofLong(4294943034L), ColorFactory.ofLong(4279372292L), ColorFactory.ofArgb(1174369815), ColorFactory.ofArgb(536835607), ColorFactory.ofLong(4279770145L), ColorFactory.ofLong(4294921549L), ColorFactory.ofLong(4282639195L), ColorFactory.ofLong(4280554248L), ColorFactory.ofLong(4279243028L), null);
        livaDark = livaPalette;
        LivaPalette livaPalette2 = new LivaPalette(ColorFactory.ofLong(4294046710L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4293783797L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4160749567L), ColorFactory.ofLong(3438408694L), ColorFactory.ofLong(4294046710L), ColorFactory.ofLong(3875536895L), ColorFactory.ofArgb(335544320), ColorFactory.ofLong(4292139746L), ColorFactory.ofLong(4279046422L), ColorFactory.ofLong(4282468178L), ColorFactory.ofLong(4284244844L), ColorFactory.ofLong(4293548812L), ColorFactory.ofLong(4294933023L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1040152087), ColorFactory.ofArgb(738162199), ColorFactory.ofLong(4280691507L), ColorFactory.ofLong(4292879396L), ColorFactory.ofLong(4279214923L), ColorFactory.ofLong(4294960076L), ColorFactory.ofLong(4294046710L), null);
        livaLight = livaPalette2;
        LivaPalette livaPalette3 = new LivaPalette(ColorFactory.ofLong(4278190080L), ColorFactory.ofLong(4278848012L), ColorFactory.ofLong(4279374358L), ColorFactory.ofLong(4279900704L), ColorFactory.ofLong(4278190080L), ColorFactory.ofLong(4060086272L), ColorFactory.ofLong(3422552064L), ColorFactory.ofLong(4278190080L), ColorFactory.ofLong(3087007744L), ColorFactory.ofArgb(1073741824), ColorFactory.ofLong(4280559150L), ColorFactory.ofLong(4294309882L), ColorFactory.ofLong(4289178806L), ColorFactory.ofLong(4287665565L), ColorFactory.ofLong(4281306367L), ColorFactory.ofLong(4284262655L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1160744191), ColorFactory.ofArgb(523209983), ColorFactory.ofLong(4279374358L), ColorFactory.ofLong(4294921549L), ColorFactory.ofLong(4282244228L), ColorFactory.ofLong(4278587434L), ColorFactory.ofLong(4278190080L), null);
        midnightDark = livaPalette3;
        LivaPalette livaPalette4 = new LivaPalette(ColorFactory.ofLong(4294112762L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4293521142L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4160749567L), ColorFactory.ofLong(3438474746L), ColorFactory.ofLong(4294112762L), ColorFactory.ofLong(3875536895L), ColorFactory.ofArgb(335544320), ColorFactory.ofLong(4292008420L), ColorFactory.ofLong(4278915104L), ColorFactory.ofLong(4282468441L), ColorFactory.ofLong(4284245110L), ColorFactory.ofLong(4280250341L), ColorFactory.ofLong(4282223615L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1025470437), ColorFactory.ofArgb(723480549), ColorFactory.ofLong(4280230960L), ColorFactory.ofLong(4292879396L), ColorFactory.ofLong(4279214923L), ColorFactory.ofLong(4292667647L), ColorFactory.ofLong(4294112762L), null);
        midnightLight = livaPalette4;
        LivaPalette livaPalette5 = new LivaPalette(ColorFactory.ofLong(4278978580L), ColorFactory.ofLong(4279570209L), ColorFactory.ofLong(4280030505L), ColorFactory.ofLong(4280556340L), ColorFactory.ofLong(4278847248L), ColorFactory.ofLong(4061006104L), ColorFactory.ofLong(3423209232L), ColorFactory.ofLong(4278847248L), ColorFactory.ofLong(3087927576L), ColorFactory.ofArgb(1073741824), ColorFactory.ofLong(4281214016L), ColorFactory.ofLong(4294374138L), ColorFactory.ofLong(4290030785L), ColorFactory.ofLong(4288188582L), ColorFactory.ofLong(4290141439L), ColorFactory.ofLong(4292901616L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1169579263), ColorFactory.ofArgb(532045055), ColorFactory.ofLong(4280030505L), ColorFactory.ofLong(4294923376L), ColorFactory.ofLong(4282639259L), ColorFactory.ofLong(4280947264L), ColorFactory.ofLong(4279372574L), null);
        auroraDark = livaPalette5;
        LivaPalette livaPalette6 = new LivaPalette(ColorFactory.ofLong(4294374139L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4293978616L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4160749567L), ColorFactory.ofLong(3438736123L), ColorFactory.ofLong(4294374139L), ColorFactory.ofLong(3875536895L), ColorFactory.ofArgb(335544320), ColorFactory.ofLong(4292727786L), ColorFactory.ofLong(4279503904L), ColorFactory.ofLong(4283187804L), ColorFactory.ofLong(4284964216L), ColorFactory.ofLong(4287837162L), ColorFactory.ofLong(4290792416L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1033057258), ColorFactory.ofArgb(731067370), ColorFactory.ofLong(4280687667L), ColorFactory.ofLong(4292879433L), ColorFactory.ofLong(4279214955L), ColorFactory.ofLong(4293975551L), ColorFactory.ofLong(4294374139L), null);
        auroraLight = livaPalette6;
        LivaPalette livaPalette7 = new LivaPalette(ColorFactory.ofLong(4278915110L), ColorFactory.ofLong(3642105149L), ColorFactory.ofLong(3340905042L), ColorFactory.ofLong(3643553124L), ColorFactory.ofLong(3859418916L), ColorFactory.ofLong(4060811302L), ColorFactory.ofLong(3423277094L), ColorFactory.ofLong(4278915110L), ColorFactory.ofLong(3003846694L), ColorFactory.ofArgb(1073741824), ColorFactory.ofArgb(872415231), ColorFactory.ofLong(4294244351L), ColorFactory.ofLong(4290561244L), ColorFactory.ofLong(4288521405L), ColorFactory.ofLong(4282034431L), ColorFactory.ofLong(4286367999L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1077586175), ColorFactory.ofArgb(641378559), ColorFactory.ofLong(4279902535L), ColorFactory.ofLong(4294925434L), ColorFactory.ofLong(4283163552L), ColorFactory.ofLong(4282067578L), ColorFactory.ofLong(4279574874L), null);
        glassDark = livaPalette7;
        LivaPalette livaPalette8 = new LivaPalette(ColorFactory.ofLong(4293324024L), ColorFactory.ofLong(3355443199L), ColorFactory.ofLong(3657433087L), ColorFactory.ofLong(3874813949L), ColorFactory.ofLong(3774873599L), ColorFactory.ofLong(4160749567L), ColorFactory.ofLong(3437686008L), ColorFactory.ofLong(4293324024L), ColorFactory.ofLong(3875536895L), ColorFactory.ofArgb(335544320), ColorFactory.ofLong(2159330014L), ColorFactory.ofLong(4279113008L), ColorFactory.ofLong(4282469229L), ColorFactory.ofLong(4284442758L), ColorFactory.ofLong(4280640491L), ColorFactory.ofLong(4283403263L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1025860587), ColorFactory.ofArgb(723870699), ColorFactory.ofLong(4280231751L), ColorFactory.ofLong(4292879433L), ColorFactory.ofLong(4279214955L), ColorFactory.ofLong(4292465407L), ColorFactory.ofLong(4292011775L), null);
        glassLight = livaPalette8;
        LivaPalette livaPalette9 = new LivaPalette(ColorFactory.ofLong(4278848015L), ColorFactory.ofLong(4279374360L), ColorFactory.ofLong(4279769119L), ColorFactory.ofLong(4280295464L), ColorFactory.ofLong(4278650634L), ColorFactory.ofLong(4060744207L), ColorFactory.ofLong(3423012618L), ColorFactory.ofLong(4278650634L), ColorFactory.ofLong(3087665679L), ColorFactory.ofArgb(1073741824), ColorFactory.ofLong(4281216028L), ColorFactory.ofLong(4294440424L), ColorFactory.ofLong(4289966496L), ColorFactory.ofLong(4288255880L), ColorFactory.ofLong(4294766090L), ColorFactory.ofLong(4294964582L), ColorFactory.ofLong(4278848015L), ColorFactory.ofArgb(1090317834), ColorFactory.ofArgb(486338058), ColorFactory.ofLong(4279769119L), ColorFactory.ofLong(4294912621L), ColorFactory.ofLong(4278251720L), ColorFactory.ofLong(4280491780L), ColorFactory.ofLong(4278458396L), null);
        cyberDark = livaPalette9;
        LivaPalette livaPalette10 = new LivaPalette(ColorFactory.ofLong(4294374892L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4293979869L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4160749567L), ColorFactory.ofLong(3438736876L), ColorFactory.ofLong(4294374892L), ColorFactory.ofLong(3875536895L), ColorFactory.ofArgb(335544320), ColorFactory.ofLong(4292795072L), ColorFactory.ofLong(4279374352L), ColorFactory.ofLong(4282663479L), ColorFactory.ofLong(4284637266L), ColorFactory.ofLong(4289103360L), ColorFactory.ofLong(4291404800L), ColorFactory.ofLong(4279308561L), ColorFactory.ofArgb(1036624896), ColorFactory.ofArgb(734635008), ColorFactory.ofLong(4280032022L), ColorFactory.ofLong(4292879454L), ColorFactory.ofLong(4278951044L), ColorFactory.ofLong(4294964408L), ColorFactory.ofLong(4294374892L), null);
        cyberLight = livaPalette10;
        LivaPalette livaPalette11 = new LivaPalette(ColorFactory.ofLong(4278587403L), ColorFactory.ofLong(4278982674L), ColorFactory.ofLong(4279377945L), ColorFactory.ofLong(4279707935L), ColorFactory.ofLong(4278521097L), ColorFactory.ofLong(4060483595L), ColorFactory.ofLong(3422883081L), ColorFactory.ofLong(4278521097L), ColorFactory.ofLong(3087405067L), ColorFactory.ofArgb(1073741824), ColorFactory.ofLong(4280236587L), ColorFactory.ofLong(4293982964L), ColorFactory.ofLong(4289182896L), ColorFactory.ofLong(4287538072L), ColorFactory.ofLong(4280468830L), ColorFactory.ofLong(4283096704L), ColorFactory.ofLong(4278391818L), ColorFactory.ofArgb(1159906654), ColorFactory.ofArgb(522372446), ColorFactory.ofLong(4279377945L), ColorFactory.ofLong(4294925404L), ColorFactory.ofLong(4283096704L), ColorFactory.ofLong(4278921752L), ColorFactory.ofLong(4278587403L), null);
        emeraldDark = livaPalette11;
        LivaPalette livaPalette12 = new LivaPalette(ColorFactory.ofLong(4293982194L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4293325289L), ColorFactory.ofLong(4294967295L), ColorFactory.ofLong(4160749567L), ColorFactory.ofLong(3438344178L), ColorFactory.ofLong(4293982194L), ColorFactory.ofLong(3875536895L), ColorFactory.ofArgb(335544320), ColorFactory.ofLong(4291814358L), ColorFactory.ofLong(4278917649L), ColorFactory.ofLong(4282209862L), ColorFactory.ofLong(4284117604L), ColorFactory.ofLong(4279599165L), ColorFactory.ofLong(4279673674L), ColorFactory.ofLong(4294967295L), ColorFactory.ofArgb(1024819261), ColorFactory.ofArgb(722829373), ColorFactory.ofLong(4279510555L), ColorFactory.ofLong(4292879396L), ColorFactory.ofLong(4279214923L), ColorFactory.ofLong(4292276959L), ColorFactory.ofLong(4293982194L), null);
        emeraldLight = livaPalette12;
    }

    private LivaColors() {
    }

    /**
     * The light flag lives only in memory. Neither load nor any select method in this class stores
     * or restores it.
     */
    public final boolean getLight() {
        return (Boolean) lightState.getValue();
    }

    public final void setLight(boolean z) {
        lightState.setValue(z);
    }

    public final int getVideoDepth() {
        return ((Number) videoDepthState.getValue()).intValue();
    }

    /**
     * Package-private. In this class it is changed only by acquireVideoDepth and the handle that
     * call returns.
     */
    final void setVideoDepth(int i) {
        videoDepthState.setValue(i);
    }

    // Raises the video depth (forcing the dark palette) until the returned handle is disposed.
    public static final DisposableHandle acquireVideoDepth(SearchQuery searchQuery) {
        // Null check only: a null argument throws before the depth is raised, so the count stays
        // unchanged.
        searchQuery.getClass();
        INSTANCE.setVideoDepth(INSTANCE.getVideoDepth() + 1);
        return new DisposableHandle() {
            @Override
            public void dispose() {
                LivaColors livaColors = LivaColors.INSTANCE;
                // Each call lowers the depth by one and floors it at 0. The handle keeps no record
                // of a past dispose, so a second dispose on the same handle lowers it again.
                int videoDepth = livaColors.getVideoDepth() - 1;
                livaColors.setVideoDepth(videoDepth < 0 ? 0 : videoDepth);
            }
        };
    }

    /**
     * The callback is created on the first pass and then reused from the remembered slot. The
     * effect key is the constant UnitValue.a, so recomposition alone does not restart it.
     */
    public final void OnVideo(Composer composer, final int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        // The startRestartGroup here and the endRestartGroup below must stay paired on both the
        // execute and skip paths.
        composerImpl.startRestartGroup(178405971);
        if (composerImpl.shouldExecute(i & 1, (i & 1) != 0)) {
            Object next = composerImpl.rememberedValue();
            if (next == EmptyComposerSlot.EMPTY) {
                next = new EffectCallback(26);
                composerImpl.updateRememberedValue(next);
            }
            CoroutineScopeFactory.effect(UnitValue.a, (Callback) next, composerImpl);
        } else {
            composerImpl.skipToGroupEnd();
        }
        RecomposeScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            // The stored block keeps i and this, so a later restart can call back into this
            // function.
            scope.updateScope = new ScopeBlock(i, 3, this);
        }
    }

    public final ThemeStyle getStyle() {
        return (ThemeStyle) styleState.getValue();
    }

    public final void setStyle(ThemeStyle themeStyle) {
        themeStyle.getClass();
        styleState.setValue(themeStyle);
    }

    public final ColorValue getCustomAccent_QN2ZGVo() {
        return (ColorValue) customAccentState.getValue();
    }

    private final void setCustomAccent_Y2TPw74(ColorValue colorValue) {
        customAccentState.setValue(colorValue);
    }

    public final boolean getSoft() {
        return (Boolean) softState.getValue();
    }

    private final void setSoft(boolean z) {
        softState.setValue(z);
    }

    /**
     * A null style throws on getClass. Every current ThemeStyle constant has a case; a constant
     * added without one falls to the default branch.
     */
    public final LivaPalette paletteOf(ThemeStyle themeStyle, boolean light) {
        themeStyle.getClass();
        switch (themeStyle) {
            case LIVA:
                return light ? livaLight : livaDark;
            case MIDNIGHT:
                return light ? midnightLight : midnightDark;
            case AURORA:
                return light ? auroraLight : auroraDark;
            case GLASS:
                return light ? glassLight : glassDark;
            case CYBER:
                return light ? cyberLight : cyberDark;
            case EMERALD:
                return light ? emeraldLight : emeraldDark;
            default:
                Unreachable.unreachable();
                return null;
        }
    }

    /**
     * The light palette shows only while the light flag is on and no video depth is held. For
     * example, light = true with depth 1 still gives the dark variant.
     */
    private final boolean getShownLight() {
        return getLight() && getVideoDepth() == 0;
    }

    /**
     * The palette is resolved on every call from the current style, light flag and depth. No
     * getter caches a colour, so each one follows state changes.
     */
    private final LivaPalette getP() {
        return paletteOf(getStyle(), getShownLight());
    }

    /**
     * A custom accent overrides the palette accent in every style, in both light and dark.
     */
    public final long getAccent_0d7_KjU() {
        ColorValue customAccent = getCustomAccent_QN2ZGVo();
        if (customAccent != null) {
            long value = customAccent.value;
            return value;
        }
        return getP().getAccent_0d7_KjU();
    }

    public final long getAccentLight_0d7_KjU() {
        ColorValue customAccentColor = getCustomAccent_QN2ZGVo();
        if (customAccentColor != null) {
            long customAccent = customAccentColor.value;
            int companion = ColorValue.Companion;
            // Blends the custom accent toward white by fraction 0.12 when the light palette shows
            // and 0.28 otherwise. The palette value applies only when no accent is set.
            return ColorFactory.lerp(customAccent, ColorValue.WHITE, this.getShownLight() ? 0.12f : 0.28f);
        }
        return getP().getAccentLight_0d7_KjU();
    }

    public final long getBorder_0d7_KjU() {
        return getP().getBorder_0d7_KjU();
    }

    public final long getFocusedFill_0d7_KjU() {
        ColorValue customAccentColor = getCustomAccent_QN2ZGVo();
        if (customAccentColor != null) {
            long customAccent = customAccentColor.value;
            // The alpha depends on the shown mode: 0.24 in light, 0.27 in dark. Both are above the
            // selected-fill values, so focus stays stronger than selection.
            float alpha = this.getShownLight() ? 0.24f : 0.27f;
            return ColorValue.withAlpha(customAccent, alpha);
        }
        return getP().getFocusedFill_0d7_KjU();
    }

    public final long getSelectedFill_0d7_KjU() {
        ColorValue customAccentColor = getCustomAccent_QN2ZGVo();
        if (customAccentColor != null) {
            long customAccent = customAccentColor.value;
            // The alpha is 0.17 in light and 0.12 in dark. It is applied to the custom accent
            // only; otherwise the palette's fill is returned.
            float alpha = this.getShownLight() ? 0.17f : 0.12f;
            return ColorValue.withAlpha(customAccent, alpha);
        }
        return getP().getSelectedFill_0d7_KjU();
    }

    public final long getChipVeil_0d7_KjU() {
        // Soft mode swaps in the surface colour for the chip veil. The glow and panel veil getters
        // below follow the same pattern with background and surfaceDeep.
        return getSoft() ? getP().getSurface_0d7_KjU() : getP().getChipVeil_0d7_KjU();
    }

    public final long getSurface_0d7_KjU() {
        return getP().getSurface_0d7_KjU();
    }

    public final long getScrim_0d7_KjU() {
        return getP().getScrim_0d7_KjU();
    }

    public final long getLogoPlate_0d7_KjU() {
        return getP().getLogoPlate_0d7_KjU();
    }

    public final long getOnLogoPlate_0d7_KjU() {
        // Fixed colour, independent of style, light flag, depth, accent and soft mode.
        long ofLong = ColorFactory.ofLong(4289113270L);
        return ofLong;
    }

    public final long getBackground_0d7_KjU() {
        return getP().getBackground_0d7_KjU();
    }

    public final long getSurfaceDeep_0d7_KjU() {
        return getP().getSurfaceDeep_0d7_KjU();
    }

    public final long getSurfaceBlack_0d7_KjU() {
        return getP().getSurfaceBlack_0d7_KjU();
    }

    public final long getSurfaceHover_0d7_KjU() {
        return getP().getSurfaceHover_0d7_KjU();
    }

    public final long getGlowWarm_0d7_KjU() {
        return getSoft() ? getP().getBackground_0d7_KjU() : getP().getGlowWarm_0d7_KjU();
    }

    public final long getGlowCool_0d7_KjU() {
        return getSoft() ? getP().getBackground_0d7_KjU() : getP().getGlowCool_0d7_KjU();
    }

    public final long getPanelVeil_0d7_KjU() {
        return getSoft() ? getP().getSurfaceDeep_0d7_KjU() : getP().getPanelVeil_0d7_KjU();
    }

    public final long getScrimSoft_0d7_KjU() {
        return getP().getScrimSoft_0d7_KjU();
    }

    public final long getScrimStrong_0d7_KjU() {
        return getP().getScrimStrong_0d7_KjU();
    }

    public final long getTextPrimary_0d7_KjU() {
        return getP().getTextPrimary_0d7_KjU();
    }

    public final long getTextSecondary_0d7_KjU() {
        return getP().getTextSecondary_0d7_KjU();
    }

    public final long getTextMuted_0d7_KjU() {
        return getP().getTextMuted_0d7_KjU();
    }

    public final long getSuccess_0d7_KjU() {
        return getP().getSuccess_0d7_KjU();
    }

    public final long getDanger_0d7_KjU() {
        return getP().getDanger_0d7_KjU();
    }

    /**
     * With a custom accent, the text colour is computed from the accent's luminance. Without one,
     * the palette's own on-accent colour is used.
     */
    public final long getOnAccent_0d7_KjU() {
        ColorValue customAccent = getCustomAccent_QN2ZGVo();
        if (customAccent != null) {
            long value = customAccent.value;
            ColorSpace space = ColorValue.colorSpaceOf(value);
            long id = space.id;
            // 12884901888L is the packed id of the RGB color model
            if (!ColorSpaceOps.areEqual(id, 12884901888L)) {
                Preconditions.require("The specified color must be encoded in an RGB color space. The supplied color space is " + ColorSpaceOps.nameOf(id));
            }
            TransferFunction transfer = ((RgbColorSpace) space).transfer;
            double red = transfer.apply(ColorValue.red(value));
            double green = transfer.apply(ColorValue.green(value));
            // relative luminance of the accent decides between dark and white text
            float luminance = (float) (transfer.apply(ColorValue.blue(value)) * 0.0722 + (green * 0.7152 + red * 0.2126));
            // The luminance is clamped to 0..1 before the 0.45 test. Only the lower clamp can
            // change the result, since anything above 1 already passes the test.
            if (luminance < 0.0f) {
                luminance = 0.0f;
            }
            // If the transferred channels are r 1, g 0, b 0, the luminance is 0.2126, below 0.45,
            // so white is returned. g 1 alone gives 0.7152, so the fixed dark colour is returned.
            if ((luminance > 1.0f ? 1.0f : luminance) > 0.45f) {
                return ColorFactory.ofLong(4279372292L);
            }
            return ColorValue.WHITE;
        }
        return getP().getOnAccent_0d7_KjU();
    }

    /**
     * An unfocused item always gets 1. Focused, it gets the given scale, e.g. 1.1, unless soft
     * mode is on, which keeps it at 1.
     */
    public final float focusScale(boolean focused, float scale) {
        if (!focused) {
            return 1.0f;
        }
        return getSoft() ? 1.0f : scale;
    }

    /**
     * In soft mode the caller's colour is replaced by the accent. Otherwise c is returned
     * unchanged.
     */
    public final long softFocus_l2rxGTc(long c) {
        return this.getSoft() ? this.getAccent_0d7_KjU() : c;
    }

    public final long onFocus_l2rxGTc(long c) {
        return this.getSoft() ? this.getOnAccent_0d7_KjU() : c;
    }

    /**
     * The on-accent colour replaces c only when soft mode is on and the item is focused.
     */
    public final long onFocusIf_wrIjXm8(boolean focused, long c) {
        return (this.getSoft() && focused) ? this.getOnAccent_0d7_KjU() : c;
    }

    /**
     * Soft mode replaces the caller's row colour with the palette's surfaceDeep.
     */
    public final long rowFill_l2rxGTc(long c) {
        return this.getSoft() ? this.getP().getSurfaceDeep_0d7_KjU() : c;
    }

    /**
     * Runs once per process. loaded is set before any read, so a failed read is not retried and a
     * later call with another Context does nothing. Each value is read in its own try block, so a
     * failure falls back only for that value: style to LIVA, accent to null, soft to false. The
     * light flag is never read here.
     */
    public final void load(Context ctx) {
        Object result;
        Object result2;
        Object result3;
        ctx.getClass();
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("galvotia_theme_style", 0);
            result = ThemeStyle.Companion.from(prefs.getString("style", (String) null));
        } catch (Throwable e) {
            result = new Failure(e);
        }
        setStyle((ThemeStyle) (!(result instanceof Failure) ? result : ThemeStyle.LIVA));
        try {
            SharedPreferences prefsAccent = ctx.getSharedPreferences("galvotia_theme_style", 0);
            result2 = null;
            // The contains check separates "no accent saved" (null, so the palette accent is used)
            // from a stored int. Without it the getInt default of 0 would be taken as a real
            // accent.
            if (prefsAccent.contains("custom_accent")) {
                long j = ColorFactory.ofArgb(prefsAccent.getInt("custom_accent", 0));
                result2 = new ColorValue(j);
            }
        } catch (Throwable e) {
            result2 = new Failure(e);
        }
        setCustomAccent_Y2TPw74((ColorValue) (!(result2 instanceof Failure) ? result2 : null));
        try {
            SharedPreferences prefsSoft = ctx.getSharedPreferences("galvotia_theme_style", 0);
            result3 = Boolean.valueOf(prefsSoft.getBoolean("soft_ui", false));
        } catch (Throwable e) {
            result3 = new Failure(e);
        }
        Object obj = Boolean.valueOf(false);
        if (result3 instanceof Failure) {
            result3 = obj;
        }
        boolean soft = (Boolean) result3;
        this.setSoft(soft);
    }

    /**
     * The in-memory style changes first. The write goes through apply() and any error is
     * swallowed, so the new style still shows even if saving fails.
     */
    public final void select(Context ctx, ThemeStyle style) {
        ctx.getClass();
        style.getClass();
        setStyle(style);
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("galvotia_theme_style", 0);
            prefs.edit().putString(KEY, style.getKey()).apply();
        } catch (Throwable throwable) {
        }
    }

    /**
     * A null accent removes the key, so the next load's contains check yields null again. A
     * non-null accent is stored as the ARGB int that load reads back.
     */
    public final void selectAccent_0Yiz4hI(Context context, ColorValue colorValue) {
        context.getClass();
        setCustomAccent_Y2TPw74(colorValue);
        try {
            SharedPreferences prefs = context.getSharedPreferences("galvotia_theme_style", 0);
            SharedPreferences.Editor editor = prefs.edit();
            if (colorValue == null) {
                editor.remove(KEY_ACCENT);
            } else {
                editor.putInt(KEY_ACCENT, ColorFactory.toArgb(colorValue.value));
            }
            editor.apply();
        } catch (Throwable throwable) {
        }
    }

    /**
     * Same pattern as select: state first, then a best-effort write whose errors are ignored.
     */
    public final void selectSoft(Context ctx, boolean enabled) {
        ctx.getClass();
        setSoft(enabled);
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("galvotia_theme_style", 0);
            prefs.edit().putBoolean(KEY_SOFT, enabled).apply();
        } catch (Throwable throwable) {
        }
    }
}
