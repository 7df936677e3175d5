/*
 * Draws the player's on-screen controls through a composer: brightness and volume bars in a
 * rounded veil panel, a square header icon button and a round overlay button, each button tracking
 * its own focus, answering D-pad center and Enter keys and coloring itself from LivaColors. The
 * four composables fold their arguments into a dirty bitmask, run their body only when a parameter
 * is flagged changed or a run is forced, and give any returned restart scope a lambda that calls
 * them again with the same arguments. rememberBrightnessController finds the Activity behind the
 * local Context, keeps one BrightnessController for it and keys a disposable effect on that
 * controller.
 */
package com.galvotia.player.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.galvotia.player.ui.theme.LivaColors;

import unnamed.Action0;
import unnamed.AlignmentValue;
import unnamed.BackgroundModifier;
import unnamed.BitMaskUtils;
import unnamed.BoxLayout;
import unnamed.Callback;
import unnamed.CallbackWrapper;
import unnamed.CenterAlignment;
import unnamed.CheckEvent;
import unnamed.ClickableModifier;
import unnamed.ColorValue;
import unnamed.ComposableFilter;
import unnamed.ComposableLambdaFactory;
import unnamed.ComposableLambdas;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.ComposerUpdater;
import unnamed.CompositionLocal;
import unnamed.CoroutineScopeFactory;
import unnamed.DispatcherRef;
import unnamed.DisposableHandle;
import unnamed.Dp;
import unnamed.DpFactory;
import unnamed.EmptyComposerMarker;
import unnamed.EmptyComposerSlot;
import unnamed.FloatUtils;
import unnamed.FocusModifier;
import unnamed.FontWeight;
import unnamed.IconComposable;
import unnamed.IconFocusCallback;
import unnamed.ImagePainterFactory;
import unnamed.Item;
import unnamed.ItemBuilder;
import unnamed.KeyEventWrapper;
import unnamed.KeyInputModifier;
import unnamed.LocalMap;
import unnamed.MaterialThemeHelper;
import unnamed.MeasurePolicy;
import unnamed.MeasurePolicyType;
import unnamed.ModifierBuilder;
import unnamed.ModifierChain;
import unnamed.ModifierCompanion;
import unnamed.ModifierExtensions;
import unnamed.ModifierSizing;
import unnamed.ModifierUtils;
import unnamed.MutableState2;
import unnamed.NodeCompanion;
import unnamed.NodeFactory;
import unnamed.NodeKeyHelper;
import unnamed.NodeSetter;
import unnamed.NodeSetters;
import unnamed.NoopPainterFactory;
import unnamed.PageFetcher;
import unnamed.PainterFactory;
import unnamed.RecomposeScope;
import unnamed.RoundedShape;
import unnamed.RowMeasurePolicy;
import unnamed.RowWeightModifier;
import unnamed.SearchQuery;
import unnamed.SelectionEvent;
import unnamed.SemanticsSetter;
import unnamed.ShapeValue;
import unnamed.SpacerComposable;
import unnamed.StateFactory;
import unnamed.SurfaceComposable;
import unnamed.TagModifier;
import unnamed.TextComposable;
import unnamed.TextUnitFactory;
import unnamed.ToggleCallback;
import unnamed.UnitValue;
import unnamed.VerticalAlignment;

public final class PlayerControlsKt {
    /**
     * Shows brightness as a bar with a whole-number percentage. In changed and dirty, brightness
     * uses bits 1-2 and modifier bits 4-5; the composer's answer sets 4 or 2 for brightness and 32
     * or 16 for modifier, the higher value meaning changed. Value 2 in defaultsChanged marks
     * modifier as omitted: it is flagged 0x30, both low bits, and replaced with
     * ModifierCompanion.Default before use.
     */
    public static final void BrightnessIndicator(float brightness, ComposableFilter modifier, Composer composer, int changed, int defaultsChanged) {
        ComposerImpl m = (ComposerImpl) composer;
        m.startRestartGroup(349581423);
        int dirty;
        // Flags the caller already supplied for brightness are kept; the composer compares the
        // value itself only when bits 1-2 of changed are clear.
        if ((changed & 6) == 0) {
            dirty = (m.changed(brightness) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefault = defaultsChanged & 2;
        if (modifierDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= m.changed(modifier) ? 32 : 16;
        }
        // 0x13 keeps bit 0 and the lowest flag bit of each parameter, and the result is 18 only
        // when both read as unchanged, so the second argument is true whenever something changed.
        // Example: a new brightness gives 4, a defaulted modifier gives 0x30, dirty is 0x34,
        // masked it is 16 and the body runs; an unchanged brightness gives 0x32, masked 18, and
        // the call falls to skipToGroupEnd unless bit 0 forces it.
        if (m.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            if (modifierDefault != 0) {
                modifier = ModifierCompanion.Default;
            }
            // Out-of-range input is clamped, so -0.2 draws an empty bar reading 0% and 1.4 a full
            // bar reading 100%.
            float clamped = FloatUtils.clamp(brightness, 0.0F, 1.0F);
            ComposableFilter panel = ModifierSizing.fraction(modifier, 0.42F);
            long overlayPanel = getOverlayPanel();
            // The content lambda captures the clamped value, so the bar and the label inside the
            // panel both work from the 0-1 range; the panel gets 22-unit rounded corners and the
            // veil color.
            SurfaceComposable.surface(panel, DpFactory.radius(22.0F), overlayPanel, 0.0F,
                    ComposableLambdas.create(1288784692, (PageFetcher) (given0, given1) -> invokeBrightnessContent(clamped, (Composer) given0, (Integer) given1), m), m,
                    12607488, 104);
        } else {
            m.skipToGroupEnd();
        }
        // modifier is reassigned above, so this final copy is what the restart lambda can capture;
        // after a default it holds ModifierCompanion.Default, and the unchanged defaultsChanged
        // makes the rerun substitute the default again.
        ComposableFilter modifierOut = modifier;
        RecomposeScope scope = m.endRestartGroup();
        // When the composer returns a scope, its block reruns BrightnessIndicator with these same
        // arguments and flags.
        if (scope != null) {
            scope.block = (given0, given1) -> restartBrightnessIndicator(brightness, modifierOut, changed, defaultsChanged,
                    (Composer) given0, (Integer) given1);
        }
    }

    /**
     * Builds the panel content as one row: a 20-unit light-accent icon, a spacer, a rounded track
     * holding an accent box sized from fraction, another spacer and the percentage label. Here
     * changed carries bit 0 as a force flag, and a value of 2 in bits 0-1 means nothing changed,
     * in which case the group is skipped.
     */
    private static final UnitValue brightnessIndicatorContent(float fraction, Composer composer, int changed) {
        boolean shouldRun = (changed & 3) != 2;
        int force = changed & 1;
        ComposerImpl m = (ComposerImpl) composer;
        if (m.shouldExecute(force, shouldRun)) {
            ModifierCompanion base = ModifierCompanion.Default;
            ComposableFilter padded = ModifierChain.paddingHV(base, 16.0F, 11.0F);
            VerticalAlignment alignment = MaterialThemeHelper.horizontalBiasCenter;
            MeasurePolicy rowPolicy = RowMeasurePolicy.rowPolicy(CenterAlignment.Center, alignment, m, 48);
            int hashCode = Long.hashCode(m.compositionId);
            LocalMap localMap = m.currentLocalMap();
            ComposableFilter rowModifier = ComposableLambdaFactory.rememberModifier(m, padded);
            NodeCompanion.instance.getClass();
            NodeFactory constructor = NodeSetters.constructor;
            // Every node here is emitted in the same order: start it, create it when inserting or
            // reuse the existing one, then set measure policy, local map, composite key hash,
            // semantics applier and modifier, and close it with endGroup(true).
            m.startNode();
            if (m.inserting) {
                m.createNode(constructor);
            } else {
                m.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.set(m, setMeasurePolicy, rowPolicy);
            NodeSetter setLocalMap = NodeSetters.setLocalMap;
            ComposerUpdater.set(m, setLocalMap, localMap);
            Integer integer = hashCode;
            NodeSetter setKeyHash = NodeSetters.setCompositeKeyHash;
            ComposerUpdater.setInt(m, integer, setKeyHash);
            SemanticsSetter applier = NodeSetters.nodeApplier;
            ComposerUpdater.setSemantics(m, applier);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.set(m, setModifier, rowModifier);
            DispatcherRef icon = PainterFactory.create();
            long overlayOrangeLight = getOverlayOrangeLight();
            IconComposable.icon(icon, null, ModifierSizing.size(base, 20.0F), overlayOrangeLight, m, 432, 0);
            SpacerComposable.spacer(m, ModifierSizing.height(base, 12.0F));
            // The track takes a row weight of 1, a size of 6 from ModifierSizing.fill and the
            // default corner radius, with the border color behind it; its box aligns children
            // top-start so the fill begins at the track's start.
            ComposableFilter track = ModifierUtils.clip(ModifierSizing.fill(new RowWeightModifier(1.0F, true), 6.0F), DpFactory.defaultRadius());
            long overlayTrack = getOverlayTrack();
            RoundedShape shape = AlignmentValue.Default;
            ComposableFilter trackBg = BackgroundModifier.background(track, overlayTrack, shape);
            MeasurePolicyType boxPolicy = BoxLayout.boxPolicy(MaterialThemeHelper.alignTopStart, false);
            int hashCode1 = Long.hashCode(m.compositionId);
            LocalMap localMap1 = m.currentLocalMap();
            ComposableFilter boxModifier = ComposableLambdaFactory.rememberModifier(m, trackBg);
            m.startNode();
            if (m.inserting) {
                m.createNode(constructor);
            } else {
                m.useNode();
            }
            ComposerUpdater.set(m, setMeasurePolicy, boxPolicy);
            ComposerUpdater.set(m, setLocalMap, localMap1);
            NodeKeyHelper.updateCompositeKeyHash(hashCode1, m, setKeyHash, m, applier);
            ComposerUpdater.set(m, setModifier, boxModifier);
            // The accent fill is sized from fraction through ModifierSizing.fraction and clipped
            // with the same radius as the track; the endGroup(true) that follows closes the track
            // box.
            BoxLayout.box(BackgroundModifier.background(ModifierUtils.clip(ModifierSizing.weight(ModifierSizing.fraction(base, fraction), 1.0F), DpFactory.defaultRadius()), getOverlayOrange(), shape), m, 0);
            m.endGroup(true);
            SpacerComposable.spacer(m, ModifierSizing.height(base, 12.0F));
            // The label truncates rather than rounds: 0.507 becomes 50.7, the int cast drops it to
            // 50, and the text reads 50%.
            TextComposable.text((int) (fraction * 100.0F) + "%", null, getOverlayText(), TextUnitFactory.sp(12), FontWeight.Bold, null, 0L, null, 0L, 0, false, 0,
                    0, null, null, m, 1597440, 0, 262058);
            // Closes the row node started at the top.
            m.endGroup(true);
        } else {
            m.skipToGroupEnd();
        }
        return UnitValue.Unit;
    }

    /**
     * Restart entry for BrightnessIndicator: it passes changed with bit 0 set through
     * BitMaskUtils.or, making the first shouldExecute argument nonzero, and keeps defaultsChanged;
     * changedFlags is not read.
     */
    private static final UnitValue BrightnessIndicator$lambda$30(float brightness, ComposableFilter modifier, int changed, int defaultsChanged,
            Composer composer, int changedFlags) {
        BrightnessIndicator(brightness, modifier, composer, BitMaskUtils.or(changed | 1), defaultsChanged);
        return UnitValue.Unit;
    }

    /**
     * Square header button of livaButtonSize with 12-unit rounded corners that keeps its focus in
     * remembered state, restyles fill, border and icon tint while focused, wires up to four focus
     * neighbours and runs onClick on taps and on the confirm keys. Its nine parameters take three
     * flag bits each from bit 1 in declaration order, so onClick sits at bits 25-27. Values 4
     * through 0x80 in defaultsChanged mark focusRequester, the four neighbours and iconScale as
     * omitted.
     */
    public static final void HeaderIconButton(DispatcherRef painter, String contentDescription, Item focusRequester, Item leftItem,
            Item rightItem, Item topItem, Item bottomItem, float iconScale, Action0 onClick, Composer composer, int changed,
            int defaultsChanged) {
        int dirty = changed;
        // Dereferencing painter and onClick makes a null argument fail with a NullPointerException
        // before the restart group starts.
        painter.getClass();
        onClick.getClass();
        ComposerImpl m = (ComposerImpl) composer;
        m.startRestartGroup(-503441413);
        if ((changed & 6) == 0) {
            dirty = (m.changed(painter) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= m.changed(contentDescription) ? 32 : 16;
        }
        // Each defaultable parameter follows one rule: when omitted it is flagged with both low
        // bits, here 0x180, so it never reads as changed; caller-supplied flags are kept; only
        // otherwise does the composer compare it. The local copy is replaced later only when the
        // default is taken.
        int requesterDefault = defaultsChanged & 4;
        Item requester;
        if (requesterDefault != 0) {
            dirty |= 0x180;
            requester = focusRequester;
        } else if ((changed & 0x180) == 0) {
            requester = focusRequester;
            dirty |= m.changed(focusRequester) ? 256 : 128;
        } else {
            requester = focusRequester;
        }
        int leftDefault = defaultsChanged & 8;
        Item left;
        if (leftDefault != 0) {
            dirty |= 0xc00;
            left = leftItem;
        } else if ((changed & 0xc00) == 0) {
            left = leftItem;
            dirty |= m.changed(leftItem) ? 2048 : 1024;
        } else {
            left = leftItem;
        }
        int rightDefault = defaultsChanged & 0x10;
        Item right;
        if (rightDefault != 0) {
            dirty |= 0x6000;
            right = rightItem;
        } else if ((changed & 0x6000) == 0) {
            right = rightItem;
            dirty |= m.changed(rightItem) ? 16384 : 8192;
        } else {
            right = rightItem;
        }
        int topDefault = defaultsChanged & 0x20;
        Item top;
        if (topDefault != 0) {
            dirty |= 0x30000;
            top = topItem;
        } else {
            top = topItem;
            if ((changed & 0x30000) == 0) {
                dirty |= m.changed(topItem) ? 131072 : 65536;
            }
        }
        int bottomDefault = defaultsChanged & 0x40;
        Item bottom;
        if (bottomDefault != 0) {
            dirty |= 0x180000;
            bottom = bottomItem;
        } else {
            bottom = bottomItem;
            if ((changed & 0x180000) == 0) {
                dirty |= m.changed(bottomItem) ? 1048576 : 524288;
            }
        }
        int scaleDefault = defaultsChanged & 0x80;
        if (scaleDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= m.changed(iconScale) ? 8388608 : 4194304;
        }
        // onClick is compared with changedInstance, and having no default, its flags are resolved
        // here whenever the caller gave none.
        if ((changed & 0x6000000) == 0) {
            dirty |= m.changedInstance(onClick) ? 67108864 : 33554432;
        }
        // 0x2492493 keeps bit 0 and the lowest flag bit of all nine parameters; only 38347922
        // means every parameter reads unchanged with no force, so any changed argument makes the
        // body run.
        if (m.shouldExecute(dirty & 1, (dirty & 0x2492493) != 38347922)) {
            // Defaults are applied only inside the running branch: an omitted requester or
            // neighbour becomes null, meaning no tag and no neighbour, and an omitted scale
            // becomes 1.
            if (requesterDefault != 0) {
                requester = null;
            }
            if (leftDefault != 0) {
                left = null;
            }
            if (rightDefault != 0) {
                right = null;
            }
            if (topDefault != 0) {
                top = null;
            }
            if (bottomDefault != 0) {
                bottom = null;
            }
            if (scaleDefault != 0) {
                iconScale = 1.0F;
            }
            // The focus flag starts false, is created only on first composition and is read back
            // from the same slot afterwards. Remembered values come back in call order, so these
            // remember blocks must keep their order across compositions.
            Object o = m.rememberedValue();
            EmptyComposerMarker empty = EmptyComposerSlot.Empty;
            if (o == empty) {
                o = StateFactory.mutableStateOf(Boolean.FALSE);
                m.updateRememberedValue(o);
            }
            MutableState2 focused = (MutableState2) o;
            // Focused: focused fill, border width 2 and the light accent border. Unfocused:
            // surface fill, width 1 and the dark border. Clip and border both use 12-unit corners.
            float buttonSize = DeviceModeKt.livaButtonSize(m, 0);
            ModifierCompanion base = ModifierCompanion.Default;
            ComposableFilter decorated = ModifierExtensions.withBorder(BackgroundModifier.background(ModifierUtils.clip(ModifierSizing.size(base, buttonSize), DpFactory.radius(12.0F)),
                    isHeaderFocused(focused) ? LivaColors.INSTANCE.getFocusedFill_0d7_KjU() : getSurfaceLight(),
                    AlignmentValue.Default), isHeaderFocused(focused) ? 2.0F : 1.0F,
                    isHeaderFocused(focused) ? getNeonOrangeLight() : getBorderDark(), DpFactory.radius(12.0F));
            // The focus callback only wraps the same state object, so it is remembered once with
            // no keys and reused from then on.
            Object focusCallback = m.rememberedValue();
            if (focusCallback == empty) {
                focusCallback = new ToggleCallback(4, focused);
                m.updateRememberedValue(focusCallback);
            }
            // The requester tag is chained only for a non-null focusRequester; otherwise the bare
            // companion is chained instead.
            ComposableFilter withFocus = ModifierBuilder.clickable(decorated, (Callback) focusCallback).then(requester != null ? TagModifier.withTag(base, requester) : base);
            // Each test reads one neighbour's three flag bits, left at bit 10, right at 13, top at
            // 16 and bottom at 19, and is true only for the changed pattern 2; a defaulted
            // neighbour carries 3 there and never triggers a rebuild.
            int neighborsChanged = ((dirty & 0x1c00) == 2048 ? 1 : 0) | ((0xe000 & dirty) == 16384 ? 1 : 0)
                    | ((0x70000 & dirty) == 131072 ? 1 : 0) | ((0x380000 & dirty) == 1048576 ? 1 : 0);
            Object neighbors = m.rememberedValue();
            // The neighbour callback captures the four items, so it is rebuilt when any of them
            // changed; otherwise the remembered callback and its items are reused.
            if (neighborsChanged != 0 || neighbors == empty) {
                neighbors = new IconFocusCallback(left, right, top, bottom, 1);
                m.updateRememberedValue(neighbors);
            }
            ComposableFilter withNeighbors = FocusModifier.onFocus(withFocus, (Callback) neighbors);
            // onClick's flags sit at bits 25-27. The key handler below captures onClick, so it is
            // rebuilt when onClick is flagged changed; reusing it would keep calling the previous
            // lambda.
            int clickChanged = (0xe000000 & dirty) == 67108864 ? 1 : 0;
            Object keyHandler = m.rememberedValue();
            if (clickChanged != 0 || keyHandler == empty) {
                keyHandler = new Callback() {
                    @Override
                    public Object invoke(Object wrapped) {
                        return invoke_ZmokQxo(((KeyEventWrapper) wrapped).nativeKeyEvent);
                    }

                    // Works on the platform KeyEvent; every key other than the three confirm keys
                    // is reported unhandled.
                    public final Boolean invoke_ZmokQxo(KeyEvent event) {
                        event.getClass();
                        int keyCode = event.getKeyCode();
                        boolean handled;
                        // D-pad center, Enter and numpad Enter click on key up
                        if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
                            handled = false;
                        } else {
                            // Down events are consumed as well without calling onClick, so each
                            // press calls it once.
                            if (event.getAction() == 1) {
                                onClick.invoke();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                };
                m.updateRememberedValue(keyHandler);
            }
            // Taps reach the same onClick through ClickableModifier, applied last on top of the
            // key, neighbour and focus modifiers built above.
            ComposableFilter clickable = ClickableModifier.clickable(KeyInputModifier.onKey(withNeighbors, (Callback) keyHandler), false, null, onClick, 15);
            MeasurePolicyType boxPolicy = BoxLayout.boxPolicy(MaterialThemeHelper.alignCenter, false);
            int hashCode = Long.hashCode(m.compositionId);
            LocalMap localMap = m.currentLocalMap();
            ComposableFilter boxModifier = ComposableLambdaFactory.rememberModifier(m, clickable);
            NodeCompanion.instance.getClass();
            NodeFactory constructor = NodeSetters.constructor;
            m.startNode();
            if (m.inserting) {
                m.createNode(constructor);
            } else {
                m.useNode();
            }
            ComposerUpdater.set(m, NodeSetters.setMeasurePolicy, boxPolicy);
            ComposerUpdater.set(m, NodeSetters.setLocalMap, localMap);
            ComposerUpdater.setInt(m, hashCode, NodeSetters.setCompositeKeyHash);
            ComposerUpdater.setSemantics(m, NodeSetters.nodeApplier);
            ComposerUpdater.set(m, NodeSetters.setModifier, boxModifier);
            // Icon tint turns to the light accent while focused.
            long tint = isHeaderFocused(focused) ? getNeonOrangeLight() : getNeonOrange();
            // Icon size is livaButtonIconSize times iconScale: with an icon size of 24 and a scale
            // of 0.75 the icon is 18. dirty & 0x7e passes on the flags of painter and
            // contentDescription, which occupy the icon's first two parameter slots.
            IconComposable.icon(painter, contentDescription, ModifierSizing.size(base, DeviceModeKt.livaButtonIconSize(m, 0) * iconScale), tint, m, dirty & 0x7e, 0);
            m.endGroup(true);
        } else {
            m.skipToGroupEnd();
        }
        // Final copies for the restart lambda; after defaults they hold null or 1, and since
        // defaultsChanged is passed on unchanged the rerun applies the defaults again.
        Item leftOut = left;
        Item topOut = top;
        Item rightOut = right;
        RecomposeScope scope = m.endRestartGroup();
        if (scope != null) {
            Item requesterOut = requester;
            Item bottomOut = bottom;
            float scaleOut = iconScale;
            scope.block = (given0, given1) -> restartHeaderIconButton(painter, contentDescription, requesterOut, leftOut, rightOut,
                    topOut, bottomOut, scaleOut, onClick, changed, defaultsChanged, (Composer) given0, (Integer) given1);
        }
    }

    /**
     * Reads the remembered focus flag; the state must hold a Boolean.
     */
    private static final boolean isHeaderFocused(MutableState2 mutableState2) {
        return (Boolean) mutableState2.getValue();
    }

    private static final void setHeaderFocused(MutableState2 mutableState2, boolean value) {
        mutableState2.setValue(Boolean.valueOf(value));
    }

    /**
     * Stores the focus event's checked value into the flag; the event must be a CheckEvent or the
     * cast throws ClassCastException.
     */
    private static final UnitValue HeaderIconButton$lambda$4$lambda$3(MutableState2 mutableState2, SelectionEvent event) {
        event.getClass();
        setHeaderFocused(mutableState2, ((CheckEvent) event).isChecked());
        return UnitValue.Unit;
    }

    /**
     * Sets only the neighbours that were given; for a null item that direction of the builder is
     * left as it was.
     */
    private static final UnitValue HeaderIconButton$lambda$6$lambda$5(Item left, Item right, Item top, Item bottom, ItemBuilder builder) {
        builder.getClass();
        if (left != null) {
            builder.setLeft(left);
        }
        if (right != null) {
            builder.setRight(right);
        }
        if (top != null) {
            builder.setTop(top);
        }
        if (bottom != null) {
            builder.setBottom(bottom);
        }
        return UnitValue.Unit;
    }

    /**
     * Restart entry for HeaderIconButton: same arguments, changed with bit 0 set, defaultsChanged
     * kept, changedFlags unused.
     */
    private static final UnitValue HeaderIconButton$lambda$9(DispatcherRef painter, String contentDescription, Item focusRequester,
            Item leftItem, Item rightItem, Item topItem, Item bottomItem, float iconScale, Action0 onClick, int changed,
            int defaultsChanged, Composer composer, int changedFlags) {
        HeaderIconButton(painter, contentDescription, focusRequester, leftItem, rightItem, topItem, bottomItem, iconScale, onClick,
                composer, BitMaskUtils.or(changed | 1), defaultsChanged);
        return UnitValue.Unit;
    }

    /**
     * Round overlay control with optional explicit button and icon sizes, a selected look, an
     * optional border and the same focus state and confirm-key handling as the header button, but
     * without focus neighbours. Values 4 through 0x80 in defaultsChanged mark selected,
     * focusRequester, buttonSize, iconSize, showBorder and modifier as omitted; they become false,
     * null, device button size, device icon size, true and ModifierCompanion.Default.
     */
    public static final void OverlayControlButton_aQcPovo(DispatcherRef painter, String contentDescription, boolean selected,
            Item focusRequester, Dp buttonSize, Dp iconSize, boolean showBorder, ComposableFilter modifier, Action0 onClick,
            Composer composer, int changed, int defaultsChanged) {
        int dirty = changed;
        // A null painter or onClick fails here with a NullPointerException.
        painter.getClass();
        onClick.getClass();
        ComposerImpl m = (ComposerImpl) composer;
        m.startRestartGroup(-590794775);
        if ((changed & 6) == 0) {
            dirty = (m.changed(painter) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= m.changed(contentDescription) ? 32 : 16;
        }
        int selectedDefault = defaultsChanged & 4;
        if (selectedDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= m.changed(selected) ? 256 : 128;
        }
        int requesterDefault = defaultsChanged & 8;
        if (requesterDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= m.changed(focusRequester) ? 2048 : 1024;
        }
        int buttonSizeDefault = defaultsChanged & 0x10;
        Dp buttonSizeValue;
        if (buttonSizeDefault != 0) {
            dirty |= 0x6000;
            buttonSizeValue = buttonSize;
        } else if ((changed & 0x6000) == 0) {
            buttonSizeValue = buttonSize;
            dirty |= m.changed(buttonSize) ? 16384 : 8192;
        } else {
            buttonSizeValue = buttonSize;
        }
        int iconSizeDefault = defaultsChanged & 0x20;
        Dp iconSizeValue;
        if (iconSizeDefault != 0) {
            dirty |= 0x30000;
            iconSizeValue = iconSize;
        } else if ((0x30000 & changed) == 0) {
            iconSizeValue = iconSize;
            dirty |= m.changed(iconSize) ? 131072 : 65536;
        } else {
            iconSizeValue = iconSize;
        }
        int borderDefault = defaultsChanged & 0x40;
        if (borderDefault != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= m.changed(showBorder) ? 1048576 : 524288;
        }
        int modifierDefault = defaultsChanged & 0x80;
        if (modifierDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= m.changed(modifier) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            dirty |= m.changedInstance(onClick) ? 67108864 : 33554432;
        }
        // requester and current are assigned in both branches, so the restart lambda always
        // captures a value: the resolved ones when the body runs, the caller's when it is skipped.
        Item requester;
        ComposableFilter current;
        if (m.shouldExecute(dirty & 1, (dirty & 0x2492493) != 38347922)) {
            if (selectedDefault != 0) {
                selected = false;
            }
            if (requesterDefault != 0) {
                requester = null;
            } else {
                requester = focusRequester;
            }
            if (buttonSizeDefault != 0) {
                buttonSizeValue = null;
            }
            if (iconSizeDefault != 0) {
                iconSizeValue = null;
            }
            // An omitted showBorder means a border is drawn.
            showBorder = borderDefault != 0 ? true : showBorder;
            ComposableFilter base = ModifierCompanion.Default;
            if (modifierDefault != 0) {
                current = base;
            } else {
                current = modifier;
            }
            Object o = m.rememberedValue();
            EmptyComposerMarker empty = EmptyComposerSlot.Empty;
            if (o == empty) {
                o = StateFactory.mutableStateOf(Boolean.FALSE);
                m.updateRememberedValue(o);
            }
            MutableState2 focused = (MutableState2) o;
            float size;
            // A null button size, whether omitted or passed, falls back to livaButtonSize. Each
            // branch opens its own replaceable group under a distinct key, even the explicit
            // branch whose group is empty, so the composer can tell the branches apart when the
            // size switches between null and a value.
            if (buttonSizeValue == null) {
                m.startReplaceableGroup(-818080295);
                size = DeviceModeKt.livaButtonSize(m, 0);
                m.endGroup(false);
            } else {
                m.startReplaceableGroup(-818080543);
                m.endGroup(false);
                size = buttonSizeValue.value;
            }
            // Sizing is applied to the caller's modifier, so whatever the caller chained comes
            // before size, clip, background and border.
            ComposableFilter sized = ModifierSizing.size(current, size);
            ShapeValue shape = DpFactory.circle;
            // Fill is the accent when selected, the focus fill when focused, otherwise the plain
            // fill. Border width is 0 without showBorder, 2 when focused or selected, otherwise 1;
            // border color is the light accent when focused or selected, otherwise the accent at
            // 35% alpha. Example: selected, unfocused, border on gives an accent circle with a
            // 2-wide light accent ring.
            ComposableFilter decorated = ModifierExtensions.withBorder(BackgroundModifier.background(ModifierUtils.clip(sized, shape),
                    selected ? getOverlayOrange()
                    : isOverlayFocused(focused) ? getOverlayFocusFill() : getOverlayFill(), AlignmentValue.Default),
                    !showBorder ? 0.0F : !isOverlayFocused(focused) && !selected ? 1.0F : 2.0F,
                    isOverlayFocused(focused) ? getOverlayOrangeLight()
                    : selected ? getOverlayOrangeLight() : getOverlayBorder(), shape);
            Object focusCallback = m.rememberedValue();
            if (focusCallback == empty) {
                focusCallback = new ToggleCallback(5, focused);
                m.updateRememberedValue(focusCallback);
            }
            // Focus state and the optional requester tag are wired as in the header button; no
            // neighbour callback is attached.
            ComposableFilter withFocus = ModifierBuilder.clickable(decorated, (Callback) focusCallback).then(requester != null ? TagModifier.withTag(base, requester) : base);
            // The key handler captures onClick, so it is rebuilt only when onClick is flagged
            // changed, pattern 2 in bits 25-27, or on first composition.
            int clickChanged = (dirty & 0xe000000) == 67108864 ? 1 : 0;
            Object keyHandler = m.rememberedValue();
            if (clickChanged != 0 || keyHandler == empty) {
                keyHandler = new Callback() {
                    @Override
                    public Object invoke(Object wrapped) {
                        return invoke_ZmokQxo(((KeyEventWrapper) wrapped).nativeKeyEvent);
                    }

                    public final Boolean invoke_ZmokQxo(KeyEvent event) {
                        event.getClass();
                        int keyCode = event.getKeyCode();
                        boolean handled;
                        // D-pad center, Enter and numpad Enter click on key up
                        if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
                            handled = false;
                        } else {
                            if (event.getAction() == 1) {
                                onClick.invoke();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                };
                m.updateRememberedValue(keyHandler);
            }
            ComposableFilter clickable = ClickableModifier.clickable(KeyInputModifier.onKey(withFocus, (Callback) keyHandler), false, null, onClick, 15);
            MeasurePolicyType boxPolicy = BoxLayout.boxPolicy(MaterialThemeHelper.alignCenter, false);
            int hashCode = Long.hashCode(m.compositionId);
            LocalMap localMap = m.currentLocalMap();
            ComposableFilter boxModifier = ComposableLambdaFactory.rememberModifier(m, clickable);
            NodeCompanion.instance.getClass();
            NodeFactory constructor = NodeSetters.constructor;
            m.startNode();
            if (m.inserting) {
                m.createNode(constructor);
            } else {
                m.useNode();
            }
            ComposerUpdater.set(m, NodeSetters.setMeasurePolicy, boxPolicy);
            ComposerUpdater.set(m, NodeSetters.setLocalMap, localMap);
            ComposerUpdater.setInt(m, hashCode, NodeSetters.setCompositeKeyHash);
            ComposerUpdater.setSemantics(m, NodeSetters.nodeApplier);
            ComposerUpdater.set(m, NodeSetters.setModifier, boxModifier);
            // Tint is the on-accent color over a selected accent fill, the light accent when
            // focused, otherwise the accent.
            long tint = selected ? getOverlayTextOnAccent()
                    : isOverlayFocused(focused) ? getOverlayOrangeLight() : getOverlayOrange();
            float livaButtonIconSize;
            // Icon size mirrors button size: livaButtonIconSize when null, the given value
            // otherwise, each branch in its own keyed group.
            if (iconSizeValue == null) {
                m.startReplaceableGroup(-315165053);
                livaButtonIconSize = DeviceModeKt.livaButtonIconSize(m, 0);
                m.endGroup(false);
            } else {
                m.startReplaceableGroup(-315165425);
                m.endGroup(false);
                livaButtonIconSize = iconSizeValue.value;
            }
            IconComposable.icon(painter, contentDescription, ModifierSizing.size(base, livaButtonIconSize), tint, m, dirty & 0x7e, 0);
            m.endGroup(true);
        } else {
            m.skipToGroupEnd();
            // When skipped, the restart lambda gets the caller's modifier and focusRequester
            // unchanged.
            current = modifier;
            requester = focusRequester;
        }
        Dp buttonSizeOut = buttonSizeValue;
        Dp iconSizeOut = iconSizeValue;
        RecomposeScope scope = m.endRestartGroup();
        if (scope != null) {
            boolean selectedOut = selected;
            Item requesterOut = requester;
            boolean borderOut = showBorder;
            ComposableFilter modifierOut = current;
            scope.block = (given0, given1) -> restartOverlayControlButton(painter, contentDescription, selectedOut, requesterOut,
                    buttonSizeOut, iconSizeOut, borderOut, modifierOut, onClick, changed, defaultsChanged, (Composer) given0,
                    (Integer) given1);
        }
    }

    private static final boolean isOverlayFocused(MutableState2 mutableState2) {
        return (Boolean) mutableState2.getValue();
    }

    private static final void setOverlayFocused(MutableState2 mutableState2, boolean value) {
        mutableState2.setValue(Boolean.valueOf(value));
    }

    private static final UnitValue OverlayControlButton_aQcPovo$lambda$14$lambda$13(MutableState2 mutableState2, SelectionEvent event) {
        event.getClass();
        setOverlayFocused(mutableState2, ((CheckEvent) event).isChecked());
        return UnitValue.Unit;
    }

    /**
     * Restart entry for OverlayControlButton_aQcPovo: same arguments, changed with bit 0 set,
     * defaultsChanged kept, changedFlags unused.
     */
    private static final UnitValue OverlayControlButton_aQcPovo$lambda$17(DispatcherRef painter, String contentDescription,
            boolean selected, Item focusRequester, Dp buttonSize, Dp iconSize, boolean showBorder, ComposableFilter modifier,
            Action0 onClick, int changed, int defaultsChanged, Composer composer, int changedFlags) {
        OverlayControlButton_aQcPovo(painter, contentDescription, selected, focusRequester, buttonSize, iconSize, showBorder,
                modifier, onClick, composer, BitMaskUtils.or(changed | 1), defaultsChanged);
        return UnitValue.Unit;
    }

    /**
     * Shows volume as a bar and percentage in the same panel layout as brightness. volume,
     * maxVolume and muted use flag bits 1-2, 4-5 and 7-8, and modifier bits 10-11; value 8 in
     * defaultsChanged marks modifier as omitted.
     */
    public static final void VolumeIndicator(int volume, int maxVolume, boolean muted, ComposableFilter modifier, Composer composer,
            int changed, int defaultsChanged) {
        ComposerImpl m = (ComposerImpl) composer;
        m.startRestartGroup(1501505446);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (m.changed(volume) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= m.changed(maxVolume) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= m.changed(muted) ? 256 : 128;
        }
        int modifierDefault = defaultsChanged & 8;
        ComposableFilter current;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
            current = modifier;
        } else if ((changed & 0xc00) == 0) {
            current = modifier;
            dirty |= m.changed(modifier) ? 2048 : 1024;
        } else {
            current = modifier;
        }
        // 0x493 keeps bit 0 and the lowest flag bit of the four parameters; 1170 means all four
        // unchanged and no force.
        if (m.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            if (modifierDefault != 0) {
                current = ModifierCompanion.Default;
            }
            // Example: volume 7 of 15 gives 0.4667 and the label 46%; 20 of 15 clamps to 1 and
            // shows 100%; muted gives 0 whatever the volume. Testing maxVolume > 0 first also
            // keeps a zero maximum from yielding an infinite or NaN ratio.
            float level = !muted && maxVolume > 0 ? FloatUtils.clamp((float) volume / maxVolume, 0.0F, 1.0F) : 0.0F;
            ComposableFilter panel = ModifierSizing.fraction(current, 0.42F);
            long overlayPanel = getOverlayPanel();
            // The content lambda captures muted, volume and the computed level; maxVolume itself
            // is not passed on.
            SurfaceComposable.surface(panel, DpFactory.radius(22.0F), overlayPanel, 0.0F,
                    ComposableLambdas.create(-2140513621, (PageFetcher) (given0, given1) -> invokeVolumeContent(muted, volume, level, (Composer) given0, (Integer) given1), m),
                    m, 12607488, 104);
        } else {
            m.skipToGroupEnd();
        }
        RecomposeScope scope = m.endRestartGroup();
        if (scope != null) {
            ComposableFilter modifierOut = current;
            scope.block = (given0, given1) -> restartVolumeIndicator(volume, maxVolume, muted, modifierOut, changed, defaultsChanged,
                    (Composer) given0, (Integer) given1);
        }
    }

    /**
     * Same row as the brightness content, with the icon picked from muted and volume and the track
     * fill and label driven by level.
     */
    private static final UnitValue volumeIndicatorContent(boolean muted, int volume, float level, Composer composer, int changed) {
        boolean shouldRun = (changed & 3) != 2;
        int force = changed & 1;
        ComposerImpl m = (ComposerImpl) composer;
        if (m.shouldExecute(force, shouldRun)) {
            ModifierCompanion base = ModifierCompanion.Default;
            ComposableFilter padded = ModifierChain.paddingHV(base, 16.0F, 11.0F);
            VerticalAlignment alignment = MaterialThemeHelper.horizontalBiasCenter;
            MeasurePolicy rowPolicy = RowMeasurePolicy.rowPolicy(CenterAlignment.Center, alignment, m, 48);
            int hashCode = Long.hashCode(m.compositionId);
            LocalMap localMap = m.currentLocalMap();
            ComposableFilter rowModifier = ComposableLambdaFactory.rememberModifier(m, padded);
            NodeCompanion.instance.getClass();
            NodeFactory constructor = NodeSetters.constructor;
            m.startNode();
            if (m.inserting) {
                m.createNode(constructor);
            } else {
                m.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.set(m, setMeasurePolicy, rowPolicy);
            NodeSetter setLocalMap = NodeSetters.setLocalMap;
            ComposerUpdater.set(m, setLocalMap, localMap);
            Integer integer = hashCode;
            NodeSetter setKeyHash = NodeSetters.setCompositeKeyHash;
            ComposerUpdater.setInt(m, integer, setKeyHash);
            SemanticsSetter applier = NodeSetters.nodeApplier;
            ComposerUpdater.setSemantics(m, applier);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.set(m, setModifier, rowModifier);
            // The icon uses the raw volume, not level: an unmuted nonzero volume gets the
            // NoopPainterFactory painter, while muted or zero volume gets the ImagePainterFactory
            // one.
            DispatcherRef icon = !muted && volume != 0 ? NoopPainterFactory.create() : ImagePainterFactory.create();
            long overlayOrangeLight = getOverlayOrangeLight();
            IconComposable.icon(icon, null, ModifierSizing.size(base, 20.0F), overlayOrangeLight, m, 432, 0);
            SpacerComposable.spacer(m, ModifierSizing.height(base, 12.0F));
            ComposableFilter track = ModifierUtils.clip(ModifierSizing.fill(new RowWeightModifier(1.0F, true), 6.0F), DpFactory.defaultRadius());
            long overlayTrack = getOverlayTrack();
            RoundedShape shape = AlignmentValue.Default;
            ComposableFilter trackBg = BackgroundModifier.background(track, overlayTrack, shape);
            MeasurePolicyType boxPolicy = BoxLayout.boxPolicy(MaterialThemeHelper.alignTopStart, false);
            int hashCode1 = Long.hashCode(m.compositionId);
            LocalMap localMap1 = m.currentLocalMap();
            ComposableFilter boxModifier = ComposableLambdaFactory.rememberModifier(m, trackBg);
            m.startNode();
            if (m.inserting) {
                m.createNode(constructor);
            } else {
                m.useNode();
            }
            ComposerUpdater.set(m, setMeasurePolicy, boxPolicy);
            ComposerUpdater.set(m, setLocalMap, localMap1);
            NodeKeyHelper.updateCompositeKeyHash(hashCode1, m, setKeyHash, m, applier);
            ComposerUpdater.set(m, setModifier, boxModifier);
            BoxLayout.box(BackgroundModifier.background(ModifierUtils.clip(ModifierSizing.weight(ModifierSizing.fraction(base, level), 1.0F), DpFactory.defaultRadius()), getOverlayOrange(), shape), m, 0);
            m.endGroup(true);
            SpacerComposable.spacer(m, ModifierSizing.height(base, 12.0F));
            // Truncates like the brightness label: level 0.999 shows 99%.
            TextComposable.text((int) (level * 100.0F) + "%", null, getOverlayText(), TextUnitFactory.sp(12), FontWeight.Bold, null, 0L, null, 0L, 0, false, 0,
                    0, null, null, m, 1597440, 0, 262058);
            m.endGroup(true);
        } else {
            m.skipToGroupEnd();
        }
        return UnitValue.Unit;
    }

    /**
     * Restart entry for VolumeIndicator: same arguments, changed with bit 0 set, defaultsChanged
     * kept, changedFlags unused.
     */
    private static final UnitValue VolumeIndicator$lambda$21(int volume, int maxVolume, boolean muted, ComposableFilter modifier,
            int changed, int defaultsChanged, Composer composer, int changedFlags) {
        VolumeIndicator(volume, maxVolume, muted, modifier, composer, BitMaskUtils.or(changed | 1), defaultsChanged);
        return UnitValue.Unit;
    }

    /**
     * Public forwarder used by the content lambda in VolumeIndicator.
     */
    public static UnitValue invokeVolumeContent(boolean muted, int volume, float level, Composer composer, int changed) {
        return volumeIndicatorContent(muted, volume, level, composer, changed);
    }

    /**
     * Public forwarder used by the restart lambda of HeaderIconButton.
     */
    public static UnitValue restartHeaderIconButton(DispatcherRef painter, String contentDescription, Item focusRequester,
            Item leftItem, Item rightItem, Item topItem, Item bottomItem, float iconScale, Action0 onClick, int changed,
            int defaultsChanged, Composer composer, int changedFlags) {
        return HeaderIconButton$lambda$9(painter, contentDescription, focusRequester, leftItem, rightItem, topItem, bottomItem,
                iconScale, onClick, changed, defaultsChanged, composer, changedFlags);
    }

    /**
     * Public forwarder to the neighbour-applying lambda.
     */
    public static UnitValue applyFocusNeighbors(Item left, Item right, Item top, Item bottom, ItemBuilder builder) {
        return HeaderIconButton$lambda$6$lambda$5(left, right, top, bottom, builder);
    }

    /**
     * Public forwarder to the overlay button's focus-state lambda.
     */
    public static UnitValue onOverlayFocusChanged(MutableState2 mutableState2, SelectionEvent event) {
        return OverlayControlButton_aQcPovo$lambda$14$lambda$13(mutableState2, event);
    }

    /**
     * Public forwarder to the header button's focus-state lambda.
     */
    public static UnitValue onHeaderFocusChanged(MutableState2 mutableState2, SelectionEvent event) {
        return HeaderIconButton$lambda$4$lambda$3(mutableState2, event);
    }

    /**
     * Public forwarder used by the content lambda in BrightnessIndicator.
     */
    public static UnitValue invokeBrightnessContent(float fraction, Composer composer, int changed) {
        return brightnessIndicatorContent(fraction, composer, changed);
    }

    /**
     * Fullscreen button size is 1.3 times livaButtonSize, so 40 becomes 52; the device size is
     * always read with 0 as its flags and changed is ignored.
     */
    public static final float fullscreenTouchButtonSize(Composer composer, int changed) {
        return DeviceModeKt.livaButtonSize(composer, 0) * 1.3F;
    }

    /**
     * Icon size scaled by 1.3 the same way, so 24 becomes 31.2.
     */
    public static final float fullscreenTouchIconSize(Composer composer, int changed) {
        return DeviceModeKt.livaButtonIconSize(composer, 0) * 1.3F;
    }

    /**
     * Public forwarder that builds the BrightnessDisposable for controller; scope must be
     * non-null.
     */
    public static DisposableHandle createBrightnessDisposable(BrightnessController controller, SearchQuery scope) {
        return rememberBrightnessController$lambda$26$lambda$25(controller, scope);
    }

    /**
     * Same LivaColors border as getOverlayTrack, so changing that color restyles both the header
     * border and the bar track.
     */
    private static final long getBorderDark() {
        return LivaColors.INSTANCE.getBorder_0d7_KjU();
    }

    /**
     * Same accent as getOverlayOrange.
     */
    private static final long getNeonOrange() {
        return LivaColors.INSTANCE.getAccent_0d7_KjU();
    }

    private static final long getNeonOrangeLight() {
        return LivaColors.INSTANCE.getAccentLight_0d7_KjU();
    }

    /**
     * Accent at 35% alpha, the border of an unselected, unfocused overlay button.
     */
    private static final long getOverlayBorder() {
        return ColorValue.withAlpha(LivaColors.INSTANCE.getAccent_0d7_KjU(), 0.35F);
    }

    private static final long getOverlayFill() {
        return LivaColors.INSTANCE.getSurface_0d7_KjU();
    }

    private static final long getOverlayFocusFill() {
        return LivaColors.INSTANCE.getFocusedFill_0d7_KjU();
    }

    private static final long getOverlayOrange() {
        return LivaColors.INSTANCE.getAccent_0d7_KjU();
    }

    private static final long getOverlayOrangeLight() {
        return LivaColors.INSTANCE.getAccentLight_0d7_KjU();
    }

    /**
     * Veil color behind both indicator panels.
     */
    private static final long getOverlayPanel() {
        return LivaColors.INSTANCE.getPanelVeil_0d7_KjU();
    }

    private static final long getOverlayText() {
        return LivaColors.INSTANCE.getTextPrimary_0d7_KjU();
    }

    private static final long getOverlayTextOnAccent() {
        return LivaColors.INSTANCE.getOnAccent_0d7_KjU();
    }

    private static final long getOverlayTrack() {
        return LivaColors.INSTANCE.getBorder_0d7_KjU();
    }

    /**
     * Same surface color as getOverlayFill.
     */
    private static final long getSurfaceLight() {
        return LivaColors.INSTANCE.getSurface_0d7_KjU();
    }

    private static final long getTextPrimary() {
        return LivaColors.INSTANCE.getTextPrimary_0d7_KjU();
    }

    /**
     * Public forwarder used by the restart lambda of BrightnessIndicator.
     */
    public static UnitValue restartBrightnessIndicator(float brightness, ComposableFilter modifier, int changed, int defaultsChanged,
            Composer composer, int changedFlags) {
        return BrightnessIndicator$lambda$30(brightness, modifier, changed, defaultsChanged, composer, changedFlags);
    }

    /**
     * Public forwarder used by the restart lambda of VolumeIndicator.
     */
    public static UnitValue restartVolumeIndicator(int volume, int maxVolume, boolean muted, ComposableFilter modifier, int changed,
            int defaultsChanged, Composer composer, int changedFlags) {
        return VolumeIndicator$lambda$21(volume, maxVolume, muted, modifier, changed, defaultsChanged, composer, changedFlags);
    }

    /**
     * Public forwarder used by the restart lambda of OverlayControlButton_aQcPovo.
     */
    public static UnitValue restartOverlayControlButton(DispatcherRef painter, String contentDescription, boolean selected,
            Item focusRequester, Dp buttonSize, Dp iconSize, boolean showBorder, ComposableFilter modifier, Action0 onClick,
            int changed, int defaultsChanged, Composer composer, int changedFlags) {
        return OverlayControlButton_aQcPovo$lambda$17(painter, contentDescription, selected, focusRequester, buttonSize, iconSize,
                showBorder, modifier, onClick, changed, defaultsChanged, composer, changedFlags);
    }

    /**
     * Returns a BrightnessController for the Activity behind LocalContext that survives
     * recomposition. Three remembered slots chain: a changed Context re-resolves the Activity, a
     * changed Activity builds a new controller, and a changed controller builds a new effect
     * callback. The effect is keyed on the controller, so each new controller starts its own
     * effect.
     */
    public static final BrightnessController rememberBrightnessController(Composer composer, int changed) {
        CompositionLocal localContext = AndroidCompositionLocals_androidKt.LocalContext;
        ComposerImpl m = (ComposerImpl) composer;
        Context context = (Context) m.consume(localContext);
        boolean contextChanged = m.changed(context);
        Object o = m.rememberedValue();
        EmptyComposerMarker empty = EmptyComposerSlot.Empty;
        if (contextChanged || o == empty) {
            o = null;
            // Unwrap context wrappers until an Activity is found
            while (context != null && o == null) {
                // An Activity is also a ContextWrapper, so its base context is still read below,
                // but the loop stops because o is now set.
                if (context instanceof Activity) {
                    o = (Activity) context;
                } else {
                    o = null;
                }
                ContextWrapper wrapper;
                if (context instanceof ContextWrapper) {
                    wrapper = (ContextWrapper) context;
                } else {
                    wrapper = null;
                }
                if (wrapper != null) {
                    context = wrapper.getBaseContext();
                    continue;
                }
                // A context that is not a wrapper ends the search; when no Activity is found, null
                // is remembered and the controller below is built with null.
                context = null;
            }
            m.updateRememberedValue(o);
        }
        Activity activity = (Activity) o;
        boolean activityChanged = m.changed(activity);
        Object o1 = m.rememberedValue();
        if (activityChanged || o1 == empty) {
            // A new controller is created whenever the resolved Activity changes, so it never
            // keeps a previous Activity.
            o1 = new BrightnessController(activity);
            m.updateRememberedValue(o1);
        }
        BrightnessController controller = (BrightnessController) o1;
        boolean controllerChanged = m.changed(controller);
        Object o2 = m.rememberedValue();
        if (controllerChanged || o2 == empty) {
            o2 = new CallbackWrapper(29, controller);
            m.updateRememberedValue(o2);
        }
        CoroutineScopeFactory.disposableEffect(controller, (Callback) o2, m);
        return controller;
    }

    /**
     * Returns the handle whose dispose resets controller; a null scope fails on getClass.
     */
    private static final DisposableHandle rememberBrightnessController$lambda$26$lambda$25(BrightnessController controller, SearchQuery scope) {
        scope.getClass();
        return new BrightnessDisposable(controller);
    }
}
