/*
 * PageFetcher whose two-argument invoke renders one of four composable UI pieces, chosen by the
 * switchIndex each constructor fixes: 0 draws a control through ComposableControls.control, 1 the
 * VOD touch settings panel, 2 the login screen and 3 a choice row for private categories. The five
 * content fields hold differently typed values per constructor and are cast back in invoke, while
 * scope, enabled, flagsA and flagsB keep one role throughout. The first invoke argument is the
 * composer and the second a boxed Integer.
 */
package unnamed;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.live.LiveTouchBarKt;
import com.galvotia.player.ui.live.PrivateCategoriesKt;
import com.galvotia.player.ui.login.LoginScreenKt;

public final class ScreenContentLambda implements PageFetcher {
    /**
     * Set only by the constructors, to 0, 1, 2 or 3; invoke uses it as the switch key.
     */
    public final int switchIndex;
    /**
     * Holds a ComposableFilter for switchIndex 0 and 1, an AppLanguage for 2 and a String for 3;
     * the other content fields likewise change type from one constructor to the next.
     */
    public final Object contentA;
    public final Object contentB;
    public final Action0 scope;
    public final Object contentC;
    public final boolean enabled;
    public final Object contentD;
    public final Object contentE;
    /**
     * Passed on unchanged for switchIndex 1 to 3; for 0 it is first ORed with 1 and run through
     * BitMaskUtils.updateFlags.
     */
    public final int flagsA;
    public final int flagsB;

    /**
     * Builds the switchIndex 0 variant; parameter order matches the argument order of the control
     * call in invoke, apart from the composer inserted there.
     */
    public ScreenContentLambda(Action0 scope, ComposableFilter contentA, boolean enabled, MergeLeft contentB, ControlColors contentC, Insets contentD, ContentBlock contentE, int flagsA, int flagsB) {
        this.switchIndex = 0;
        this.scope = scope;
        this.contentA = contentA;
        this.enabled = enabled;
        this.contentB = contentB;
        this.contentC = contentC;
        this.contentD = contentD;
        this.contentE = contentE;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    /**
     * Builds the switchIndex 1 variant; parameter order matches the call to
     * vodTouchSettingsPanelContent, with the AppLanguage in contentB and the ComposableFilter in
     * contentA.
     */
    public ScreenContentLambda(AppLanguage contentB, boolean enabled, String contentC, String contentD, Action0 scope, Action0 contentE, ComposableFilter contentA, int flagsA, int flagsB) {
        this.switchIndex = 1;
        this.contentB = contentB;
        this.enabled = enabled;
        this.contentC = contentC;
        this.contentD = contentD;
        this.scope = scope;
        this.contentE = contentE;
        this.contentA = contentA;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    /**
     * Builds the switchIndex 2 variant for loginScreen; the two Callback parameters go to contentB
     * and contentC in that order, so swapping them at a call site still compiles.
     */
    public ScreenContentLambda(AppLanguage contentA, Callback contentB, Action0 scope, Callback contentC, boolean enabled, TriCallback contentD, Action0 contentE, int flagsA, int flagsB) {
        this.switchIndex = 2;
        this.contentA = contentA;
        this.contentB = contentB;
        this.scope = scope;
        this.contentC = contentC;
        this.enabled = enabled;
        this.contentD = contentD;
        this.contentE = contentE;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    /**
     * Builds the switchIndex 3 variant for showChoiceRow; the Item lands in contentE and the
     * Action0 in scope.
     */
    public ScreenContentLambda(String contentA, ColorValue contentB, String contentC, DispatcherRef contentD, boolean enabled, Item contentE, Action0 scope, int flagsA, int flagsB) {
        this.switchIndex = 3;
        this.contentA = contentA;
        this.contentB = contentB;
        this.contentC = contentC;
        this.contentD = contentD;
        this.enabled = enabled;
        this.contentE = contentE;
        this.scope = scope;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    @Override
    public final Object invoke(Object m, Object $changed) {
        ComposerRef composer;
        switch (this.switchIndex) {
            case 0: {
                Object rawA = this.contentA;
                Object rawB = this.contentB;
                Object rawC = this.contentC;
                Object rawD = this.contentD;
                Object rawE = this.contentE;
                composer = (ComposerRef) m;
                ((Integer) $changed).intValue();
                ComposableFilter composableFilter = (ComposableFilter) rawA;
                MergeLeft mergeLeft = (MergeLeft) rawB;
                ControlColors controlColors = (ControlColors) rawC;
                Insets insets = (Insets) rawD;
                ContentBlock contentBlock = (ContentBlock) rawE;
                // Sets bit 0 before updateFlags, so a flagsA of 6 goes in as 7.
                int updatedFlags = BitMaskUtils.updateFlags(this.flagsA | 1);
                ComposableControls.control(
                    this.scope,
                    composableFilter,
                    this.enabled,
                    mergeLeft,
                    controlColors,
                    insets,
                    contentBlock,
                    composer,
                    updatedFlags,
                    this.flagsB
                );
                // Only this branch returns UnitValue.INSTANCE itself; the others return whatever
                // their called function returns.
                return UnitValue.INSTANCE;
            }
            case 1: {
                Object rawB = this.contentB;
                Object rawC = this.contentC;
                Object rawD = this.contentD;
                Object rawE = this.contentE;
                Object rawA = this.contentA;
                composer = (ComposerRef) m;
                // Auto-unboxed, so a second argument that is not an Integer throws
                // ClassCastException.
                int changedValue = (Integer) $changed;
                return LiveTouchBarKt.vodTouchSettingsPanelContent(
                    (AppLanguage) rawB,
                    this.enabled,
                    (String) rawC,
                    (String) rawD,
                    this.scope,
                    (Action0) rawE,
                    (ComposableFilter) rawA,
                    this.flagsA,
                    this.flagsB,
                    composer,
                    changedValue
                );
            }
            case 2: {
                Object rawA = this.contentA;
                Object rawB = this.contentB;
                Object rawC = this.contentC;
                Object rawD = this.contentD;
                Object rawE = this.contentE;
                composer = (ComposerRef) m;
                int changedValue = (Integer) $changed;
                return LoginScreenKt.loginScreen(
                    (AppLanguage) rawA,
                    (Callback) rawB,
                    this.scope,
                    (Callback) rawC,
                    this.enabled,
                    (TriCallback) rawD,
                    (Action0) rawE,
                    this.flagsA,
                    this.flagsB,
                    composer,
                    changedValue
                );
            }
            default: {
                Object rawA = this.contentA;
                Object rawB = this.contentB;
                Object rawC = this.contentC;
                Object rawD = this.contentD;
                Object rawE = this.contentE;
                composer = (ComposerRef) m;
                int changedValue = (Integer) $changed;
                return PrivateCategoriesKt.showChoiceRow(
                    (String) rawA,
                    (ColorValue) rawB,
                    (String) rawC,
                    (DispatcherRef) rawD,
                    this.enabled,
                    (Item) rawE,
                    this.scope,
                    this.flagsA,
                    this.flagsB,
                    composer,
                    changedValue
                );
            }
        }
    }
}
