/*
 * Draws the controls of a settings screen as Compose-style composables: an uppercase section
 * header, a card with a row of option chips and a hint line, a picker row showing a value and a
 * chevron, a 0–100 percent slider, and an on/off toggle. Every public composable follows one
 * pattern: it folds each argument's change state into a $dirty bit set, then either emits layout
 * nodes or skips to the group end, and finally installs a restart block that calls itself again
 * with the same arguments. Each control keeps its own focus flag in composition state and uses it
 * to pick fill, border and text colors. The values themselves stay with the caller and leave only
 * through callbacks. Shared getters read theme colors, and tr picks one string per AppLanguage.
 */
package com.galvotia.player.ui.settings;

import android.view.KeyEvent;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.theme.LivaColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Action;
import unnamed.AlignmentSpecs;
import unnamed.ArrangementAlignment;
import unnamed.Arrangements;
import unnamed.BackgroundModifier;
import unnamed.BorderModifier;
import unnamed.BoxLayout;
import unnamed.BoxMeasurePolicy;
import unnamed.ClickableModifier;
import unnamed.CollectionUtils;
import unnamed.ColumnLayout;
import unnamed.ColumnMeasurePolicy;
import unnamed.ComposeHelpers;
import unnamed.ComposeInitializer;
import unnamed.ComposeNodeFactory;
import unnamed.ComposeNodeSetters;
import unnamed.ComposeSetter;
import unnamed.ComposedModifier;
import unnamed.Composer;
import unnamed.ComposerCompanion;
import unnamed.ComposerImpl;
import unnamed.CoroutineIntrinsics;
import unnamed.EmptyCollections;
import unnamed.EmptyComposerSlot;
import unnamed.Equality;
import unnamed.FocusEvent;
import unnamed.FocusEventImpl;
import unnamed.FocusModifiers;
import unnamed.FocusableModifier;
import unnamed.FontWeight;
import unnamed.GestureHelpers;
import unnamed.IconComposable;
import unnamed.IconImage;
import unnamed.KeyEventWrapper;
import unnamed.KeyModifiers;
import unnamed.LayoutHelpers;
import unnamed.LayoutModifiers;
import unnamed.LocalMap;
import unnamed.MathUtils;
import unnamed.Modifier;
import unnamed.ModifierCompanion;
import unnamed.ModifierSizing;
import unnamed.MutableValue;
import unnamed.PackedPoint;
import unnamed.PaddingModifier;
import unnamed.PickerIcons;
import unnamed.PointerChange;
import unnamed.PointerModifiers;
import unnamed.RestartHelper;
import unnamed.Rounding;
import unnamed.RoundedShape;
import unnamed.RowLayout;
import unnamed.RowMeasurePolicy;
import unnamed.RowWeightModifier;
import unnamed.ScopeUpdateRecord;
import unnamed.SelectionIcons;
import unnamed.ShapeFactory;
import unnamed.SpacedArrangement;
import unnamed.SpacerComposable;
import unnamed.StateFactory;
import unnamed.StringHelpers;
import unnamed.TapGestures;
import unnamed.TapOffset;
import unnamed.TextAlignment;
import unnamed.TextComposable;
import unnamed.TextSizes;
import unnamed.Unit;
import unnamed.Updater;
import unnamed.ValueAction;
import unnamed.VerticalAlignment;

/**
 * Holds only static composables and helpers and has no fields; all per-control state lives in the
 * composer's remembered slots, so two chips or sliders on screen never share a focus flag or bar
 * width.
 */
public final class SettingsControlsKt {
    /**
     * Draws one selectable chip: a rounded box with an optional check mark before its label,
     * colored by selected and by its own remembered focus flag. Bits 4, 8 and 0x20 of $default
     * mark modifier, minHeight and onInteraction as omitted; they then become the empty Modifier,
     * 40 and a remembered no-op. onClick fires on click, and onInteraction receives every focus
     * gain and loss after the local flag has been updated.
     */
    private static final void renderOptionChip(String label, boolean selected, Modifier modifier, float minHeight,
            Action onClick, ValueAction onInteraction, Composer $composer, int $changed, int $default) {
        // $dirty starts from the caller's flags and holds one slot per parameter: bits 1–2 for
        // label, then 4–5, 7–8, 10–11, 13–14 and 16–17. Where the caller left a slot at zero, the
        // composer is asked, and the slot gets its low bit (2, 16, 128 …) for unchanged or its
        // high bit (4, 32, 256 …) for changed.
        int $dirty = $changed;
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(-1667114518);
        if (($changed & 6) == 0) {
            $dirty = (composer.changed(label) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.changedBoolean(selected) ? 32 : 16;
        }
        // An omitted modifier sets both bits of its slot (0x180), so it counts as unchanged
        // without asking the composer; the real default is only put in place inside the executing
        // branch below.
        int modifierDefault = $default & 4;
        Modifier chipModifier;
        if (modifierDefault != 0) {
            $dirty |= 0x180;
            chipModifier = modifier;
        } else if (($changed & 0x180) == 0) {
            chipModifier = modifier;
            $dirty |= composer.changed(modifier) ? 256 : 128;
        } else {
            chipModifier = modifier;
        }
        // Same scheme for minHeight: omitted means slot 0xc00 is marked unchanged, and 40 is
        // substituted only if the body runs.
        int minHeightDefault = $default & 8;
        if (minHeightDefault != 0) {
            $dirty |= 0xc00;
        } else if (($changed & 0xc00) == 0) {
            $dirty |= composer.changedFloat(minHeight) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            $dirty |= composer.changedInstance(onClick) ? 16384 : 8192;
        }
        int onInteractionDefault = $default & 0x20;
        ValueAction focusCallback;
        if (onInteractionDefault != 0) {
            $dirty |= 0x30000;
            focusCallback = onInteraction;
        } else if ((0x30000 & $changed) == 0) {
            focusCallback = onInteraction;
            $dirty |= composer.changedInstance(onInteraction) ? 131072 : 65536;
        } else {
            focusCallback = onInteraction;
        }
        // The mask 0x12493 picks bit 0 plus the low bit of each of the six slots; the body is
        // skipped only when the result is exactly 0x12492, i.e. every slot reports unchanged and
        // bit 0 is clear. A restart sets bit 0, which alone makes the comparison fail, so a
        // restarted chip always reruns.
        if (composer.shouldExecute($dirty & 1, (0x12493 & $dirty) != 74898)) {
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            if (modifierDefault != 0) {
                chipModifier = companion;
            }
            // Default height example: a call that omits minHeight gets a 40-unit chip, while
            // SettingOptions always passes 40, 48 or 58 explicitly.
            if (minHeightDefault != 0) {
                minHeight = 40.0F;
            }
            EmptyComposerSlot empty = ComposerCompanion.EMPTY;
            // With onInteraction omitted, one no-op callback is created on the first pass and read
            // back from its slot afterwards, so every pass hands the same instance to the focus
            // handler instead of a fresh lambda.
            if (onInteractionDefault != 0) {
                Object noOp = composer.rememberedValue();
                if (noOp == empty) {
                    noOp = (ValueAction) hasFocus -> ignoreChipChange((Boolean) hasFocus);
                    composer.updateRememberedValue(noOp);
                }
                focusCallback = (ValueAction) noOp;
            }
            // The focus flag is created false only while the slot is still EMPTY and is reused
            // afterwards; reading it during this pass is what ties fill, border, icon tint and
            // text color to focus changes.
            Object focusState = composer.rememberedValue();
            if (focusState == empty) {
                focusState = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(focusState);
            }
            MutableValue focused = (MutableValue) focusState;
            RoundedShape shape = ShapeFactory.rounded(9.0F);
            Modifier sized = ModifierSizing.height(chipModifier, minHeight);
            long fill;
            // Fill priority: focus wins over selection, so focused chips look alike whether
            // selected or not; otherwise selected chips use the selected fill and the rest the
            // deeper surface color.
            if (isChipFocused(focused)) {
                fill = LivaColors.INSTANCE.softFocus_l2rxGTc(getCtlFocusedFill());
            } else {
                fill = selected ? getCtlSelectedFill() : getCtlSurfaceDeep();
            }
            // Focus draws a 2-unit border in the accent color, otherwise a 1-unit neutral border;
            // border and background share the 9-unit rounded shape so their corners line up.
            Modifier styled = BorderModifier.border(BackgroundModifier.background(sized, fill, shape),
                    isChipFocused(focused) ? 2.0F : 1.0F, isChipFocused(focused) ? getCtlOrange() : getCtlBorder(),
                    shape);
            // The onInteraction slot reading exactly bit 17 means the caller reported a new
            // callback, so the focus handler is rebuilt to capture it; an omitted callback sets
            // bits 16 and 17 and never triggers a rebuild, because its no-op is already stable.
            boolean onInteractionChanged = (0x70000 & $dirty) == 131072;
            Object focusHandler = composer.rememberedValue();
            if (onInteractionChanged || focusHandler == empty) {
                ValueAction callback = focusCallback;
                focusHandler = (ValueAction) hasFocus -> chipChanged(callback, focused, (Boolean) hasFocus);
                composer.updateRememberedValue(focusHandler);
            }
            // Modifier order matters: the focus listener wraps the styled box, clickable wraps
            // that, and the 6-unit padding comes last so it lies inside the bordered, clickable
            // area rather than around it.
            Modifier content = PaddingModifier.symmetric(
                    ClickableModifier.clickable(androidxFocus(styled, (ValueAction) focusHandler), false, null,
                            onClick, 15),
                    6.0F, 6.0F);
            // Emits the chip's Box node with centered content: a node is created while inserting
            // and reused on later passes, then measure policy, local map, key hash, init and
            // modifier are applied in that fixed order before any child is emitted.
            BoxMeasurePolicy boxPolicy = BoxLayout.measurePolicy(AlignmentSpecs.center, false);
            int boxKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap boxLocalMap = composer.currentLocalMap();
            Modifier boxMaterialized = ComposedModifier.materialize(composer, content);
            ComposeNodeFactory factory = ComposeNodeSetters.constructor;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeSetter setPolicy = ComposeNodeSetters.setMeasurePolicy;
            Updater.set(composer, setPolicy, boxPolicy);
            ComposeSetter setLocalMap = ComposeNodeSetters.setLocalMap;
            Updater.set(composer, setLocalMap, boxLocalMap);
            ComposeSetter setKeyHash = ComposeNodeSetters.setCompositeKeyHash;
            Updater.setCompositeKeyHash(composer, boxKeyHash, setKeyHash);
            ComposeInitializer initNode = ComposeNodeSetters.initNode;
            Updater.init(composer, initNode);
            ComposeSetter setModifier = ComposeNodeSetters.setModifier;
            Updater.set(composer, setModifier, boxMaterialized);
            VerticalAlignment centerVertically = AlignmentSpecs.centerVertically;
            // A nested Row node, centered vertically, keeps the optional check mark and the label
            // on one line inside the box.
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Arrangements.start, centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap rowLocalMap = composer.currentLocalMap();
            Modifier rowMaterialized = ComposedModifier.materialize(composer, companion);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, setPolicy, rowPolicy);
            Updater.set(composer, setLocalMap, rowLocalMap);
            ComposeHelpers.applyKeyHash(rowKeyHash, composer, setKeyHash, composer, initNode);
            Updater.set(composer, setModifier, rowMaterialized);
            // Each branch opens a replace group under its own key, so toggling selection swaps a
            // whole group instead of shifting the label's slots; the unselected branch closes its
            // empty group at once.
            if (selected) {
                composer.startReplaceGroup(-511513802);
                IconImage mark = SelectionIcons.selectedMark();
                long tint = isChipFocused(focused) ? LivaColors.INSTANCE.onFocus_l2rxGTc(getCtlOrangeLight())
                        : getCtlOrange();
                // The check mark is 13 units square and is followed by a 4-unit gap before the
                // label; its tint turns to the light accent while focused.
                IconComposable.icon(mark, null, ModifierSizing.size(companion, 13.0F), tint, composer, 432, 0);
                ComposeHelpers.spacerWidthThenEnd(companion, 4.0F, composer, false);
            } else {
                composer.startReplaceGroup(-524897618);
                composer.end(false);
            }
            // Label color: focus uses the light accent through onFocus, a selected chip uses the
            // accent through onFocusIf, and an idle unselected chip uses secondary text.
            long textColor = isChipFocused(focused) ? LivaColors.INSTANCE.onFocus_l2rxGTc(getCtlOrangeLight())
                    : selected ? LivaColors.INSTANCE.onFocusIf_wrIjXm8(isChipFocused(focused), getCtlOrange())
                    : getCtlTextSecondary();
            long fontSize = TextSizes.sp(13);
            long lineHeight = TextSizes.sp(17);
            // $dirty & 0xe forwards label's own change bits to the text call, so an unchanged
            // label lets the text skip as well.
            TextComposable.text(label, null, textColor, fontSize, FontWeight.medium, null, 0L, new TextAlignment(3),
                    lineHeight, 2, false, 3, 0, null, null, composer, $dirty & 0xe | 0x186000, 25008, 238506);
            // Closes the Row node and then the Box node, matching the two startReusableNode calls
            // in reverse order; a missing end would leave later siblings nested inside this chip.
            composer.end(true);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        // A scope comes back only when this group can be recomposed on its own. The block
        // re-invokes the chip with the resolved arguments but the original $default, so omitted
        // parameters are defaulted again on the rerun rather than frozen at their first values.
        ScopeUpdateRecord restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            Modifier restartModifier = chipModifier;
            float restartMinHeight = minHeight;
            ValueAction restartOnInteraction = focusCallback;
            restartScope.updateBlock = (restartComposer, force) -> optionChipRecompose(label, selected,
                    restartModifier, restartMinHeight, onClick, restartOnInteraction, $changed, $default,
                    (Composer) restartComposer, (Integer) force);
        }
    }

    /**
     * Body of the default onInteraction: accepts the focus value and does nothing with it.
     */
    private static final Unit ignoreChipChange(boolean it) {
        return Unit.INSTANCE;
    }

    /**
     * Reads the chip's focus flag; the cast holds because the state is always created with
     * Boolean.FALSE in renderOptionChip.
     */
    private static final boolean isChipFocused(MutableValue isFocused) {
        return (Boolean) isFocused.getValue();
    }

    private static final void setChipFocused(MutableValue isFocused, boolean focused) {
        isFocused.setValue(focused);
    }

    /**
     * Writes the local focus flag before notifying the caller, so any recomposition triggered by
     * the callback already sees the chip's new focus colors.
     */
    private static final Unit chipChanged(ValueAction onInteraction, MutableValue isFocused, boolean it) {
        setChipFocused(isFocused, it);
        onInteraction.invoke(it);
        return Unit.INSTANCE;
    }

    /**
     * Restart entry: $changed | 1 sets bit 0, which forces the skip check to fail so the chip's
     * body runs again; the trailing int from the restart block is not used.
     */
    private static final Unit optionChipRecompose(String label, boolean selected, Modifier modifier, float minHeight,
            Action onClick, ValueAction onInteraction, int $changed, int $default, Composer composer, int it) {
        renderOptionChip(label, selected, modifier, minHeight, onClick, onInteraction, composer,
                RestartHelper.updateChangedFlags($changed | 1), $default);
        return Unit.INSTANCE;
    }

    /**
     * Draws a section header: 14 units of space, then the title in upper case, bold, 13 sp, in the
     * accent color, with a little padding on the sides and 6 units below. With a single parameter
     * the skip check uses only bits 0–1, and the value 2 means title unchanged and no forced run.
     */
    public static final void SettingGroup(String title, Composer $composer, int $changed) {
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(-334613454);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = (composer.changed(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (composer.shouldExecute($dirty & 1, ($dirty & 3) != 2)) {
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            SpacerComposable.spacer(composer, ModifierSizing.height(companion, 14.0F));
            // Locale.ROOT keeps the case mapping identical on every device; under a Turkish
            // default locale a plain toUpperCase() turns "title" into "TİTLE" with a dotted
            // capital, while ROOT gives "TITLE".
            String upperTitle = title.toUpperCase(Locale.ROOT);
            long color = getCtlOrange();
            long fontSize = TextSizes.sp(13);
            FontWeight bold = FontWeight.bold;
            TextComposable.text(upperTitle, PaddingModifier.sides(companion, 2.0F, 0.0F, 0.0F, 6.0F, 6), color,
                    fontSize, bold, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 1597488, 0, 262056);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateRecord restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = (restartComposer, force) -> settingGroupRestart(title, $changed,
                    (Composer) restartComposer, (Integer) force);
        }
    }

    /**
     * Restart entry for SettingGroup; setting bit 0 forces the rerun, and the trailing int is
     * ignored.
     */
    private static final Unit settingGroupRestart(String title, int $changed, Composer composer, int it) {
        SettingGroup(title, composer, RestartHelper.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Draws a card with a title, an optional description, a row of equal-width option chips and a
     * hint line. options supplies the chips in order; the one whose id equals selectedId is marked
     * selected, and a click reports the chip's id through onSelect without changing anything
     * locally. map holds hint text keyed by choice id and defaults to an empty map when bit 0x20
     * of $default is set.
     */
    public static final void SettingOptions(String title, String description, List<SettingChoice> options,
            String selectedId, ValueAction onSelect, Map<String, String> map, Composer $composer, int $changed,
            int $default) {
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(-1432304634);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = (composer.changed(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.changed(description) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.changedInstance(options) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            $dirty |= composer.changed(selectedId) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            $dirty |= composer.changedInstance(onSelect) ? 16384 : 8192;
        }
        // Only map has a default here; the other five parameters always go through the composer's
        // change checks unless the caller already filled their slots.
        int mapDefault = $default & 0x20;
        Map hints;
        if (mapDefault != 0) {
            $dirty |= 0x30000;
            hints = map;
        } else if ((0x30000 & $changed) == 0) {
            hints = map;
            $dirty |= composer.changedInstance(map) ? 131072 : 65536;
        } else {
            hints = map;
        }
        // Six slots again: the body runs when bit 0 is set or any slot reports a change, and the
        // empty-map default is substituted only inside this branch.
        if (composer.shouldExecute($dirty & 1, (0x12493 & $dirty) != 74898)) {
            if (mapDefault != 0) {
                hints = EmptyCollections.EMPTY_MAP;
            }
            RoundedShape shape = ShapeFactory.rounded(11.0F);
            Object stored = composer.rememberedValue();
            EmptyComposerSlot empty = ComposerCompanion.EMPTY;
            // The state starts as null only on the first pass and then survives recomposition;
            // choiceChecked is the only writer and the hint lookup below the reader.
            if (stored == empty) {
                stored = StateFactory.mutableStateOf(null);
                composer.updateRememberedValue(stored);
            }
            // Id of the chip that currently holds focus, if any.
            MutableValue focusedId = (MutableValue) stored;
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            // Card chain: full width, surface fill and a 1-unit border on the 11-unit rounded
            // shape, then 13 units of inner padding around all content.
            Modifier cardModifier = PaddingModifier.all(
                    BorderModifier.border(BackgroundModifier.background(ModifierSizing.fillMaxWidth(companion, 1.0F),
                            getCtlSurface(), shape), 1.0F, getCtlBorder(), shape),
                    13.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Arrangements.top, AlignmentSpecs.start,
                    composer, 0);
            int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap columnLocalMap = composer.currentLocalMap();
            Modifier columnMaterialized = ComposedModifier.materialize(composer, cardModifier);
            ComposeNodeFactory factory = ComposeNodeSetters.constructor;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, ComposeNodeSetters.setMeasurePolicy, columnPolicy);
            Updater.set(composer, ComposeNodeSetters.setLocalMap, columnLocalMap);
            Updater.setCompositeKeyHash(composer, columnKeyHash, ComposeNodeSetters.setCompositeKeyHash);
            Updater.init(composer, ComposeNodeSetters.initNode);
            Updater.set(composer, ComposeNodeSetters.setModifier, columnMaterialized);
            // $dirty & 0xe forwards title's change bits so an unchanged title lets its text call
            // skip.
            TextComposable.text(title, null, getCtlTextPrimary(), TextSizes.sp(13), FontWeight.medium, null, 0L, null,
                    0L, 0, false, 0, 0, null, null, composer, $dirty & 0xe | 0x186000, 0, 262058);
            // A blank description (empty or only whitespace) emits neither text nor spacer, yet a
            // replace group is still opened so both branches are closed by the shared end(false)
            // below.
            if (!StringHelpers.isBlank(description)) {
                composer.startReplaceGroup(-918356978);
                SpacerComposable.spacer(composer, ModifierSizing.height(companion, 3.0F));
                // $dirty >> 3 & 0xe moves description's slot (bits 4–5) down into the
                // first-argument position the text call expects.
                TextComposable.text(description, null, getCtlTextSecondary(), TextSizes.sp(13), null, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, $dirty >> 3 & 0xe | 0x6000, 0, 262122);
            } else {
                composer.startReplaceGroup(-928896110);
            }
            composer.end(false);
            SpacerComposable.spacer(composer, ModifierSizing.height(companion, 9.0F));
            // With more than three options each chip uses its short label when it has one; with
            // three or fewer every chip shows its full label. Example: four options where only one
            // defines a short label show that short label and three full labels.
            boolean useShortLabels = options.size() > 3;
            // labels is built in options order, so index i of labels always belongs to the i-th
            // choice visited by the iterator loop below.
            ArrayList<String> labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(options, 10));
            for (SettingChoice choice : options) {
                String shortLabel;
                if (!useShortLabels || (shortLabel = choice.getShortLabel()) == null) {
                    shortLabel = choice.getLabel();
                }
                labels.add(shortLabel);
            }
            // Chips grow taller when a label needs more than one line.
            boolean hasVeryLongLabel = false;
            // Example: labels "Off" and "Medium quality" (14 characters) have none over 22 but one
            // over 11, so chipHeight is 48; any label over 22 gives 58 and skips the second scan;
            // if every label has 11 characters or fewer the chips stay at 40.
            for (int index = 0; index < labels.size(); index++) {
                if (labels.get(index).length() > 22) {
                    hasVeryLongLabel = true;
                    break;
                }
            }
            boolean hasLongLabel = false;
            if (!hasVeryLongLabel) {
                for (int index = 0; index < labels.size(); index++) {
                    if (labels.get(index).length() > 11) {
                        hasLongLabel = true;
                        break;
                    }
                }
            }
            float chipHeight = hasVeryLongLabel ? 58.0F : hasLongLabel ? 48.0F : 40.0F;
            // Chips are separated by 7 units; since each chip gets weight 1 with fill, the row is
            // split into equal widths whatever the label lengths.
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(
                    new SpacedArrangement(7.0F, new ArrangementAlignment(0)), AlignmentSpecs.centerVertically,
                    composer, 54);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap rowLocalMap = composer.currentLocalMap();
            Modifier rowMaterialized = ComposedModifier.materialize(composer, companion);
            ComposeNodeFactory rowFactory = ComposeNodeSetters.constructor;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(rowFactory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, ComposeNodeSetters.setMeasurePolicy, rowPolicy);
            Updater.set(composer, ComposeNodeSetters.setLocalMap, rowLocalMap);
            Updater.setCompositeKeyHash(composer, rowKeyHash, ComposeNodeSetters.setCompositeKeyHash);
            Updater.init(composer, ComposeNodeSetters.initNode);
            Updater.set(composer, ComposeNodeSetters.setModifier, rowMaterialized);
            // One replace group wraps the loop; each iteration reads two remembered slots in
            // order, so the position of a choice in the list decides which stored handlers it is
            // compared against.
            composer.startReplaceGroup(328742467);
            Iterator<SettingChoice> iterator = options.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                SettingChoice choice = iterator.next();
                int nextIndex = index + 1;
                String chipLabel = labels.get(index);
                // A null selectedId marks no chip selected unless a choice's id is also null.
                boolean isSelected = Equality.areEqual(choice.getId(), selectedId);
                RowWeightModifier weight = new RowWeightModifier(1.0F, true);
                // The click handler is rebuilt when onSelect is reported changed (bit 14 in the
                // 0xe000 slot) or this choice differs from the one seen at this position last
                // time; the non-short-circuit | keeps composer.changed(choice) running on every
                // pass so its slot is always read.
                boolean clickChanged = ($dirty & 0xe000) == 16384 | composer.changed(choice);
                Object clickHandler = composer.rememberedValue();
                if (clickChanged || clickHandler == empty) {
                    clickHandler = (Action) () -> choiceSelected(onSelect, choice);
                    composer.updateRememberedValue(clickHandler);
                }
                // A second changed(choice) compares against its own slot, so the focus handler is
                // rebuilt on a choice change but never because of onSelect, which it does not
                // capture.
                boolean choiceChanged = composer.changed(choice);
                Object focusHandler = composer.rememberedValue();
                if (choiceChanged || focusHandler == empty) {
                    focusHandler = (ValueAction) hasFocus -> choiceChecked(choice, focusedId, (Boolean) hasFocus);
                    composer.updateRememberedValue(focusHandler);
                }
                // Chips get zero flags and zero defaults, so each chip checks every argument
                // itself and defaults nothing.
                renderOptionChip(chipLabel, isSelected, weight, chipHeight, (Action) clickHandler,
                        (ValueAction) focusHandler, composer, 0, 0);
                index = nextIndex;
            }
            // Closes the loop's replace group and then the Row node, in that order.
            composer.end(false);
            composer.end(true);
            // The hint follows the focused chip and falls back to the selected one.
            String focusedChoice = selectedOptionId(focusedId);
            // Example: with selectedId "auto" and focus on chip "hd", hints["hd"] is shown; once
            // focus leaves every chip the id is null again and hints["auto"] is shown.
            String hint = (String) hints.get(focusedChoice == null ? selectedId : focusedChoice);
            // A missing or blank hint emits nothing; when shown, the text is light accent while a
            // chip holds focus and secondary text otherwise.
            if (hint != null && !StringHelpers.isBlank(hint)) {
                composer.startReplaceGroup(-916989754);
                SpacerComposable.spacer(composer, ModifierSizing.height(companion, 8.0F));
                TextComposable.text(hint, null,
                        selectedOptionId(focusedId) != null ? getCtlOrangeLight() : getCtlTextSecondary(),
                        TextSizes.sp(13), null, null, 0L, null, TextSizes.sp(17), 0, false, 0, 0, null, null,
                        composer, 24576, 48, 260074);
            } else {
                composer.startReplaceGroup(-928896110);
            }
            // Closes the hint's replace group and then the card's Column node.
            composer.end(false);
            composer.end(true);
            // Six units of space follow the card so stacked settings do not touch.
            SpacerComposable.spacer(composer, ModifierSizing.height(companion, 6.0F));
        } else {
            composer.skipToGroupEnd();
        }
        // The restart block captures the resolved hints but passes the original $default, so an
        // omitted map is again replaced by the empty map on the rerun.
        ScopeUpdateRecord restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            Map restartHints = hints;
            restartScope.updateBlock = (restartComposer, force) -> settingOptionsRestart(title, description, options,
                    selectedId, onSelect, restartHints, $changed, $default, (Composer) restartComposer,
                    (Integer) force);
        }
    }

    /**
     * Returns the id stored by choiceChecked, which is the focused chip's id, or null when no chip
     * has focus.
     */
    private static final String selectedOptionId(MutableValue selectedId) {
        return (String) selectedId.getValue();
    }

    private static final void setSelectedOptionId(MutableValue selectedId, String selectedOptionId) {
        selectedId.setValue(selectedOptionId);
    }

    /**
     * Click body: reports the choice's id only; the chip turns selected once the caller passes
     * that id back as selectedId.
     */
    private static final Unit choiceSelected(ValueAction onSelect, SettingChoice choice) {
        onSelect.invoke(choice.getId());
        return Unit.INSTANCE;
    }

    /**
     * On gain the chip stores its id; on loss it clears the state only if its own id is still
     * stored, so a late loss event from the previously focused chip cannot erase the id just
     * written by the newly focused one.
     */
    private static final Unit choiceChecked(SettingChoice choice, MutableValue selectedId, boolean it) {
        if (it) {
            setSelectedOptionId(selectedId, choice.getId());
        } else if (Equality.areEqual(selectedOptionId(selectedId), choice.getId())) {
            setSelectedOptionId(selectedId, null);
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for SettingOptions; bit 0 forces the rerun, $default is passed through
     * unchanged, and the trailing int is ignored.
     */
    private static final Unit settingOptionsRestart(String title, String description, List<SettingChoice> options,
            String selectedId, ValueAction onSelect, Map map, int $changed, int $default, Composer composer, int it) {
        SettingOptions(title, description, options, selectedId, onSelect, map, composer,
                RestartHelper.updateChangedFlags($changed | 1), $default);
        return Unit.INSTANCE;
    }

    /**
     * Draws a full-width clickable row: title and optional description on the left taking the free
     * width, then a 10-unit gap, the current value in bold accent text, and an 18-unit chevron; 6
     * units of space follow the row. onClick fires on click, and a remembered focus flag switches
     * fill, border and text colors. With four parameters the skip mask is 0x493 and the unchanged
     * pattern 0x492.
     */
    public static final void SettingPicker(String title, String description, String value, Action onClick,
            Composer $composer, int $changed) {
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(1909549035);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = (composer.changed(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.changed(description) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.changed(value) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            $dirty |= composer.changedInstance(onClick) ? 2048 : 1024;
        }
        if (composer.shouldExecute($dirty & 1, ($dirty & 0x493) != 1170)) {
            Object stored = composer.rememberedValue();
            EmptyComposerSlot empty = ComposerCompanion.EMPTY;
            if (stored == empty) {
                // The picker's focus flag is created false only on the first pass and reused
                // afterwards.
                stored = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(stored);
            }
            MutableValue focused = (MutableValue) stored;
            RoundedShape shape = ShapeFactory.rounded(11.0F);
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            Modifier fullWidth = ModifierSizing.fillMaxWidth(companion, 1.0F);
            long fill;
            // Focus replaces the surface fill with the soft focused fill and, below, the neutral
            // 1-unit border with a 2-unit accent one.
            if (isPickerFocused(focused)) {
                fill = LivaColors.INSTANCE.softFocus_l2rxGTc(getCtlFocusedFill());
            } else {
                fill = getCtlSurface();
            }
            Modifier styled = BorderModifier.border(BackgroundModifier.background(fullWidth, fill, shape),
                    isPickerFocused(focused) ? 2.0F : 1.0F, isPickerFocused(focused) ? getCtlOrange() : getCtlBorder(),
                    shape);
            // Created once with no change keys: it captures only the remembered focus flag, which
            // is the same object on every pass, so it never goes stale.
            Object focusHandler = composer.rememberedValue();
            if (focusHandler == empty) {
                focusHandler = (ValueAction) hasFocus -> pickerFocusChanged(focused, (Boolean) hasFocus);
                composer.updateRememberedValue(focusHandler);
            }
            // Padding of 13 horizontal and 11 vertical units is applied inside the clickable,
            // bordered card.
            Modifier rowModifier = PaddingModifier.symmetric(
                    ClickableModifier.clickable(androidxFocus(styled, (ValueAction) focusHandler), false, null,
                            onClick, 15),
                    13.0F, 11.0F);
            VerticalAlignment centerVertically = AlignmentSpecs.centerVertically;
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Arrangements.start, centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap rowLocalMap = composer.currentLocalMap();
            Modifier rowMaterialized = ComposedModifier.materialize(composer, rowModifier);
            ComposeNodeFactory factory = ComposeNodeSetters.constructor;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeSetter setPolicy = ComposeNodeSetters.setMeasurePolicy;
            Updater.set(composer, setPolicy, rowPolicy);
            ComposeSetter setLocalMap = ComposeNodeSetters.setLocalMap;
            Updater.set(composer, setLocalMap, rowLocalMap);
            ComposeSetter setKeyHash = ComposeNodeSetters.setCompositeKeyHash;
            Updater.setCompositeKeyHash(composer, rowKeyHash, setKeyHash);
            ComposeInitializer initNode = ComposeNodeSetters.initNode;
            Updater.init(composer, initNode);
            ComposeSetter setModifier = ComposeNodeSetters.setModifier;
            Updater.set(composer, setModifier, rowMaterialized);
            // Weight 1 with fill lets the text column take all width that the value text and
            // chevron leave, keeping those two at the row's end.
            RowWeightModifier weight = new RowWeightModifier(1.0F, true);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Arrangements.top, AlignmentSpecs.start,
                    composer, 0);
            int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap columnLocalMap = composer.currentLocalMap();
            Modifier columnMaterialized = ComposedModifier.materialize(composer, weight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, setPolicy, columnPolicy);
            Updater.set(composer, setLocalMap, columnLocalMap);
            ComposeHelpers.applyKeyHash(columnKeyHash, composer, setKeyHash, composer, initNode);
            Updater.set(composer, setModifier, columnMaterialized);
            // The title turns to the light accent while the row is focused, otherwise primary text
            // color.
            TextComposable.text(title, null,
                    isPickerFocused(focused) ? LivaColors.INSTANCE.onFocus_l2rxGTc(getCtlOrangeLight())
                    : getCtlTextPrimary(), TextSizes.sp(13), FontWeight.medium, null, 0L, null, 0L, 0, false, 0, 0,
                    null, null, composer, $dirty & 0xe | 0x186000, 0, 262058);
            // The helper opens the description's replace group with a 2-unit spacer; either branch
            // is closed by the shared end(false) after the if.
            if (!StringHelpers.isBlank(description)) {
                ComposeHelpers.startGroupWithSpacer(composer, 2066289010, companion, 2.0F, composer);
                TextComposable.text(description, null,
                        LivaColors.INSTANCE.onFocusIf_wrIjXm8(isPickerFocused(focused), getCtlTextSecondary()),
                        TextSizes.sp(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                        $dirty >> 3 & 0xe | 0x6000, 0, 262122);
            } else {
                composer.startReplaceGroup(2050868401);
            }
            composer.end(false);
            // Closes the text column node, then places the 10-unit gap before the value inside the
            // row.
            LayoutHelpers.endThenWidthSpacer(composer, true, companion, 10.0F, composer);
            LivaColors colors = LivaColors.INSTANCE;
            // $dirty >> 6 & 0xe forwards value's change bits (slot 7–8) to this text call.
            TextComposable.text(value, null, colors.onFocusIf_wrIjXm8(isPickerFocused(focused), getCtlOrange()),
                    TextSizes.sp(13), FontWeight.bold, null, 0L, null, 0L, 2, false, 1, 0, null, null, composer,
                    $dirty >> 6 & 0xe | 0x186000, 24960, 241578);
            IconImage chevron = PickerIcons.chevron();
            long tint = colors.onFocusIf_wrIjXm8(isPickerFocused(focused), getCtlTextMuted());
            IconComposable.icon(chevron, null, ModifierSizing.size(companion, 18.0F), tint, composer, 432, 0);
            // Closes the row node and adds the 6-unit gap below it.
            LayoutHelpers.endThenHeightSpacer(composer, true, companion, 6.0F, composer);
        } else {
            composer.skipToGroupEnd();
        }
        // The restart block reuses the same four arguments; bit 0 set by settingPickerRestart
        // forces the body to run.
        ScopeUpdateRecord restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = (restartComposer, force) -> settingPickerRestart(title, description, value,
                    onClick, $changed, (Composer) restartComposer, (Integer) force);
        }
    }

    /**
     * Reads the picker's focus flag; the state is always created with a Boolean in SettingPicker.
     */
    private static final boolean isPickerFocused(MutableValue isFocused) {
        return (Boolean) isFocused.getValue();
    }

    private static final void setPickerFocused(MutableValue isFocused, boolean focused) {
        isFocused.setValue(focused);
    }

    private static final Unit pickerFocusChanged(MutableValue isFocused, boolean it) {
        setPickerFocused(isFocused, it);
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for SettingPicker; bit 0 forces the rerun and the trailing int is ignored.
     */
    private static final Unit settingPickerRestart(String title, String description, String value, Action onClick,
            int $changed, Composer composer, int it) {
        SettingPicker(title, description, value, onClick, composer, RestartHelper.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Draws a card with title and percentage on one row, an optional description and a bar whose
     * accent fill shows value out of 100. While focused, D-pad left and right change the value by
     * step; taps or horizontal drags on the bar set it from the pointer position rounded to a
     * multiple of step. Every change goes through setSliderValue, which clamps to 0–100 and calls
     * onChange only when the result differs. appLanguage (bit 0x10 of $default, then null) only
     * affects the percent format; step defaults to 5 via bit 0x20.
     */
    public static final void SettingSlider(String title, String description, int value, ValueAction onChange,
            AppLanguage appLanguage, int step, Composer $composer, int $changed, int $default) {
        int $dirty = $changed;
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(-1509786403);
        if (($changed & 6) == 0) {
            $dirty = (composer.changed(title) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.changed(description) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.changedInt(value) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            $dirty |= composer.changedInstance(onChange) ? 2048 : 1024;
        }
        int languageDefault = $default & 0x10;
        if (languageDefault != 0) {
            $dirty |= 0x6000;
        } else if (($changed & 0x6000) == 0) {
            // A null language is tracked as ordinal -1, so the enum is compared as an int without
            // calling ordinal on null.
            $dirty |= composer.changedInt(appLanguage == null ? -1 : appLanguage.ordinal()) ? 16384 : 8192;
        }
        int stepDefault = $default & 0x20;
        if (stepDefault != 0) {
            $dirty |= 0x30000;
        } else if ((0x30000 & $changed) == 0) {
            $dirty |= composer.changedInt(step) ? 131072 : 65536;
        }
        int finalStep;
        AppLanguage uiLanguage;
        // Six slots: the body runs when bit 0 is set or any slot reports a change, and only then
        // are the null language and step 5 substituted.
        if (composer.shouldExecute($dirty & 1, (0x12493 & $dirty) != 74898)) {
            if (languageDefault != 0) {
                uiLanguage = null;
            } else {
                uiLanguage = appLanguage;
            }
            if (stepDefault != 0) {
                step = 5;
            }
            Object stored = composer.rememberedValue();
            EmptyComposerSlot empty = ComposerCompanion.EMPTY;
            if (stored == empty) {
                stored = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(stored);
            }
            MutableValue focused = (MutableValue) stored;
            // The bar width in pixels starts at 1, so tap and drag math never divides by zero
            // before the first size report arrives.
            Object storedWidth = composer.rememberedValue();
            MutableValue barWidth = (MutableValue) (storedWidth == empty
                    ? ComposeHelpers.rememberIntState(1, composer) : storedWidth);
            RoundedShape shape = ShapeFactory.rounded(11.0F);
            // The shown value is clamped: value -5 displays 0% with an empty bar, 130 displays
            // 100% with a full bar; keys, taps and drags all start from this clamped value.
            int current = MathUtils.coerceIn(value, 0, 100);
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            // Focus swaps the surface fill for the soft focused fill and the 1-unit neutral border
            // for a 2-unit accent border.
            Modifier styled = BorderModifier.border(BackgroundModifier.background(
                    ModifierSizing.fillMaxWidth(companion, 1.0F),
                    isSliderFocused(focused) ? LivaColors.INSTANCE.softFocus_l2rxGTc(getCtlFocusedFill())
                    : getCtlSurface(), shape), isSliderFocused(focused) ? 2.0F : 1.0F,
                    isSliderFocused(focused) ? getCtlOrange() : getCtlBorder(), shape);
            Object focusHandler = composer.rememberedValue();
            if (focusHandler == empty) {
                focusHandler = (ValueAction) hasFocus -> onSliderFocusChanged(focused, (Boolean) hasFocus);
                composer.updateRememberedValue(focusHandler);
            }
            Modifier focusAware = androidxFocus(styled, (ValueAction) focusHandler);
            // stepBits equal to 131072 means the caller reported step changed; onChangeBits equal
            // to 2048 means the same for onChange.
            int stepBits = 0x70000 & $dirty;
            // | instead of || keeps composer.changedInt(current) running on every pass; skipping
            // it would leave its slot unread and misalign the remembered values after it.
            boolean keyChanged = stepBits == 131072 | composer.changedInt(current);
            int onChangeBits = $dirty & 0x1c00;
            boolean keyHandlerChanged = keyChanged | onChangeBits == 2048;
            Object keyHandler = composer.rememberedValue();
            if (keyHandlerChanged || keyHandler == empty) {
                int keyStep = step;
                // The key handler captures current, step and onChange, so it is rebuilt whenever
                // any of them changes; a stale one would compute from an old current.
                keyHandler = new ValueAction() {
                    @Override
                    public Object invoke(Object event) {
                        return handleKeyEvent(((KeyEventWrapper) event).nativeEvent);
                    }

                    // D-pad left and right move the value by one step.
                    public final Boolean handleKeyEvent(KeyEvent event) {
                        int keyCode = event.getKeyCode();
                        int delta;
                        // Example with current 40 and step 5: RIGHT asks for 45 and LEFT for 35;
                        // at 98, RIGHT asks for 103, which setSliderValue clamps to 100.
                        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                                return Boolean.FALSE;
                            }
                            delta = keyStep;
                        } else {
                            delta = -keyStep;
                        }
                        // Only ACTION_DOWN moves the value, and held keys repeat as further downs;
                        // the matching ACTION_UP still returns TRUE so both halves of a left or
                        // right press are consumed, while every other key returns FALSE and passes
                        // on.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            SettingsControlsKt.setSliderValue(current, onChange, delta + current);
                        }
                        return Boolean.TRUE;
                    }
                };
                composer.updateRememberedValue(keyHandler);
            }
            // focusable(true) makes the card itself a focus target, so it can hold focus and
            // receive D-pad keys without any click handler.
            Modifier cardModifier = PaddingModifier.symmetric(
                    FocusableModifier.focusable(KeyModifiers.onKeyEvent(focusAware, (ValueAction) keyHandler), true,
                            null),
                    13.0F, 11.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Arrangements.top, AlignmentSpecs.start,
                    composer, 0);
            int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap columnLocalMap = composer.currentLocalMap();
            Modifier columnMaterialized = ComposedModifier.materialize(composer, cardModifier);
            ComposeNodeFactory factory = ComposeNodeSetters.constructor;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeSetter setPolicy = ComposeNodeSetters.setMeasurePolicy;
            Updater.set(composer, setPolicy, columnPolicy);
            ComposeSetter setLocalMap = ComposeNodeSetters.setLocalMap;
            Updater.set(composer, setLocalMap, columnLocalMap);
            ComposeSetter setKeyHash = ComposeNodeSetters.setCompositeKeyHash;
            Updater.setCompositeKeyHash(composer, columnKeyHash, setKeyHash);
            ComposeInitializer initNode = ComposeNodeSetters.initNode;
            Updater.init(composer, initNode);
            ComposeSetter setModifier = ComposeNodeSetters.setModifier;
            Updater.set(composer, setModifier, columnMaterialized);
            VerticalAlignment centerVertically = AlignmentSpecs.centerVertically;
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Arrangements.start, centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap rowLocalMap = composer.currentLocalMap();
            Modifier rowMaterialized = ComposedModifier.materialize(composer, companion);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, setPolicy, rowPolicy);
            Updater.set(composer, setLocalMap, rowLocalMap);
            ComposeHelpers.applyKeyHash(rowKeyHash, composer, setKeyHash, composer, initNode);
            Updater.set(composer, setModifier, rowMaterialized);
            // The title turns to the light accent while focused and takes weight 1, which keeps
            // the percent text at the row's end.
            long titleColor = isSliderFocused(focused) ? LivaColors.INSTANCE.onFocus_l2rxGTc(getCtlOrangeLight())
                    : getCtlTextPrimary();
            long fontSize = TextSizes.sp(13);
            FontWeight medium = FontWeight.medium;
            RowWeightModifier weight = new RowWeightModifier(1.0F, true);
            TextComposable.text(title, weight, titleColor, fontSize, medium, null, 0L, null, 0L, 2, false, 1, 0, null,
                    null, composer, $dirty & 0xe | 0x186000, 24960, 241576);
            SpacerComposable.spacer(composer, ModifierSizing.width(companion, 10.0F));
            // Only TURKISH goes through LayoutHelpers.joinNumber; every other language, including
            // null, shows the number followed by %, e.g. 40%.
            String percent = uiLanguage == AppLanguage.TURKISH ? LayoutHelpers.joinNumber(current, "%")
                    : current + "%";
            LivaColors colors = LivaColors.INSTANCE;
            TextComposable.text(percent, null, colors.onFocusIf_wrIjXm8(isSliderFocused(focused), getCtlOrange()),
                    TextSizes.sp(14), FontWeight.bold, null, 0L, null, 0L, 0, false, 1, 0, null, null, composer,
                    1597440, 24576, 245674);
            composer.end(true);
            // A blank description emits nothing, but a replace group is still opened so the shared
            // end(false) closes either branch.
            if (!StringHelpers.isBlank(description)) {
                composer.startReplaceGroup(-1612949335);
                SpacerComposable.spacer(composer, ModifierSizing.height(companion, 2.0F));
                TextComposable.text(description, null, getCtlTextSecondary(), TextSizes.sp(13), null, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, $dirty >> 3 & 0xe | 0x6000, 0, 262122);
            } else {
                composer.startReplaceGroup(-1618050385);
            }
            composer.end(false);
            // The bar's touch area is full width and 22 units tall; the visible bars drawn inside
            // it are only 8 units.
            Modifier track = ModifierSizing.height(
                    ComposeHelpers.spacerThenFillWidth(companion, 10.0F, composer, companion, 1.0F), 22.0F);
            // Stores the measured width for the pointer math; created once because barWidth is the
            // same state object on every pass.
            Object sizeHandler = composer.rememberedValue();
            if (sizeHandler == empty) {
                sizeHandler = (ValueAction) size -> sliderWidthChanged(barWidth, (PackedPoint) size);
                composer.updateRememberedValue(sizeHandler);
            }
            Modifier measured = LayoutModifiers.onSizeChanged(track, (ValueAction) sizeHandler);
            // The tap handler captures current, step and onChange, so it is rebuilt when any of
            // them is reported changed; | keeps changedInt running on every pass.
            boolean tapChanged = composer.changedInt(current) | onChangeBits == 2048 | stepBits == 131072;
            Object tapHandler = composer.rememberedValue();
            if (!tapChanged && tapHandler != empty) {
                finalStep = step;
            } else {
                finalStep = step;
                int tapStep = step;
                // The tap detector is a suspending call: a suspended marker is passed back
                // unchanged, and a finished detection returns Unit.
                tapHandler = (PointerInputEventHandler) (inputScope, continuation) -> {
                    Object result = TapGestures.detectTaps(inputScope, null,
                            offset -> sliderTapped(tapStep, barWidth, current, onChange, (TapOffset) offset),
                            continuation, 7);
                    if (result == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
                        return result;
                    }
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(tapHandler);
            }
            PointerInputEventHandler tapInput = (PointerInputEventHandler) tapHandler;
            Unit inputKey = Unit.INSTANCE;
            Modifier tappable = PointerModifiers.pointerInput(measured, inputKey, tapInput);
            // Same rebuild rule as the tap handler; finalStep holds the same step in both branches
            // above.
            boolean dragChanged = composer.changedInt(current) | onChangeBits == 2048 | stepBits == 131072;
            Object dragHandler = composer.rememberedValue();
            if (dragChanged || dragHandler == empty) {
                int dragStep = finalStep;
                dragHandler = (PointerInputEventHandler) (inputScope, continuation) -> {
                    Object result = GestureHelpers.detectHorizontalDrag(inputScope, null, null,
                            (change, dragAmount) -> sliderDragged(dragStep, barWidth, current, onChange,
                                    (PointerChange) change, (Float) dragAmount),
                            continuation, 7);
                    if (result == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
                        return result;
                    }
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(dragHandler);
            }
            // Drag detection is layered over tap detection on the same bar, so a tap sets the
            // value once and a drag keeps setting it as the pointer moves.
            Modifier sliderModifier = PointerModifiers.pointerInput(tappable, inputKey,
                    (PointerInputEventHandler) dragHandler);
            // The box aligns its children to the center start, so the accent fill grows from the
            // left edge.
            BoxMeasurePolicy boxPolicy = BoxLayout.measurePolicy(AlignmentSpecs.centerStart, false);
            int boxKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap boxLocalMap = composer.currentLocalMap();
            Modifier boxMaterialized = ComposedModifier.materialize(composer, sliderModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, setPolicy, boxPolicy);
            Updater.set(composer, setLocalMap, boxLocalMap);
            ComposeHelpers.applyKeyHash(boxKeyHash, composer, setKeyHash, composer, initNode);
            Updater.set(composer, setModifier, boxMaterialized);
            // Grey track across the full width, then the accent fill at current / 100 of it:
            // current 35 fills 0.35 of the width, both 8 units tall with 4-unit round ends.
            BoxLayout.box(BackgroundModifier.background(
                    ModifierSizing.height(ModifierSizing.fillMaxWidth(companion, 1.0F), 8.0F),
                    colors.getBorder_0d7_KjU(), ShapeFactory.rounded(4.0F)), composer, 0);
            BoxLayout.box(BackgroundModifier.background(
                    ModifierSizing.height(ModifierSizing.fillMaxWidth(companion, current / 100.0F), 8.0F),
                    getCtlOrange(), ShapeFactory.rounded(4.0F)), composer, 0);
            // Closes the bar's Box node and then the card's Column node.
            composer.end(true);
            composer.end(true);
            SpacerComposable.spacer(composer, ModifierSizing.height(companion, 6.0F));
        } else {
            // On a skipped pass nothing is emitted and the restart block keeps the raw language
            // and step; passing $default again makes the next run default them once more.
            composer.skipToGroupEnd();
            uiLanguage = appLanguage;
            finalStep = step;
        }
        ScopeUpdateRecord restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            AppLanguage restartLanguage = uiLanguage;
            int restartStep = finalStep;
            restartScope.updateBlock = (restartComposer, force) -> sliderRecompose(title, description, value, onChange,
                    restartLanguage, restartStep, $changed, $default, (Composer) restartComposer, (Integer) force);
        }
    }

    // Maps a tap position on the bar to a value rounded to the step.
    private static final Unit sliderTapped(int step, MutableValue barWidth, int current, ValueAction onChange,
            TapOffset offset) {
        // The pointer x is the upper 32 bits of the packed offset read as a float. Example: bar
        // width 400 px, tap at x 142, step 5: 142 / 400 * 100 = 35.5, / 5 = 7.1, rounded 7, times
        // 5 gives 35.
        setSliderValue(current, onChange,
                Rounding.roundToInt(Float.intBitsToFloat((int) (offset.packed >> 32)) / sliderWidth(barWidth) * 100.0F
                / step) * step);
        return Unit.INSTANCE;
    }

    // Maps the pointer position during a horizontal drag to a value rounded to the step.
    private static final Unit sliderDragged(int step, MutableValue barWidth, int current, ValueAction onChange,
            PointerChange change, float dragAmount) {
        // dragAmount is not used; only the pointer's absolute x counts, so dragging past either
        // end clamps. Example: width 400 px, pointer at x -20, step 5: -20 / 400 * 100 = -5, / 5 =
        // -1, times 5 gives -5, clamped to 0.
        setSliderValue(current, onChange,
                Rounding.roundToInt(Float.intBitsToFloat((int) (change.position >> 32)) / sliderWidth(barWidth)
                * 100.0F / step) * step);
        return Unit.INSTANCE;
    }

    /**
     * Reads the slider's focus flag; the state is always created with a Boolean in SettingSlider.
     */
    private static final boolean isSliderFocused(MutableValue isFocused) {
        return (Boolean) isFocused.getValue();
    }

    /**
     * The width is the upper 32 bits of the packed size; a zero width is stored as 1 so later
     * divisions stay finite.
     */
    private static final Unit sliderWidthChanged(MutableValue sliderWidthPx, PackedPoint size) {
        int width = (int) (size.packedValue >> 32);
        setSliderBarWidth(sliderWidthPx, width < 1 ? 1 : width);
        return Unit.INSTANCE;
    }

    private static final Unit sliderRecompose(String title, String description, int value, ValueAction onChange,
            AppLanguage appLanguage, int step, int $changed, int $default, Composer composer, int it) {
        SettingSlider(title, description, value, onChange, appLanguage, step, composer,
                RestartHelper.updateChangedFlags($changed | 1), $default);
        return Unit.INSTANCE;
    }

    private static final void setSliderFocused(MutableValue isFocused, boolean focused) {
        isFocused.setValue(focused);
    }

    /**
     * Returns the last stored bar width in pixels, at least 1, used as the divisor in sliderTapped
     * and sliderDragged.
     */
    static final int sliderWidth(MutableValue sliderWidthPx) {
        return ((Number) sliderWidthPx.getValue()).intValue();
    }

    private static final void setSliderBarWidth(MutableValue sliderWidthPx, int w) {
        sliderWidthPx.setValue(w);
    }

    private static final Unit onSliderFocusChanged(MutableValue isFocused, boolean it) {
        setSliderFocused(isFocused, it);
        return Unit.INSTANCE;
    }

    /**
     * Clamps to 0–100 and reports only a real change. Example: old 100 and new 105 clamp to 100,
     * so onChange is not called; old 40 and new 45 call onChange(45).
     */
    static final void setSliderValue(int oldValue, ValueAction onChange, int newValue) {
        int clamped = MathUtils.coerceIn(newValue, 0, 100);
        if (clamped != oldValue) {
            onChange.invoke(clamped);
        }
    }

    /**
     * Draws a full-width clickable row: title and optional description on the left, a 12-unit gap,
     * then a 44 by 24 switch whose 18-unit thumb sits at the end when checked and at the start
     * otherwise. A click reports the inverted checked value through onCheckedChange; the row
     * changes only when the caller passes the new value back. A remembered focus flag drives fill,
     * border and text colors, and the skip check uses mask 0x493 over four parameter slots.
     */
    public static final void SettingToggle(String title, String description, boolean checked,
            ValueAction onCheckedChange, Composer $composer, int $changed) {
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(-408885159);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = (composer.changed(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.changed(description) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.changedBoolean(checked) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            $dirty |= composer.changedInstance(onCheckedChange) ? 2048 : 1024;
        }
        if (composer.shouldExecute($dirty & 1, ($dirty & 0x493) != 1170)) {
            Object stored = composer.rememberedValue();
            EmptyComposerSlot empty = ComposerCompanion.EMPTY;
            if (stored == empty) {
                stored = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(stored);
            }
            MutableValue focused = (MutableValue) stored;
            RoundedShape shape = ShapeFactory.rounded(11.0F);
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            // Focus swaps the surface fill for the soft focused fill and the 1-unit neutral border
            // for a 2-unit accent border.
            Modifier styled = BorderModifier.border(BackgroundModifier.background(
                    ModifierSizing.fillMaxWidth(companion, 1.0F),
                    isToggleFocused(focused) ? LivaColors.INSTANCE.softFocus_l2rxGTc(getCtlFocusedFill())
                    : getCtlSurface(), shape), isToggleFocused(focused) ? 2.0F : 1.0F,
                    isToggleFocused(focused) ? getCtlOrange() : getCtlBorder(), shape);
            Object focusHandler = composer.rememberedValue();
            if (focusHandler == empty) {
                focusHandler = (ValueAction) hasFocus -> toggleFocusChanged(focused, (Boolean) hasFocus);
                composer.updateRememberedValue(focusHandler);
            }
            Modifier focusAware = androidxFocus(styled, (ValueAction) focusHandler);
            // Rebuilt when onCheckedChange (bit 11) or checked (bit 8) is reported changed,
            // because the click body captures both; a stale checked would keep sending the same
            // inverted value.
            int clickChanged = (($dirty & 0x1c00) == 2048 ? 1 : 0) | (($dirty & 0x380) == 256 ? 1 : 0);
            Object clickHandler = composer.rememberedValue();
            if (clickChanged != 0 || clickHandler == empty) {
                clickHandler = (Action) () -> toggleChanged(onCheckedChange, checked);
                composer.updateRememberedValue(clickHandler);
            }
            Modifier rowModifier = PaddingModifier.symmetric(
                    ClickableModifier.clickable(focusAware, false, null, (Action) clickHandler, 15), 13.0F, 11.0F);
            VerticalAlignment centerVertically = AlignmentSpecs.centerVertically;
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Arrangements.start, centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap rowLocalMap = composer.currentLocalMap();
            Modifier rowMaterialized = ComposedModifier.materialize(composer, rowModifier);
            ComposeNodeFactory factory = ComposeNodeSetters.constructor;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeSetter setPolicy = ComposeNodeSetters.setMeasurePolicy;
            Updater.set(composer, setPolicy, rowPolicy);
            ComposeSetter setLocalMap = ComposeNodeSetters.setLocalMap;
            Updater.set(composer, setLocalMap, rowLocalMap);
            ComposeSetter setKeyHash = ComposeNodeSetters.setCompositeKeyHash;
            Updater.setCompositeKeyHash(composer, rowKeyHash, setKeyHash);
            ComposeInitializer initNode = ComposeNodeSetters.initNode;
            Updater.init(composer, initNode);
            ComposeSetter setModifier = ComposeNodeSetters.setModifier;
            Updater.set(composer, setModifier, rowMaterialized);
            RowWeightModifier weight = new RowWeightModifier(1.0F, true);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Arrangements.top, AlignmentSpecs.start,
                    composer, 0);
            int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap columnLocalMap = composer.currentLocalMap();
            Modifier columnMaterialized = ComposedModifier.materialize(composer, weight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, setPolicy, columnPolicy);
            Updater.set(composer, setLocalMap, columnLocalMap);
            ComposeHelpers.applyKeyHash(columnKeyHash, composer, setKeyHash, composer, initNode);
            Updater.set(composer, setModifier, columnMaterialized);
            // The title turns to the light accent while the row is focused; otherwise primary text
            // color.
            TextComposable.text(title, null,
                    isToggleFocused(focused) ? LivaColors.INSTANCE.onFocus_l2rxGTc(getCtlOrangeLight())
                    : getCtlTextPrimary(), TextSizes.sp(13), FontWeight.medium, null, 0L, null, 0L, 0, false, 0, 0,
                    null, null, composer, $dirty & 0xe | 0x186000, 0, 262058);
            if (!StringHelpers.isBlank(description)) {
                // The helper opens the description's replace group with a 2-unit spacer; the
                // shared end(false) closes either branch.
                ComposeHelpers.startGroupWithSpacer(composer, -306341424, companion, 2.0F, composer);
                TextComposable.text(description, null,
                        LivaColors.INSTANCE.onFocusIf_wrIjXm8(isToggleFocused(focused), getCtlTextSecondary()),
                        TextSizes.sp(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                        $dirty >> 3 & 0xe | 0x6000, 0, 262122);
            } else {
                composer.startReplaceGroup(-314858705);
            }
            composer.end(false);
            // Closes the text column node and places the 12-unit gap before the switch.
            LayoutHelpers.endThenWidthSpacer(composer, true, companion, 12.0F, composer);
            // Switch track: 44 by 24 units with fully rounded ends, accent when checked and border
            // gray when not.
            Modifier switchTrack = BackgroundModifier.background(
                    ModifierSizing.height(ModifierSizing.width(companion, 44.0F), 24.0F),
                    checked ? getCtlOrange() : LivaColors.INSTANCE.getBorder_0d7_KjU(), ShapeFactory.rounded(12.0F));
            // The thumb's alignment is the only thing that moves it: center end for checked,
            // center start for unchecked, with no animation.
            BoxMeasurePolicy boxPolicy = BoxLayout.measurePolicy(
                    checked ? AlignmentSpecs.centerEnd : AlignmentSpecs.centerStart, false);
            int boxKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalMap boxLocalMap = composer.currentLocalMap();
            Modifier boxMaterialized = ComposedModifier.materialize(composer, switchTrack);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, setPolicy, boxPolicy);
            Updater.set(composer, setLocalMap, boxLocalMap);
            ComposeHelpers.applyKeyHash(boxKeyHash, composer, setKeyHash, composer, initNode);
            Updater.set(composer, setModifier, boxMaterialized);
            // Thumb of 18 units, kept 3 units from the track's edge by horizontal padding;
            // on-accent color when checked, muted text color otherwise.
            BoxLayout.box(BackgroundModifier.background(
                    ModifierSizing.size(PaddingModifier.horizontal(companion, 3.0F, 0.0F, 2), 18.0F),
                    checked ? LivaColors.INSTANCE.getOnAccent_0d7_KjU() : getCtlTextMuted(),
                    ShapeFactory.rounded(9.0F)), composer, 0);
            // Closes the switch's Box node and then the row node.
            composer.end(true);
            composer.end(true);
            SpacerComposable.spacer(composer, ModifierSizing.height(companion, 6.0F));
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateRecord restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = (restartComposer, force) -> settingToggleRestart(title, description, checked,
                    onCheckedChange, $changed, (Composer) restartComposer, (Integer) force);
        }
    }

    private static final boolean isToggleFocused(MutableValue isFocused) {
        return (Boolean) isFocused.getValue();
    }

    private static final void setToggleFocused(MutableValue isFocused, boolean focused) {
        isFocused.setValue(focused);
    }

    /**
     * Writes the toggle's focus flag, which the next pass reads to pick its colors.
     */
    private static final Unit toggleFocusChanged(MutableValue isFocused, boolean it) {
        setToggleFocused(isFocused, it);
        return Unit.INSTANCE;
    }

    /**
     * Reports the inverse of the shown value: a switch showing on sends false.
     */
    private static final Unit toggleChanged(ValueAction onCheckedChange, boolean checked) {
        onCheckedChange.invoke(!checked);
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for SettingToggle; bit 0 forces the rerun and the trailing int is ignored.
     */
    private static final Unit settingToggleRestart(String title, String description, boolean checked,
            ValueAction onCheckedChange, int $changed, Composer composer, int it) {
        SettingToggle(title, description, checked, onCheckedChange, composer,
                RestartHelper.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Wraps any modifier with a focus listener that forwards only the isFocused flag; the chip,
     * picker, slider and toggle all route their focus through here.
     */
    private static final Modifier androidxFocus(Modifier modifier, ValueAction onFocusChange) {
        return FocusModifiers.onFocusChanged(modifier, state -> forwardFocus(onFocusChange, (FocusEvent) state));
    }

    /**
     * The cast assumes every delivered event is a FocusEventImpl.
     */
    private static final Unit forwardFocus(ValueAction onFocusChange, FocusEvent state) {
        onFocusChange.invoke(((FocusEventImpl) state).isFocused());
        return Unit.INSTANCE;
    }

    /**
     * These getters read the theme object on each call and return its colors as packed longs,
     * ready for background, border, icon and text calls.
     */
    public static final long getCtlBorder() {
        return LivaColors.INSTANCE.getBorder_0d7_KjU();
    }

    public static final long getCtlFocusedFill() {
        return LivaColors.INSTANCE.getFocusedFill_0d7_KjU();
    }

    public static final long getCtlOrange() {
        return LivaColors.INSTANCE.getAccent_0d7_KjU();
    }

    public static final long getCtlOrangeLight() {
        return LivaColors.INSTANCE.getAccentLight_0d7_KjU();
    }

    public static final long getCtlSelectedFill() {
        return LivaColors.INSTANCE.getSelectedFill_0d7_KjU();
    }

    public static final long getCtlSurface() {
        return LivaColors.INSTANCE.getSurface_0d7_KjU();
    }

    public static final long getCtlSurfaceDeep() {
        return LivaColors.INSTANCE.getSurfaceDeep_0d7_KjU();
    }

    public static final long getCtlTextMuted() {
        return LivaColors.INSTANCE.getTextMuted_0d7_KjU();
    }

    public static final long getCtlTextPrimary() {
        return LivaColors.INSTANCE.getTextPrimary_0d7_KjU();
    }

    public static final long getCtlTextSecondary() {
        return LivaColors.INSTANCE.getTextSecondary_0d7_KjU();
    }

    /**
     * Returns the string for the given language and fallback for any enum constant not listed.
     * language must not be null: a Java switch on a null enum throws NullPointerException before
     * any case is checked.
     */
    public static final String tr(AppLanguage language, String fallback, String turkish, String english,
            String german, String spanish, String polish) {
        switch (language) {
            case TURKISH:
                return turkish;
            case ENGLISH:
                return english;
            case GERMAN:
                return german;
            case SPANISH:
                return spanish;
            case POLISH:
                return polish;
            default:
                return fallback;
        }
    }
}
