/*
 * Draws the live-TV player panel as a rounded column. The top is a 16:9 video box that hosts a
 * Media3 PlayerView bound to the given ExoPlayer, with no-signal, focus-border, replay-badge and
 * tap-to-fullscreen layers stacked over it. Below it comes the schedule, or a channel block with
 * now and next programmes, an upcoming list and a description, or a select-channel hint when no
 * channel is given. PlayerPanel drives it all and calls the private helpers through public
 * forwarding wrappers from its remembered lambdas. A one-element OK flag and a focused state are
 * shared by the focus callback, the key handler and the border overlay.
 */
package com.galvotia.player.ui.live;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.galvotia.player.R;
import com.galvotia.player.data.xtream.XtreamEpgProgram;
import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.common.SignalStatus;
import com.galvotia.player.ui.common.SignalWatchKt;
import com.galvotia.player.ui.theme.LivaColors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.Action0;
import unnamed.AndroidViewHost;
import unnamed.Arrangements;
import unnamed.AspectRatioModifier;
import unnamed.BackgroundModifier;
import unnamed.BitMaskUtils;
import unnamed.BorderModifiers;
import unnamed.BoxAlignment;
import unnamed.BoxLayout;
import unnamed.BoxScopeHolder;
import unnamed.Callback;
import unnamed.ClickableModifier;
import unnamed.ColorValue;
import unnamed.ColumnArrangement;
import unnamed.ColumnPolicies;
import unnamed.ColumnPolicy;
import unnamed.ComparisonHelper;
import unnamed.ComposableBlock;
import unnamed.ComposableFilter;
import unnamed.ComposableLambdas;
import unnamed.ComposeHelpers;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.ComposerKeys;
import unnamed.ComposerUpdater;
import unnamed.ConcatKt;
import unnamed.DispatcherRef;
import unnamed.DpFactory;
import unnamed.EmptyComposerMarker;
import unnamed.EmptyComposerSlot;
import unnamed.FocusChangeModifier;
import unnamed.FocusPropertiesModifier;
import unnamed.FocusPropertiesScope;
import unnamed.FocusRequesterModifier;
import unnamed.FocusableModifier;
import unnamed.GroupModifiers;
import unnamed.HorizontalAlign;
import unnamed.IconComposable;
import unnamed.InteractionSource;
import unnamed.Item;
import unnamed.KeyEventHolder;
import unnamed.KeyEventModifier;
import unnamed.ListOps;
import unnamed.LocalMap;
import unnamed.MaterialThemeHelper;
import unnamed.MeasurePolicyType;
import unnamed.ModifierChain;
import unnamed.ModifierCompanion;
import unnamed.ModifierSizing;
import unnamed.ModifierUtils;
import unnamed.MutableState2;
import unnamed.NodeCompanion;
import unnamed.NodeFactory;
import unnamed.NodeInitializer;
import unnamed.NodeSetter;
import unnamed.NodeSetters;
import unnamed.PageFetcher;
import unnamed.RectShape;
import unnamed.ReplayIcon;
import unnamed.RestartScope;
import unnamed.RowArrangement;
import unnamed.RowMeasurePolicy;
import unnamed.RowPolicy;
import unnamed.RowScopeHolder;
import unnamed.RowScopeWeights;
import unnamed.RowWeightModifier;
import unnamed.ScrollModifiers;
import unnamed.SelectChannelIcon;
import unnamed.SelectionEvent;
import unnamed.SelectionEventImpl;
import unnamed.ShapeDefaults;
import unnamed.SizeElement;
import unnamed.SpacerComposable;
import unnamed.StateFactory;
import unnamed.StringHelpers;
import unnamed.TextComposable;
import unnamed.TextUnitFactory;
import unnamed.TextUnits;
import unnamed.TextWeight;
import unnamed.TriFunction;
import unnamed.UnitValue;
import unnamed.WrapContentElement;

/**
 * Has only static members and no fields, so everything that must survive recomposition lives in
 * the composer's remembered slots.
 */
public final class LivePlayerPanelKt {
    /**
     * Each parameter owns a 3-bit slot in a change word: parameters 0 to 9 sit in changed at bits
     * 3i+1 to 3i+3, and parameters 10 to 15 sit the same way in changed1. Bit i of defaults marks
     * parameter i as omitted. For example compact is parameter 6, so defaults bit 0x40 and slot
     * bits 0x380000 belong to it. Callers must keep this order, because both the skip test and the
     * restart lambda depend on it.
     */
    public static final void PlayerPanel(ExoPlayer player, XtreamLiveChannel channel, List<XtreamEpgProgram> list,
            long now, LiveStrings strings, AppLanguage language, boolean compact, boolean scheduleMode,
            boolean expandedSchedule, boolean isReplay, PageFetcher scheduleHandler, boolean showUpcoming,
            Item videoFocusRequester, Item nextFocusRequester, Action0 onOpenFullscreen, ComposableFilter modifier,
            Composer composer, int changed, int changed1, int defaults) {
        // dirty and dirty1 start as the caller's words. Each slot the caller left empty is then
        // filled with 4 when the argument differs from the stored one, or 2 when it is the same.
        int dirty = changed;
        int dirty1 = changed1;
        // 48 is 0x30, which sets both bits of slot 1 and leaves the modifier slot (bits 1 and 2)
        // empty. The now and next column lambdas receive it as their changed word, so they compare
        // their own modifier argument.
        Integer contentChanged = 48;
        // getClass() on a null reference throws NullPointerException, so player, list, strings and
        // language must be non-null. channel is not checked and may be null, which selects the
        // select-channel hint branch.
        player.getClass();
        list.getClass();
        strings.getClass();
        language.getClass();
        ComposerImpl impl = (ComposerImpl) composer;
        // The restart group opened here is closed by endRestartGroup near the end. The scope it
        // returns is how this panel is re-run on its own.
        impl.startRestartGroup(-136270141);
        // A slot the caller already filled is kept as it is. For example, changed = 0x4 means
        // player is already known to have changed, so no comparison is made. player, list,
        // scheduleHandler and onOpenFullscreen are compared with changedInstance, and the other
        // arguments with changed.
        if ((changed & 6) == 0) {
            dirty = (impl.changedInstance(player) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= impl.changed(channel) ? 32 : 16;
        }
        // These locals hold the "same" codes 128, 1024, 8192 and 65536. They are reused for the
        // changed1 slots at the same bit positions, so for example videoFocusRequester in changed1
        // slot 2 becomes 256 when changed or 128 when the same.
        int unchangedSlot2 = 128;
        if ((changed & 0x180) == 0) {
            dirty |= impl.changedInstance(list) ? 256 : 128;
        }
        int unchangedSlot3 = 1024;
        if ((changed & 0xc00) == 0) {
            dirty |= impl.changed(now) ? 2048 : 1024;
        }
        int unchangedSlot4 = 8192;
        if ((changed & 0x6000) == 0) {
            dirty |= impl.changed(strings) ? 16384 : 8192;
        }
        int unchangedSlot5 = 65536;
        if ((changed & 0x30000) == 0) {
            dirty |= impl.changed(language.ordinal()) ? 131072 : 65536;
        }
        // An omitted compact gets both bits of its slot (0x180000) without any comparison, and the
        // executing branch below then forces it to false. The other defaultable parameters follow
        // the same pattern with their own masks.
        int defaultCompact = defaults & 0x40;
        if (defaultCompact != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= impl.changed(compact) ? 1048576 : 524288;
        }
        int defaultScheduleMode = defaults & 0x80;
        if (defaultScheduleMode != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= impl.changed(scheduleMode) ? 8388608 : 4194304;
        }
        int defaultExpanded = defaults & 0x100;
        if (defaultExpanded != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= impl.changed(expandedSchedule) ? 67108864 : 33554432;
        }
        int defaultReplay = defaults & 0x200;
        if (defaultReplay != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= impl.changed(isReplay) ? 536870912 : 268435456;
        }
        int defaultHandler = defaults & 0x400;
        if (defaultHandler != 0) {
            // changed1 slots restart at bit 1, so scheduleHandler, parameter 10, uses the same 0x6
            // mask and 4/2 codes as player does in changed.
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (impl.changedInstance(scheduleHandler) ? 4 : 2);
        }
        int defaultShowUpcoming = defaults & 0x800;
        if (defaultShowUpcoming != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            dirty1 |= impl.changed(showUpcoming) ? 32 : 16;
        }
        int defaultVideoFocus = defaults & 0x1000;
        if (defaultVideoFocus != 0) {
            dirty1 |= 0x180;
        } else if ((changed1 & 0x180) == 0) {
            dirty1 |= impl.changed(videoFocusRequester) ? 256 : unchangedSlot2;
        }
        int defaultNextFocus = defaults & 0x2000;
        int dirty2;
        if (defaultNextFocus != 0) {
            dirty2 = dirty1 | 0xc00;
        } else {
            dirty2 = (changed1 & 0xc00) == 0 ? dirty1 | (impl.changed(nextFocusRequester) ? 2048 : unchangedSlot3)
                    : dirty1;
        }
        int defaultFullscreen = defaults & 0x4000;
        if (defaultFullscreen != 0) {
            dirty2 |= 0x6000;
        } else if ((changed1 & 0x6000) == 0) {
            dirty2 |= impl.changedInstance(onOpenFullscreen) ? 16384 : unchangedSlot4;
        }
        int defaultModifier = defaults & 0x8000;
        if (defaultModifier != 0) {
            dirty2 |= 0x30000;
        } else if ((changed1 & 0x30000) == 0) {
            dirty2 |= impl.changed(modifier) ? 131072 : unchangedSlot5;
        }
        ComposableFilter modifierValue;
        PageFetcher handlerValue;
        Item videoFocusValue;
        Action0 fullscreenValue;
        Item nextFocusValue;
        // The second argument is false only when bit 0 of dirty is clear and every slot in both
        // words has its low bit set. Checking the 0x12492493 mask against 0x12492492 and the
        // 0x12493 mask against 0x12492 tests exactly those bits. A single slot that reports 4
        // (changed) makes it true, and the body runs.
        if (impl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (0x12493 & dirty2) != 74898)) {
            // Defaults are applied only on the executing path: compact, scheduleMode,
            // expandedSchedule and isReplay become false, showUpcoming becomes true, the handler,
            // the focus requesters and the fullscreen callback become null, and the modifier
            // becomes the empty base modifier.
            compact = defaultCompact != 0 ? false : compact;
            if (defaultScheduleMode != 0) {
                scheduleMode = false;
            }
            expandedSchedule = defaultExpanded != 0 ? false : expandedSchedule;
            if (defaultReplay != 0) {
                isReplay = false;
            }
            if (defaultHandler != 0) {
                handlerValue = null;
            } else {
                handlerValue = scheduleHandler;
            }
            if (defaultShowUpcoming != 0) {
                showUpcoming = true;
            }
            if (defaultVideoFocus != 0) {
                videoFocusValue = null;
            } else {
                videoFocusValue = videoFocusRequester;
            }
            if (defaultNextFocus != 0) {
                nextFocusValue = null;
            } else {
                nextFocusValue = nextFocusRequester;
            }
            if (defaultFullscreen != 0) {
                fullscreenValue = null;
            } else {
                fullscreenValue = onOpenFullscreen;
            }
            ComposableFilter baseModifier = ModifierCompanion.INSTANCE;
            if (defaultModifier != 0) {
                modifierValue = baseModifier;
            } else {
                modifierValue = modifier;
            }
            // The one-element array is created on first composition and then the same array is
            // returned every time. Writing to it does not trigger recomposition. The focus
            // callback and the key handler both capture it, so they share one OK-pressed flag.
            Object okSlot = impl.rememberedValue();
            EmptyComposerMarker empty = EmptyComposerSlot.marker;
            if (okSlot == empty) {
                okSlot = new boolean[]{false};
                impl.updateRememberedValue(okSlot);
            }
            // Tracks whether an OK/Enter press started on the video, so the release opens fullscreen.
            boolean[] videoOkDown = (boolean[]) okSlot;
            // Only player's slot bits (dirty & 0xe) are passed through. status.getLost() then
            // decides whether the no-signal overlay is drawn, and getReason() supplies its text.
            SignalStatus status = SignalWatchKt.rememberSignalStatus(player, false, false, null, impl, dirty & 0xe, 14);
            boolean lost = status.getLost();
            Context context = (Context) impl.consume(AndroidCompositionLocals_androidKt.LocalContext);
            // isAndroidTv is evaluated once and cached. It is re-evaluated only when the
            // LocalContext value changes, so ordinary recompositions do not repeat the device
            // check.
            boolean contextChanged = impl.changed(context);
            Object tvSlot = impl.rememberedValue();
            if (contextChanged || tvSlot == empty) {
                tvSlot = LiveTvScreenKt.isAndroidTv(context);
                impl.updateRememberedValue(tvSlot);
            }
            boolean isTv = (Boolean) tvSlot;
            // videoFocused is observable state. It is written only by the focus callback and read
            // by isOverlayVisible, so gaining or losing focus recomposes the panel and toggles the
            // orange border.
            Object focusSlot = impl.rememberedValue();
            if (focusSlot == empty) {
                focusSlot = StateFactory.mutableStateOf(Boolean.FALSE);
                impl.updateRememberedValue(focusSlot);
            }
            MutableState2 videoFocused = (MutableState2) focusSlot;
            // Either result may be null. A null current programme shows the no-EPG text. A null
            // next programme shows a dash in the next column and moves the upcoming-list cutoff to
            // just before the current programme ends.
            XtreamEpgProgram currentProgram = LiveScheduleKt.findCurrentProgram(list, now);
            XtreamEpgProgram nextProgram = LiveScheduleKt.findNextProgram(list, now);
            // The clip is applied before the background and the 1dp border, so the dark fill stays
            // inside the same 16dp rounded corners that the border traces.
            ComposableFilter clipped = ModifierUtils.clip(modifierValue, DpFactory.rounded(16.0F));
            long surfaceDark = LiveTvScreenKt.getSurfaceDark();
            RectShape rectangle = ShapeDefaults.rectangle;
            ComposableFilter panelModifier = BorderModifiers.border(
                    BackgroundModifier.background(clipped, surfaceDark, rectangle), 1.0F,
                    LiveTvScreenKt.getBorderDark(), DpFactory.rounded(16.0F));
            HorizontalAlign startAlign = MaterialThemeHelper.start;
            ColumnArrangement topArrangement = Arrangements.top;
            // The outer column stacks the video box and then one of the schedule, info or hint
            // sections, top to bottom and start-aligned.
            ColumnPolicy columnPolicy = ColumnPolicies.columnPolicy(topArrangement, startAlign, impl, 0);
            int keyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap locals = impl.localsSnapshot();
            ComposableFilter materialized = ComposeHelpers.materialize(impl, panelModifier);
            NodeCompanion.instance.getClass();
            NodeFactory nodeFactory = NodeSetters.createNode;
            // Every layout node here follows the same order: startReusableNode, create or reuse
            // the node, set the measure policy, locals and key hash, initialise, set the modifier,
            // and later endNode. Leaving out the matching endNode would nest the following
            // siblings inside this node.
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(nodeFactory);
            } else {
                impl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.update(impl, setMeasurePolicy, columnPolicy);
            NodeSetter setLocals = NodeSetters.setLocals;
            ComposerUpdater.update(impl, setLocals, locals);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeSetters.setKeyHash;
            ComposerUpdater.updateKeyHash(impl, keyHashValue, setKeyHash);
            NodeInitializer initNode = NodeSetters.initNode;
            ComposerUpdater.initialize(impl, initNode);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.update(impl, setModifier, materialized);
            // The cap is a fraction of screen height in dp. With screenHeightDp = 720, a compact
            // phone layout gets 720 × 0.56 = 403.2dp, while TV or non-compact layouts get 720 ×
            // 0.5 = 360dp.
            float maxVideoHeight = ((Configuration) impl.consume(AndroidCompositionLocals_androidKt.LocalConfiguration))
                    .screenHeightDp * (compact && !isTv ? 0.56F : 0.5F);
            ComposableFilter videoSize;
            // In schedule mode the video wraps its width, is centred, and is capped at
            // maxVideoHeight, so the schedule keeps room below it. Otherwise it spans the full
            // width and its height follows from the aspect ratio.
            if (scheduleMode) {
                HorizontalAlign centerHorizontally = MaterialThemeHelper.centerHorizontally;
                videoSize = ModifierSizing.heightIn(new WrapContentElement(centerHorizontally), 0.0F, maxVideoHeight, 1);
            } else {
                videoSize = ModifierSizing.fillWidthFraction(baseModifier, 1.0F);
            }
            // 1.7777778 is 16/9, so the box keeps that ratio inside whichever size constraint was
            // chosen above. The black background shows wherever the player view leaves the box
            // uncovered.
            ComposableFilter videoModifier = BackgroundModifier.background(
                    ModifierUtils.clip(AspectRatioModifier.aspectRatio(videoSize, 1.7777778F),
                            DpFactory.roundedCorners(16.0F, 16.0F, 0.0F, 12)),
                    ColorValue.black, rectangle);
            ComposableFilter focusModifier;
            // Focus and key handling is attached only on TV, and only when both a focus requester
            // and a fullscreen callback exist. Both branches open a replace group, so later groups
            // keep their positions when this condition flips.
            if (isTv && videoFocusValue != null && fullscreenValue != null) {
                impl.startReplaceGroup(-524519741);
                ComposableFilter requesterModifier = FocusRequesterModifier.focusRequester(baseModifier, videoFocusValue);
                // The focus callback is remembered and rebuilt only if the OK-flag array changes.
                // Because that array is itself remembered, the callback normally stays the same
                // across recompositions.
                boolean okChanged = impl.changedInstance(videoOkDown);
                Object focusChangeSlot = impl.rememberedValue();
                if (okChanged || focusChangeSlot == empty) {
                    focusChangeSlot = (Callback) state -> focusChanged(videoOkDown, videoFocused, (SelectionEvent) state);
                    impl.updateRememberedValue(focusChangeSlot);
                }
                ComposableFilter focusAware = FocusChangeModifier.onFocusChanged(requesterModifier,
                        (Callback) focusChangeSlot);
                // (dirty2 & 0x1c00) == 2048 holds only when nextFocusRequester's slot reports 4,
                // meaning changed. Only then is the focus-properties lambda rebuilt to capture the
                // new requester.
                int nextFocusChanged = (dirty2 & 0x1c00) == 2048 ? 1 : 0;
                Object propertiesSlot = impl.rememberedValue();
                if (nextFocusChanged != 0 || propertiesSlot == empty) {
                    propertiesSlot = (Callback) properties -> nextFocusProperties(nextFocusValue,
                            (FocusPropertiesScope) properties);
                    impl.updateRememberedValue(propertiesSlot);
                }
                ComposableFilter withProperties = FocusPropertiesModifier.focusProperties(focusAware,
                        (Callback) propertiesSlot);
                // The key handler is rebuilt when the onOpenFullscreen slot reports 4 (0x4000
                // within 0xe000) or when the OK array changes. This matters because it captures
                // fullscreenValue at build time.
                boolean keyHandlerChanged = (dirty2 & 0xe000) == 16384 | impl.changedInstance(videoOkDown);
                Object keySlot = impl.rememberedValue();
                if (keyHandlerChanged || keySlot == empty) {
                    Action0 openFullscreen = fullscreenValue;
                    keySlot = new Callback() {
                        @Override
                        public Object invoke(Object holder) {
                            return handleKey(((KeyEventHolder) holder).nativeEvent);
                        }

                        // 22 = DPAD_RIGHT opens at once; 23/66/160 = center/enter open on release.
                        public final Boolean handleKey(KeyEvent event) {
                            // The handler returns true for every event with key code 22, 23, 66 or
                            // 160, including repeats and releases, so those keys are consumed
                            // here. Any other key returns false and passes on.
                            event.getClass();
                            int keyCode = event.getKeyCode();
                            boolean handled = true;
                            if (keyCode != 22) {
                                if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
                                    handled = false;
                                } else if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                                    // ACTION_DOWN (0) with repeatCount 0 only arms the flag.
                                    // Auto-repeat downs while the key is held are consumed but
                                    // change nothing.
                                    videoOkDown[0] = true;
                                } else if (event.getAction() == 1) {
                                    // On ACTION_UP (1), fullscreen opens only if a down was seen
                                    // on this box. The flag is cleared before the invoke, so a
                                    // second release cannot open fullscreen again.
                                    boolean[] okDown = videoOkDown;
                                    if (okDown[0]) {
                                        okDown[0] = false;
                                        openFullscreen.invoke();
                                    }
                                }
                            } else if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                                // DPAD_RIGHT opens on its first down. Its repeats and its release
                                // are still consumed through handled = true.
                                openFullscreen.invoke();
                            }
                            return handled;
                        }
                    };
                    impl.updateRememberedValue(keySlot);
                }
                // focusable(true) lets the box take D-pad focus. Without it, neither the focus
                // callback nor the key handler would ever receive anything.
                focusModifier = FocusableModifier.focusable(KeyEventModifier.onKeyEvent(withProperties, (Callback) keySlot),
                        true, null);
                impl.end(false);
            } else {
                impl.startReplaceGroup(-522661167);
                impl.end(false);
                focusModifier = baseModifier;
            }
            // The sizing, clip and black background come first and the focus chain is appended
            // after them, so the focusable area is the clipped 16:9 box.
            ComposableFilter videoBoxModifier = videoModifier.then(focusModifier);
            BoxAlignment topStart = MaterialThemeHelper.topStart;
            // A top-start box stacks its children in drawing order: the player view, then the
            // optional click layer, the no-signal overlay, the focus border and the replay badge.
            MeasurePolicyType boxPolicy = BoxLayout.boxPolicy(topStart, false);
            int boxKeyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap boxLocals = impl.localsSnapshot();
            ComposableFilter boxMaterialized = ComposeHelpers.materialize(impl, videoBoxModifier);
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(nodeFactory);
            } else {
                impl.useNode();
            }
            ComposerUpdater.update(impl, setMeasurePolicy, boxPolicy);
            ComposerUpdater.update(impl, setLocals, boxLocals);
            ConcatKt.applyKeyHash(boxKeyHash, impl, setKeyHash, impl, initNode);
            ComposerUpdater.update(impl, setModifier, boxMaterialized);
            BoxScopeHolder boxScope = BoxScopeHolder.INSTANCE;
            SizeElement fillSize = ModifierSizing.fillMaxSizeElement;
            // The view factory is remembered per player instance, so passing a different ExoPlayer
            // yields a new factory lambda.
            boolean playerChanged = impl.changedInstance(player);
            Object factorySlot = impl.rememberedValue();
            if (playerChanged || factorySlot == empty) {
                factorySlot = (Callback) ctx -> newPlayerView(player, (Context) ctx);
                impl.updateRememberedValue(factorySlot);
            }
            Callback factory = (Callback) factorySlot;
            Object releaseSlot = impl.rememberedValue();
            if (releaseSlot == empty) {
                // The release lambda never captures anything and is built once. It detaches the
                // player from the view that is being released.
                releaseSlot = (Callback) view -> detachPlayer((PlayerView) view);
                impl.updateRememberedValue(releaseSlot);
            }
            Callback onRelease = (Callback) releaseSlot;
            // The update lambda captures player. It is rebuilt when player changes, so the host
            // view is rebound to the new instance.
            boolean playerChangedForUpdate = impl.changedInstance(player);
            Object updateSlot = impl.rememberedValue();
            if (playerChangedForUpdate || updateSlot == empty) {
                updateSlot = (Callback) view -> bindPlayer(player, (PlayerView) view);
                impl.updateRememberedValue(updateSlot);
            }
            AndroidViewHost.androidView(factory, fillSize, onRelease, (Callback) updateSlot, impl, 3120);
            // On touch devices a transparent clickable box of the video's size calls the
            // fullscreen callback on tap. It requires both a callback and a channel.
            if (!isTv && fullscreenValue != null && channel != null) {
                impl.startReplaceGroup(637350293);
                ComposableFilter overlay = boxScope.matchParentSize(baseModifier);
                Object interactionSlot = impl.rememberedValue();
                if (interactionSlot == empty) {
                    // The interaction source is remembered once, so press state survives
                    // recomposition of the clickable layer.
                    interactionSlot = new InteractionSource();
                    impl.updateRememberedValue(interactionSlot);
                }
                BoxLayout.box(ClickableModifier.clickable(overlay, (InteractionSource) interactionSlot, null, false, null,
                        fullscreenValue, 28), impl, 0);
            } else {
                impl.startReplaceGroup(622941059);
            }
            impl.end(false);
            if (lost && channel != null) {
                impl.startReplaceGroup(637818083);
                // dirty >> 15 & 0xe moves language's slot (bits 17 to 19) into slot 0 of
                // NoSignalOverlay. 0x180 fills slot 2 for the constant true argument.
                SignalWatchKt.NoSignalOverlay(language, null, true, status.getReason(), impl,
                        dirty >> 15 & 0xe | 0x180, 2);
            } else {
                impl.startReplaceGroup(622941059);
            }
            impl.end(false);
            // The border is drawn only while videoFocused is true. Only the TV focus callback ever
            // sets it, so on touch devices this branch never draws.
            if (isOverlayVisible(videoFocused)) {
                impl.startReplaceGroup(638045964);
                BoxLayout.box(BorderModifiers.border(boxScope.matchParentSize(baseModifier), 3.0F,
                        LiveTvScreenKt.getNeonOrange(), DpFactory.roundedCorners(16.0F, 16.0F, 0.0F, 12)), impl, 0);
            } else {
                impl.startReplaceGroup(622941059);
            }
            impl.end(false);
            RowArrangement startArrangement = Arrangements.start;
            // The replay badge needs both isReplay and a channel. It is a pill at the top-start
            // corner, padded 6dp when compact or 9dp otherwise, with a veil background.
            if (isReplay && channel != null) {
                impl.startReplaceGroup(638486536);
                // The modifier order is align, outer padding, clip to a 50dp pill, background,
                // then inner horizontal and vertical padding. The veil therefore sits inside the
                // outer gap and around the icon and text.
                ComposableFilter badgeModifier = ModifierChain.paddingXY(BackgroundModifier.background(
                        ModifierUtils.clip(ModifierChain.padding(boxScope.align(baseModifier, topStart),
                                compact ? 6.0F : 9.0F), DpFactory.rounded(50.0F)),
                        LiveTvScreenKt.getOverlayPanelVeil(), rectangle), compact ? 7.0F : 9.0F, 3.0F);
                RowPolicy badgePolicy = RowMeasurePolicy.rowPolicy(startArrangement,
                        MaterialThemeHelper.centerVertically, impl, 48);
                int badgeKeyHash = Long.hashCode(impl.compoundKeyHash);
                LocalMap badgeLocals = impl.localsSnapshot();
                ComposableFilter badgeMaterialized = ComposeHelpers.materialize(impl, badgeModifier);
                impl.startReusableNode();
                if (impl.inserting) {
                    impl.createNode(nodeFactory);
                } else {
                    impl.useNode();
                }
                ComposerUpdater.update(impl, setMeasurePolicy, badgePolicy);
                ComposerUpdater.update(impl, setLocals, badgeLocals);
                ConcatKt.applyKeyHash(badgeKeyHash, impl, setKeyHash, impl, initNode);
                ComposerUpdater.update(impl, setModifier, badgeMaterialized);
                DispatcherRef replayIcon = ReplayIcon.get();
                long neonOrange = LiveTvScreenKt.getNeonOrange();
                IconComposable.icon(replayIcon, null, ModifierSizing.size(baseModifier, compact ? 11.0F : 14.0F),
                        neonOrange, impl, 48, 0);
                SpacerComposable.spacer(impl, ModifierSizing.width(baseModifier, 4.0F));
                // The label is the localised replay string, shown at 8sp when compact and 10sp
                // otherwise.
                TextComposable.text(L10nKt.tr(language, R.string.replay), null, LiveTvScreenKt.getOverlayTextPrimary(),
                        compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(10), TextWeight.bold, null, 0L, null, 0L, 0,
                        false, 1, 0, null, null, impl, 1572864, 24576, 245674);
                // end(true) closes the badge row node, and end(false) below closes the replace
                // group that every branch opened.
                impl.end(true);
            } else {
                impl.startReplaceGroup(622941059);
            }
            impl.end(false);
            // This closes the video box. The sections after it are siblings under the outer
            // column.
            impl.endNode();
            // A present channel in schedule mode hands the whole lower area to LiveSchedule and
            // skips the info block.
            if (channel != null && scheduleMode) {
                impl.startReplaceGroup(-519169637);
                ComposableFilter scheduleModifier = GroupModifiers.group(ModifierSizing.fillMaxWidth(baseModifier));
                // The panel's slots are remapped to LiveSchedule's order. channel and list go from
                // bits 4 to 9 down to 1 to 6 (>> 3), expandedSchedule goes from bits 25 to 27 to 7
                // to 9 (>> 18), and the handler in dirty2 moves up by 9 into bits 10 to 12.
                // Shifting by 3 moves now, strings, language and compact into LiveSchedule's slots
                // 4 to 7.
                int shifted = dirty << 3;
                LiveScheduleKt.LiveSchedule(channel, list, expandedSchedule, handlerValue, now, strings, language, compact,
                        false, scheduleModifier, impl,
                        dirty >> 3 & 0x7e | dirty >> 18 & 0x380 | dirty2 << 9 & 0x1c00 | shifted & 0xe000
                        | 0x70000 & shifted | 0x380000 & shifted | shifted & 0x1c00000, 256);
                impl.endReplaceGroup();
            } else if (channel != null) {
                // A channel without schedule mode gets the info block: name, source badge, now and
                // next programmes, and optionally the upcoming list and description.
                impl.startReplaceGroup(-518375014);
                // A weight of 1.0 together with verticalScroll lets the info block take the space
                // left under the video and scroll when its text is taller. The four paddings
                // shrink when compact, for example 7/4/7/6 against 12/10/12/16.
                ComposableFilter infoModifier = ModifierChain.paddingEach(
                        ScrollModifiers.verticalScroll(
                                ModifierSizing.fillMaxWidth(baseModifier).then(new RowWeightModifier(1.0F, false)),
                                ScrollModifiers.rememberScrollState(impl)),
                        compact ? 7.0F : 12.0F, compact ? 4.0F : 10.0F, compact ? 7.0F : 12.0F, compact ? 6.0F : 16.0F);
                ColumnPolicy infoPolicy = ColumnPolicies.columnPolicy(topArrangement, startAlign, impl, 0);
                int infoKeyHash = Long.hashCode(impl.compoundKeyHash);
                LocalMap infoLocals = impl.currentLocalMap();
                ComposableFilter infoMaterialized = ComposeHelpers.materialize(impl, infoModifier);
                impl.startReusableNode();
                if (impl.isInserting()) {
                    impl.createNode(nodeFactory);
                } else {
                    impl.useNode();
                }
                ComposerUpdater.update(impl, setMeasurePolicy, infoPolicy);
                ComposerUpdater.update(impl, setLocals, infoLocals);
                ConcatKt.applyKeyHash(infoKeyHash, impl, setKeyHash, impl, initNode);
                ComposerUpdater.update(impl, setModifier, infoMaterialized);
                String name = channel.getName();
                long textPrimary = LiveTvScreenKt.getTextPrimary();
                // A compact name uses 12sp with a fixed 14sp line height. Otherwise it uses 19sp
                // with an unspecified line height.
                long nameSize = compact ? TextUnitFactory.sp(12) : TextUnitFactory.sp(19);
                long nameLineHeight = compact ? TextUnitFactory.sp(14) : TextUnits.unspecified;
                TextComposable.text(name, null, textPrimary, nameSize, TextWeight.bold, null, 0L, null, nameLineHeight, 2,
                        false, 2, 0, null, null, impl, 1572864, 24960, 239530);
                // The source badge is keyed by the channel's stream id and given 4dp of top
                // padding.
                MergedLiveKt.ChannelSourceBadge(channel.getStreamId(), false,
                        ModifierChain.paddingWithDefaults(baseModifier, 0.0F, 4.0F, 0.0F, 0.0F, 13), impl, 384, 2);
                SpacerComposable.spacer(impl, ModifierSizing.height(baseModifier, compact ? 3.0F : 9.0F));
                if (currentProgram != null) {
                    impl.startReplaceGroup(-2111802690);
                    // The lambdas must capture effectively final copies, because compact is
                    // reassigned earlier in this method. The assignment back to compact changes
                    // nothing.
                    XtreamEpgProgram program = currentProgram;
                    boolean compactNow = compact;
                    TriFunction nowPlayingContent = (given0, given1, given2) -> drawNowPlaying(strings, compactNow,
                            program, now, (ComposableFilter) given0, (Composer) given1, (Integer) given2);
                    compact = compactNow;
                    // Each column is wrapped as a composable lambda under its own key and is
                    // invoked below with contentChanged as its change word.
                    ComposableBlock nowPlaying = ComposableLambdas.composableLambda(1582640726, nowPlayingContent, impl);
                    ComposableBlock nextUp = ComposableLambdas.composableLambda(1112720793,
                            (TriFunction) (given0, given1, given2) -> drawNextUp(strings, compactNow, nextProgram,
                                    (ComposableFilter) given0, (Composer) given1, (Integer) given2),
                            impl);
                    ComposableFilter programsModifier = ModifierSizing.fillMaxWidth(baseModifier);
                    RowPolicy programsPolicy = RowMeasurePolicy.rowPolicy(startArrangement, MaterialThemeHelper.top,
                            impl, 48);
                    int programsKeyHash = Long.hashCode(ComposerKeys.currentKeyHash(impl));
                    LocalMap programsLocals = impl.currentLocalMap();
                    ComposableFilter programsMaterialized = ComposeHelpers.materialize(impl, programsModifier);
                    impl.startReusableNode();
                    if (impl.isInserting()) {
                        impl.createNode(nodeFactory);
                    } else {
                        impl.useNode();
                    }
                    ComposerUpdater.update(impl, setMeasurePolicy, programsPolicy);
                    ComposerUpdater.update(impl, setLocals, programsLocals);
                    ConcatKt.applyKeyHash(programsKeyHash, impl, setKeyHash, impl, initNode);
                    ComposerUpdater.update(impl, setModifier, programsMaterialized);
                    RowScopeHolder rowScope = RowScopeHolder.INSTANCE;
                    // Both columns take weight 1.0, so they split the row width equally after the
                    // 8dp or 14dp spacer between them.
                    nowPlaying.invoke(RowScopeWeights.weight(rowScope, baseModifier, 1.0F), impl, contentChanged);
                    SpacerComposable.spacer(impl, ModifierSizing.width(baseModifier, compact ? 8.0F : 14.0F));
                    nextUp.invoke(RowScopeWeights.weight(rowScope, baseModifier, 1.0F), impl, contentChanged);
                    impl.endNode();
                    if (showUpcoming) {
                        impl.startReplaceGroup(-2106518864);
                        long startTime;
                        // Upcoming programmes are those that start strictly after this time. With
                        // a next programme at 20:00, programmes after 20:00 are listed, because
                        // the 20:00 one is already shown in the next column. With no next
                        // programme and a current end time of 1000, the cutoff is 999, so one
                        // starting at 1000 is included.
                        if (nextProgram != null) {
                            startTime = nextProgram.getStartTime();
                        } else {
                            startTime = program.getEndTime() - 1L;
                        }
                        // The filtered list is recomputed only when list or the cutoff changes,
                        // not when now alone moves forward within the same programme.
                        boolean upcomingChanged = impl.changed(list) | impl.changed(startTime);
                        Object upcomingSlot = impl.rememberedValue();
                        if (upcomingChanged || upcomingSlot == empty) {
                            ArrayList later = new ArrayList<>();
                            Iterator<XtreamEpgProgram> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                XtreamEpgProgram candidate = iterator.next();
                                // Comparing start times with > rather than >= is what keeps the
                                // next programme itself out of this list.
                                if (candidate.getStartTime() > startTime) {
                                    later.add(candidate);
                                }
                            }
                            // Drop duplicates with the same start time and title.
                            HashSet seen = new HashSet<>();
                            // When two entries share a (start time, title) pair, the first one in
                            // list order is kept. Entries with the same time but different titles
                            // both survive.
                            ArrayList unique = new ArrayList<>();
                            int size = later.size();
                            int index = 0;
                            while (index < size) {
                                Object item = later.get(index);
                                index++;
                                XtreamEpgProgram entry = (XtreamEpgProgram) item;
                                if (seen.add(ComposeHelpers.pairOf(entry.getStartTime(), entry.getTitle()))) {
                                    unique.add(item);
                                }
                            }
                            // The unique entries are sorted by ascending start time and the first
                            // 10 are kept. For example, 14 unique later programmes show only the
                            // 10 earliest.
                            upcomingSlot = ListOps.take(10, ListOps.sortedWith(unique, new Comparator() {
                                @Override
                                public final int compare(Object first, Object second) {
                                    return ComparisonHelper.compareValues(((XtreamEpgProgram) first).getStartTime(),
                                            ((XtreamEpgProgram) second).getStartTime());
                                }
                            }));
                            impl.updateRememberedValue(upcomingSlot);
                        }
                        List upcoming = (List) upcomingSlot;
                        // When no upcoming entries remain, neither the heading nor any spacing is
                        // drawn.
                        if (!upcoming.isEmpty()) {
                            impl.startReplaceGroup(-2106010216);
                            SpacerComposable.spacer(impl, ModifierSizing.height(baseModifier, compact ? 8.0F : 12.0F));
                            String scheduleTitle = LiveScheduleKt.scheduleTitle(language);
                            long neonOrange = LiveTvScreenKt.getNeonOrange();
                            long titleSize = compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(12);
                            long titleLineHeight = compact ? TextUnitFactory.sp(10) : TextUnits.unspecified;
                            TextComposable.text(scheduleTitle, null, neonOrange, titleSize, TextWeight.bold, null, 0L,
                                    null, titleLineHeight, 0, false, 0, 0, null, null, impl, 1572864, 0, 260010);
                            SpacerComposable.spacer(impl, ModifierSizing.height(baseModifier, compact ? 2.0F : 5.0F));
                            // Each row is a fixed-width time column, 38dp when compact or 52dp
                            // otherwise, followed by the title. The fixed width keeps titles
                            // aligned whatever length the time label has.
                            for (XtreamEpgProgram upcomingProgram : (List<XtreamEpgProgram>) upcoming) {
                                ComposableFilter rowModifier = ModifierChain.paddingSymmetric(
                                        ModifierSizing.fillMaxWidth(baseModifier), 0.0F, compact ? 2.0F : 3.0F, 1);
                                RowPolicy rowPolicy = RowMeasurePolicy.rowPolicy(startArrangement,
                                        MaterialThemeHelper.centerVertically, impl, 48);
                                int rowKeyHash = Long.hashCode(ComposerKeys.currentKeyHash(impl));
                                LocalMap rowLocals = impl.currentLocalMap();
                                ComposableFilter rowMaterialized = ComposeHelpers.materialize(impl, rowModifier);
                                NodeCompanion.instance.getClass();
                                NodeFactory rowFactory = NodeSetters.createNode;
                                impl.startReusableNode();
                                if (impl.isInserting()) {
                                    impl.createNode(rowFactory);
                                } else {
                                    impl.useNode();
                                }
                                ComposerUpdater.update(impl, NodeSetters.setMeasurePolicy, rowPolicy);
                                ComposerUpdater.update(impl, NodeSetters.setLocals, rowLocals);
                                ComposerUpdater.updateKeyHash(impl, rowKeyHash, NodeSetters.setKeyHash);
                                ComposerUpdater.initialize(impl, NodeSetters.initNode);
                                ComposerUpdater.update(impl, NodeSetters.setModifier, rowMaterialized);
                                String startLabel = LiveScheduleKt.formatEpgTime(upcomingProgram.getStartTime());
                                long textSecondary = LiveTvScreenKt.getTextSecondary();
                                long timeSize = compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(13);
                                long timeLineHeight = compact ? TextUnitFactory.sp(10) : TextUnits.unspecified;
                                TextWeight bold = TextWeight.bold;
                                TextComposable.text(startLabel, ModifierSizing.width(baseModifier, compact ? 38.0F : 52.0F),
                                        textSecondary, timeSize, bold, null, 0L, null, timeLineHeight, 0, false, 0, 0,
                                        null, null, impl, 1572864, 0, 260008);
                                TextComposable.text(upcomingProgram.getTitle(), null, LiveTvScreenKt.getTextPrimary(),
                                        compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(13), null, null, 0L, null,
                                        compact ? TextUnitFactory.sp(10) : TextUnits.unspecified, 2, false, 1, 0, null,
                                        null, impl, 0, 24960, 239594);
                                impl.endNode();
                            }
                        } else {
                            impl.startReplaceGroup(-2130475633);
                        }
                        impl.endReplaceGroup();
                    } else {
                        impl.startReplaceGroup(-2130475633);
                    }
                    impl.endReplaceGroup();
                    // The description comes from the current programme. A blank description draws
                    // nothing, not even its spacer.
                    if (!StringHelpers.isBlank(program.getDescription())) {
                        impl.startReplaceGroup(-2103759678);
                        // The gap is 3dp when compact, otherwise 10dp with the upcoming list shown
                        // or 6dp without it.
                        SpacerComposable.spacer(impl,
                                ModifierSizing.height(baseModifier, compact ? 3.0F : showUpcoming ? 10.0F : 6.0F));
                        // The twelfth argument is 3 when compact or when the upcoming list is
                        // shown, and 6 otherwise. This keeps the description shorter when it
                        // shares space with the list.
                        TextComposable.text(program.getDescription(), null, LiveTvScreenKt.getTextSecondary(),
                                compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(13), null, null, 0L, null,
                                compact ? TextUnitFactory.sp(10) : TextUnitFactory.sp(16), 2, false,
                                compact || showUpcoming ? 3 : 6, 0, null, null, impl, 0, 384, 239594);
                    } else {
                        impl.startReplaceGroup(-2130475633);
                    }
                    impl.endReplaceGroup();
                    impl.endReplaceGroup();
                } else {
                    // With no programme covering now, a single no-EPG line replaces the now, next,
                    // upcoming and description parts.
                    impl.startReplaceGroup(-2103162866);
                    TextComposable.text(strings.getNoEpg(), null, LiveTvScreenKt.getTextSecondary(),
                            compact ? TextUnitFactory.sp(10) : TextUnitFactory.sp(14), null, null, 0L, null, 0L, 0,
                            false, 0, 0, null, null, impl, 0, 0, 262122);
                    impl.endReplaceGroup();
                }
                impl.endNode();
                impl.endReplaceGroup();
            } else {
                // Without a channel, a centred hint made of an icon and a select-channel message
                // fills the lower area, padded 30dp on each side.
                impl.startReplaceGroup(-508301254);
                ComposableFilter emptyModifier = ModifierChain.padding(ModifierSizing.fillMaxWidth(baseModifier), 30.0F);
                MeasurePolicyType centerPolicy = BoxLayout.boxPolicy(MaterialThemeHelper.center, false);
                int emptyKeyHash = Long.hashCode(ComposerKeys.currentKeyHash(impl));
                LocalMap emptyLocals = impl.currentLocalMap();
                ComposableFilter emptyMaterialized = ComposeHelpers.materialize(impl, emptyModifier);
                impl.startReusableNode();
                if (impl.isInserting()) {
                    impl.createNode(nodeFactory);
                } else {
                    impl.useNode();
                }
                ComposerUpdater.update(impl, setMeasurePolicy, centerPolicy);
                ComposerUpdater.update(impl, setLocals, emptyLocals);
                ConcatKt.applyKeyHash(emptyKeyHash, impl, setKeyHash, impl, initNode);
                ComposerUpdater.update(impl, setModifier, emptyMaterialized);
                ColumnPolicy hintPolicy = ColumnPolicies.columnPolicy(topArrangement,
                        MaterialThemeHelper.centerHorizontally, impl, 48);
                int hintKeyHash = Long.hashCode(ComposerKeys.currentKeyHash(impl));
                LocalMap hintLocals = impl.currentLocalMap();
                ComposableFilter hintMaterialized = ComposeHelpers.materialize(impl, baseModifier);
                impl.startReusableNode();
                if (impl.isInserting()) {
                    impl.createNode(nodeFactory);
                } else {
                    impl.useNode();
                }
                ComposerUpdater.update(impl, setMeasurePolicy, hintPolicy);
                ComposerUpdater.update(impl, setLocals, hintLocals);
                ConcatKt.applyKeyHash(hintKeyHash, impl, setKeyHash, impl, initNode);
                ComposerUpdater.update(impl, setModifier, hintMaterialized);
                DispatcherRef hintIcon = SelectChannelIcon.get();
                // The hint icon uses the accent colour at 0.33 alpha, so it reads as muted next to
                // the secondary text.
                long iconTint = ColorValue.withAlpha(LivaColors.INSTANCE.getAccent_0d7_KjU(), 0.33F);
                IconComposable.icon(hintIcon, null, ModifierSizing.size(baseModifier, 45.0F), iconTint, impl, 432, 0);
                SpacerComposable.spacer(impl, ModifierSizing.height(baseModifier, 10.0F));
                TextComposable.text(strings.getSelectChannel(), null, LiveTvScreenKt.getTextSecondary(),
                        TextUnitFactory.sp(16), null, null, 0L, null, 0L, 0, false, 0, 0, null, null, impl, 24576, 0,
                        262122);
                // These two endNode calls close the hint column and then the centred box.
                impl.endNode();
                impl.endNode();
                impl.endReplaceGroup();
            }
            // This closes the outer panel column opened before the video box.
            impl.endNode();
        } else {
            // When the body is skipped, the incoming arguments are kept unchanged and no defaults
            // are applied. The restart lambda receives these raw values together with the original
            // defaults word, so the next run resolves the defaults again.
            impl.skipToGroupEnd();
            handlerValue = scheduleHandler;
            videoFocusValue = videoFocusRequester;
            nextFocusValue = nextFocusRequester;
            fullscreenValue = onOpenFullscreen;
            modifierValue = modifier;
        }
        RestartScope scope = impl.endRestartGroup();
        // The restart lambda is registered only when endRestartGroup returns a scope.
        if (scope != null) {
            boolean compactArg = compact;
            boolean scheduleModeArg = scheduleMode;
            boolean expandedArg = expandedSchedule;
            boolean replayArg = isReplay;
            PageFetcher handlerArg = handlerValue;
            boolean showUpcomingArg = showUpcoming;
            Item videoFocusArg = videoFocusValue;
            Item nextFocusArg = nextFocusValue;
            Action0 fullscreenArg = fullscreenValue;
            ComposableFilter modifierArg = modifierValue;
            // The lambda passes the caller's original changed, changed1 and defaults words, not
            // the dirty values computed here. That way a restart re-runs the same comparisons
            // against the stored arguments.
            scope.updateScope((given0, given1) -> recomposePlayerPanel(player, channel, list, now, strings, language,
                    compactArg, scheduleModeArg, expandedArg, replayArg, handlerArg, showUpcomingArg, videoFocusArg,
                    nextFocusArg, fullscreenArg, modifierArg, changed, changed1, defaults, (Composer) given0,
                    (Integer) given1));
        }
    }

    /**
     * Reading the state's value here makes the surrounding composition depend on it, so a change
     * of focus recomposes the border branch.
     */
    private static final boolean isOverlayVisible(MutableState2 state) {
        return (Boolean) state.getValue();
    }

    /**
     * Builds the view hosted in the video box and binds it to the player straight away.
     */
    private static final PlayerView createPlayerView(ExoPlayer player, Context context) {
        context.getClass();
        PlayerView view = new PlayerView(context);
        // The controller is turned off so the panel shows bare video. Tapping opens fullscreen
        // instead, through the overlay or the key handler.
        view.setUseController(false);
        view.setControllerAutoShow(false);
        view.setControllerHideOnTouch(true);
        view.setPlayer(player);
        // When the player is reset, the view keeps showing its current content instead of
        // clearing.
        view.setKeepContentOnPlayerReset(true);
        LiveTvUtilsKt.applyLiveAspect(view, true);
        // -1 is FrameLayout.LayoutParams.MATCH_PARENT in both directions, so the view fills the
        // host box.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        return view;
    }

    private static final UnitValue releasePlayerView(PlayerView view) {
        view.getClass();
        // Clearing the player detaches this view from the ExoPlayer when the host discards it.
        view.setPlayer(null);
        return UnitValue.INSTANCE;
    }

    private static final UnitValue updatePlayerView(ExoPlayer player, PlayerView view) {
        view.getClass();
        // On every host update the controller is forced off, the player is rebound and the live
        // aspect is applied again. A player swapped in later is therefore picked up even by an
        // existing view.
        view.setUseController(false);
        view.setPlayer(player);
        LiveTvUtilsKt.applyLiveAspect(view, true);
        return UnitValue.INSTANCE;
    }

    /**
     * Draws the now-playing column: an orange label, the title, a start–end time range and a
     * rounded progress track. The track's filled part is the width fraction returned by
     * epgProgress for this programme at now.
     */
    private static final UnitValue nowPlayingColumn(LiveStrings strings, boolean compact, XtreamEpgProgram program,
            long now, ComposableFilter modifier, Composer composer, int changed) {
        modifier.getClass();
        if ((changed & 6) == 0) {
            changed |= ((ComposerImpl) composer).changed(modifier) ? 4 : 2;
        }
        // The body is skipped only when bit 0 is clear and both bit 1 (modifier same) and bit 4
        // are set. With contentChanged = 48, bit 4 is always set, so the outcome depends on the
        // modifier comparison.
        boolean shouldRun = (changed & 0x13) != 18;
        int skipBit = changed & 1;
        ComposerImpl impl = (ComposerImpl) composer;
        if (impl.shouldExecute(skipBit, shouldRun)) {
            ColumnPolicy columnPolicy = ColumnPolicies.columnPolicy(Arrangements.top, MaterialThemeHelper.start, impl, 0);
            int keyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap locals = impl.localsSnapshot();
            ComposableFilter materialized = ComposeHelpers.materialize(impl, modifier);
            NodeCompanion.instance.getClass();
            NodeFactory nodeFactory = NodeSetters.createNode;
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(nodeFactory);
            } else {
                impl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            ComposerUpdater.update(impl, setMeasurePolicy, columnPolicy);
            NodeSetter setLocals = NodeSetters.setLocals;
            ComposerUpdater.update(impl, setLocals, locals);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeSetters.setKeyHash;
            ComposerUpdater.updateKeyHash(impl, keyHashValue, setKeyHash);
            NodeInitializer initNode = NodeSetters.initNode;
            ComposerUpdater.initialize(impl, initNode);
            NodeSetter setModifier = NodeSetters.setModifier;
            ComposerUpdater.update(impl, setModifier, materialized);
            String nowPlaying = strings.getNowPlaying();
            long neonOrange = LiveTvScreenKt.getNeonOrange();
            long labelSize = compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(12);
            long labelLineHeight = compact ? TextUnitFactory.sp(10) : TextUnits.unspecified;
            TextWeight bold = TextWeight.bold;
            TextComposable.text(nowPlaying, null, neonOrange, labelSize, bold, null, 0L, null, labelLineHeight, 0, false,
                    0, 0, null, null, impl, 1572864, 0, 260010);
            float gap = compact ? 1.0F : 3.0F;
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            SpacerComposable.spacer(impl, ModifierSizing.height(base, gap));
            TextComposable.text(program.getTitle(), null, LiveTvScreenKt.getTextPrimary(),
                    compact ? TextUnitFactory.sp(10) : TextUnitFactory.sp(15), bold, null, 0L, null,
                    compact ? TextUnitFactory.sp(12) : TextUnits.unspecified, 2, false, 1, 0, null, null, impl, 1572864,
                    24960, 239530);
            SpacerComposable.spacer(impl, ModifierSizing.height(base, compact ? 1.0F : 3.0F));
            // The range is two formatted EPG times joined by an en dash with spaces, for example
            // "20:00 – 21:00".
            TextComposable.text(ConcatKt.concat(LiveScheduleKt.formatEpgTime(program.getStartTime()), " \u2013 ",
                    LiveScheduleKt.formatEpgTime(program.getEndTime())), null, LiveTvScreenKt.getTextSecondary(),
                    compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(13), null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, null, impl, 0, 0, 262122);
            // Progress track of the running programme.
            ComposableFilter trackModifier = ModifierUtils.clip(ModifierSizing.height(
                    ConcatKt.spacedFullWidth(base, compact ? 2.0F : 5.0F, impl, base, 1.0F), 3.0F),
                    DpFactory.rounded(50.0F));
            // The 3dp full-width track has a dark border-colour background and is clipped to a
            // 50dp radius, so it renders as a pill.
            long borderDark = LiveTvScreenKt.getBorderDark();
            RectShape rectangle = ShapeDefaults.rectangle;
            ComposableFilter track = BackgroundModifier.background(trackModifier, borderDark, rectangle);
            MeasurePolicyType boxPolicy = BoxLayout.boxPolicy(MaterialThemeHelper.topStart, false);
            int boxKeyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap boxLocals = impl.localsSnapshot();
            ComposableFilter boxMaterialized = ComposeHelpers.materialize(impl, track);
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(nodeFactory);
            } else {
                impl.useNode();
            }
            ComposerUpdater.update(impl, setMeasurePolicy, boxPolicy);
            ComposerUpdater.update(impl, setLocals, boxLocals);
            ConcatKt.applyKeyHash(boxKeyHash, impl, setKeyHash, impl, initNode);
            ComposerUpdater.update(impl, setModifier, boxMaterialized);
            // The orange fill spans the epgProgress fraction of the track's width and its full
            // height, and is clipped to the same pill shape.
            BoxLayout.box(BackgroundModifier.background(ModifierUtils.clip(ModifierSizing.fillHeightFraction(
                    ModifierSizing.fillWidthFraction(base, LiveScheduleKt.epgProgress(program, now)), 1.0F),
                    DpFactory.rounded(50.0F)), LiveTvScreenKt.getNeonOrange(), rectangle), impl, 0);
            // The first end(true) closes the track box and the second closes the column.
            impl.end(true);
            impl.end(true);
        } else {
            impl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Draws the next-up column with the same label and spacing as the now-playing column, but with
     * no progress track. A null programme shows a single dash in place of the title and time.
     */
    private static final UnitValue nextUpColumn(LiveStrings strings, boolean compact, XtreamEpgProgram program,
            ComposableFilter modifier, Composer composer, int changed) {
        modifier.getClass();
        if ((changed & 6) == 0) {
            changed |= ((ComposerImpl) composer).changed(modifier) ? 4 : 2;
        }
        // This uses the same skip test as the now-playing column, bit 0 clear and bits 1 and 4
        // set, driven by the modifier comparison.
        boolean shouldRun = (changed & 0x13) != 18;
        int skipBit = changed & 1;
        ComposerImpl impl = (ComposerImpl) composer;
        if (impl.shouldExecute(skipBit, shouldRun)) {
            ColumnPolicy columnPolicy = ColumnPolicies.columnPolicy(Arrangements.top, MaterialThemeHelper.start, impl, 0);
            int keyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap locals = impl.localsSnapshot();
            ComposableFilter materialized = ComposeHelpers.materialize(impl, modifier);
            NodeCompanion.instance.getClass();
            NodeFactory nodeFactory = NodeSetters.createNode;
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(nodeFactory);
            } else {
                impl.useNode();
            }
            ComposerUpdater.update(impl, NodeSetters.setMeasurePolicy, columnPolicy);
            ComposerUpdater.update(impl, NodeSetters.setLocals, locals);
            ComposerUpdater.updateKeyHash(impl, keyHash, NodeSetters.setKeyHash);
            ComposerUpdater.initialize(impl, NodeSetters.initNode);
            ComposerUpdater.update(impl, NodeSetters.setModifier, materialized);
            String nextUp = strings.getNextUp();
            long neonOrange = LiveTvScreenKt.getNeonOrange();
            long labelSize = compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(12);
            long labelLineHeight = compact ? TextUnitFactory.sp(10) : TextUnits.unspecified;
            TextComposable.text(nextUp, null, neonOrange, labelSize, TextWeight.bold, null, 0L, null, labelLineHeight, 0,
                    false, 0, 0, null, null, impl, 1572864, 0, 260010);
            float gap = compact ? 1.0F : 3.0F;
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            SpacerComposable.spacer(impl, ModifierSizing.height(base, gap));
            // Both branches open a replace group under different keys and close it with
            // end(false), so a programme appearing or disappearing swaps the content cleanly.
            if (program != null) {
                impl.startReplaceGroup(1292931000);
                String title = program.getTitle();
                long textPrimary = LiveTvScreenKt.getTextPrimary();
                long titleSize = compact ? TextUnitFactory.sp(10) : TextUnitFactory.sp(15);
                long titleLineHeight = compact ? TextUnitFactory.sp(12) : TextUnits.unspecified;
                TextComposable.text(title, null, textPrimary, titleSize, TextWeight.semiBold, null, 0L, null,
                        titleLineHeight, 2, false, 1, 0, null, null, impl, 1572864, 24960, 239530);
                SpacerComposable.spacer(impl, ModifierSizing.height(base, compact ? 1.0F : 3.0F));
                TextComposable.text(ConcatKt.concat(LiveScheduleKt.formatEpgTime(program.getStartTime()), " \u2013 ",
                        LiveScheduleKt.formatEpgTime(program.getEndTime())), null, LiveTvScreenKt.getTextSecondary(),
                        compact ? TextUnitFactory.sp(8) : TextUnitFactory.sp(13), null, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, impl, 0, 0, 262122);
                impl.end(false);
            } else {
                impl.startReplaceGroup(1294017364);
                TextComposable.text("\u2014", null, LiveTvScreenKt.getTextSecondary(),
                        compact ? TextUnitFactory.sp(10) : TextUnitFactory.sp(15), null, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, impl, 6, 0, 262122);
                impl.end(false);
            }
            // This closes the column node opened at the top of the method.
            impl.end(true);
        } else {
            impl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Mirrors the focus flag into the overlay state. On losing focus it also disarms the OK flag,
     * so a down seen before focus moved away cannot open fullscreen on a later release.
     */
    private static final UnitValue onVideoFocusChanged(boolean[] okDown, MutableState2 focused, SelectionEvent event) {
        event.getClass();
        SelectionEventImpl state = (SelectionEventImpl) event;
        setOverlayVisible(focused, state.hasFocus());
        if (!state.hasFocus()) {
            okDown[0] = false;
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue applyNextFocus(Item nextFocus, FocusPropertiesScope properties) {
        properties.getClass();
        // When no next-focus requester is given, the focus properties are left untouched and
        // default focus movement applies.
        if (nextFocus != null) {
            properties.setFocusTarget(nextFocus);
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Re-runs the panel from its restart scope. It sets bit 0 of changed before passing it through
     * updateChangedFlags, which makes the first argument of the skip test non-zero.
     */
    private static final UnitValue restartPlayerPanel(ExoPlayer player, XtreamLiveChannel channel, List list, long now,
            LiveStrings strings, AppLanguage language, boolean compact, boolean scheduleMode, boolean expandedSchedule,
            boolean isReplay, PageFetcher scheduleHandler, boolean showUpcoming, Item videoFocusRequester,
            Item nextFocusRequester, Action0 onOpenFullscreen, ComposableFilter modifier, int changed, int changed1,
            int defaults, Composer composer, int force) {
        PlayerPanel(player, channel, list, now, strings, language, compact, scheduleMode, expandedSchedule, isReplay,
                scheduleHandler, showUpcoming, videoFocusRequester, nextFocusRequester, onOpenFullscreen, modifier,
                composer, BitMaskUtils.updateChangedFlags(changed | 1), BitMaskUtils.updateChangedFlags(changed1),
                defaults);
        return UnitValue.INSTANCE;
    }

    /**
     * Writing the state schedules recomposition of every reader, which here is only the border
     * branch through isOverlayVisible.
     */
    private static final void setOverlayVisible(MutableState2 state, boolean visible) {
        state.setValue(visible);
    }

    /**
     * Forwards to applyNextFocus, for the focus-properties lambda remembered in PlayerPanel.
     */
    public static UnitValue nextFocusProperties(Item nextFocus, FocusPropertiesScope properties) {
        return applyNextFocus(nextFocus, properties);
    }

    /**
     * Forwards to releasePlayerView, for the release lambda given to the view host.
     */
    public static UnitValue detachPlayer(PlayerView view) {
        return releasePlayerView(view);
    }

    /**
     * Forwards to nowPlayingColumn, for the now-playing composable lambda.
     */
    public static UnitValue drawNowPlaying(LiveStrings strings, boolean compact, XtreamEpgProgram program, long now,
            ComposableFilter modifier, Composer composer, int changed) {
        return nowPlayingColumn(strings, compact, program, now, modifier, composer, changed);
    }

    /**
     * Forwards to restartPlayerPanel, for the lambda registered with the restart scope.
     */
    public static UnitValue recomposePlayerPanel(ExoPlayer player, XtreamLiveChannel channel, List list, long now,
            LiveStrings strings, AppLanguage language, boolean compact, boolean scheduleMode, boolean expandedSchedule,
            boolean isReplay, PageFetcher scheduleHandler, boolean showUpcoming, Item videoFocusRequester,
            Item nextFocusRequester, Action0 onOpenFullscreen, ComposableFilter modifier, int changed, int changed1,
            int defaults, Composer composer, int force) {
        return restartPlayerPanel(player, channel, list, now, strings, language, compact, scheduleMode,
                expandedSchedule, isReplay, scheduleHandler, showUpcoming, videoFocusRequester, nextFocusRequester,
                onOpenFullscreen, modifier, changed, changed1, defaults, composer, force);
    }

    /**
     * Forwards to createPlayerView, for the factory lambda remembered per player instance.
     */
    public static PlayerView newPlayerView(ExoPlayer player, Context context) {
        return createPlayerView(player, context);
    }

    /**
     * Forwards to nextUpColumn, for the next-up composable lambda.
     */
    public static UnitValue drawNextUp(LiveStrings strings, boolean compact, XtreamEpgProgram program,
            ComposableFilter modifier, Composer composer, int changed) {
        return nextUpColumn(strings, compact, program, modifier, composer, changed);
    }

    /**
     * Forwards to onVideoFocusChanged, for the remembered focus-change callback.
     */
    public static UnitValue focusChanged(boolean[] okDown, MutableState2 focused, SelectionEvent event) {
        return onVideoFocusChanged(okDown, focused, event);
    }

    /**
     * Forwards to updatePlayerView, for the update lambda given to the view host.
     */
    public static UnitValue bindPlayer(ExoPlayer player, PlayerView view) {
        return updatePlayerView(player, view);
    }
}
