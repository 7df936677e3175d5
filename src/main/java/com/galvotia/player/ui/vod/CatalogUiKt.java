/*
 * Builds the catalog screen's focusable pieces: an icon action button, a previous/next option
 * selector with a dropdown list, category rows, info chips and poster cards. It also holds a
 * shared confirm-key click modifier, theme colour getters and a server address normaliser. Each
 * composable compares its arguments through the composer into a dirty bitmask, skips its body when
 * every compared argument reads unchanged, and otherwise builds or reuses layout nodes. Focus is
 * kept in a remembered Boolean state per instance; an onFocusChanged callback writes it, and the
 * colour, border and weight choices read it. Each composable ends by storing a restart block that
 * calls it again with the same arguments and bit 0 of the flags set.
 */
package com.galvotia.player.ui.vod;

import android.view.KeyEvent;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.common.CategoryHidingKt;
import com.galvotia.player.ui.common.DeviceModeKt;
import com.galvotia.player.ui.common.ParentalPinKt;
import com.galvotia.player.ui.common.RemoteImageKt;
import com.galvotia.player.ui.common.WatchMark;
import com.galvotia.player.ui.common.WatchMarksKt;
import com.galvotia.player.ui.live.MergedLiveKt;
import com.galvotia.player.ui.settings.OkLongPress;
import com.galvotia.player.ui.theme.LivaColors;

import java.util.Iterator;
import java.util.List;

import unnamed.Action0;
import unnamed.ActionButtonLambda;
import unnamed.AlignmentValue;
import unnamed.Alignments;
import unnamed.AnimatedContents;
import unnamed.AnimatedScope;
import unnamed.AspectRatioModifier;
import unnamed.BackgroundModifier;
import unnamed.BadgeIcon;
import unnamed.BiLambda;
import unnamed.BitUtils;
import unnamed.BorderModifier;
import unnamed.BoxAlignment;
import unnamed.BoxLayout;
import unnamed.BoxScopeType;
import unnamed.BoxScopes;
import unnamed.Callback;
import unnamed.CenterAlignment;
import unnamed.ClickModifier;
import unnamed.ColorValue;
import unnamed.ColumnPolicies;
import unnamed.ColumnPolicy;
import unnamed.ComposableFilter;
import unnamed.ComposableLambdaFactory;
import unnamed.ComposableLambdas;
import unnamed.ComposerSlots;
import unnamed.ComposerUpdater;
import unnamed.ConcatKt;
import unnamed.CornerShape;
import unnamed.DismissLambda;
import unnamed.DispatcherRef;
import unnamed.DpFactory;
import unnamed.DropdownMenus;
import unnamed.EnterAnimation;
import unnamed.Equality;
import unnamed.Event;
import unnamed.ExitAnimation;
import unnamed.FocusClickLambda;
import unnamed.FocusLinks;
import unnamed.FocusLinksLambda;
import unnamed.FocusModifier;
import unnamed.FocusPropertiesModifier;
import unnamed.FocusRequesterModifier;
import unnamed.FocusStateLambda;
import unnamed.FocusStateValue;
import unnamed.FocusableModifier;
import unnamed.IconComposable;
import unnamed.Item;
import unnamed.KeyEventModifier;
import unnamed.KeyEventWrapper;
import unnamed.LocalMap;
import unnamed.MeasurePolicyType;
import unnamed.MenuColumnScope;
import unnamed.MenuItemClickLambda;
import unnamed.MetaChipLambda;
import unnamed.ModifierChain;
import unnamed.ModifierCompanion;
import unnamed.ModifierSizing;
import unnamed.ModifierUtils;
import unnamed.MutableState2;
import unnamed.NextIcon;
import unnamed.NodeConstructor;
import unnamed.NodeInitializer;
import unnamed.NodeSetter;
import unnamed.NodeSetters;
import unnamed.PointerInputModifier;
import unnamed.PosterCardLambda;
import unnamed.PrefixHelpers;
import unnamed.PreviousIcon;
import unnamed.QuadFunction;
import unnamed.RememberedLambda;
import unnamed.RestartScope;
import unnamed.RowPolicies;
import unnamed.RowPolicy;
import unnamed.RowWeightModifier;
import unnamed.SelectionEvent;
import unnamed.ShapeValue;
import unnamed.SlideOffsetLambda;
import unnamed.SlotMarker;
import unnamed.SoftPosterLambda;
import unnamed.SpacerComposable;
import unnamed.StateFactory;
import unnamed.StringHelpers;
import unnamed.TextAlignment;
import unnamed.TextComposable;
import unnamed.TextJoinKt;
import unnamed.TextSizes;
import unnamed.TextWeight;
import unnamed.TimedSpec;
import unnamed.TransitionPair;
import unnamed.TransitionScope;
import unnamed.Transitions;
import unnamed.TriFunction;
import unnamed.Tweens;
import unnamed.UiComposer;
import unnamed.UiComposerImpl;
import unnamed.UnitValue;
import unnamed.VerticalAlignment;

/**
 * Holds only static members. The two shape fields are built once when the class loads and are
 * shared by every call.
 */
public final class CatalogUiKt {
    /**
     * Corner radius 10. Category rows clip and border with it, and getItemShape returns this same
     * instance.
     */
    private static final CornerShape ItemShape = DpFactory.rounded(10.0F);
    /**
     * Corner radius 8. The poster card uses it for its clip, its focus border, its image clip and
     * its watch ribbon, so all four outlines line up.
     */
    private static final CornerShape PosterShape = DpFactory.rounded(8.0F);

    /**
     * Draws a fixed-height row with an icon and, when the label is not blank, a bold label, styled
     * by its own focus state. changed carries the caller's per-argument flags in 3-bit slots
     * starting at bit 1: label in bits 1–3, icon 4–6, active 7–9, focusRequester 10–12 and onClick
     * 13–15. In defaults, value 4 resets active to false and value 8 resets the requester to null.
     */
    public static final void CatalogActionButton(String label, DispatcherRef icon, boolean active, Item focusRequester,
            Action0 onClick, UiComposer composer, int changed, int defaults) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-1591352868);
        int dirty;
        // A slot left at zero means the caller had no verdict, so the argument is compared here: 4
        // marks it changed and 2 unchanged. For example, a label that differs from the last pass
        // gives dirty = changed | 4.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(label) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(icon) ? 32 : 16;
        }
        // When the requester is defaulted, its slot is filled with 0xc00 (both low bits set). That
        // reads as unchanged in the skip test below, since the caller's value is replaced anyway.
        int requesterDefault = defaults & 8;
        Item requester;
        if (requesterDefault != 0) {
            dirty |= 0xc00;
            requester = focusRequester;
        } else if ((changed & 0xc00) == 0) {
            requester = focusRequester;
            dirty |= composerImpl.changed(focusRequester) ? 2048 : 1024;
        } else {
            requester = focusRequester;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changedInstance(onClick) ? 16384 : 8192;
        }
        // 9234 is 0x2412 = 2 + 16 + 1024 + 8192, the unchanged values for label, icon,
        // focusRequester and onClick. Masked with 0x2413, the comparison is false only when all
        // four read unchanged and bit 0 is clear. That result and bit 0 decide between running the
        // body and skipToGroupEnd.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x2413) != 9234)) {
            // Defaults are resolved only on the executing path. The skip path keeps the incoming
            // arguments, so the restart block replays what the caller passed together with the
            // same defaults mask.
            active = (defaults & 4) != 0 ? false : active;
            if (requesterDefault != 0) {
                requester = null;
            }
            // rememberedValue hands back this instance's slots in call order and returns
            // ComposerSlots.EMPTY on the first pass. The state created then is stored, so later
            // passes get the same object. The order of remembered reads must stay the same between
            // passes, or each read would pick up another read's slot.
            Object focusedSlot = composerImpl.rememberedValue();
            SlotMarker empty = ComposerSlots.EMPTY;
            if (focusedSlot == empty) {
                focusedSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(focusedSlot);
            }
            MutableState2 focused = (MutableState2) focusedSlot;
            // Compact devices get a 34 high button, a 16 icon and 11 sp text. Other devices get
            // 43, 20 and 12 sp.
            boolean compactDevice = DeviceModeKt.isCompactDevice(composerImpl, 0);
            long fill;
            // The fill is the softened focus colour while focused and the light surface otherwise.
            if (CatalogActionButton$lambda$29(focused)) {
                LivaColors colors = LivaColors.INSTANCE;
                fill = colors.softFocus_l2rxGTc(colors.getFocusedFill_0d7_KjU());
            } else {
                fill = getSurfaceLight();
            }
            float height = compactDevice ? 34.0F : 43.0F;
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            // The chain applies the height, clips to radius 12, paints the fill, then adds a
            // border. The border is 2 wide in the light accent while focused and 1 wide in the
            // border colour otherwise. It repeats radius 12 so it follows the clip.
            ComposableFilter bordered = BorderModifier.border(
                    BackgroundModifier.background(
                            ModifierUtils.clip(ModifierSizing.height(base, height), DpFactory.rounded(12.0F)), fill,
                            AlignmentValue.RECTANGLE),
                    CatalogActionButton$lambda$29(focused) ? 2.0F : 1.0F,
                    CatalogActionButton$lambda$29(focused) ? getNeonOrangeLight() : getBorderDark(),
                    DpFactory.rounded(12.0F));
            // The focus callback is created only when the slot is empty and keeps a reference to
            // the same focused state, so it is never rebuilt. onFocusChanged writes that state,
            // and the reads above see the new value on the next pass.
            Object focusHandlerSlot = composerImpl.rememberedValue();
            if (focusHandlerSlot == empty) {
                focusHandlerSlot = new FocusStateLambda(4, focused);
                composerImpl.updateRememberedValue(focusHandlerSlot);
            }
            // The requester is attached only when one was given; otherwise the bare
            // ModifierCompanion adds nothing. catalogClickable wraps the chain last, so both
            // confirm keys and pointer clicks reach onClick.
            ComposableFilter clickable = catalogClickable(FocusModifier.onFocusChanged(bordered, (Callback) focusHandlerSlot)
                    .then(requester != null ? FocusRequesterModifier.focusRequester(base, requester) : base), onClick);
            // Horizontal padding depends on the label and the device. Icon only: 8 on compact, 11
            // otherwise. With a label: 11 on compact, 16 otherwise. For example, a labelled button
            // on a non-compact device gets 16 on each side.
            boolean blank = StringHelpers.isBlank(label);
            float horizontalPadding = 11.0F;
            if (blank) {
                if (compactDevice) {
                    horizontalPadding = 8.0F;
                }
            } else if (!compactDevice) {
                horizontalPadding = 16.0F;
            }
            ComposableFilter padded = ModifierChain.symmetricPaddingDefaults(clickable, horizontalPadding, 0.0F, 2);
            VerticalAlignment centerVertically = Alignments.centerVertically;
            // Children are placed from the start and centred vertically inside the fixed height.
            RowPolicy rowPolicy = RowPolicies.create(CenterAlignment.START, centerVertically, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, padded);
            NodeConstructor constructor = NodeSetters.constructor;
            // composerImpl.inserting is true on the first pass at this position, so a new layout
            // node is created; later passes reuse the existing node. Either way, the setters that
            // follow push the measure policy, locals, key hash and modifier onto it, and end(true)
            // further down closes it.
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, NodeSetters.setMeasurePolicy, rowPolicy);
            ComposerUpdater.set(composerImpl, NodeSetters.setLocals, locals);
            ComposerUpdater.setKeyHash(composerImpl, keyHash, NodeSetters.setKeyHash);
            ComposerUpdater.init(composerImpl, NodeSetters.deactivatedCheck);
            ComposerUpdater.set(composerImpl, NodeSetters.setModifier, materialized);
            LivaColors colors = LivaColors.INSTANCE;
            // onFocusIf receives the focus flag and the light accent, so the icon tint follows
            // focus through LivaColors rather than a local branch.
            long iconTint = colors.onFocusIf_wrIjXm8(CatalogActionButton$lambda$29(focused), getNeonOrangeLight());
            // The icon's flags take the icon slot from bits 4–6 down to bits 1–3 (dirty >> 3 &
            // 0xe). Its own skip test then sees whether the icon changed.
            IconComposable.icon(icon, null, ModifierSizing.size(base, compactDevice ? 16.0F : 20.0F), iconTint,
                    composerImpl, 0x30 | dirty >> 3 & 0xe, 0);
            // Both branches open a group: a spacer-and-text group or an empty replace group. The
            // single end(false) below therefore always closes whatever was opened, and the group
            // layout stays consistent whether or not the label is blank.
            if (!StringHelpers.isBlank(label)) {
                ConcatKt.startGroupWithSpacer(composerImpl, -781130061, base, 8.0F, composerImpl);
                // The label colour uses onFocus over the light accent while focused and the
                // primary text colour otherwise. Its flags pass the label slot unchanged (dirty &
                // 0xe).
                TextComposable.text(label, null,
                        CatalogActionButton$lambda$29(focused) ? colors.onFocus_l2rxGTc(getNeonOrangeLight())
                        : getTextPrimary(), TextSizes.sp(compactDevice ? 11 : 12), TextWeight.BOLD, null, 0L, null,
                        0L, 0, false, 1, 0, null, null, composerImpl, dirty & 0xe | 0x180000, 24576, 245674);
            } else {
                composerImpl.startReplaceGroup(-797415198);
            }
            composerImpl.end(false);
            // Closes the row node opened above; the end(false) before it closed the label group.
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // endRestartGroup can return null, in which case no block is stored. Otherwise the block
        // keeps the current arguments so the composer can call this function again by itself. The
        // requester kept is the resolved one, which is null when it was defaulted.
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.block = new ActionButtonLambda(label, icon, active, requester, onClick, changed, defaults, 0);
        }
    }

    /**
     * Reads the focus state as a Boolean. The body calls it several times in one pass, and every
     * call sees the value last written by the focus callback.
     */
    private static final boolean CatalogActionButton$lambda$29(MutableState2 focused) {
        return (Boolean) focused.getValue();
    }

    private static final void CatalogActionButton$lambda$30(MutableState2 focused, boolean value) {
        focused.setValue(value);
    }

    /**
     * Focus callback body: copies isFocused from the reported focus value into the remembered
     * Boolean. It returns UnitValue because callbacks in this code return a value.
     */
    private static final UnitValue CatalogActionButton$lambda$32$lambda$31(MutableState2 focused, SelectionEvent state) {
        CatalogActionButton$lambda$30(focused, ((FocusStateValue) state).isFocused());
        return UnitValue.INSTANCE;
    }

    /**
     * Restart body: calls the button again with bit 0 of changed set through updateChangedFlags.
     * The composer passed to the block is used; its int argument is ignored.
     */
    private static final UnitValue CatalogActionButton$lambda$34(String label, DispatcherRef icon, boolean active,
            Item requester, Action0 onClick, int changed, int defaults, UiComposer composer, int ignored) {
        CatalogActionButton(label, icon, active, requester, onClick, composer, BitUtils.updateChangedFlags(changed | 1),
                defaults);
        return UnitValue.INSTANCE;
    }

    /**
     * Shows the selected option's label between previous and next arrows. The arrows, swipes and
     * keys step through the options with wrap-around, and tapping the label opens a dropdown of
     * every option. Flag slots: options bits 1–3, selected 4–6, count 7–9, compact 10–12,
     * secondary 13–15, onSelect 16–18, modifier 19–21 and sourceColor 22–24. In defaults, 0x40
     * swaps modifier for ModifierCompanion and 0x80 swaps sourceColor for a shared default
     * callback.
     */
    public static final void CatalogArrowSelector(List<Event> options, String selected, int count, boolean compact,
            boolean secondary, Callback onSelect, ComposableFilter modifier, Callback sourceColor, UiComposer composer,
            int changed, int defaults) {
        int dirty = changed;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-412226776);
        // options is checked with changedInstance, like the other list and callback arguments in
        // this file. selected is checked with changed, and count and compact with the int and
        // boolean variants.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(options) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(selected) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedInt(count) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changedBoolean(compact) ? 2048 : 1024;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composerImpl.changedInstance(onSelect) ? 131072 : 65536;
        }
        // A defaulted modifier or sourceColor gets both low bits of its slot set, so it reads as
        // unchanged. The real default is only chosen on the executing path.
        int modifierDefault = defaults & 0x40;
        ComposableFilter actualModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180000;
            actualModifier = modifier;
        } else if ((0x180000 & changed) == 0) {
            actualModifier = modifier;
            dirty |= composerImpl.changed(modifier) ? 1048576 : 524288;
        } else {
            actualModifier = modifier;
        }
        int colorDefault = defaults & 0x80;
        Callback actualSourceColor;
        if (colorDefault != 0) {
            dirty |= 0xc00000;
            actualSourceColor = sourceColor;
        } else if ((0xc00000 & changed) == 0) {
            actualSourceColor = sourceColor;
            dirty |= composerImpl.changedInstance(sourceColor) ? 8388608 : 4194304;
        } else {
            actualSourceColor = sourceColor;
        }
        // 4785298 is 0x490492, the sum of the unchanged values 2, 16, 128, 1024, 65536, 524288 and
        // 4194304 for options, selected, count, compact, onSelect, modifier and sourceColor. The
        // body is skipped only when all of them read unchanged and bit 0 is clear.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x490493) != 4785298)) {
            ComposableFilter base = ModifierCompanion.INSTANCE;
            if (modifierDefault != 0) {
                actualModifier = base;
            }
            SlotMarker empty = ComposerSlots.EMPTY;
            // The default colour callback is a single shared instance, stored once. A selector
            // without sourceColor therefore hands the same callback to arrowContent and the menu
            // items on every pass.
            if (colorDefault != 0) {
                Object defaultColorSlot = composerImpl.rememberedValue();
                if (defaultColorSlot == empty) {
                    defaultColorSlot = CatalogUiKt$CatalogArrowSelector$1$1.INSTANCE;
                    composerImpl.updateRememberedValue(defaultColorSlot);
                }
                actualSourceColor = (Callback) defaultColorSlot;
            }
            // Four values are remembered in a fixed order: the focus flag (starts false), the step
            // direction, the menu-open flag (starts false) and a focus requester. Changing that
            // order would make each read pick up another value's slot.
            Object focusedSlot = composerImpl.rememberedValue();
            if (focusedSlot == empty) {
                focusedSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(focusedSlot);
            }
            MutableState2 focused = (MutableState2) focusedSlot;
            // direction holds the sign of the last step and starts at 1, so the first label change
            // counts as a forward step. arrowTransition reads it to choose which side the new
            // label comes in from.
            Object directionSlot = composerImpl.rememberedValue();
            MutableState2 direction = (MutableState2) (directionSlot == empty
                    ? ConcatKt.rememberIntState(1, composerImpl) : directionSlot);
            Object menuSlot = composerImpl.rememberedValue();
            if (menuSlot == empty) {
                menuSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(menuSlot);
            }
            MutableState2 menuOpen = (MutableState2) menuSlot;
            // The requester is remembered here rather than taken from the caller, so the menu's
            // dismiss and item clicks can hand focus back to this selector's own bar.
            Object requesterSlot = composerImpl.rememberedValue();
            Item requester = (Item) (requesterSlot == empty ? ConcatKt.rememberItem(composerImpl) : requesterSlot);
            // The bar is 40 high on compact and 48 otherwise, with radius 14 used for both the
            // clip and the border.
            float height = compact ? 40.0F : 48.0F;
            CornerShape shape = DpFactory.rounded(14.0F);
            // The outer box carries only the caller's modifier. The visible bar is a row inside
            // it, and the dropdown menu is a second child of the box, not a child of the row.
            MeasurePolicyType boxPolicy = BoxLayout.measurePolicy(Alignments.topStart, false);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, actualModifier);
            NodeConstructor constructor = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.set(composerImpl, setMeasurePolicy, boxPolicy);
            NodeSetter setLocals = NodeSetters.setLocals;
            ComposerUpdater.set(composerImpl, setLocals, locals);
            Integer boxedKeyHash = keyHash;
            NodeSetter setKeyHash = NodeSetters.setKeyHash;
            ComposerUpdater.setKeyHash(composerImpl, boxedKeyHash, setKeyHash);
            NodeInitializer deactivatedCheck = NodeSetters.deactivatedCheck;
            ComposerUpdater.init(composerImpl, deactivatedCheck);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.set(composerImpl, setModifier, materialized);
            // The bar fills the box width at the chosen height and is clipped to the radius-14
            // shape before the fill and border are drawn.
            ComposableFilter clipped = ModifierUtils.clip(
                    ModifierSizing.height(ModifierSizing.fillMaxWidth(base, 1.0F), height), shape);
            long fill;
            // The fill is the softened focus colour while focused and the dark surface otherwise.
            // The border is 2 wide in the accent while focused and 1 wide in the border colour
            // otherwise.
            if (CatalogArrowSelector$lambda$40(focused)) {
                fill = LivaColors.INSTANCE.softFocus_l2rxGTc(getFocusedFill());
            } else {
                fill = getSurfaceDark();
            }
            ShapeValue rectangle = AlignmentValue.RECTANGLE;
            ComposableFilter bordered = BorderModifier.border(BackgroundModifier.background(clipped, fill, rectangle),
                    CatalogArrowSelector$lambda$40(focused) ? 2.0F : 1.0F,
                    CatalogArrowSelector$lambda$40(focused) ? getNeonOrange() : getBorderDark(), shape);
            Object focusHandlerSlot = composerImpl.rememberedValue();
            if (focusHandlerSlot == empty) {
                focusHandlerSlot = new FocusStateLambda(5, focused);
                composerImpl.updateRememberedValue(focusHandlerSlot);
            }
            // The focus callback, the remembered requester and focusable(true) make the whole bar
            // a single focus target. D-pad focus therefore lands on the row, and the key handler
            // chained next receives its keys.
            ComposableFilter focusable = FocusableModifier.focusable(FocusRequesterModifier.focusRequester(
                    FocusModifier.onFocusChanged(bordered, (Callback) focusHandlerSlot), requester), true, null);
            boolean optionsChanged = composerImpl.changedInstance(options);
            int selectedBits = dirty & 0x70;
            int onSelectBits = dirty & 0x70000;
            // The key handler captures options, onSelect and selected. It is rebuilt when the
            // options instance changes, when selected's slot reads 32 (changed) or when onSelect's
            // reads 131072 (changed); otherwise the stored handler is reused.
            boolean keyHandlerInvalid = onSelectBits == 131072 | (optionsChanged | selectedBits == 32);
            Object keyHandlerSlot = composerImpl.rememberedValue();
            if (keyHandlerInvalid || keyHandlerSlot == empty) {
                keyHandlerSlot = new CatalogUiKt$CatalogArrowSelector$2$2$1(options, onSelect, selected, direction,
                        menuOpen);
                composerImpl.updateRememberedValue(keyHandlerSlot);
            }
            ComposableFilter withKeys = KeyEventModifier.onKeyEvent(focusable, (Callback) keyHandlerSlot);
            // The swipe handler is rebuilt under the same conditions. pointerInput is also keyed
            // on options.size(), so gesture handling restarts when the number of options changes,
            // even if the handler object is kept.
            Integer swipeKey = options.size();
            boolean swipeInvalid = composerImpl.changedInstance(options) | selectedBits == 32
                    | onSelectBits == 131072;
            Object swipeSlot = composerImpl.rememberedValue();
            if (swipeInvalid || swipeSlot == empty) {
                swipeSlot = new CatalogUiKt$CatalogArrowSelector$2$3$1(options, onSelect, selected, direction);
                composerImpl.updateRememberedValue(swipeSlot);
            }
            ComposableFilter rowModifier = PointerInputModifier.pointerInput(withKeys, swipeKey,
                    (PointerInputEventHandler) swipeSlot);
            VerticalAlignment centerVertically = Alignments.centerVertically;
            RowPolicy rowPolicy = RowPolicies.create(CenterAlignment.START, centerVertically, composerImpl, 48);
            int rowKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap rowLocals = composerImpl.currentLocals();
            ComposableFilter rowMaterialized = ComposableLambdaFactory.materialize(composerImpl, rowModifier);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, rowPolicy);
            ComposerUpdater.set(composerImpl, setLocals, rowLocals);
            ConcatKt.applyKeyHash(rowKeyHash, composerImpl, setKeyHash, composerImpl, deactivatedCheck);
            ComposerUpdater.set(composerImpl, setModifier, rowMaterialized);
            // The previous-arrow area spans the full bar height and is 28 wide on compact or 34
            // otherwise. Its tap handler is rebuilt and keyed the same way as the swipe handler.
            ComposableFilter previousArea = ModifierSizing.width(ModifierSizing.fillMaxHeight(base, 1.0F),
                    compact ? 28.0F : 34.0F);
            Integer previousKey = options.size();
            boolean previousInvalid = composerImpl.changedInstance(options) | selectedBits == 32
                    | onSelectBits == 131072;
            Object previousSlot = composerImpl.rememberedValue();
            if (previousInvalid || previousSlot == empty) {
                previousSlot = new CatalogUiKt$CatalogArrowSelector$2$4$1$1(options, onSelect, selected, direction);
                composerImpl.updateRememberedValue(previousSlot);
            }
            ComposableFilter previousModifier = PointerInputModifier.pointerInput(previousArea, previousKey,
                    (PointerInputEventHandler) previousSlot);
            BoxAlignment center = Alignments.center;
            MeasurePolicyType previousPolicy = BoxLayout.measurePolicy(center, false);
            int previousKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap previousLocals = composerImpl.currentLocals();
            ComposableFilter previousMaterialized = ComposableLambdaFactory.materialize(composerImpl, previousModifier);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, previousPolicy);
            ComposerUpdater.set(composerImpl, setLocals, previousLocals);
            ConcatKt.applyKeyHash(previousKeyHash, composerImpl, setKeyHash, composerImpl, deactivatedCheck);
            ComposerUpdater.set(composerImpl, setModifier, previousMaterialized);
            // The arrow tint uses onFocus over the light accent while the bar is focused and the
            // plain accent otherwise. The icon is 22 on compact and 26 otherwise.
            DispatcherRef previousIcon = PreviousIcon.get();
            long previousTint;
            if (CatalogArrowSelector$lambda$40(focused)) {
                previousTint = LivaColors.INSTANCE.onFocus_l2rxGTc(getNeonOrangeLight());
            } else {
                previousTint = getNeonOrange();
            }
            ComposableFilter previousIconSize = ModifierSizing.size(base, compact ? 22.0F : 26.0F);
            IconComposable.icon(previousIcon, null, previousIconSize, previousTint, composerImpl, 48, 0);
            // Closes the previous-arrow box, so the label box that follows is a sibling inside the
            // row.
            composerImpl.end(true);
            // The label area takes the remaining row width through weight 1. Its tap handler holds
            // only menuOpen and is created once. Keying pointerInput on UnitValue.INSTANCE means
            // that handler is not restarted across passes.
            ComposableFilter labelArea = ModifierSizing.fillMaxHeight(new RowWeightModifier(1.0F, true), 1.0F);
            Object tapSlot = composerImpl.rememberedValue();
            if (tapSlot == empty) {
                tapSlot = new CatalogUiKt$CatalogArrowSelector$2$4$3$1(menuOpen);
                composerImpl.updateRememberedValue(tapSlot);
            }
            PointerInputEventHandler handler = (PointerInputEventHandler) tapSlot;
            ComposableFilter labelModifier = PointerInputModifier.pointerInput(labelArea, UnitValue.INSTANCE, handler);
            MeasurePolicyType labelPolicy = BoxLayout.measurePolicy(center, false);
            int labelKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap labelLocals = composerImpl.currentLocals();
            ComposableFilter labelMaterialized = ComposableLambdaFactory.materialize(composerImpl, labelModifier);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, labelPolicy);
            ComposerUpdater.set(composerImpl, setLocals, labelLocals);
            ConcatKt.applyKeyHash(labelKeyHash, composerImpl, setKeyHash, composerImpl, deactivatedCheck);
            ComposerUpdater.set(composerImpl, setModifier, labelMaterialized);
            // The transition spec is created once around the direction state. Because it reads
            // direction when it runs, a stored spec still picks up each new step's sign.
            Object transitionSlot = composerImpl.rememberedValue();
            if (transitionSlot == empty) {
                transitionSlot = new FocusStateLambda(6, direction);
                composerImpl.updateRememberedValue(transitionSlot);
            }
            Callback transitionSpec = (Callback) transitionSlot;
            Callback colorOf = actualSourceColor;
            // The content lambda receives a key argument instead of reading selected. Each copy
            // rendered by animatedContent therefore shows the label, dot colour and count for its
            // own key.
            QuadFunction content = (contentScope, contentKey, contentComposer, contentChanged) -> arrowContent(options,
                    compact, colorOf, count, focused, (AnimatedScope) contentScope, (String) contentKey,
                    (UiComposer) contentComposer, (Integer) contentChanged);
            // selected is the animation target. Its slot moves from bits 4–6 to 1–3 (dirty >> 3 &
            // 0xe) to become the first argument's flags. The string catalogArrow is a plain tag
            // passed along.
            AnimatedContents.animatedContent(selected, null, transitionSpec, null, "catalogArrow", null,
                    ComposableLambdas.rememberLambda(-1956349959, content, composerImpl), composerImpl,
                    dirty >> 3 & 0xe | 0x186180);
            // Closes the label box; the next-arrow box follows as the third child of the row.
            composerImpl.end(true);
            ComposableFilter nextArea = ModifierSizing.width(ModifierSizing.fillMaxHeight(base, 1.0F),
                    compact ? 28.0F : 34.0F);
            Integer nextKey = options.size();
            boolean nextInvalid = composerImpl.changedInstance(options) | selectedBits == 32 | onSelectBits == 131072;
            Object nextSlot = composerImpl.rememberedValue();
            if (nextInvalid || nextSlot == empty) {
                nextSlot = new CatalogUiKt$CatalogArrowSelector$2$4$5$1(options, onSelect, selected, direction);
                composerImpl.updateRememberedValue(nextSlot);
            }
            ComposableFilter nextModifier = PointerInputModifier.pointerInput(nextArea, nextKey,
                    (PointerInputEventHandler) nextSlot);
            MeasurePolicyType nextPolicy = BoxLayout.measurePolicy(center, false);
            int nextKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap nextLocals = composerImpl.currentLocals();
            ComposableFilter nextMaterialized = ComposableLambdaFactory.materialize(composerImpl, nextModifier);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, nextPolicy);
            ComposerUpdater.set(composerImpl, setLocals, nextLocals);
            ConcatKt.applyKeyHash(nextKeyHash, composerImpl, setKeyHash, composerImpl, deactivatedCheck);
            ComposerUpdater.set(composerImpl, setModifier, nextMaterialized);
            DispatcherRef nextIcon = NextIcon.get();
            long nextTint = CatalogArrowSelector$lambda$40(focused)
                    ? LivaColors.INSTANCE.onFocus_l2rxGTc(getNeonOrangeLight()) : getNeonOrange();
            IconComposable.icon(nextIcon, null, ModifierSizing.size(base, compact ? 22.0F : 26.0F), nextTint,
                    composerImpl, 48, 0);
            // The first end closes the next-arrow box and the second closes the row. The menu
            // below is then added to the outer box.
            composerImpl.end(true);
            composerImpl.end(true);
            // Menu visibility comes from menuOpen. The dismiss callback is created once with
            // menuOpen and the requester, so it always targets this selector's state.
            boolean menuVisible = CatalogArrowSelector$lambda$46(menuOpen);
            Object dismissSlot = composerImpl.rememberedValue();
            if (dismissSlot == empty) {
                dismissSlot = new DismissLambda(menuOpen, requester, 0);
                composerImpl.updateRememberedValue(dismissSlot);
            }
            Action0 onDismiss = (Action0) dismissSlot;
            // The menu has the dark surface background and is capped at a height of 300 on compact
            // or 460 otherwise.
            ComposableFilter menuModifier = ModifierSizing.heightIn(
                    BackgroundModifier.background(base, getSurfaceDark(), rectangle), 0.0F, compact ? 300.0F : 460.0F,
                    1);
            // The menu content is a remembered lambda that forwards to arrowMenuContent with the
            // selector's states. That function emits one item per option and wires each click.
            DropdownMenus.menu(menuVisible, onDismiss, menuModifier, 0L, null, null, null, 0L, 0.0F,
                    ComposableLambdas.rememberLambda(-249942253,
                    (TriFunction) (menuScope, menuComposer, menuChanged) -> arrowMenuContent(options, selected,
                    onSelect, compact, colorOf, focused, direction, menuOpen, requester,
                    (MenuColumnScope) menuScope, (UiComposer) menuComposer, (Integer) menuChanged), composerImpl),
                    composerImpl, 0, 2040);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // The restart block keeps the resolved modifier and sourceColor, together with the
        // original changed and defaults values.
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            ComposableFilter restartModifier = actualModifier;
            Callback restartSourceColor = actualSourceColor;
            scope.block = (restartComposer, restartChanged) -> arrowSelectorRestart(options, selected, count, compact,
                    secondary, onSelect, restartModifier, restartSourceColor, changed, defaults,
                    (UiComposer) restartComposer, (Integer) restartChanged);
        }
    }

    private static final boolean CatalogArrowSelector$lambda$40(MutableState2 focused) {
        return (Boolean) focused.getValue();
    }

    private static final void CatalogArrowSelector$lambda$41(MutableState2 focused, boolean value) {
        focused.setValue(value);
    }

    /**
     * Reads the stored direction as an int. Any value at or above 0 counts as forward in the
     * transition.
     */
    private static final int CatalogArrowSelector$lambda$43(MutableState2 direction) {
        return ((Number) direction.getValue()).intValue();
    }

    private static final void CatalogArrowSelector$lambda$44(MutableState2 direction, int value) {
        direction.setValue(value);
    }

    private static final boolean CatalogArrowSelector$lambda$46(MutableState2 menuOpen) {
        return (Boolean) menuOpen.getValue();
    }

    /**
     * This setter is not private, unlike the other accessors, so code elsewhere in this package
     * can open or close the menu through it.
     */
    static final void CatalogArrowSelector$lambda$47(MutableState2 menuOpen, boolean value) {
        menuOpen.setValue(value);
    }

    private static final UnitValue CatalogArrowSelector$lambda$79$lambda$51$lambda$50(MutableState2 focused,
            SelectionEvent state) {
        CatalogArrowSelector$lambda$41(focused, ((FocusStateValue) state).isFocused());
        return UnitValue.INSTANCE;
    }

    // Slides the new label in from the side of the last step.
    private static final TransitionPair CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$60$lambda$59(
            MutableState2 direction, TransitionScope transitionScope) {
        // Direction 0 or above gives sign 1 and a negative direction gives -1. For example, a step
        // of -1 from the previous arrow makes the sign -1.
        int sign;
        if (CatalogArrowSelector$lambda$43(direction) >= 0) {
            sign = 1;
        } else {
            sign = -1;
        }
        // The enter side pairs a slide with a fade on tweens of 180, and the exit side does the
        // same on shorter tweens of 140. Both are returned together as one enter/exit pair.
        TimedSpec slideInSpec = Tweens.tween(180, 6, null);
        EnterAnimation enter = Transitions.slideIn(new SlideOffsetLambda(sign, 1), slideInSpec)
                .plus(Transitions.fadeIn(Tweens.tween(180, 6, null), 2));
        TimedSpec slideOutSpec = Tweens.tween(140, 6, null);
        ExitAnimation exit = Transitions.slideOut(new SlideOffsetLambda(sign, 2), slideOutSpec)
                .plus(Transitions.fadeOut(Tweens.tween(140, 6, null), 2));
        return new TransitionPair(enter, exit);
    }

    private static final int CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$60$lambda$59$lambda$57(int sign,
            int width) {
        // The enter offset is a third of the width on the sign's side. Java integer division
        // truncates, so width 100 gives 33 with sign 1 and -33 with sign -1.
        return width / 3 * sign;
    }

    private static final int CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$60$lambda$59$lambda$58(int sign,
            int width) {
        // The exit offset mirrors the enter offset: width 300 with sign 1 gives -100. The old
        // label leaves on the side opposite to where the new one enters.
        return -width / 3 * sign;
    }

    /**
     * Renders one animated copy of the selector label. The row holds the option's text, a source
     * dot coloured for its key and the option count in brackets.
     */
    private static final UnitValue CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$63(List options,
            boolean compact, Callback sourceColor, int count, MutableState2 focused, AnimatedScope animatedScope,
            String key, UiComposer composer, int changed) {
        VerticalAlignment centerVertically = Alignments.centerVertically;
        RowPolicy rowPolicy = RowPolicies.create(CenterAlignment.START, centerVertically, composer, 48);
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
        LocalMap locals = composerImpl.currentLocals();
        ModifierCompanion base = ModifierCompanion.INSTANCE;
        ComposableFilter materialized = ComposableLambdaFactory.materialize(composer, base);
        NodeConstructor constructor = NodeSetters.constructor;
        composerImpl.startReusableNode();
        if (composerImpl.inserting) {
            composerImpl.createNode(constructor);
        } else {
            composerImpl.useNode();
        }
        ComposerUpdater.set(composer, NodeSetters.setMeasurePolicy, rowPolicy);
        ComposerUpdater.set(composer, NodeSetters.setLocals, locals);
        ComposerUpdater.setKeyHash(composer, keyHash, NodeSetters.setKeyHash);
        ComposerUpdater.init(composer, NodeSetters.deactivatedCheck);
        ComposerUpdater.set(composer, NodeSetters.setModifier, materialized);
        // Linear search for the first option whose key equals the shown key. If none matches, both
        // match and label stay null.
        Iterator iterator = options.iterator();
        String label;
        Object match;
        do {
            boolean hasNext = iterator.hasNext();
            label = null;
            if (!hasNext) {
                match = null;
                break;
            }
            match = iterator.next();
        } while (!Equality.areEqual(((Event) match).key, key));
        Event option = (Event) match;
        if (option != null) {
            label = (String) option.label;
        }
        // An unmatched key shows as empty text instead of failing.
        String text = label == null ? "" : label;
        // Any label over 24 characters counts as long. Font size: 10 sp for compact and long, 12
        // for compact, 12 for long, 14 otherwise. For example, a 30-character label on a
        // non-compact bar gets 12 sp, with line height 14.
        boolean longText = text.length() > 24;
        LivaColors colors = LivaColors.INSTANCE;
        long textColor = colors.onFocusIf_wrIjXm8(CatalogArrowSelector$lambda$40(focused), getTextPrimary());
        long fontSize = compact && longText ? TextSizes.sp(10) : compact ? TextSizes.sp(12)
                : longText ? TextSizes.sp(12) : TextSizes.sp(14);
        long lineHeight = compact ? TextSizes.sp(12) : TextSizes.sp(14);
        TextWeight bold = TextWeight.BOLD;
        TextComposable.text(text, new RowWeightModifier(1.0F, false), textColor, fontSize, bold, null, 0L,
                new TextAlignment(3), lineHeight, 2, false, 2, 0, null, null, composer, 1572864, 24960, 238504);
        // The dot colour comes from calling sourceColor with the shown key. With the default
        // callback, every key gets the same shared callback's result.
        MergedLiveKt.SourceDot_YCSmB94((ColorValue) sourceColor.invoke(key), compact,
                ModifierChain.sidePaddingDefaults(base, 6.0F, 0.0F, 0.0F, 0.0F, 14), composer, 384, 0);
        SpacerComposable.spacer(composer, ModifierSizing.width(base, 6.0F));
        // The count is shown as the raw integer in brackets, in the secondary text colour, at 9 sp
        // on compact or 11 otherwise.
        TextComposable.text("(" + count + ")", null,
                colors.onFocusIf_wrIjXm8(CatalogArrowSelector$lambda$40(focused), getTextSecondary()),
                compact ? TextSizes.sp(9) : TextSizes.sp(11), TextWeight.MEDIUM, null, 0L, null, 0L, 0, false, 1, 0,
                null, null, composer, 1572864, 24576, 245674);
        composerImpl.end(true);
        return UnitValue.INSTANCE;
    }

    /**
     * Clears menuOpen before trying to refocus, so the menu is closed even when requestFocus
     * throws.
     */
    private static final UnitValue CatalogArrowSelector$lambda$79$lambda$70$lambda$69(BoxScopeType boxScope,
            MutableState2 menuOpen, Item requester) {
        CatalogArrowSelector$lambda$47(menuOpen, false);
        // Returning focus to the selector is best effort.
        try {
            Item.requestFocus(requester);
        } catch (Throwable e) {}
        return UnitValue.INSTANCE;
    }

    /**
     * Builds the dropdown items. If the caller gave no verdict for the menu scope, it is compared
     * here first. The skip test needs the menu scope slot and the next slot to both read unchanged
     * (18 is 0x12) and bit 0 to be clear.
     */
    private static final UnitValue CatalogArrowSelector$lambda$79$lambda$78(List options, String selected,
            Callback onSelect, boolean compact, Callback sourceColor, MutableState2 focused, MutableState2 direction,
            MutableState2 menuOpen, Item requester, MenuColumnScope menuScope, UiComposer composer, int changed) {
        if ((changed & 6) == 0) {
            changed |= ((UiComposerImpl) composer).changed(menuScope) ? 4 : 2;
        }
        boolean execute = (changed & 0x13) != 18;
        int skipBit = changed & 1;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        if (composerImpl.shouldExecute(skipBit, execute)) {
            // One item per option, in list order. An item counts as selected when its key equals
            // selected, so options that share a key are all marked selected.
            for (Event option : (List<Event>) options) {
                boolean isSelected = Equality.areEqual(option.key, selected);
                RememberedLambda itemText = ComposableLambdas.rememberLambda(19424234,
                        (BiLambda) (textComposer, textChanged) -> arrowMenuItemText(option, isSelected, compact,
                        sourceColor, focused, (UiComposer) textComposer, (Integer) textChanged), composerImpl);
                // Each item's click lambda is rebuilt when options, selected, that option or
                // onSelect changed, or when the menu scope's slot reads 4 (changed). Otherwise the
                // stored lambda for that position is reused.
                boolean invalid = composerImpl.changedInstance(options) | composerImpl.changed(selected)
                        | composerImpl.changed(option) | composerImpl.changed(onSelect) | (changed & 0xe) == 4;
                Object clickSlot = composerImpl.rememberedValue();
                if (invalid || clickSlot == ComposerSlots.EMPTY) {
                    MenuItemClickLambda click = new MenuItemClickLambda(options, option, onSelect, menuScope, selected,
                            direction, menuOpen, requester);
                    composerImpl.updateRememberedValue(click);
                    clickSlot = click;
                }
                // The item text is passed as a remembered lambda, so the text row is composed
                // inside the menu item rather than here.
                DropdownMenus.item(itemText, (Action0) clickSlot, null, null, null, false, null, null, composerImpl, 6,
                        508);
            }
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Draws one menu entry: the option label followed by its source dot.
     */
    private static final UnitValue CatalogArrowSelector$lambda$79$lambda$78$lambda$77$lambda$72(Event option,
            boolean isSelected, boolean compact, Callback sourceColor, MutableState2 focused, UiComposer composer,
            int changed) {
        boolean execute = (changed & 3) != 2;
        int skipBit = changed & 1;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        if (composerImpl.shouldExecute(skipBit, execute)) {
            VerticalAlignment centerVertically = Alignments.centerVertically;
            RowPolicy rowPolicy = RowPolicies.create(CenterAlignment.START, centerVertically, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, base);
            NodeConstructor constructor = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, NodeSetters.setMeasurePolicy, rowPolicy);
            ComposerUpdater.set(composerImpl, NodeSetters.setLocals, locals);
            ComposerUpdater.setKeyHash(composerImpl, keyHash, NodeSetters.setKeyHash);
            ComposerUpdater.init(composerImpl, NodeSetters.deactivatedCheck);
            ComposerUpdater.set(composerImpl, NodeSetters.setModifier, materialized);
            String label = (String) option.label;
            // The colour depends on the selector's focus state, not on the item's own focus.
            // Selected entries start from the accent and others from the primary text colour.
            // Selected entries are also bold.
            long textColor = LivaColors.INSTANCE.onFocusIf_wrIjXm8(CatalogArrowSelector$lambda$40(focused),
                    isSelected ? getNeonOrange() : getTextPrimary());
            long fontSize = TextSizes.sp(compact ? 12 : 14);
            TextWeight weight = isSelected ? TextWeight.BOLD : TextWeight.NORMAL;
            TextComposable.text(label, new RowWeightModifier(1.0F, false), textColor, fontSize, weight, null, 0L, null,
                    0L, 2, false, 1, 0, null, null, composerImpl, 0, 24960, 241576);
            MergedLiveKt.SourceDot_YCSmB94((ColorValue) sourceColor.invoke(option.key), compact,
                    ModifierChain.sidePaddingDefaults(base, 6.0F, 0.0F, 0.0F, 0.0F, 14), composerImpl, 384, 0);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Finds selected's index, or -1 when it is absent. Direction becomes 1 when the chosen option
     * sits at or after it and -1 otherwise. For example, with options A, B, C and B selected,
     * choosing A gives -1, while choosing B or C gives 1.
     */
    private static final UnitValue CatalogArrowSelector$lambda$79$lambda$78$lambda$77$lambda$76$lambda$75(List options,
            Event option, Callback onSelect, MenuColumnScope menuScope, String selected, MutableState2 direction,
            MutableState2 menuOpen, Item requester) {
        Iterator iterator = options.iterator();
        int selectedIndex = 0;
        int backward;
        while (true) {
            boolean hasNext = iterator.hasNext();
            backward = -1;
            if (!hasNext) {
                selectedIndex = -1;
                break;
            }
            if (Equality.areEqual(((Event) iterator.next()).key, selected)) {
                break;
            }
            selectedIndex++;
        }
        // indexOf uses the option's equals and returns the first match. When selected is absent,
        // every choice compares against -1 and counts as forward.
        CatalogArrowSelector$lambda$44(direction, options.indexOf(option) >= selectedIndex ? 1 : backward);
        // The menu is closed before onSelect runs, so the selection callback sees the menu already
        // shut.
        CatalogArrowSelector$lambda$47(menuOpen, false);
        onSelect.invoke(option.key);
        // Focus return is best effort. Any throwable is dropped, because the chosen key has
        // already been reported.
        try {
            Item.requestFocus(requester);
        } catch (Throwable e) {}
        return UnitValue.INSTANCE;
    }

    /**
     * Restart body for the selector: calls it again with bit 0 of changed set and the original
     * defaults mask.
     */
    private static final UnitValue CatalogArrowSelector$lambda$80(List options, String selected, int count,
            boolean compact, boolean secondary, Callback onSelect, ComposableFilter modifier, Callback sourceColor,
            int changed, int defaults, UiComposer composer, int ignored) {
        CatalogArrowSelector(options, selected, count, compact, secondary, onSelect, modifier, sourceColor, composer,
                BitUtils.updateChangedFlags(changed | 1), defaults);
        return UnitValue.INSTANCE;
    }

    // Moves the selection by delta, wrapping around both ends of the list.
    static final void CatalogArrowSelector$step(List<Event> options, Callback onSelect, String selected,
            MutableState2 direction, int delta) {
        // An empty list returns before the modulo below, which would otherwise divide by zero.
        if (options.isEmpty()) {
            return;
        }
        // Finds the selected index by key equality. A selected key that is not in the list falls
        // back to index 0.
        Iterator<Event> iterator = options.iterator();
        int fallback = 0;
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Equality.areEqual(iterator.next().key, selected)) {
                break;
            }
            index++;
        }
        int current = index >= 0 ? index : fallback;
        int size = options.size();
        // direction is set to the raw delta before onSelect. The label transition triggered by the
        // new selection therefore reads this step's sign.
        CatalogArrowSelector$lambda$44(direction, delta);
        // Adding size before the second modulo keeps the index non-negative, because Java's %
        // keeps the sign of the left operand. With size 5, current 0 and delta -1 it gives (-1 % 5
        // + 5) % 5 = 4, the last option; with current 4 and delta 1 it gives 0.
        onSelect.invoke(options.get(((current + delta) % size + size) % size).key);
    }

    /**
     * Draws one category row: a focus or selection bar, an optional checkbox, the title, a source
     * dot and an optional lock badge. changed holds ten slots: compact, title, sourceColor,
     * selected, onFocus, onClick, focusRequester, onLongPress, checked and firstTarget. changed1
     * holds secondTarget, thirdTarget and locked. In defaults, bits 1 and 4 and 0x40 through
     * 0x1000 mark compact, sourceColor and focusRequester through locked as defaulted to false or
     * null.
     */
    public static final void CatalogCategoryItem__rLSDb8(boolean compact, String title, ColorValue sourceColor,
            boolean selected, Action0 onFocus, Action0 $onClick, Item focusRequester, Action0 onLongPress,
            Boolean checked, Item firstTarget, Item secondTarget, Item thirdTarget, boolean locked,
            UiComposer composer, int changed, int changed1, int defaults) {
        int dirty = changed;
        int dirty1 = changed1;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(198807796);
        // A defaulted compact sets slot bits 6, so it reads as unchanged. The same pattern marks
        // each other defaulted argument in dirty or dirty1.
        int compactDefault = defaults & 1;
        if (compactDefault != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (composerImpl.changedBoolean(compact) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(title) ? 32 : 16;
        }
        int colorDefault = defaults & 4;
        if (colorDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changed(sourceColor) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changedBoolean(selected) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changedInstance(onFocus) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composerImpl.changedInstance($onClick) ? 131072 : 65536;
        }
        int requesterDefault = defaults & 0x40;
        Item requester;
        if (requesterDefault != 0) {
            dirty |= 0x180000;
            requester = focusRequester;
        } else {
            requester = focusRequester;
            if ((changed & 0x180000) == 0) {
                dirty |= composerImpl.changed(focusRequester) ? 1048576 : 524288;
            }
        }
        int longPressDefault = defaults & 0x80;
        if (longPressDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= composerImpl.changedInstance(onLongPress) ? 8388608 : 4194304;
        }
        int checkedDefault = defaults & 0x100;
        if (checkedDefault != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= composerImpl.changed(checked) ? 67108864 : 33554432;
        }
        int firstDefault = defaults & 0x200;
        if (firstDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= composerImpl.changed(firstTarget) ? 536870912 : 268435456;
        }
        int secondDefault = defaults & 0x400;
        if (secondDefault != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (composerImpl.changed(secondTarget) ? 4 : 2);
        }
        int thirdDefault = defaults & 0x800;
        if (thirdDefault != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            dirty1 |= composerImpl.changed(thirdTarget) ? 32 : 16;
        }
        int lockedDefault = defaults & 0x1000;
        if (lockedDefault != 0) {
            dirty1 |= 0x180;
        } else if ((changed1 & 0x180) == 0) {
            dirty1 |= composerImpl.changedBoolean(locked) ? 256 : 128;
        }
        Item thirdLink;
        ColorValue dotColor;
        Action0 longPress;
        Item firstLink;
        Boolean checkedState;
        Item secondLink;
        // 306783378 is 0x12492492 and 146 is 0x92. The body is skipped only when all ten slots in
        // dirty and all three in dirty1 read unchanged and bit 0 is clear.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x93) != 146)) {
            if (compactDefault != 0) {
                compact = false;
            }
            dotColor = colorDefault != 0 ? null : sourceColor;
            if (requesterDefault != 0) {
                requester = null;
            }
            if (longPressDefault != 0) {
                longPress = null;
            } else {
                longPress = onLongPress;
            }
            checkedState = checkedDefault != 0 ? null : checked;
            if (firstDefault != 0) {
                firstLink = null;
            } else {
                firstLink = firstTarget;
            }
            if (secondDefault != 0) {
                secondLink = null;
            } else {
                secondLink = secondTarget;
            }
            if (thirdDefault != 0) {
                thirdLink = null;
            } else {
                thirdLink = thirdTarget;
            }
            if (lockedDefault != 0) {
                locked = false;
            }
            // The focus flag and an OkLongPress object are remembered once. The press object
            // therefore keeps whatever key-press state it holds across passes of the same row.
            Object focusedSlot = composerImpl.rememberedValue();
            SlotMarker empty = ComposerSlots.EMPTY;
            if (focusedSlot == empty) {
                focusedSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(focusedSlot);
            }
            MutableState2 focused = (MutableState2) focusedSlot;
            Object pressSlot = composerImpl.rememberedValue();
            if (pressSlot == empty) {
                pressSlot = new OkLongPress();
                composerImpl.updateRememberedValue(pressSlot);
            }
            OkLongPress press = (OkLongPress) pressSlot;
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            ComposableFilter fillWidth = ModifierSizing.fillMaxWidth(base, 1.0F);
            CornerShape shape = ItemShape;
            ComposableFilter clipped = ModifierUtils.clip(fillWidth, shape);
            LivaColors colors = LivaColors.INSTANCE;
            long fill;
            // Fill choice: in the soft theme, focused rows get the accent and all other rows the
            // deep surface, whether selected or not. Outside it, focused rows get the softened
            // focus fill, selected rows the selected fill, and the rest rowFill over the light
            // surface.
            if (colors.getSoft() && CatalogCategoryItem__rLSDb8$lambda$1(focused)) {
                fill = colors.getAccent_0d7_KjU();
            } else if (colors.getSoft()) {
                fill = colors.getSurfaceDeep_0d7_KjU();
            } else if (CatalogCategoryItem__rLSDb8$lambda$1(focused)) {
                fill = colors.softFocus_l2rxGTc(getFocusedFill());
            } else {
                fill = selected ? getSelectedFill() : colors.rowFill_l2rxGTc(getSurfaceLight());
            }
            ShapeValue rectangle = AlignmentValue.RECTANGLE;
            // The border is 2 wide only when focused outside the soft theme; in the soft theme the
            // accent fill alone shows focus.
            ComposableFilter bordered = BorderModifier.border(BackgroundModifier.background(clipped, fill, rectangle),
                    CatalogCategoryItem__rLSDb8$lambda$1(focused) && !colors.getSoft() ? 2.0F : 0.0F,
                    CatalogCategoryItem__rLSDb8$lambda$1(focused) ? getNeonOrange() : ColorValue.TRANSPARENT, shape);
            // 16384 is the changed value of the onFocus slot (bits 13–15). The focus callback,
            // which calls onFocus, is rebuilt only when onFocus changed.
            boolean focusChanged = (dirty & 0xe000) == 16384;
            Object focusHandlerSlot = composerImpl.rememberedValue();
            if (focusChanged || focusHandlerSlot == empty) {
                focusHandlerSlot = new FocusClickLambda(onFocus, focused, 0);
                composerImpl.updateRememberedValue(focusHandlerSlot);
            }
            ComposableFilter withFocus = FocusModifier.onFocusChanged(bordered, (Callback) focusHandlerSlot)
                    .then(requester != null ? FocusRequesterModifier.focusRequester(base, requester) : base);
            ComposableFilter links;
            // With no link targets, an empty replace group stands in for the other branch, which
            // holds a remembered slot. The groups keep later remembered reads aligned when targets
            // come and go.
            if (firstLink == null && secondLink == null && thirdLink == null) {
                composerImpl.startReplaceGroup(2075811452);
                composerImpl.end(false);
                links = base;
            } else {
                composerImpl.startReplaceGroup(-74678717);
                // The links callback is rebuilt when firstTarget changed (536870912 is its changed
                // value in bits 28–30), when secondTarget's dirty1 slot reads 4, or when
                // thirdTarget's reads 32.
                boolean linksChanged = (dirty & 0x70000000) == 536870912 | (dirty1 & 0xe) == 4
                        | (dirty1 & 0x70) == 32;
                Object linksSlot = composerImpl.rememberedValue();
                if (linksChanged || linksSlot == empty) {
                    linksSlot = new FocusLinksLambda(firstLink, secondLink, thirdLink, 0);
                    composerImpl.updateRememberedValue(linksSlot);
                }
                links = FocusPropertiesModifier.focusProperties(base, (Callback) linksSlot);
                composerImpl.end(false);
            }
            ComposableFilter linked = withFocus.then(links);
            ComposableFilter clicks;
            // Without a long-press action the row uses catalogClickable. With one, OkLongPress
            // decides from each key event between onClick and the long-press action, and
            // longClickable handles pointer clicks and long presses.
            if (longPress == null) {
                composerImpl.startReplaceGroup(-74270044);
                composerImpl.end(false);
                clicks = catalogClickable(base, $onClick);
            } else {
                composerImpl.startReplaceGroup(-74180671);
                OkLongPress $okLong = press;
                // The key callback is rebuilt when the press object differs or when onClick
                // (131072) or onLongPress (8388608, bits 22–24) read changed.
                boolean handlerChanged = composerImpl.changedInstance($okLong) | (dirty & 0x70000) == 131072
                        | (dirty & 0x1c00000) == 8388608;
                Object keySlot = composerImpl.rememberedValue();
                if (handlerChanged || keySlot == empty) {
                    Action0 $onLongPress = longPress;
                    keySlot = new Callback() {
                        @Override
                        public Object invoke(Object o) {
                            return invoke_ZmokQxo(((KeyEventWrapper) o).nativeEvent);
                        }

                        public final Boolean invoke_ZmokQxo(KeyEvent event) {
                            return $okLong.handle(event, $onClick, $onLongPress);
                        }
                    };
                    composerImpl.updateRememberedValue(keySlot);
                }
                clicks = ClickModifier.longClickable(KeyEventModifier.onKeyEvent(base, (Callback) keySlot), longPress,
                        $onClick);
                composerImpl.end(false);
            }
            // Row padding is 7 by 7 on compact and 12 by 11 otherwise.
            ComposableFilter padded = ModifierChain.symmetricPadding(linked.then(clicks), compact ? 7.0F : 12.0F,
                    !compact ? 11.0F : 7.0F);
            VerticalAlignment centerVertically = Alignments.centerVertically;
            RowPolicy rowPolicy = RowPolicies.create(CenterAlignment.START, centerVertically, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, padded);
            NodeConstructor constructor = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, NodeSetters.setMeasurePolicy, rowPolicy);
            ComposerUpdater.set(composerImpl, NodeSetters.setLocals, locals);
            ComposerUpdater.setKeyHash(composerImpl, keyHash, NodeSetters.setKeyHash);
            ComposerUpdater.init(composerImpl, NodeSetters.deactivatedCheck);
            ComposerUpdater.set(composerImpl, NodeSetters.setModifier, materialized);
            // The leading bar is 3 wide. It is 16 high while the row is selected or focused and 0
            // otherwise, and it is transparent when hidden and also when the soft theme already
            // shows focus with the accent fill.
            BoxLayout.box(BackgroundModifier.background(ModifierUtils.clip(
                    ModifierSizing.height(ModifierSizing.width(base, 3.0F),
                    !selected && !CatalogCategoryItem__rLSDb8$lambda$1(focused) ? 0.0F : 16.0F), DpFactory.circle()),
                    !selected && !CatalogCategoryItem__rLSDb8$lambda$1(focused) ? ColorValue.TRANSPARENT
                    : colors.getSoft() && CatalogCategoryItem__rLSDb8$lambda$1(focused) ? ColorValue.TRANSPARENT
                    : getNeonOrange(), rectangle), composerImpl, 0);
            float narrowGap = 5.0F;
            // The gap after the bar is 5 on compact and 9 otherwise. narrowGap is reused below for
            // the compact gap after the checkbox.
            SpacerComposable.spacer(composerImpl, ModifierSizing.width(base, compact ? 5.0F : 9.0F));
            // The checkbox flags move checked's slot from bits 25–27 down to 1–3 and compact's
            // slot from 1–3 up to 4–6, matching CategoryCheckBox's (checked, compact) order.
            if (checkedState != null) {
                composerImpl.startReplaceGroup(-924593916);
                CategoryHidingKt.CategoryCheckBox(checkedState, compact, composerImpl,
                        dirty >> 24 & 0xe | dirty << 3 & 0x70);
                // This helper adds the gap after the checkbox (8, or 5 on compact) and closes the
                // replace group opened just above.
                ConcatKt.spacerAndEnd(base, !compact ? 8.0F : narrowGap, composerImpl, false);
            } else {
                composerImpl.startReplaceGroup(-932254574);
                composerImpl.end(false);
            }
            long textColor;
            // Text colour: on the accent fill, the on-accent colour. When neither selected nor
            // focused, the primary text colour through onFocusIf. Otherwise, the light accent
            // through onFocusIf with the focus flag.
            if (colors.getSoft() && CatalogCategoryItem__rLSDb8$lambda$1(focused)) {
                textColor = colors.getOnAccent_0d7_KjU();
            } else if (!selected && !CatalogCategoryItem__rLSDb8$lambda$1(focused)) {
                textColor = colors.onFocusIf_wrIjXm8(CatalogCategoryItem__rLSDb8$lambda$1(focused), getTextPrimary());
            } else {
                textColor = colors.onFocusIf_wrIjXm8(CatalogCategoryItem__rLSDb8$lambda$1(focused),
                        getNeonOrangeLight());
            }
            // Compact rows use 9 sp text with a line height of 11. Other rows use 11 sp with 14.
            // Weight is medium, or bold when the row is selected or focused.
            long fontSize = compact ? TextSizes.sp(9) : TextSizes.sp(11);
            long lineHeight = compact ? TextSizes.sp(11) : TextSizes.sp(14);
            TextWeight weight = !selected && !CatalogCategoryItem__rLSDb8$lambda$1(focused) ? TextWeight.MEDIUM
                    : TextWeight.BOLD;
            // The title's flags move the title slot from bits 4–6 to 1–3 (dirty >> 3 & 0xe).
            TextComposable.text(title, new RowWeightModifier(1.0F, false), textColor, fontSize, weight, null, 0L, null,
                    lineHeight, 2, false, 1, 0, null, null, composerImpl, dirty >> 3 & 0xe, 24960, 239528);
            // The dot's flags move sourceColor's slot from bits 7–9 to 1–3 and compact's from 1–3
            // to 4–6. A defaulted colour arrives here as null.
            MergedLiveKt.SourceDot_YCSmB94(dotColor, compact,
                    ModifierChain.sidePaddingDefaults(base, 6.0F, 0.0F, 0.0F, 0.0F, 14), composerImpl,
                    dirty >> 6 & 0xe | 0x180 | dirty << 3 & 0x70, 0);
            // Both branches open a group so the shared end(false) after them closes it. The second
            // end(true) then closes the row node.
            if (locked) {
                composerImpl.startReplaceGroup(-923589051);
                ParentalPinKt.LockBadge(compact, ModifierChain.sidePaddingDefaults(base, 6.0F, 0.0F, 0.0F, 0.0F, 14),
                        composerImpl, dirty & 0xe | 0x30, 0);
            } else {
                composerImpl.startReplaceGroup(-932254574);
            }
            composerImpl.end(false);
            composerImpl.end(true);
        } else {
            // On skip, the locals go back to the incoming arguments. The restart block then
            // replays what the caller passed, and the defaults mask resolves them again on the
            // next run.
            composerImpl.skipToGroupEnd();
            dotColor = sourceColor;
            checkedState = checked;
            firstLink = firstTarget;
            secondLink = secondTarget;
            thirdLink = thirdTarget;
            longPress = onLongPress;
        }
        // The restart block keeps two flag ints, so changed1 is also passed through
        // updateChangedFlags, but only changed gets bit 0.
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            boolean restartCompact = compact;
            ColorValue restartColor = dotColor;
            Item restartRequester = requester;
            Action0 restartLongPress = longPress;
            Boolean restartChecked = checkedState;
            Item restartFirst = firstLink;
            Item restartSecond = secondLink;
            Item restartThird = thirdLink;
            boolean restartLocked = locked;
            scope.block = (restartComposer, restartChanged) -> categoryItemRestart(restartCompact, title, restartColor,
                    selected, onFocus, $onClick, restartRequester, restartLongPress, restartChecked, restartFirst,
                    restartSecond, restartThird, restartLocked, changed, changed1, defaults,
                    (UiComposer) restartComposer, (Integer) restartChanged);
        }
    }

    private static final boolean CatalogCategoryItem__rLSDb8$lambda$1(MutableState2 focused) {
        return (Boolean) focused.getValue();
    }

    private static final UnitValue CatalogCategoryItem__rLSDb8$lambda$10(boolean compact, String title,
            ColorValue sourceColor, boolean selected, Action0 onFocus, Action0 onClick, Item requester,
            Action0 onLongPress, Boolean checked, Item firstTarget, Item secondTarget, Item thirdTarget,
            boolean locked, int changed, int changed1, int defaults, UiComposer composer, int ignored) {
        CatalogCategoryItem__rLSDb8(compact, title, sourceColor, selected, onFocus, onClick, requester, onLongPress,
                checked, firstTarget, secondTarget, thirdTarget, locked, composer,
                BitUtils.updateChangedFlags(changed | 1), BitUtils.updateChangedFlags(changed1), defaults);
        return UnitValue.INSTANCE;
    }

    private static final void CatalogCategoryItem__rLSDb8$lambda$2(MutableState2 focused, boolean value) {
        focused.setValue(value);
    }

    /**
     * Writes the focus flag on every change, but calls onFocus only when focus is gained, not when
     * it is lost.
     */
    private static final UnitValue CatalogCategoryItem__rLSDb8$lambda$5$lambda$4(Action0 onFocus,
            MutableState2 focused, SelectionEvent state) {
        FocusStateValue focusState = (FocusStateValue) state;
        CatalogCategoryItem__rLSDb8$lambda$2(focused, focusState.isFocused());
        if (focusState.isFocused()) {
            onFocus.invoke();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Each non-null target is linked through its own FocusLinks setter. Null targets leave that
     * link untouched, so a row can override only some of its neighbours.
     */
    private static final UnitValue CatalogCategoryItem__rLSDb8$lambda$7$lambda$6(Item firstTarget, Item secondTarget,
            Item thirdTarget, FocusLinks links) {
        if (firstTarget != null) {
            links.linkFirst(firstTarget);
        }
        if (secondTarget != null) {
            links.linkSecond(secondTarget);
        }
        if (thirdTarget != null) {
            links.linkThird(thirdTarget);
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Shows a small pill with the label in 11 sp medium text on the chip veil colour. A blank
     * label renders nothing.
     */
    public static final void MetaChip(String label, UiComposer composer, int changed) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-64040562);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(label) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Only the label is compared, so the body is skipped when its slot reads 2 (unchanged) and
        // bit 0 is clear.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            // The early return still calls endRestartGroup, so the group opened at the top is
            // closed and a restart block is stored even though nothing was drawn.
            if (StringHelpers.isBlank(label)) {
                RestartScope scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    // MetaChipLambda is built with 0 on this path and with 1 at the normal exit.
                    // metaChipBlankRestart and metaChipRestart both call MetaChip again with bit 0
                    // set.
                    scope.block = new MetaChipLambda(label, changed, 0);
                    return;
                }
                return;
            }
            CornerShape shape = DpFactory.rounded(6.0F);
            ComposableFilter clipped = ModifierUtils.clip(ModifierCompanion.INSTANCE, shape);
            LivaColors colors = LivaColors.INSTANCE;
            // The chip is clipped to radius 6, filled with the veil colour, then padded 9 by 4
            // around the text.
            ComposableFilter padded = ModifierChain.symmetricPadding(
                    BackgroundModifier.background(clipped, colors.getChipVeil_0d7_KjU(), AlignmentValue.RECTANGLE),
                    9.0F, 4.0F);
            MeasurePolicyType boxPolicy = BoxLayout.measurePolicy(Alignments.topStart, false);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, padded);
            NodeConstructor constructor = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, NodeSetters.setMeasurePolicy, boxPolicy);
            ComposerUpdater.set(composerImpl, NodeSetters.setLocals, locals);
            ComposerUpdater.setKeyHash(composerImpl, keyHash, NodeSetters.setKeyHash);
            ComposerUpdater.init(composerImpl, NodeSetters.deactivatedCheck);
            ComposerUpdater.set(composerImpl, NodeSetters.setModifier, materialized);
            TextComposable.text(label, null, colors.getTextPrimary_0d7_KjU(), TextSizes.sp(11), TextWeight.MEDIUM, null,
                    0L, null, 0L, 0, false, 0, 0, null, null, composerImpl, dirty & 0xe | 0x186000, 0, 262058);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.block = new MetaChipLambda(label, changed, 1);
        }
    }

    private static final UnitValue MetaChip$lambda$35(String label, int changed, UiComposer composer, int ignored) {
        MetaChip(label, composer, BitUtils.updateChangedFlags(changed | 1));
        return UnitValue.INSTANCE;
    }

    private static final UnitValue MetaChip$lambda$37(String label, int changed, UiComposer composer, int ignored) {
        MetaChip(label, composer, BitUtils.updateChangedFlags(changed | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * Draws a poster tile: a 2:3 image with an optional badge, a source dot and a watch ribbon,
     * then a two-line title. In the soft theme it hands everything to SoftPosterRow instead.
     * Slots: title, imageUrl, showBadge, sourceColor, focusRequester, mark, language and onClick
     * in bits 1–24. Defaults 4 through 0x40 select false, null, null, WatchMark.NONE and
     * AppLanguage.TURKISH.
     */
    public static final void PosterCard_EoQKNkA(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item focusRequester, WatchMark mark, AppLanguage language, Action0 onClick,
            UiComposer composer, int changed, int defaults) {
        BoxAlignment topEnd = Alignments.topEnd;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-978333621);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(imageUrl) ? 32 : 16;
        }
        int badgeDefault = defaults & 4;
        if (badgeDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedBoolean(showBadge) ? 256 : 128;
        }
        int colorDefault = defaults & 8;
        ColorValue color;
        if (colorDefault != 0) {
            dirty |= 0xc00;
            color = sourceColor;
        } else if ((changed & 0xc00) == 0) {
            color = sourceColor;
            dirty |= composerImpl.changed(sourceColor) ? 2048 : 1024;
        } else {
            color = sourceColor;
        }
        int requesterDefault = defaults & 0x10;
        Item requester;
        if (requesterDefault != 0) {
            dirty |= 0x6000;
            requester = focusRequester;
        } else if ((changed & 0x6000) == 0) {
            requester = focusRequester;
            dirty |= composerImpl.changed(focusRequester) ? 16384 : 8192;
        } else {
            requester = focusRequester;
        }
        int markDefault = defaults & 0x20;
        if (markDefault != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x30000) == 0) {
            // mark and language are compared by ordinal, with null standing in as -1, so two
            // different null-or-enum values are told apart cheaply.
            dirty |= composerImpl.changedInt(mark == null ? -1 : mark.ordinal()) ? 131072 : 65536;
        }
        int languageDefault = defaults & 0x40;
        if (languageDefault != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= composerImpl.changedInt(language == null ? -1 : language.ordinal()) ? 1048576 : 524288;
        }
        // onClick's slot is bits 22–24; dirtyAll is the final flag set used for the rest of the
        // function.
        int dirtyAll = (0xc00000 & changed) == 0 ? dirty | (composerImpl.changedInstance(onClick) ? 8388608 : 4194304)
                : dirty;
        RestartScope scope;
        PosterCardLambda restart;
        WatchMark actualMark;
        ColorValue actualColor;
        AppLanguage actualLanguage;
        // 4793490 is 0x492492, the unchanged values of all eight slots. The body is skipped only
        // when each reads unchanged and bit 0 is clear.
        if (composerImpl.shouldExecute(dirtyAll & 1, (dirtyAll & 0x492493) != 4793490)) {
            if (badgeDefault != 0) {
                showBadge = false;
            }
            // A defaulted sourceColor resolves to null, and the badge and dot placement below
            // depend on that null.
            actualColor = null;
            if (colorDefault == 0) {
                actualColor = color;
            }
            if (requesterDefault != 0) {
                requester = null;
            }
            if (markDefault != 0) {
                actualMark = WatchMark.NONE;
            } else {
                actualMark = mark;
            }
            if (languageDefault != 0) {
                actualLanguage = AppLanguage.TURKISH;
            } else {
                actualLanguage = language;
            }
            // In the soft theme the card becomes a horizontal row, and this function ends its
            // restart group and returns right after.
            if (LivaColors.INSTANCE.getSoft()) {
                composerImpl.startReplaceGroup(111797398);
                // 0x1fffffe keeps bits 1–24 and drops bit 0. SoftPosterRow takes the same eight
                // arguments in the same order, so the slots line up unchanged.
                SoftPosterRow_flo8M7A(title, imageUrl, showBadge, actualColor, requester, actualMark, actualLanguage,
                        onClick, composerImpl, dirtyAll & 0x1fffffe);
                composerImpl.end(false);
                // The early return still closes the restart group and stores a restart block
                // marked 0, which carries the resolved arguments.
                scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    restart = new PosterCardLambda(title, imageUrl, showBadge, actualColor, requester, actualMark,
                            actualLanguage, onClick, changed, defaults, 0);
                    scope.block = restart;
                    return;
                }
                return;
            }
            composerImpl.startReplaceGroup(102325751);
            composerImpl.end(false);
            // hasMark is false only for WatchMark.NONE, including the default. It moves the dot
            // and badge away from the ribbon.
            boolean hasMark = actualMark != WatchMark.NONE;
            Object focusedSlot = composerImpl.rememberedValue();
            SlotMarker empty = ComposerSlots.EMPTY;
            if (focusedSlot == empty) {
                focusedSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(focusedSlot);
            }
            MutableState2 focused = (MutableState2) focusedSlot;
            CornerShape shape = PosterShape;
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            // The focus border is 2 wide in the accent while focused and 0 otherwise. The
            // requester is chained on only when given.
            ComposableFilter bordered = BorderModifier.border(ModifierUtils.clip(base, shape),
                    PosterCard_EoQKNkA$lambda$13(focused) ? 2.0F : 0.0F,
                    PosterCard_EoQKNkA$lambda$13(focused) ? getNeonOrange() : ColorValue.TRANSPARENT, shape)
                    .then(requester != null ? FocusRequesterModifier.focusRequester(base, requester) : base);
            Object focusHandlerSlot = composerImpl.rememberedValue();
            if (focusHandlerSlot == empty) {
                focusHandlerSlot = new FocusStateLambda(2, focused);
                composerImpl.updateRememberedValue(focusHandlerSlot);
            }
            // The click wraps the border and focus handling, and an outer padding of 4 is added
            // last.
            ComposableFilter cardModifier = ModifierChain.padding(
                    catalogClickable(FocusModifier.onFocusChanged(bordered, (Callback) focusHandlerSlot), onClick), 4.0F);
            // A column holds the image box and then the title. The box uses top-start alignment
            // and no extra modifier.
            ColumnPolicy columnPolicy = ColumnPolicies.create(CenterAlignment.TOP, Alignments.start, composerImpl, 0);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, cardModifier);
            NodeConstructor constructor = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.set(composerImpl, setMeasurePolicy, columnPolicy);
            NodeSetter setLocals = NodeSetters.setLocals;
            ComposerUpdater.set(composerImpl, setLocals, locals);
            Integer boxedKeyHash = keyHash;
            NodeSetter setKeyHash = NodeSetters.setKeyHash;
            ComposerUpdater.setKeyHash(composerImpl, boxedKeyHash, setKeyHash);
            NodeInitializer deactivatedCheck = NodeSetters.deactivatedCheck;
            ComposerUpdater.init(composerImpl, deactivatedCheck);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.set(composerImpl, setModifier, materialized);
            BoxAlignment topStart = Alignments.topStart;
            MeasurePolicyType boxPolicy = BoxLayout.measurePolicy(topStart, false);
            int boxKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap boxLocals = composerImpl.currentLocals();
            ComposableFilter boxMaterialized = ComposableLambdaFactory.materialize(composerImpl, base);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, boxPolicy);
            ComposerUpdater.set(composerImpl, setLocals, boxLocals);
            ConcatKt.applyKeyHash(boxKeyHash, composerImpl, setKeyHash, composerImpl, deactivatedCheck);
            ComposerUpdater.set(composerImpl, setModifier, boxMaterialized);
            BoxScopes boxScope = BoxScopes.INSTANCE;
            // RemoteImage takes imageUrl before title, so the flags swap the two slots: imageUrl's
            // bits 4–6 move to 1–3, and title's bits 1–3 move to 4–6. The image fills the width at
            // a 0.6666667 aspect ratio, clipped to the poster shape over the light surface.
            RemoteImageKt.RemoteImage(imageUrl, title,
                    BackgroundModifier.background(ModifierUtils.clip(
                    AspectRatioModifier.aspectRatio(ModifierSizing.fillMaxWidth(base, 1.0F), 0.6666667F), shape),
                    getSurfaceLight(), AlignmentValue.RECTANGLE), 260, null,
                    ComposableSingletons$CatalogUiKt.INSTANCE.getLambda$_1959903892$app(), composerImpl,
                    dirtyAll >> 3 & 0xe | 0x30c00 | dirtyAll << 3 & 0x70, 16);
            // The badge sits top end when there is neither a colour nor a mark, and bottom end
            // otherwise. For example, a poster with a mark and a colour shows its badge at the
            // bottom end.
            if (showBadge) {
                composerImpl.startReplaceGroup(-1479576809);
                DispatcherRef badgeIcon = BadgeIcon.get();
                long neonOrange = getNeonOrange();
                IconComposable.icon(badgeIcon, null, ModifierSizing.size(ModifierChain.padding(boxScope.align(base,
                        actualColor == null && !hasMark ? topEnd : Alignments.bottomEnd), 5.0F), 16.0F), neonOrange,
                        composerImpl, 48, 0);
            } else {
                composerImpl.startReplaceGroup(-1490441317);
            }
            composerImpl.end(false);
            // The dot sits top end without a mark and top start with one. Its flags shift
            // sourceColor's slot from bits 10–12 to 1–3; with a defaulted colour the slot is
            // 0xc00, giving 0xc00 >> 9 & 0xe = 6.
            MergedLiveKt.SourceDot_YCSmB94(actualColor, false,
                    ModifierChain.padding(boxScope.align(base, !hasMark ? topEnd : topStart), 6.0F), composerImpl,
                    dirtyAll >> 9 & 0xe, 2);
            // shifted & 0x70 takes mark from bits 16–18 and shifted & 0x380 takes language from
            // bits 19–21, landing in the ribbon's second and third slots. 0xc06 fills the
            // box-scope and shape slots.
            int shifted = dirtyAll >> 12;
            WatchMarksKt.WatchRibbon(boxScope, actualMark, actualLanguage, shape, composerImpl,
                    shifted & 0x70 | 0xc06 | shifted & 0x380, 0);
            // The image box opened above has no other end call, so this helper is where it closes,
            // followed by a gap of 5 before the title.
            TextJoinKt.endWithSpacer(composerImpl, true, base, 5.0F, composerImpl);
            // The title turns light accent while focused and uses the primary text colour
            // otherwise, at 12 sp with a line height of 15.
            long titleColor = PosterCard_EoQKNkA$lambda$13(focused) ? getNeonOrangeLight() : getTextPrimary();
            long fontSize = TextSizes.sp(12);
            long lineHeight = TextSizes.sp(15);
            TextComposable.text(title, null, titleColor, fontSize, TextWeight.MEDIUM, null, 0L, null, lineHeight, 2,
                    false, 2, 0, null, null, composerImpl, dirtyAll & 0xe | 0x186000, 25008, 239530);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
            // On skip, the raw arguments are restored so the restart block replays the caller's
            // values.
            actualMark = mark;
            actualColor = color;
            actualLanguage = language;
        }
        scope = composerImpl.endRestartGroup();
        if (scope == null) {
            return;
        }
        // The normal exit stores a restart block marked 1. The soft-theme return above uses 0.
        restart = new PosterCardLambda(title, imageUrl, showBadge, actualColor, requester, actualMark, actualLanguage,
                onClick, changed, defaults, 1);
        scope.block = restart;
    }

    private static final UnitValue PosterCard_EoQKNkA$lambda$11(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick, int changed,
            int defaults, UiComposer composer, int ignored) {
        PosterCard_EoQKNkA(title, imageUrl, showBadge, sourceColor, requester, mark, language, onClick, composer,
                BitUtils.updateChangedFlags(changed | 1), defaults);
        return UnitValue.INSTANCE;
    }

    private static final boolean PosterCard_EoQKNkA$lambda$13(MutableState2 focused) {
        return (Boolean) focused.getValue();
    }

    private static final void PosterCard_EoQKNkA$lambda$14(MutableState2 focused, boolean value) {
        focused.setValue(value);
    }

    private static final UnitValue PosterCard_EoQKNkA$lambda$16$lambda$15(MutableState2 focused, SelectionEvent state) {
        PosterCard_EoQKNkA$lambda$14(focused, ((FocusStateValue) state).isFocused());
        return UnitValue.INSTANCE;
    }

    private static final UnitValue PosterCard_EoQKNkA$lambda$19(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick, int changed,
            int defaults, UiComposer composer, int ignored) {
        PosterCard_EoQKNkA(title, imageUrl, showBadge, sourceColor, requester, mark, language, onClick, composer,
                BitUtils.updateChangedFlags(changed | 1), defaults);
        return UnitValue.INSTANCE;
    }

    /**
     * Soft-theme poster row: a filled band with a small 2:3 image, a title, an optional badge and
     * a source dot, with a watch tag at the top centre. It takes no defaults mask, so mark and
     * language must be non-null here. PosterCard resolves them to NONE and TURKISH before calling.
     */
    private static final void SoftPosterRow_flo8M7A(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick,
            UiComposer composer, int changed) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(1936754401);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(imageUrl) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedBoolean(showBadge) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changed(sourceColor) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changed(requester) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            // mark.ordinal() and language.ordinal() are called directly, so a null mark or
            // language throws a NullPointerException here.
            dirty |= composerImpl.changedInt(mark.ordinal()) ? 131072 : 65536;
        }
        if ((changed & 0x180000) == 0) {
            dirty |= composerImpl.changedInt(language.ordinal()) ? 1048576 : 524288;
        }
        if ((0xc00000 & changed) == 0) {
            dirty |= composerImpl.changedInstance(onClick) ? 8388608 : 4194304;
        }
        // Same skip test as PosterCard, 0x492492, because the eight slots are laid out
        // identically.
        if (composerImpl.shouldExecute(dirty & 1, (0x492493 & dirty) != 4793490)) {
            Object focusedSlot = composerImpl.rememberedValue();
            SlotMarker empty = ComposerSlots.EMPTY;
            if (focusedSlot == empty) {
                focusedSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(focusedSlot);
            }
            MutableState2 focused = (MutableState2) focusedSlot;
            boolean compactDevice = DeviceModeKt.isCompactDevice(composerImpl, 0);
            CornerShape shape = DpFactory.rounded(8.0F);
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            ComposableFilter fillWidth = ModifierSizing.fillMaxWidth(base, 1.0F);
            float posterHeight = 64.0F;
            // The band is 78 high, or 64 on compact devices. The image inside is 64 high, or 52 on
            // compact, at 2:3.
            ComposableFilter clipped = ModifierUtils.clip(ModifierSizing.height(fillWidth,
                    compactDevice ? 64.0F : 78.0F), shape);
            long fill;
            LivaColors colors;
            // The fill is the accent while focused and the deep surface otherwise. Both branches
            // read the same LivaColors instance into colors for later use.
            if (SoftPosterRow_flo8M7A$lambda$21(focused)) {
                colors = LivaColors.INSTANCE;
                fill = colors.getAccent_0d7_KjU();
            } else {
                colors = LivaColors.INSTANCE;
                fill = colors.getSurfaceDeep_0d7_KjU();
            }
            ShapeValue rectangle = AlignmentValue.RECTANGLE;
            ComposableFilter filled = BackgroundModifier.background(clipped, fill, rectangle)
                    .then(requester != null ? FocusRequesterModifier.focusRequester(base, requester) : base);
            Object focusHandlerSlot = composerImpl.rememberedValue();
            if (focusHandlerSlot == empty) {
                focusHandlerSlot = new FocusStateLambda(3, focused);
                composerImpl.updateRememberedValue(focusHandlerSlot);
            }
            ComposableFilter clickable = catalogClickable(FocusModifier.onFocusChanged(filled,
                    (Callback) focusHandlerSlot), onClick);
            MeasurePolicyType boxPolicy = BoxLayout.measurePolicy(Alignments.topStart, false);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocals();
            ComposableFilter materialized = ComposableLambdaFactory.materialize(composerImpl, clickable);
            NodeConstructor constructor = NodeSetters.constructor;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.set(composerImpl, setMeasurePolicy, boxPolicy);
            NodeSetter setLocals = NodeSetters.setLocals;
            ComposerUpdater.set(composerImpl, setLocals, locals);
            Integer boxedKeyHash = keyHash;
            NodeSetter setKeyHash = NodeSetters.setKeyHash;
            ComposerUpdater.setKeyHash(composerImpl, boxedKeyHash, setKeyHash);
            NodeInitializer deactivatedCheck = NodeSetters.deactivatedCheck;
            ComposerUpdater.init(composerImpl, deactivatedCheck);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.set(composerImpl, setModifier, materialized);
            BoxScopes boxScope = BoxScopes.INSTANCE;
            // dirty >> 15 & 0x7e moves the mark and language slots from bits 16–21 down to bits
            // 1–6, matching WatchTag's first two parameters.
            WatchMarksKt.WatchTag(mark, language, SoftPosterRow_flo8M7A$lambda$21(focused),
                    boxScope.align(base, Alignments.topCenter), compactDevice, composerImpl, dirty >> 15 & 0x7e, 0);
            // The row fills the whole box with 8 of horizontal padding, drawn over the same box
            // that holds the tag.
            ComposableFilter rowArea = ModifierChain.symmetricPaddingDefaults(ModifierSizing.FILL_MAX_SIZE, 8.0F, 0.0F,
                    2);
            VerticalAlignment centerVertically = Alignments.centerVertically;
            RowPolicy rowPolicy = RowPolicies.create(CenterAlignment.START, centerVertically, composerImpl, 48);
            int rowKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap rowLocals = composerImpl.currentLocals();
            ComposableFilter rowMaterialized = ComposableLambdaFactory.materialize(composerImpl, rowArea);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, rowPolicy);
            ComposerUpdater.set(composerImpl, setLocals, rowLocals);
            ConcatKt.applyKeyHash(rowKeyHash, composerImpl, setKeyHash, composerImpl, deactivatedCheck);
            ComposerUpdater.set(composerImpl, setModifier, rowMaterialized);
            // As in PosterCard, the flags swap the title and imageUrl slots to match RemoteImage's
            // parameter order.
            RemoteImageKt.RemoteImage(imageUrl, title,
                    BackgroundModifier.background(ModifierUtils.clip(AspectRatioModifier.aspectRatio(
                    ModifierSizing.height(base, compactDevice ? 52.0F : posterHeight), 0.6666667F),
                    DpFactory.rounded(5.0F)), getSurfaceLight(), rectangle), 120, null,
                    ComposableSingletons$CatalogUiKt.INSTANCE.getLambda$_1973481806$app(), composerImpl,
                    dirty >> 3 & 0xe | 0x30c00 | dirty << 3 & 0x70, 16);
            SpacerComposable.spacer(composerImpl, ModifierSizing.width(base, 12.0F));
            // Text and badge switch to the on-accent colour while focused, so they stay readable
            // on the accent fill.
            long titleColor = SoftPosterRow_flo8M7A$lambda$21(focused) ? colors.getOnAccent_0d7_KjU()
                    : getTextPrimary();
            long fontSize = TextSizes.sp(compactDevice ? 13 : 15);
            long lineHeight = compactDevice ? TextSizes.sp(16) : TextSizes.sp(19);
            TextWeight medium = TextWeight.MEDIUM;
            // The title takes the remaining width through weight 1, at 15 sp with a line height of
            // 19, or 13 and 16 on compact.
            TextComposable.text(title, new RowWeightModifier(1.0F, true), titleColor, fontSize, medium, null, 0L, null,
                    lineHeight, 2, false, 2, 0, null, null, composerImpl, dirty & 0xe | 0x180000, 24960, 239528);
            // Both branches open a group that the end(false) below closes. The badge adds a 6 gap
            // and a 16 icon.
            if (showBadge) {
                composerImpl.startReplaceGroup(1504923393);
                SpacerComposable.spacer(composerImpl, ModifierSizing.width(base, 6.0F));
                DispatcherRef badgeIcon = BadgeIcon.get();
                long badgeTint = SoftPosterRow_flo8M7A$lambda$21(focused) ? colors.getOnAccent_0d7_KjU()
                        : getNeonOrange();
                IconComposable.icon(badgeIcon, null, ModifierSizing.size(base, 16.0F), badgeTint, composerImpl, 432, 0);
            } else {
                composerImpl.startReplaceGroup(1490502379);
            }
            composerImpl.end(false);
            // The dot's flags move sourceColor's slot from bits 10–12 to 1–3 and add 0x180 for its
            // modifier slot.
            MergedLiveKt.SourceDot_YCSmB94(sourceColor, false,
                    ModifierChain.sidePaddingDefaults(base, 6.0F, 0.0F, 0.0F, 0.0F, 14), composerImpl,
                    dirty >> 9 & 0xe | 0x180, 2);
            // The first end closes the row and the second closes the box.
            composerImpl.end(true);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.block = new SoftPosterLambda(title, imageUrl, showBadge, sourceColor, requester, mark, language,
                    onClick, changed, 0);
        }
    }

    private static final boolean SoftPosterRow_flo8M7A$lambda$21(MutableState2 focused) {
        return (Boolean) focused.getValue();
    }

    private static final void SoftPosterRow_flo8M7A$lambda$22(MutableState2 focused, boolean value) {
        focused.setValue(value);
    }

    private static final UnitValue SoftPosterRow_flo8M7A$lambda$24$lambda$23(MutableState2 focused,
            SelectionEvent state) {
        SoftPosterRow_flo8M7A$lambda$22(focused, ((FocusStateValue) state).isFocused());
        return UnitValue.INSTANCE;
    }

    private static final UnitValue SoftPosterRow_flo8M7A$lambda$27(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick, int changed,
            UiComposer composer, int ignored) {
        SoftPosterRow_flo8M7A(title, imageUrl, showBadge, sourceColor, requester, mark, language, onClick, composer,
                BitUtils.updateChangedFlags(changed | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * Public entry that forwards its arguments one to one to the private restart body above, so
     * code outside this class can re-run SoftPosterRow.
     */
    public static UnitValue softPosterRowRestart(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick, int changed,
            UiComposer composer, int ignored) {
        return SoftPosterRow_flo8M7A$lambda$27(title, imageUrl, showBadge, sourceColor, requester, mark, language,
                onClick, changed, composer, ignored);
    }

    /**
     * Forwards to the selector's restart body with the same argument order, including the unused
     * int.
     */
    public static UnitValue arrowSelectorRestart(List options, String selected, int count, boolean compact,
            boolean secondary, Callback onSelect, ComposableFilter modifier, Callback sourceColor, int changed,
            int defaults, UiComposer composer, int ignored) {
        return CatalogArrowSelector$lambda$80(options, selected, count, compact, secondary, onSelect, modifier,
                sourceColor, changed, defaults, composer, ignored);
    }

    /**
     * Public entry for the selector's transition, reading the direction state each time it runs.
     */
    public static TransitionPair arrowTransition(MutableState2 direction, TransitionScope transitionScope) {
        return CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$60$lambda$59(direction, transitionScope);
    }

    // Confirm keys are consumed on both key down and key up; the click fires on key up.
    public static final ComposableFilter catalogClickable(ComposableFilter modifier, Action0 $onClick) {
        // Chains a key handler before clickable. The handler answers only confirm keys and passes
        // everything else on, and clickable gets onClick for pointer clicks.
        return ClickModifier.clickable(KeyEventModifier.onKeyEvent(modifier, new Callback() {
            @Override
            public Object invoke(Object o) {
                return invoke_ZmokQxo(((KeyEventWrapper) o).nativeEvent);
            }

            public final Boolean invoke_ZmokQxo(KeyEvent event) {
                boolean handled;
                // Keys other than confirm keys return false, so arrows, back and other keys keep
                // travelling to focus navigation and outer handlers.
                if (!CatalogUiKt.isConfirmKey(event.getKeyCode())) {
                    handled = false;
                } else {
                    // Action 1 is KeyEvent.ACTION_UP. Returning true for these keys means the
                    // clickable further down the chain does not get them, so a confirm press
                    // reaches onClick only through this handler.
                    if (event.getAction() == 1) {
                        $onClick.invoke();
                    }
                    handled = true;
                }
                return handled;
            }
        }), false, null, $onClick, 15);
    }

    /**
     * Public entry for one animated label copy, forwarding the key it is asked to show.
     */
    public static UnitValue arrowContent(List options, boolean compact, Callback sourceColor, int count,
            MutableState2 focused, AnimatedScope animatedScope, String key, UiComposer composer, int changed) {
        return CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$63(options, compact, sourceColor, count,
                focused, animatedScope, key, composer, changed);
    }

    /**
     * Public entry for a menu item click. It sets direction, closes the menu, reports the key and
     * refocuses the bar.
     */
    public static UnitValue arrowMenuItemClick(List options, Event option, Callback onSelect,
            MenuColumnScope menuScope, String selected, MutableState2 direction, MutableState2 menuOpen,
            Item requester) {
        return CatalogArrowSelector$lambda$79$lambda$78$lambda$77$lambda$76$lambda$75(options, option, onSelect,
                menuScope, selected, direction, menuOpen, requester);
    }

    public static UnitValue softPosterFocusChange(MutableState2 focused, SelectionEvent state) {
        return SoftPosterRow_flo8M7A$lambda$24$lambda$23(focused, state);
    }

    public static UnitValue metaChipRestart(String label, int changed, UiComposer composer, int ignored) {
        return MetaChip$lambda$37(label, changed, composer, ignored);
    }

    /**
     * These getters read LivaColors on every call instead of storing a value, so each returns
     * whatever LivaColors gives at that moment.
     */
    public static final long getBackground() {
        return LivaColors.INSTANCE.getBackground_0d7_KjU();
    }

    public static final long getBorderDark() {
        return LivaColors.INSTANCE.getBorder_0d7_KjU();
    }

    public static final long getFocusedFill() {
        return LivaColors.INSTANCE.getFocusedFill_0d7_KjU();
    }

    public static final CornerShape getItemShape() {
        return ItemShape;
    }

    /**
     * Returns the theme accent. The selector borders, arrows, bars and badges in this file all use
     * this value.
     */
    public static final long getNeonOrange() {
        return LivaColors.INSTANCE.getAccent_0d7_KjU();
    }

    public static final long getNeonOrangeLight() {
        return LivaColors.INSTANCE.getAccentLight_0d7_KjU();
    }

    /**
     * Returns the same shared shape instance that PosterCard clips and borders with.
     */
    public static final CornerShape getPosterShape() {
        return PosterShape;
    }

    public static final long getSelectedFill() {
        return LivaColors.INSTANCE.getSelectedFill_0d7_KjU();
    }

    public static final long getSurfaceDark() {
        return LivaColors.INSTANCE.getSurfaceDeep_0d7_KjU();
    }

    public static final long getSurfaceLight() {
        return LivaColors.INSTANCE.getSurface_0d7_KjU();
    }

    public static final long getTextPrimary() {
        return LivaColors.INSTANCE.getTextPrimary_0d7_KjU();
    }

    public static final long getTextSecondary() {
        return LivaColors.INSTANCE.getTextSecondary_0d7_KjU();
    }

    /**
     * Public entry for the dropdown's item list. It runs with the selector's remembered states.
     */
    public static UnitValue arrowMenuContent(List options, String selected, Callback onSelect, boolean compact,
            Callback sourceColor, MutableState2 focused, MutableState2 direction, MutableState2 menuOpen,
            Item requester, MenuColumnScope menuScope, UiComposer composer, int changed) {
        return CatalogArrowSelector$lambda$79$lambda$78(options, selected, onSelect, compact, sourceColor, focused,
                direction, menuOpen, requester, menuScope, composer, changed);
    }

    public static UnitValue posterCardRestart(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick, int changed,
            int defaults, UiComposer composer, int ignored) {
        return PosterCard_EoQKNkA$lambda$19(title, imageUrl, showBadge, sourceColor, requester, mark, language,
                onClick, changed, defaults, composer, ignored);
    }

    // DPAD_CENTER, ENTER and NUMPAD_ENTER.
    private static final boolean isConfirmKey(int keyCode) {
        // isConfirmKey has no other caller in this file, so a key code added here applies to every
        // control built with catalogClickable.
        return keyCode == 23 || keyCode == 66 || keyCode == 160;
    }

    /**
     * Public entry for the enter offset, a third of the width times the sign.
     */
    public static int slideInOffset(int sign, int width) {
        return CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$60$lambda$59$lambda$57(sign, width);
    }

    public static UnitValue arrowMenuItemText(Event option, boolean isSelected, boolean compact, Callback sourceColor,
            MutableState2 focused, UiComposer composer, int changed) {
        return CatalogArrowSelector$lambda$79$lambda$78$lambda$77$lambda$72(option, isSelected, compact, sourceColor,
                focused, composer, changed);
    }

    public static UnitValue posterFocusChange(MutableState2 focused, SelectionEvent state) {
        return PosterCard_EoQKNkA$lambda$16$lambda$15(focused, state);
    }

    /**
     * Passes BoxScopes.INSTANCE only because the body takes a box scope parameter. The body does
     * not use it.
     */
    public static UnitValue arrowMenuDismiss(MutableState2 menuOpen, Item requester) {
        return CatalogArrowSelector$lambda$79$lambda$70$lambda$69(BoxScopes.INSTANCE, menuOpen, requester);
    }

    public static UnitValue metaChipBlankRestart(String label, int changed, UiComposer composer, int ignored) {
        return MetaChip$lambda$35(label, changed, composer, ignored);
    }

    // Trims the address and defaults to http:// when no scheme is given.
    public static final String normalizeServerUrl(String url) {
        // The whitespace trim runs first, so spaces after a trailing slash do not stop the slash
        // trim. For example, ' abc/ ' becomes 'abc' before the scheme check.
        String trimmed = StringHelpers.trimEnd(TextJoinKt.trimWhitespace(url, url), '/');
        return !PrefixHelpers.startsWith(trimmed, "http://", true) && !PrefixHelpers.startsWith(trimmed, "https://", true)
                ? "http://".concat(trimmed) : trimmed;
    }

    /**
     * Public entry for the action button's focus callback, which copies isFocused into its state.
     */
    public static UnitValue actionFocusChange(MutableState2 focused, SelectionEvent state) {
        return CatalogActionButton$lambda$32$lambda$31(focused, state);
    }

    public static UnitValue arrowFocusChange(MutableState2 focused, SelectionEvent state) {
        return CatalogArrowSelector$lambda$79$lambda$51$lambda$50(focused, state);
    }

    public static UnitValue posterCardSoftRestart(String title, String imageUrl, boolean showBadge,
            ColorValue sourceColor, Item requester, WatchMark mark, AppLanguage language, Action0 onClick, int changed,
            int defaults, UiComposer composer, int ignored) {
        return PosterCard_EoQKNkA$lambda$11(title, imageUrl, showBadge, sourceColor, requester, mark, language,
                onClick, changed, defaults, composer, ignored);
    }

    /**
     * Public entry for the exit offset, the mirror of slideInOffset.
     */
    public static int slideOutOffset(int sign, int width) {
        return CatalogArrowSelector$lambda$79$lambda$67$lambda$64$lambda$60$lambda$59$lambda$58(sign, width);
    }

    /**
     * Public entry for the action button's restart body, forwarding the same arguments.
     */
    public static UnitValue actionButtonRestart(String label, DispatcherRef icon, boolean active, Item requester,
            Action0 onClick, int changed, int defaults, UiComposer composer, int ignored) {
        return CatalogActionButton$lambda$34(label, icon, active, requester, onClick, changed, defaults, composer,
                ignored);
    }

    /**
     * Public entry for a category row's focus callback. It calls onFocus only when focus is
     * gained.
     */
    public static UnitValue categoryFocusChange(Action0 onFocus, MutableState2 focused, SelectionEvent state) {
        return CatalogCategoryItem__rLSDb8$lambda$5$lambda$4(onFocus, focused, state);
    }

    /**
     * Public entry that applies a row's non-null focus link targets.
     */
    public static UnitValue categoryFocusLinks(Item firstTarget, Item secondTarget, Item thirdTarget,
            FocusLinks links) {
        return CatalogCategoryItem__rLSDb8$lambda$7$lambda$6(firstTarget, secondTarget, thirdTarget, links);
    }

    /**
     * Public entry for a category row's restart body, passing both flag ints and the defaults mask
     * through.
     */
    public static UnitValue categoryItemRestart(boolean compact, String title, ColorValue sourceColor,
            boolean selected, Action0 onFocus, Action0 onClick, Item requester, Action0 onLongPress, Boolean checked,
            Item firstTarget, Item secondTarget, Item thirdTarget, boolean locked, int changed, int changed1,
            int defaults, UiComposer composer, int ignored) {
        return CatalogCategoryItem__rLSDb8$lambda$10(compact, title, sourceColor, selected, onFocus, onClick,
                requester, onLongPress, checked, firstTarget, secondTarget, thirdTarget, locked, changed, changed1,
                defaults, composer, ignored);
    }
}
